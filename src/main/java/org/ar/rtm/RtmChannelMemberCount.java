/*
 * Immutable channel id and member count, one per channel id asked for in getChannelMemberCount.
 */
package org.ar.rtm;

/**
 * 频道成员数。
 */
public class RtmChannelMemberCount {
    private final String channelId;
    private final int memberCount;

    public RtmChannelMemberCount(String channelId, int memberCount) {
        this.channelId = channelId;
        this.memberCount = memberCount;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getMemberCount() {
        return memberCount;
    }
}
