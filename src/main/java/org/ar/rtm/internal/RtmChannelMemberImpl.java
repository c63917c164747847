/*
 * Holds a member's user and channel ids in final fields, so the getters return the values captured
 * at construction and never call native code.
 */
package org.ar.rtm.internal;

import org.ar.rtm.RtmChannelMember;
import org.ar.rtm.jni.IChannelMember;

/**
 * A channel member, copied from the native one.
 */
public class RtmChannelMemberImpl extends RtmChannelMember {
    private final String mUserId;
    private final String mChannelId;

    public RtmChannelMemberImpl(String userId, String channelId) {
        mUserId = userId;
        mChannelId = channelId;
    }

    /**
     * Reads both ids once; later changes to the native member are not seen here.
     */
    public RtmChannelMemberImpl(IChannelMember member) {
        this(member.getUserId(), member.getChannelId());
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public String getChannelId() {
        return mChannelId;
    }
}
