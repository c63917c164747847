/*
 * Tests RtmClient through clients created by RtmTestBase. Covered are instance creation, login and
 * logout, peer messages with and without offline delivery, online status queries and
 * subscriptions, and user and channel attributes. Further tests cover member counts, log settings
 * and release. Each asynchronous call reports into an Await, and the tests fix which code each
 * failure gives. For example, 102 means not yet logged in, 101 means after release, and 3 means an
 * empty user id, empty message, unsupported option or empty id list.
 */
package org.ar.rtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RtmClientTest extends RtmTestBase {

    @Test
    public void createInstanceNeedsAContext() throws Exception {
        // A null context gives no instance.
        assertNull(RtmClient.createInstance(null, "app", null));
        assertEquals("1.0.2.3", RtmClient.getSdkVersion());
        RtmClient client = client("a");
        // getRtmCallManager returns the same object on every call.
        assertSame(client.getRtmCallManager(), client.getRtmCallManager());
    }

    @Test
    public void loginAndLogoutChangeTheConnectionOnce() throws Exception {
        RtmClient a = client("a");
        Await<Void> early = new Await<>();
        a.logout(early);
        // Logout before login fails with 102, and login with an empty user id fails with 3.
        assertEquals(102, early.failed());
        Await<Void> empty = new Await<>();
        a.login("t", "", empty);
        assertEquals(3, empty.failed());

        Await<Void> login = new Await<>();
        a.login("t", "a", login);
        login.ok();
        heard("a state 3/2");
        Await<Void> taken = new Await<>();
        client("a2").login("t", "a", taken);
        // While a is logged in as user a, another client logging in with the same id fails with 2.
        assertEquals(2, taken.failed());

        Await<Void> logout = new Await<>();
        a.logout(logout);
        logout.ok();
        heard("a state 1/6");
        notHeard("none");
        // The login and logout callbacks each fired exactly once.
        assertEquals(1, login.calls);
        assertEquals(1, logout.calls);
    }

    @Test
    public void peerMessagesReachThePeerOrWaitWhenAsked() throws Exception {
        RtmClient a = client("a");
        Await<Void> notLoggedIn = new Await<>();
        a.sendMessageToPeer("b", a.createMessage("x"), notLoggedIn);
        assertEquals(102, notLoggedIn.failed());
        a.login("t", "a", new Await<Void>());
        RtmClient b = login("b");

        Await<Void> sent = new Await<>();
        a.sendMessageToPeer("b", a.createMessage("hi"), sent);
        sent.ok();
        heard("b from a: hi");
        notHeard("a from a: hi");

        Await<Void> unreachable = new Await<>();
        b.sendMessageToPeer("c", b.createMessage("lost"), unreachable);
        // Sending to a user who is not logged in fails with 4. With offline messaging enabled the
        // call fails with 5 instead, yet the message is kept and delivered to c, marked offline,
        // when c logs in.
        assertEquals(4, unreachable.failed());
        SendMessageOptions offline = new SendMessageOptions();
        offline.enableOfflineMessaging = true;
        Await<Void> cached = new Await<>();
        RtmMessage later = b.createMessage();
        later.setText("later");
        b.sendMessageToPeer("c", later, offline, cached);
        assertEquals(5, cached.failed());
        login("c");
        heard("c from b: later (offline)");

        Await<Void> blank = new Await<>();
        b.sendMessageToPeer("a", b.createMessage(), blank);
        // A message with no text fails with 3.
        assertEquals(3, blank.failed());
    }

    @Test
    public void onlineStatusIsQueriedAndSubscribed() throws Exception {
        RtmClient a = login("a");
        Await<Map<String, Boolean>> query = new Await<>();
        a.queryPeersOnlineStatus(new HashSet<>(Arrays.asList("a", "b")), query);
        // Before b logs in, the query reports b as FALSE.
        assertEquals(Boolean.FALSE, query.ok().get("b"));

        Set<String> b = Collections.singleton("b");
        Await<Void> subscribe = new Await<>();
        a.subscribePeersOnlineStatus(b, subscribe);
        subscribe.ok();
        // Subscribing reports b's current status at once, and b's login then reports it again with
        // the new value.
        heard("a status {b=2}");
        RtmClient bob = login("b");
        heard("a status {b=0}");
        Await<Set<String>> subscribed = new Await<>();
        // Option 0 lists the subscribed peers, and option 1 fails with 3.
        a.queryPeersBySubscriptionOption(0, subscribed);
        assertEquals(b, subscribed.ok());
        Await<Set<String>> badOption = new Await<>();
        a.queryPeersBySubscriptionOption(1, badOption);
        assertEquals(3, badOption.failed());

        Await<Void> unsubscribe = new Await<>();
        a.unsubscribePeersOnlineStatus(b, unsubscribe);
        unsubscribe.ok();
        // Events are cleared so that notHeard only sees what follows the unsubscribe, and b's
        // logout must then not be reported to a.
        events.clear();
        bob.logout(null);
        notHeard("a status {b=2}");
    }

    @Test
    public void userAttributesAreSetReadAndDeleted() throws Exception {
        RtmClient a = login("a");
        RtmClient b = login("b");
        Await<Void> set = new Await<>();
        a.setLocalUserAttributes(Arrays.asList(new RtmAttribute("k1", "v1"), new RtmAttribute("k2", "v2")), set);
        set.ok();
        Await<Void> update = new Await<>();
        // addOrUpdate replaces k1's value, and a query by keys returns only the key that was asked
        // for.
        a.addOrUpdateLocalUserAttributes(Collections.singletonList(new RtmAttribute("k1", "new")), update);
        update.ok();
        Await<List<RtmAttribute>> byKeys = new Await<>();
        b.getUserAttributesByKeys("a", Collections.singletonList("k1"), byKeys);
        assertEquals("new", byKeys.ok().get(0).getValue());
        assertEquals(1, byKeys.value.size());

        Await<Void> delete = new Await<>();
        // After k1 is deleted only k2 remains, clearing leaves an empty list, and reading an
        // unknown user fails with 7.
        a.deleteLocalUserAttributesByKeys(Collections.singletonList("k1"), delete);
        delete.ok();
        Await<List<RtmAttribute>> all = new Await<>();
        b.getUserAttributes("a", all);
        assertEquals("k2", all.ok().get(0).getKey());
        Await<Void> clear = new Await<>();
        a.clearLocalUserAttributes(clear);
        clear.ok();
        Await<List<RtmAttribute>> none = new Await<>();
        a.getUserAttributes("a", none);
        assertTrue(none.ok().isEmpty());

        Await<List<RtmAttribute>> unknown = new Await<>();
        a.getUserAttributes("nobody", unknown);
        assertEquals(7, unknown.failed());
    }

    @Test
    public void channelAttributesKeepTheirLastUpdater() throws Exception {
        RtmClient a = login("a");
        RtmClient b = login("b");
        // b joins the room so that it can hear attribute updates made on it.
        b.createChannel("room", channelListener("b")).join(new Await<Void>());
        heard("b count 1");
        Await<Void> set = new Await<>();
        a.setChannelAttributes("room", Arrays.asList(new RtmChannelAttribute("t", "1"), new RtmChannelAttribute("u", "2")),
                new ChannelAttributeOptions(false), set);
        set.ok();
        Await<Void> update = new Await<>();
        // With ChannelAttributeOptions(true) the update reaches b as t=3 by b, while u keeps a as
        // its last updater because b did not touch it.
        b.addOrUpdateChannelAttributes("room", Collections.singletonList(new RtmChannelAttribute("t", "3")),
                new ChannelAttributeOptions(true), update);
        update.ok();
        heard("b attributes t=3 by b");
        Await<List<RtmChannelAttribute>> byKeys = new Await<>();
        a.getChannelAttributesByKeys("room", Collections.singletonList("u"), byKeys);
        assertEquals("a", byKeys.ok().get(0).getLastUpdateUserId());

        Await<Void> delete = new Await<>();
        // Deletion accepts null options.
        a.deleteChannelAttributesByKeys("room", Collections.singletonList("u"), null, delete);
        delete.ok();
        Await<List<RtmChannelAttribute>> all = new Await<>();
        a.getChannelAttributes("room", all);
        assertEquals(1, all.ok().size());
        Await<Void> clear = new Await<>();
        a.clearChannelAttributes("room", new ChannelAttributeOptions(false), clear);
        clear.ok();
        Await<List<RtmChannelAttribute>> none = new Await<>();
        a.getChannelAttributes("room", none);
        assertTrue(none.ok().isEmpty());
    }

    @Test
    public void memberCountsCountTheJoined() throws Exception {
        RtmClient a = login("a");
        a.createChannel("room", channelListener("a")).join(new Await<Void>());
        Await<List<RtmChannelMemberCount>> counts = new Await<>();
        // Counts come back in the order of the ids asked for; an unknown channel gets 0 rather
        // than an error, while an empty id list fails with 3.
        a.getChannelMemberCount(Arrays.asList("room", "empty"), counts);
        assertEquals(1, counts.ok().get(0).getMemberCount());
        assertEquals("empty", counts.value.get(1).getChannelId());
        assertEquals(0, counts.value.get(1).getMemberCount());
        Await<List<RtmChannelMemberCount>> noIds = new Await<>();
        a.getChannelMemberCount(Collections.<String>emptyList(), noIds);
        assertEquals(3, noIds.failed());
    }

    @Test
    public void logSettingsActOnTheLogFile() throws Exception {
        RtmClient a = client("a");
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rtm.log");
        // The setters return 0 on success and -2 on bad input, here non-JSON parameters, a size of
        // 0 or filter 16.
        assertEquals(0, a.setLogFile(log.getPath()));
        assertEquals(0, a.setLogFileSize(1));
        assertEquals(0, a.setParameters("{\"rtm.area\":\"local\"}"));
        assertEquals(-2, a.setParameters("not json"));
        assertEquals(-2, a.setLogFileSize(0));
        assertEquals(-2, a.setLogFilter(16));
        // The file already has content before any login takes place.
        assertTrue(log.length() > 0);
        a.login("t", "a", new Await<Void>());
        a.logout(null);
        String lines = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(lines, lines.contains(" a login: 0\n") && lines.contains(" a logout: 0\n"));
        // Forty more logouts must not push the file past 1024 bytes, so a log file size of 1
        // bounds it at 1024 bytes.
        for (int i = 0; i < 40; i++) {
            a.logout(null);
        }
        assertTrue(log.length() <= 1024);

        // Under filter 1 a logout adds nothing, so the file length stays the same.
        assertEquals(0, a.setLogFilter(1));
        long before = log.length();
        a.logout(null);
        assertEquals(before, log.length());
    }

    @Test
    public void releaseDetachesChannelsAndRefusesCalls() throws Exception {
        RtmClient a = login("a");
        RtmChannel channel = a.createChannel("room", null);
        // After release the existing channel fails to join with 2, login fails with 101,
        // createChannel gives null and setLogFilter returns 101.
        a.release();
        Await<Void> join = new Await<>();
        channel.join(join);
        assertEquals(2, join.failed());
        Await<Void> login = new Await<>();
        a.login("t", "a", login);
        assertEquals(101, login.failed());
        assertNull(a.createChannel("other", null));
        assertEquals(101, a.setLogFilter(0));
        // A fresh client can still log in as a, so the released client no longer holds that user
        // id.
        login("a");
    }
}
