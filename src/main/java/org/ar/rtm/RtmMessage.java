/*
 * Abstract message; its text can be changed through setText, and it reports when the server
 * received it.
 */
package org.ar.rtm;

/**
 * 消息：类型 1 为文本消息。
 */
public abstract class RtmMessage {
    public abstract int getMessageType();

    public abstract String getText();

    public abstract void setText(String text);

    public abstract long getServerReceivedTs();

    public abstract boolean isOfflineMessage();
}
