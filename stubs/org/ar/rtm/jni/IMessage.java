/*
 * Stand-in for the messaging engine's message: a text message with its id, and on delivery the
 * time the engine received it and whether it waited offline.
 */
package org.ar.rtm.jni;

import java.util.concurrent.atomic.AtomicLong;

public class IMessage {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long messageId;
    private String text;
    private long serverReceivedTs;
    private boolean offline;

    IMessage(String text) {
        this.messageId = NEXT_ID.getAndIncrement();
        this.text = text;
    }

    /** The copy a receiver gets. */
    IMessage(IMessage sent, boolean offline) {
        this.messageId = sent.messageId;
        this.text = sent.text;
        this.serverReceivedTs = System.currentTimeMillis();
        this.offline = offline;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getMessageType() {
        return MESSAGE_TYPE.MESSAGE_TYPE_TEXT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] getRawMessageData() {
        return null;
    }

    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    public boolean isOfflineMessage() {
        return offline;
    }

    public void release() {
    }
}
