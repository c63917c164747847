/*
 * Stand-in for the messaging engine's service event handler; events come on the engine's thread.
 * Results of requests carry the request id they were sent with.
 */
package org.ar.rtm.jni;

import java.util.Map;

public abstract class IRtmServiceEventHandler {
    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onLoginSuccess() {
    }

    public void onLogout(int errorCode) {
    }

    public void onSendMessageResult(long messageId, int errorCode) {
    }

    public void onMessageReceivedFromPeer(String peerId, IMessage message) {
    }

    public void onQueryPeersOnlineStatusResult(long requestId, Map<String, Boolean> status, int errorCode) {
    }

    public void onSubscriptionRequestResult(long requestId, int errorCode) {
    }

    public void onQueryPeersBySubscriptionOptionResult(long requestId, String[] peerIds, int errorCode) {
    }

    public void onPeersOnlineStatusChanged(Map<String, Integer> status) {
    }

    public void onLocalUserAttributesResult(long requestId, int errorCode) {
    }

    public void onGetUserAttributesResult(long requestId, String userId, Map<String, String> attributes, int errorCode) {
    }

    public void onChannelAttributesResult(long requestId, int errorCode) {
    }

    public void onGetChannelAttributesResult(long requestId, IRtmChannelAttribute[] attributes, int errorCode) {
    }

    public void onGetChannelMemberCountResult(long requestId, Map<String, Integer> counts, int errorCode) {
    }
}
