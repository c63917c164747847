/*
 * Immutable channel attribute with key, value and last-update data.
 */
package org.ar.rtm;

/**
 * 频道属性：名称、值，以及最近一次更新者与更新时间。
 */
public class RtmChannelAttribute {
    private final String key;
    private final String value;
    private final String lastUpdateUserId;
    private final long lastUpdateTs;

    public RtmChannelAttribute(String key, String value) {
        // Leaves the updater null and the timestamp 0, so describe prints such an attribute as
        // "(set by null)"; the example sets attributes this way.
        this(key, value, null, 0);
    }

    public RtmChannelAttribute(String key, String value, String lastUpdateUserId, long lastUpdateTs) {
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
