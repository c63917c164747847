/*
 * Abstract channel handle created through a client. Join, leave, send and member listing run
 * asynchronously, each reporting through a ResultCallback.
 */
package org.ar.rtm;

import java.util.List;

/**
 * RTM 频道：加入、离开、发送频道消息、获取成员。
 */
public abstract class RtmChannel {
    public abstract void join(ResultCallback<Void> callback);

    public abstract void leave(ResultCallback<Void> callback);

    public abstract void sendMessage(RtmMessage message, ResultCallback<Void> callback);

    /**
     * Same as the two-argument send, but takes SendMessageOptions as well.
     */
    public abstract void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback);

    public abstract void getMembers(ResultCallback<List<RtmChannelMember>> callback);

    public abstract String getId();

    public abstract void release();
}
