/*
 * Stand-in for the messaging engine's channel attribute, with who last set it and when.
 */
package org.ar.rtm.jni;

public class IRtmChannelAttribute {
    private final String key;
    private final String value;
    private final String lastUpdateUserId;
    private final long lastUpdateTs;

    public IRtmChannelAttribute(String key, String value) {
        this(key, value, null, 0);
    }

    IRtmChannelAttribute(String key, String value, String lastUpdateUserId, long lastUpdateTs) {
        this.key = key;
        this.value = value;
        this.lastUpdateUserId = lastUpdateUserId;
        this.lastUpdateTs = lastUpdateTs;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    public long getLastUpdateTs() {
        return lastUpdateTs;
    }
}
