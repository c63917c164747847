/*
 * Client-wide callbacks, given once at createInstance, for connection, peer-message and status
 * events.
 */
package org.ar.rtm;

import java.util.Map;

/**
 * {@link RtmClient} 的事件：连接状态变化、点对点消息和订阅用户的在线状态变化。
 */
public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}
