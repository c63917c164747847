/*
 * Tests RtmChannel through clients that log in and create channels via RtmTestBase. Covered are
 * joining, member events and counts, channel messages, member lists, leaving and release. Listener
 * events are checked as text such as "a count 2" through heard and notHeard. Each asynchronous
 * result is captured in an Await, whose ok() or failed() code the test asserts.
 */
package org.ar.rtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtmChannelTest extends RtmTestBase {

    @Test
    public void membersJoinTalkListAndLeave() throws Exception {
        RtmClient a = login("a");
        RtmClient b = login("b");
        RtmChannel roomA = a.createChannel("room", channelListener("a"));
        RtmChannel roomB = b.createChannel("room", channelListener("b"));
        assertEquals("room", roomA.getId());
        // A second createChannel for the same id on the same client returns null.
        assertNull(a.createChannel("room", channelListener("a")));

        Await<Void> joinA = new Await<>();
        roomA.join(joinA);
        joinA.ok();
        roomB.join(new Await<Void>());
        // a hears that b joined, and both listeners report a member count of 2.
        heard("a joined b");
        heard("a count 2");
        heard("b count 2");

        Await<Void> sent = new Await<>();
        roomA.sendMessage(a.createMessage("hello"), sent);
        sent.ok();
        heard("b in room from a: hello");
        // The sender does not receive its own channel message, and the send callback fires exactly
        // once.
        notHeard("a in room from a: hello");
        assertEquals(1, sent.calls);

        Await<List<RtmChannelMember>> members = new Await<>();
        roomB.getMembers(members);
        // a joined first and is listed first, with b second.
        assertEquals("a", members.ok().get(0).getUserId());
        assertEquals("b", members.value.get(1).getUserId());

        Await<Void> leave = new Await<>();
        roomB.leave(leave);
        leave.ok();
        // a hears that b left, and the count drops to 1.
        heard("a left b");
        heard("a count 1");
        Await<Void> again = new Await<>();
        roomB.leave(again);
        // Leaving a second time, and sending after leaving, both fail with 7.
        assertEquals(7, again.failed());
        Await<Void> outside = new Await<>();
        roomB.sendMessage(b.createMessage("x"), new SendMessageOptions(), outside);
        assertEquals(7, outside.failed());
    }

    @Test
    public void joinNeedsALoginAndOnlyOnce() throws Exception {
        RtmClient a = client("a");
        RtmChannel room = a.createChannel("room", channelListener("a"));
        Await<Void> early = new Await<>();
        room.join(early);
        // Joining before login fails with 102; after login, a second join of the same channel
        // fails with 6.
        assertEquals(102, early.failed());
        a.login("t", "a", new Await<Void>());
        room.join(new Await<Void>());
        Await<Void> twice = new Await<>();
        room.join(twice);
        assertEquals(6, twice.failed());
        Await<List<RtmChannelMember>> members = new Await<>();
        a.createChannel("other", channelListener("a")).getMembers(members);
        // getMembers on a channel that was never joined fails with 7.
        assertEquals(7, members.failed());
    }

    @Test
    public void aChannelWithoutListenerTakesItsEventsQuietly() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records any exception reaching the default handler, so that a crash on a callback thread
        // shows up as the event "uncaught".
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                events.add("uncaught");
            }
        });
        try {
            Await<Void> join = new Await<>();
            // A channel with a null listener must still join and take b's join event without
            // throwing.
            login("a").createChannel("room", null).join(join);
            join.ok();
            login("b").createChannel("room", channelListener("b")).join(new Await<Void>());
            heard("b count 2");
            notHeard("uncaught");
        } finally {
            // Restores the previous handler so later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void releaseLeavesAndDetaches() throws Exception {
        RtmClient a = login("a");
        RtmClient b = login("b");
        RtmChannel roomA = a.createChannel("room", channelListener("a"));
        roomA.join(new Await<Void>());
        b.createChannel("room", channelListener("b")).join(new Await<Void>());
        heard("a count 2");
        // release makes a leave the channel, which b hears; afterwards, sending and listing
        // members on that channel fail with 1.
        roomA.release();
        heard("b left a");
        Await<Void> sent = new Await<>();
        roomA.sendMessage(a.createMessage("x"), sent);
        assertEquals(1, sent.failed());
        Await<List<RtmChannelMember>> members = new Await<>();
        roomA.getMembers(members);
        assertEquals(1, members.failed());
        // After release the id is free on client a again, so a new channel with the same id can be
        // created and joined.
        a.createChannel("room", channelListener("a")).join(new Await<Void>());
        heard("b joined a");
    }
}
