/*
 * Two public flags, false by default, read when a peer message is sent.
 */
package org.ar.rtm;

/**
 * 发送消息选项：对端离线时是否保存离线消息，是否保存为历史消息。
 */
public class SendMessageOptions {
    public boolean enableOfflineMessaging;
    public boolean enableHistoricalMessaging;
}
