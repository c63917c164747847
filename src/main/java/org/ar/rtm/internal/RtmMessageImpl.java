/*
 * Keeps a message's type, text, raw bytes, server receive time and offline flag in Java fields
 * only, with no native object behind it.
 */
package org.ar.rtm.internal;

import org.ar.rtm.RtmMessage;
import org.ar.rtm.jni.MESSAGE_TYPE;

/**
 * A text message, or a raw one received with its description as text.
 */
public class RtmMessageImpl extends RtmMessage {
    /**
     * Fixed by the constructor: text for the first two constructors, raw for the last.
     */
    private final int mMessageType;
    private String mText;
    private byte[] mRawMessage;
    private long mServerReceivedTs;
    private boolean mIsOfflineMessage;

    public RtmMessageImpl(String text) {
        mMessageType = MESSAGE_TYPE.MESSAGE_TYPE_TEXT;
        mText = text;
    }

    /**
     * Used for received text messages, adding the server timestamp and the offline flag.
     */
    public RtmMessageImpl(String text, long serverReceivedTs, boolean isOfflineMessage) {
        this(text);
        mServerReceivedTs = serverReceivedTs;
        mIsOfflineMessage = isOfflineMessage;
    }

    public RtmMessageImpl(byte[] rawMessage, String description, long serverReceivedTs, boolean isOfflineMessage) {
        mMessageType = MESSAGE_TYPE.MESSAGE_TYPE_RAW;
        mRawMessage = rawMessage;
        mText = description;
        mServerReceivedTs = serverReceivedTs;
        mIsOfflineMessage = isOfflineMessage;
    }

    @Override
    public int getMessageType() {
        return mMessageType;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public void setText(String text) {
        mText = text;
    }

    /**
     * Null for text messages.
     */
    public byte[] getRawMessage() {
        return mRawMessage;
    }

    @Override
    public long getServerReceivedTs() {
        return mServerReceivedTs;
    }

    @Override
    public boolean isOfflineMessage() {
        return mIsOfflineMessage;
    }
}
