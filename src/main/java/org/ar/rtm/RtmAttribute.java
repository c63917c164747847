/*
 * Immutable user attribute: a key and a value fixed at construction, with no update data.
 */
package org.ar.rtm;

/**
 * 用户属性：名称与值。
 */
public class RtmAttribute {
    private final String key;
    private final String value;

    public RtmAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
