/*
 * Options for a channel attribute change; the one public, mutable flag is passed to
 * addOrUpdateChannelAttributes.
 */
package org.ar.rtm;

/**
 * 频道属性操作选项：是否通知频道内所有成员。
 */
public class ChannelAttributeOptions {
    public boolean enableNotificationToChannelMembers;

    public ChannelAttributeOptions(boolean enableNotificationToChannelMembers) {
        this.enableNotificationToChannelMembers = enableNotificationToChannelMembers;
    }
}
