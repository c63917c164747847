/*
 * Stand-in for the messaging engine's native service, one per client, served by the in-process
 * hub (RtmHub). Each call returns a result code at once (0 when the request is taken); results and
 * events come later on the hub's thread. Its log lines go to the log file, filtered and capped.
 */
package org.ar.rtm.jni;

import static org.ar.rtm.jni.RtmHub.HUB;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IRtmService {
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
    public static final int CONNECTION_CHANGE_REASON_LOGOUT = 6;
    public static final int PEER_ONLINE = 0;
    public static final int PEER_OFFLINE = 2;
    public static final int SUBSCRIPTION_OPTION_ONLINE_STATUS = 0;
    /** Log levels; the log filter is a mask of them (0 logs nothing, 15 all). */
    public static final int LOG_INFO = 1;
    public static final int LOG_WARN = 2;
    public static final int LOG_SETTING_ERR = -2;

    private final String appId;
    private final IRtmServiceEventHandler handler;
    String userId;
    boolean released;
    final Map<String, IChannel> channels = new HashMap<>();
    private final Set<String> subscribed = new HashSet<>();
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private File logFile;
    private int logFileSizeKb = 512;
    private int logFilter = 15;

    public IRtmService(String appId, IRtmServiceEventHandler handler) {
        if (RtmHub.isEmpty(appId) || handler == null) {
            throw new IllegalArgumentException("an app id and an event handler are needed");
        }
        this.appId = appId;
        this.handler = handler;
    }

    RtmHub.App app() {
        return HUB.app(appId);
    }

    /** Logs the call with its code, at LOG_INFO when taken and LOG_WARN when refused. */
    int result(int code, String call) {
        log(code == RtmHub.OK ? LOG_INFO : LOG_WARN, call + ": " + code);
        return code;
    }

    private synchronized void log(int level, String line) {
        if (logFile == null || (logFilter & level) == 0) {
            return;
        }
        line = System.currentTimeMillis() + " " + userId + " " + line + "\n";
        boolean full = logFile.length() + line.length() > logFileSizeKb * 1024L;
        try (FileWriter writer = new FileWriter(logFile, !full)) {
            writer.write(line);
        } catch (IOException ignored) {
            // the engine goes on without its log
        }
    }

    /** 0 when logged in and the service is not released, else the code why not. */
    private int ready() {
        return released ? RtmHub.NOT_INITIALIZED : userId == null ? RtmHub.NOT_LOGGED_IN : RtmHub.OK;
    }

    public int login(String token, final String userId) {
        synchronized (HUB) {
            if (released) {
                return result(RtmHub.NOT_INITIALIZED, "login");
            }
            if (RtmHub.isEmpty(userId) || userId.length() > 64) {
                return result(RtmHub.INVALID_ARGUMENT, "login");
            }
            if (this.userId != null) {
                return result(RtmHub.ALREADY_DONE, "login");
            }
            RtmHub.App app = app();
            if (app.online.containsKey(userId)) {
                return result(RtmHub.REJECTED, "login " + userId + ", who is online elsewhere");
            }
            this.userId = userId;
            app.online.put(userId, this);
            HUB.post(new Runnable() {
                @Override
                public void run() {
                    handler.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
                    handler.onLoginSuccess();
                }
            });
            List<Object[]> waiting = app.offline.remove(userId);
            if (waiting != null) {
                for (final Object[] message : waiting) {
                    HUB.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onMessageReceivedFromPeer((String) message[0], (IMessage) message[1]);
                        }
                    });
                }
            }
            notifySubscribers(userId, PEER_ONLINE);
            return result(RtmHub.OK, "login");
        }
    }

    public int logout() {
        synchronized (HUB) {
            int code = ready();
            if (code != RtmHub.OK) {
                return result(code, "logout");
            }
            code = result(RtmHub.OK, "logout");
            logoutNow();
            HUB.post(new Runnable() {
                @Override
                public void run() {
                    handler.onLogout(RtmHub.OK);
                    handler.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGE_REASON_LOGOUT);
                }
            });
            return code;
        }
    }

    /** Leaves every channel and drops what the login held; the caller holds the hub. */
    private void logoutNow() {
        for (IChannel channel : channels.values()) {
            channel.leaveNow();
        }
        String user = userId;
        app().online.remove(user);
        attributes.clear();
        subscribed.clear();
        userId = null;
        notifySubscribers(user, PEER_OFFLINE);
    }

    private void notifySubscribers(String peerId, int state) {
        final Map<String, Integer> change = new HashMap<>();
        change.put(peerId, state);
        for (final IRtmService service : app().online.values()) {
            if (service.subscribed.contains(peerId)) {
                HUB.post(new Runnable() {
                    @Override
                    public void run() {
                        service.handler.onPeersOnlineStatusChanged(change);
                    }
                });
            }
        }
    }

    public IMessage createMessage(String text) {
        return new IMessage(text);
    }

    /**
     * Delivers to a peer online now; for one offline, keeps the message for its next login when
     * the options ask for offline messaging (result CACHED_BY_SERVER), else PEER_UNREACHABLE.
     */
    public int sendMessageToPeer(String peerId, final IMessage message, ISendMessageOptions options) {
        synchronized (HUB) {
            int code = ready();
            if (code == RtmHub.OK && (RtmHub.isEmpty(peerId) || message == null || message.getText() == null)) {
                code = RtmHub.INVALID_ARGUMENT;
            }
            if (code != RtmHub.OK) {
                return result(code, "message to " + peerId);
            }
            final IRtmService peer = app().online.get(peerId);
            final int delivery;
            if (peer != null) {
                final IMessage received = new IMessage(message, false);
                final String sender = userId;
                HUB.post(new Runnable() {
                    @Override
                    public void run() {
                        peer.handler.onMessageReceivedFromPeer(sender, received);
                    }
                });
                delivery = RtmHub.OK;
            } else if (options != null && options.enableOfflineMessaging) {
                app().offline(peerId).add(new Object[]{userId, new IMessage(message, true)});
                delivery = RtmHub.CACHED_BY_SERVER;
            } else {
                delivery = RtmHub.PEER_UNREACHABLE;
            }
            HUB.post(new Runnable() {
                @Override
                public void run() {
                    handler.onSendMessageResult(message.getMessageId(), delivery);
                }
            });
            return result(RtmHub.OK, "message to " + peerId);
        }
    }

    private int checkPeers(String[] peerIds, String call) {
        int code = ready();
        if (code == RtmHub.OK && (peerIds == null || peerIds.length == 0)) {
            code = RtmHub.INVALID_ARGUMENT;
        }
        return result(code, call + " " + Arrays.toString(peerIds));
    }

    public int queryPeersOnlineStatus(String[] peerIds, final long requestId) {
        synchronized (HUB) {
            int code = checkPeers(peerIds, "query online status");
            if (code == RtmHub.OK) {
                final Map<String, Boolean> status = new HashMap<>();
                for (String peerId : peerIds) {
                    status.put(peerId, app().online.containsKey(peerId));
                }
                HUB.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onQueryPeersOnlineStatusResult(requestId, status, RtmHub.OK);
                    }
                });
            }
            return code;
        }
    }

    /** Subscribing answers at once with the peers' present states. */
    public int subscribePeersOnlineStatus(String[] peerIds, final long requestId) {
        synchronized (HUB) {
            int code = checkPeers(peerIds, "subscribe");
            if (code == RtmHub.OK) {
                subscribed.addAll(Arrays.asList(peerIds));
                final Map<String, Integer> status = new HashMap<>();
                for (String peerId : peerIds) {
                    status.put(peerId, app().online.containsKey(peerId) ? PEER_ONLINE : PEER_OFFLINE);
                }
                HUB.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onSubscriptionRequestResult(requestId, RtmHub.OK);
                        handler.onPeersOnlineStatusChanged(status);
                    }
                });
            }
            return code;
        }
    }

    public int unsubscribePeersOnlineStatus(String[] peerIds, final long requestId) {
        synchronized (HUB) {
            int code = checkPeers(peerIds, "unsubscribe");
            if (code == RtmHub.OK) {
                subscribed.removeAll(Arrays.asList(peerIds));
                HUB.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onSubscriptionRequestResult(requestId, RtmHub.OK);
                    }
                });
            }
            return code;
        }
    }

    public int queryPeersBySubscriptionOption(int option, final long requestId) {
        synchronized (HUB) {
            int code = ready();
            if (code == RtmHub.OK && option != SUBSCRIPTION_OPTION_ONLINE_STATUS) {
                code = RtmHub.INVALID_ARGUMENT;
            }
            if (code == RtmHub.OK) {
                final String[] peerIds = subscribed.toArray(new String[0]);
                HUB.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onQueryPeersBySubscriptionOptionResult(requestId, peerIds, RtmHub.OK);
                    }
                });
            }
            return result(code, "query subscriptions " + option);
        }
    }

    private void localAttributesDone(final long requestId) {
        HUB.post(new Runnable() {
            @Override
            public void run() {
                handler.onLocalUserAttributesResult(requestId, RtmHub.OK);
            }
        });
    }

    /** Sets the attributes; replace drops the others first. */
    public int setLocalUserAttributes(Map<String, String> attributes, boolean replace, long requestId) {
        synchronized (HUB) {
            int code = ready();
            if (code == RtmHub.OK && attributes == null) {
                code = RtmHub.INVALID_ARGUMENT;
            }
            if (code == RtmHub.OK) {
                if (replace) {
                    this.attributes.clear();
                }
                this.attributes.putAll(attributes);
                localAttributesDone(requestId);
            }
            return result(code, "set user attributes");
        }
    }

    /** Deletes the keys given; clear=true deletes all. */
    public int deleteLocalUserAttributes(String[] keys, boolean clear, long requestId) {
        synchronized (HUB) {
            int code = ready();
            if (code == RtmHub.OK && keys == null && !clear) {
                code = RtmHub.INVALID_ARGUMENT;
            }
            if (code == RtmHub.OK) {
                if (clear) {
                    attributes.clear();
                } else {
                    attributes.keySet().removeAll(Arrays.asList(keys));
                }
                localAttributesDone(requestId);
            }
            return result(code, "delete user attributes");
        }
    }

    /** The attributes of a user online now: those with the keys given, or all with null. */
    public int getUserAttributes(final String userId, String[] keys, final long requestId) {
        synchronized (HUB) {
            int code = ready();
            if (code == RtmHub.OK && RtmHub.isEmpty(userId)) {
                code = RtmHub.INVALID_ARGUMENT;
            }
            IRtmService peer = app().online.get(userId);
            if (code == RtmHub.OK && peer == null) {
                code = RtmHub.NOT_FOUND;
            }
            if (code == RtmHub.OK) {
                final Map<String, String> found = new LinkedHashMap<>(peer.attributes);
                if (keys != null) {
                    found.keySet().retainAll(Arrays.asList(keys));
                }
                HUB.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onGetUserAttributesResult(requestId, userId, found, RtmHub.OK);
                    }
                });
            }
            return result(code, "user attributes of " + userId);
        }
    }

    /** Answers the request, and when asked tells the channel's members its attributes now. */
    private void channelAttributesDone(String channelId, boolean notify, final long requestId) {
        HUB.post(new Runnable() {
            @Override
            public void run() {
                handler.onChannelAttributesResult(requestId, RtmHub.OK);
            }
        });
        if (notify) {
            final IRtmChannelAttribute[] all = app().attributes(channelId).values().toArray(new IRtmChannelAttribute[0]);
            for (final IChannel member : app().members(channelId).values()) {
                HUB.post(new Runnable() {
                    @Override
                    public void run() {
                        member.handler.onAttributesUpdated(all);
                    }
                });
            }
        }
    }

    /** Sets the channel's attributes in this user's name; replace drops the others first. */
    public int setChannelAttributes(String channelId, IRtmChannelAttribute[] attributes, boolean replace, boolean notify, long requestId) {
        synchronized (HUB) {
            int code = ready();
            if (code == RtmHub.OK && (RtmHub.isEmpty(channelId) || attributes == null)) {
                code = RtmHub.INVALID_ARGUMENT;
            }
            if (code == RtmHub.OK) {
                Map<String, IRtmChannelAttribute> kept = app().attributes(channelId);
                if (replace) {
                    kept.clear();
                }
                long now = System.currentTimeMillis();
                for (IRtmChannelAttribute attribute : attributes) {
                    kept.put(attribute.getKey(), new IRtmChannelAttribute(attribute.getKey(), attribute.getValue(), userId, now));
                }
                channelAttributesDone(channelId, notify, requestId);
            }
            return result(code, "set attributes of " + channelId);
        }
    }

    /** Deletes the channel's attributes with the keys given; clear=true deletes all. */
    public int deleteChannelAttributes(String channelId, String[] keys, boolean clear, boolean notify, long requestId) {
        synchronized (HUB) {
            int code = ready();
            if (code == RtmHub.OK && (RtmHub.isEmpty(channelId) || keys == null && !clear)) {
                code = RtmHub.INVALID_ARGUMENT;
            }
            if (code == RtmHub.OK) {
                Map<String, IRtmChannelAttribute> kept = app().attributes(channelId);
                if (clear) {
                    kept.clear();
                } else {
                    kept.keySet().removeAll(Arrays.asList(keys));
                }
                channelAttributesDone(channelId, notify, requestId);
            }
            return result(code, "delete attributes of " + channelId);
        }
    }

    /** The channel's attributes with the keys given, or all with null. */
    public int getChannelAttributes(String channelId, String[] keys, final long requestId) {
        synchronized (HUB) {
            int code = ready();
            if (code == RtmHub.OK && RtmHub.isEmpty(channelId)) {
                code = RtmHub.INVALID_ARGUMENT;
            }
            if (code == RtmHub.OK) {
                List<IRtmChannelAttribute> found = new ArrayList<>();
                for (IRtmChannelAttribute attribute : app().attributes(channelId).values()) {
                    if (keys == null || Arrays.asList(keys).contains(attribute.getKey())) {
                        found.add(attribute);
                    }
                }
                final IRtmChannelAttribute[] answer = found.toArray(new IRtmChannelAttribute[0]);
                HUB.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onGetChannelAttributesResult(requestId, answer, RtmHub.OK);
                    }
                });
            }
            return result(code, "attributes of " + channelId);
        }
    }

    /** Member counts of up to 32 channels; a channel nobody joined counts 0. */
    public int getChannelMemberCount(String[] channelIds, final long requestId) {
        synchronized (HUB) {
            int code = ready();
            if (code == RtmHub.OK && (channelIds == null || channelIds.length == 0 || channelIds.length > 32)) {
                code = RtmHub.INVALID_ARGUMENT;
            }
            if (code == RtmHub.OK) {
                final Map<String, Integer> counts = new LinkedHashMap<>();
                for (String channelId : channelIds) {
                    counts.put(channelId, app().members(channelId).size());
                }
                HUB.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onGetChannelMemberCountResult(requestId, counts, RtmHub.OK);
                    }
                });
            }
            return result(code, "member counts");
        }
    }

    /** A handle on the channel, or null for an empty id or one this service already has. */
    public IChannel createChannel(String channelId, IChannelEventHandler handler) {
        synchronized (HUB) {
            if (released || RtmHub.isEmpty(channelId) || handler == null || channels.containsKey(channelId)) {
                result(RtmHub.INVALID_ARGUMENT, "create channel " + channelId);
                return null;
            }
            IChannel channel = new IChannel(this, channelId, handler);
            channels.put(channelId, channel);
            result(RtmHub.OK, "create channel " + channelId);
            return channel;
        }
    }

    public synchronized int setLogFile(String logFilePath) {
        if (RtmHub.isEmpty(logFilePath) || new File(logFilePath).isDirectory()) {
            return LOG_SETTING_ERR;
        }
        logFile = new File(logFilePath);
        return RtmHub.OK;
    }

    public synchronized int setLogFileSize(int fileSizeInKBytes) {
        if (fileSizeInKBytes < 1 || fileSizeInKBytes > 10240) {
            return LOG_SETTING_ERR;
        }
        logFileSizeKb = fileSizeInKBytes;
        return RtmHub.OK;
    }

    public synchronized int setLogFilter(int filter) {
        if (filter < 0 || filter > 15) {
            return LOG_SETTING_ERR;
        }
        logFilter = filter;
        return RtmHub.OK;
    }

    /** Takes a JSON object of parameters into the log; anything else is refused. */
    public int setParameters(String parameters) {
        try {
            new JSONObject(parameters);
            return result(RtmHub.OK, "parameters " + parameters);
        } catch (JSONException | RuntimeException e) {
            return result(LOG_SETTING_ERR, "parameters " + parameters);
        }
    }

    /** Logs out if logged in, releases the channels, and refuses every later call. */
    public void release() {
        synchronized (HUB) {
            if (userId != null) {
                logoutNow();
            }
            for (IChannel channel : new ArrayList<>(channels.values())) {
                channel.release();
            }
            released = true;
        }
    }
}
