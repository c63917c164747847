/*
 * Abstract member, identified only by user id and channel id.
 */
package org.ar.rtm;

/**
 * 频道成员。
 */
public abstract class RtmChannelMember {
    public abstract String getUserId();

    public abstract String getChannelId();
}
