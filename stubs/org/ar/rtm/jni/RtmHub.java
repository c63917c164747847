/*
 * Stand-in for the messaging service's server, in process: one hub serves every client in the
 * JVM. It keeps, per app id, who is online, messages waiting for offline peers, channel members
 * and channel attributes. All state is guarded by the hub itself; events go out in order on the
 * hub's own thread.
 */
package org.ar.rtm.jni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class RtmHub {
    /** Result codes, shared by every result-code enum. */
    static final int OK = 0;
    static final int FAILURE = 1;
    static final int REJECTED = 2;
    static final int INVALID_ARGUMENT = 3;
    static final int PEER_UNREACHABLE = 4;
    static final int CACHED_BY_SERVER = 5;
    static final int ALREADY_DONE = 6;
    static final int NOT_FOUND = 7;
    static final int NOT_INITIALIZED = 101;
    static final int NOT_LOGGED_IN = 102;

    static final RtmHub HUB = new RtmHub();

    static final class App {
        final Map<String, IRtmService> online = new HashMap<>();
        /** Per peer: the sender and the message, waiting for the peer's login. */
        final Map<String, List<Object[]>> offline = new HashMap<>();
        /** Per channel: its members' joined channels by user id. */
        final Map<String, Map<String, IChannel>> members = new HashMap<>();
        final Map<String, Map<String, IRtmChannelAttribute>> attributes = new HashMap<>();

        Map<String, IChannel> members(String channelId) {
            Map<String, IChannel> channel = members.get(channelId);
            if (channel == null) {
                channel = new LinkedHashMap<>();
                members.put(channelId, channel);
            }
            return channel;
        }

        Map<String, IRtmChannelAttribute> attributes(String channelId) {
            Map<String, IRtmChannelAttribute> channel = attributes.get(channelId);
            if (channel == null) {
                channel = new LinkedHashMap<>();
                attributes.put(channelId, channel);
            }
            return channel;
        }

        List<Object[]> offline(String peerId) {
            List<Object[]> waiting = offline.get(peerId);
            if (waiting == null) {
                waiting = new ArrayList<>();
                offline.put(peerId, waiting);
            }
            return waiting;
        }
    }

    private final Map<String, App> apps = new HashMap<>();
    private final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rtm-engine");
            thread.setDaemon(true);
            return thread;
        }
    });

    App app(String appId) {
        App app = apps.get(appId);
        if (app == null) {
            app = new App();
            apps.put(appId, app);
        }
        return app;
    }

    void post(Runnable event) {
        events.execute(event);
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
