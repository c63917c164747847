/*
 * Runs two RtmClient instances in one Robolectric process through a fixed script. Every
 * asynchronous call gets a Result whose latch is awaited before the next step, so steps run in
 * order. Each client and each channel gets a listener that prints with the client's name, which
 * interleaves events with call results. describe turns result lists into short readable text.
 */
package org.ar.rtm;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Two clients in one process: they log in, exchange a peer message, join one channel, send a
 * channel message, list the members, set and read a channel attribute, count the members, then
 * log out, printing what each receives.
 */
@RunWith(RobolectricTestRunner.class)
public class RtmExample {

    /** Prints a call's result and lets the example wait for it. */
    static class Result<T> implements ResultCallback<T> {
        /**
         * Label printed in front of each outcome.
         */
        final String call;
        /**
         * Count of one: released by the first onSuccess or onFailure, whichever comes.
         */
        final CountDownLatch done = new CountDownLatch(1);

        Result(String call) {
            this.call = call;
        }

        @Override
        public void onSuccess(T responseInfo) {
            // Void calls pass null and print just "ok"; list results go through describe.
            System.out.println(call + ": ok" + (responseInfo == null ? "" : " " + describe(responseInfo)));
            done.countDown();
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            System.out.println(call + ": failed, " + errorInfo);
            done.countDown();
        }

        void await() throws InterruptedException {
            // Waits at most 5 s and ignores the timeout flag, so a missing callback only delays
            // the next step.
            done.await(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Lists print as "[a b]": members by user id, attributes as "topic=weekly sync (set by
     * alice)", counts as "room: 2". Other items add only a space, and an empty list gives "[]".
     * Non-lists go through String.valueOf.
     */
    static String describe(Object value) {
        if (value instanceof List) {
            StringBuilder text = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                if (item instanceof RtmChannelMember) {
                    text.append(((RtmChannelMember) item).getUserId());
                } else if (item instanceof RtmChannelAttribute) {
                    RtmChannelAttribute attribute = (RtmChannelAttribute) item;
                    text.append(attribute.getKey()).append('=').append(attribute.getValue())
                            .append(" (set by ").append(attribute.getLastUpdateUserId()).append(')');
                } else if (item instanceof RtmChannelMemberCount) {
                    RtmChannelMemberCount count = (RtmChannelMemberCount) item;
                    text.append(count.getChannelId()).append(": ").append(count.getMemberCount());
                }
                text.append(' ');
            }
            // trim drops the space appended after the last item.
            return text.toString().trim() + "]";
        }
        return String.valueOf(value);
    }

    static RtmClient client(final String name) throws Exception {
        // Uses the Robolectric application as context; every client in this test uses the same app
        // id.
        return RtmClient.createInstance(RuntimeEnvironment.getApplication(), "example-app", new RtmClientListener() {
            @Override
            public void onConnectionStateChanged(int state, int reason) {
                System.out.println(name + " hears: connection state " + state + ", reason " + reason);
            }

            @Override
            public void onMessageReceived(RtmMessage message, String peerId) {
                System.out.println(name + " hears: peer message from " + peerId + ": " + message.getText());
            }

            @Override
            public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
                System.out.println(name + " hears: online status " + peersStatus);
            }
        });
    }

    /**
     * Each client gets its own listener, so a printed line shows which side heard the event.
     */
    static RtmChannelListener channelListener(final String name) {
        return new RtmChannelListener() {
            @Override
            public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
                System.out.println(name + " hears in " + fromMember.getChannelId() + ": " + fromMember.getUserId() + " says " + message.getText());
            }

            @Override
            public void onMemberJoined(RtmChannelMember member) {
                System.out.println(name + " hears: " + member.getUserId() + " joined " + member.getChannelId());
            }

            @Override
            public void onMemberLeft(RtmChannelMember member) {
                System.out.println(name + " hears: " + member.getUserId() + " left " + member.getChannelId());
            }

            @Override
            public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
                System.out.println(name + " hears: channel attributes now " + describe(attributes));
            }

            @Override
            public void onMemberCountUpdated(int memberCount) {
                System.out.println(name + " hears: member count " + memberCount);
            }
        };
    }

    @Test
    public void twoClients() throws Exception {
        System.out.println("SDK " + RtmClient.getSdkVersion());
        RtmClient alice = client("alice");
        RtmClient bob = client("bob");
        // Each login is awaited, so both clients are online before the peer message is sent.
        Result<Void> login = new Result<>("alice login");
        alice.login(null, "alice", login);
        login.await();
        login = new Result<>("bob login");
        bob.login(null, "bob", login);
        login.await();

        Result<Void> sent = new Result<>("alice -> bob peer message");
        // The message is built by the sending client.
        alice.sendMessageToPeer("bob", alice.createMessage("hello bob"), sent);
        sent.await();

        // Both clients open the same channel id on their own instance, each with its own listener.
        RtmChannel aliceRoom = alice.createChannel("room", channelListener("alice"));
        RtmChannel bobRoom = bob.createChannel("room", channelListener("bob"));
        Result<Void> join = new Result<>("alice join room");
        // Alice joins first, so her listener can print Bob's join.
        aliceRoom.join(join);
        join.await();
        join = new Result<>("bob join room");
        bobRoom.join(join);
        join.await();

        sent = new Result<>("alice channel message");
        aliceRoom.sendMessage(alice.createMessage("hello room"), sent);
        sent.await();
        Result<List<RtmChannelMember>> members = new Result<>("bob lists the members");
        bobRoom.getMembers(members);
        members.await();

        Result<Void> set = new Result<>("alice sets topic");
        // The option asks for all channel members to be notified, so their onAttributesUpdated
        // listeners may print the new attribute.
        alice.addOrUpdateChannelAttributes("room", Collections.singletonList(new RtmChannelAttribute("topic", "weekly sync")),
                new ChannelAttributeOptions(true), set);
        set.await();
        Result<List<RtmChannelAttribute>> read = new Result<>("bob reads the attributes");
        bob.getChannelAttributes("room", read);
        read.await();
        Result<List<RtmChannelMemberCount>> count = new Result<>("bob counts the members");
        // Asks for two channel ids: "room", which both joined, and "empty", which neither did.
        bob.getChannelMemberCount(Arrays.asList("room", "empty"), count);
        count.await();

        Result<Void> logout = new Result<>("bob logout");
        bob.logout(logout);
        logout.await();
        logout = new Result<>("alice logout");
        alice.logout(logout);
        logout.await();
        // Gives late connection-state events time to print before the clients are released.
        Thread.sleep(200);
        // Release comes only after logout has completed.
        alice.release();
        bob.release();
    }
}
