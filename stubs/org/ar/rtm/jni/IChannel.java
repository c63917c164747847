/*
 * Stand-in for the messaging engine's channel: one client's handle on a channel, which it joins
 * and leaves, and through which it sends to the other members.
 */
package org.ar.rtm.jni;

import static org.ar.rtm.jni.RtmHub.HUB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IChannel {
    private final IRtmService service;
    private final String channelId;
    final IChannelEventHandler handler;
    private boolean joined;

    IChannel(IRtmService service, String channelId, IChannelEventHandler handler) {
        this.service = service;
        this.channelId = channelId;
        this.handler = handler;
    }

    private int check() {
        if (service.released) {
            return RtmHub.NOT_INITIALIZED;
        }
        if (service.userId == null) {
            return RtmHub.NOT_LOGGED_IN;
        }
        return joined ? RtmHub.OK : RtmHub.NOT_FOUND;
    }

    public int join() {
        synchronized (HUB) {
            int code = check();
            if (code != RtmHub.NOT_FOUND) {
                return service.result(code == RtmHub.OK ? RtmHub.ALREADY_DONE : code, "join " + channelId);
            }
            joined = true;
            final Map<String, IChannel> members = service.app().members(channelId);
            members.put(service.userId, this);
            HUB.post(new Runnable() {
                @Override
                public void run() {
                    handler.onJoinSuccess();
                }
            });
            notifyMembers(service.userId, true);
            return service.result(RtmHub.OK, "join " + channelId);
        }
    }

    public int leave() {
        synchronized (HUB) {
            int code = check();
            if (code != RtmHub.OK) {
                return service.result(code, "leave " + channelId);
            }
            leaveNow();
            HUB.post(new Runnable() {
                @Override
                public void run() {
                    handler.onLeave(RtmHub.OK);
                }
            });
            return service.result(RtmHub.OK, "leave " + channelId);
        }
    }

    /** Leaves at once, telling the others; the caller holds the hub. */
    void leaveNow() {
        if (joined) {
            joined = false;
            service.app().members(channelId).remove(service.userId);
            notifyMembers(service.userId, false);
        }
    }

    /** Tells the others that userId joined or left, and every member the new count. */
    private void notifyMembers(final String userId, final boolean joinedNow) {
        final Map<String, IChannel> members = service.app().members(channelId);
        final int count = members.size();
        for (final IChannel member : members.values()) {
            HUB.post(new Runnable() {
                @Override
                public void run() {
                    if (member != IChannel.this) {
                        if (joinedNow) {
                            member.handler.onMemberJoined(userId);
                        } else {
                            member.handler.onMemberLeft(userId);
                        }
                    }
                    member.handler.onMemberCountUpdated(count);
                }
            });
        }
    }

    public int sendMessage(IMessage message) {
        return sendMessage(message, null);
    }

    /** Channel messages go to the members online now; nothing is kept as history here. */
    public int sendMessage(final IMessage message, ISendMessageOptions options) {
        synchronized (HUB) {
            int code = check();
            if (code == RtmHub.OK && (message == null || message.getText() == null)) {
                code = RtmHub.INVALID_ARGUMENT;
            }
            if (code != RtmHub.OK) {
                return service.result(code, "channel message " + channelId);
            }
            final String sender = service.userId;
            for (final IChannel member : service.app().members(channelId).values()) {
                if (member != this) {
                    final IMessage received = new IMessage(message, false);
                    HUB.post(new Runnable() {
                        @Override
                        public void run() {
                            member.handler.onMessageReceived(sender, received);
                        }
                    });
                }
            }
            HUB.post(new Runnable() {
                @Override
                public void run() {
                    handler.onSendMessageResult(message.getMessageId(), RtmHub.OK);
                }
            });
            return service.result(RtmHub.OK, "channel message " + channelId);
        }
    }

    public int getMembers() {
        synchronized (HUB) {
            int code = check();
            if (code != RtmHub.OK) {
                return service.result(code, "members of " + channelId);
            }
            List<IChannelMember> list = new ArrayList<>();
            for (String userId : service.app().members(channelId).keySet()) {
                list.add(new IChannelMember(userId, channelId));
            }
            final IChannelMember[] members = list.toArray(new IChannelMember[0]);
            HUB.post(new Runnable() {
                @Override
                public void run() {
                    handler.onGetMembers(members, RtmHub.OK);
                }
            });
            return service.result(RtmHub.OK, "members of " + channelId);
        }
    }

    /** Leaves the channel if joined and frees the id for a new channel of the same service. */
    public void release() {
        synchronized (HUB) {
            leaveNow();
            service.channels.remove(channelId);
        }
    }
}
