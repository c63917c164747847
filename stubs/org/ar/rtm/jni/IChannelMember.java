/*
 * Stand-in for the messaging engine's channel member.
 */
package org.ar.rtm.jni;

public class IChannelMember {
    private final String userId;
    private final String channelId;

    IChannelMember(String userId, String channelId) {
        this.userId = userId;
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void release() {
    }
}
