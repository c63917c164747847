/*
 * Base class for RTM tests: each instance gets its own app id from a static counter, and every
 * client it creates is registered with listeners that turn callbacks into name-prefixed strings in
 * events. login() builds on client() by also logging in and blocking until success, and
 * channelListener() records channel callbacks the same way. Tests then wait on events with heard
 * or notHeard, and releaseClients releases every client made by client() after each test.
 */
package org.ar.rtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/** Clients of one fresh app id, whose listeners write what they hear into {@link #events}. */
public abstract class RtmTestBase {
    /**
     * Bumped once per instance by the appId initializer, so successive instances get app1, app2
     * and so on in construction order.
     */
    private static int apps;
    private final String appId = "app" + (++apps);
    private final List<RtmClient> clients = new ArrayList<>();
    /**
     * A synchronized wrapper, so adds from listener callbacks and the contains/indexOf reads in
     * heard and notHeard each run under the list's lock.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Callback to block on: every call to either method bumps calls, but the latch opens only on
     * the first, so value and error hold whatever arrived last.
     */
    static class Await<T> implements ResultCallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        int calls;
        T value;
        ErrorInfo error;

        @Override
        public synchronized void onSuccess(T responseInfo) {
            calls++;
            value = responseInfo;
            done.countDown();
        }

        @Override
        public synchronized void onFailure(ErrorInfo errorInfo) {
            calls++;
            error = errorInfo;
            done.countDown();
        }

        /**
         * Fails if no callback came within 5 seconds or if onFailure was called; for Await<Void>
         * the returned value is null.
         */
        T ok() throws InterruptedException {
            assertTrue(done.await(5, TimeUnit.SECONDS));
            // The message is the error's string form, so a failed assertion shows what the SDK
            // reported.
            assertNull(String.valueOf(error), error);
            return value;
        }

        /**
         * Fails on timeout or when only success arrived, since error stays null then; otherwise
         * returns the SDK error code for the test to compare.
         */
        int failed() throws InterruptedException {
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertNotNull(error);
            return error.getErrorCode();
        }
    }

    /**
     * The name prefixes every event this client's listener records, e.g. "bob state 3/2", so
     * several clients can share one event list.
     */
    RtmClient client(final String name) throws Exception {
        RtmClient client = RtmClient.createInstance(RuntimeEnvironment.getApplication(), appId, new RtmClientListener() {
            @Override
            public void onConnectionStateChanged(int state, int reason) {
                events.add(name + " state " + state + "/" + reason);
            }

            @Override
            public void onMessageReceived(RtmMessage message, String peerId) {
                // A stored message read back later shows up as, for example, "bob from alice: hi
                // (offline)".
                events.add(name + " from " + peerId + ": " + message.getText() + (message.isOfflineMessage() ? " (offline)" : ""));
            }

            @Override
            public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
                events.add(name + " status " + peersStatus);
            }
        });
        clients.add(client);
        return client;
    }

    RtmClient login(String name) throws Exception {
        RtmClient client = client(name);
        Await<Void> login = new Await<>();
        // The token is a fixed string and the user id is the client's name.
        client.login("token", name, login);
        login.ok();
        return client;
    }

    RtmChannelListener channelListener(final String name) {
        return new RtmChannelListener() {
            @Override
            public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
                events.add(name + " in " + fromMember.getChannelId() + " from " + fromMember.getUserId() + ": " + message.getText());
            }

            @Override
            public void onMemberJoined(RtmChannelMember member) {
                events.add(name + " joined " + member.getUserId());
            }

            @Override
            public void onMemberLeft(RtmChannelMember member) {
                events.add(name + " left " + member.getUserId());
            }

            @Override
            public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
                // Only the first attribute is recorded; an empty list would throw
                // IndexOutOfBoundsException inside the callback.
                RtmChannelAttribute first = attributes.get(0);
                events.add(name + " attributes " + first.getKey() + "=" + first.getValue() + " by " + first.getLastUpdateUserId());
            }

            @Override
            public void onMemberCountUpdated(int memberCount) {
                events.add(name + " count " + memberCount);
            }
        };
    }

    /** Waits until the event has been heard. */
    void heard(String event) throws InterruptedException {
        // Polls every 20 ms for at most 100 rounds, so an event has roughly 2 seconds to show up.
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            Thread.sleep(20);
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    /** Lets pending events arrive, then checks that this one never came. */
    void notHeard(String event) throws InterruptedException {
        // Only events that arrive within this fixed 200 ms are caught; a later arrival would pass
        // unnoticed.
        Thread.sleep(200);
        assertEquals(event + " in " + events, -1, events.indexOf(event));
    }

    @After
    public void releaseClients() {
        // Runs after each test, so clients never outlive the test that made them.
        for (RtmClient client : clients) {
            client.release();
        }
    }
}
