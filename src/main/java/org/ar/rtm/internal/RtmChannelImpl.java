/*
 * Bridges a native channel object to the RtmChannel API. attach asks the client's native service
 * for a channel and wires in an inner event handler, and detach releases both. join, leave,
 * getMembers and sendMessage make the native call under mChannelLock. Only when the immediate code
 * is OK do they store the caller's callback under mChannelCallbackLock. The handler later takes
 * and clears that callback and reports the event. A channel that is not ready, or an immediate
 * error, is reported synchronously after the locks are released. Join, leave and getMembers each
 * keep one pending callback, while send callbacks are keyed by message ID.
 */
package org.ar.rtm.internal;

import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

import org.ar.rtm.ErrorInfo;
import org.ar.rtm.ResultCallback;
import org.ar.rtm.RtmChannel;
import org.ar.rtm.RtmChannelAttribute;
import org.ar.rtm.RtmChannelListener;
import org.ar.rtm.RtmChannelMember;
import org.ar.rtm.RtmMessage;
import org.ar.rtm.RtmSdkContext;
import org.ar.rtm.SendMessageOptions;
import org.ar.rtm.jni.CHANNEL_MESSAGE_ERR_CODE;
import org.ar.rtm.jni.GET_MEMBERS_ERR;
import org.ar.rtm.jni.IChannel;
import org.ar.rtm.jni.IChannelEventHandler;
import org.ar.rtm.jni.IChannelMember;
import org.ar.rtm.jni.IFileMessage;
import org.ar.rtm.jni.IImageMessage;
import org.ar.rtm.jni.IMessage;
import org.ar.rtm.jni.IRtmChannelAttribute;
import org.ar.rtm.jni.ISendMessageOptions;
import org.ar.rtm.jni.JOIN_CHANNEL_ERR;
import org.ar.rtm.jni.LEAVE_CHANNEL_ERR;
import org.ar.rtm.jni.MESSAGE_TYPE;

public class RtmChannelImpl extends RtmChannel {
    /**
     * Guards the native channel and client references. Wherever both locks are held, this one is
     * taken first.
     */
    private final byte[] mChannelLock = new byte[0];
    /**
     * Guards the pending callback fields and the send cache, which the event handler reads and
     * clears.
     */
    private final byte[] mChannelCallbackLock = new byte[0];

    private String mChannelId;
    private long fChannelNativeHandle;
    private IChannel mChannelNative;
    private RtmClientImpl mRtmClient;

    private RtmChannelListener mChannelListener;
    private ChannelEventHandlerNative mChannelListenerNative;

    private ResultCallback<List<RtmChannelMember>> mGetMembersCallback;
    private ResultCallback<Void> mJoinChannelCallback;
    private ResultCallback<Void> mLeaveChannelCallback;

    /**
     * Holds up to 500 pending send callbacks by message ID. When it is full, the least recently
     * used entry is evicted and its callback is never called.
     */
    private final LruCache<Long, ResultCallback<Void>> mSendChannelMessageCallbacks = new LruCache<>(500);
    private boolean mIsReleased = false;

    public RtmChannelImpl(String channelId, RtmChannelListener listener) {
        super();
        mChannelId = channelId;
        mChannelListener = listener;
    }

    /**
     * Returns false when the native service returns no channel. The client and handler references
     * stay set even in that case.
     */
    boolean attach(RtmClientImpl rtmClientImpl) {
        synchronized (mChannelLock) {
            mRtmClient = rtmClientImpl;
            mChannelListenerNative = new ChannelEventHandlerNative();
            mChannelNative = mRtmClient.mRtmServiceNative.createChannel(mChannelId, mChannelListenerNative);
            return mChannelNative != null;
        }
    }

    /**
     * After this runs, isNativeReady is false, so every operation fails at once with its rejected
     * or failure code.
     */
    void detach() {
        synchronized (mChannelLock) {
            if (mChannelNative != null) {
                mChannelNative.release();
                mChannelNative = null;
            }

            if (mChannelListenerNative != null) {
                mChannelListenerNative = null;
            }

            mRtmClient = null;
        }
    }

    boolean isChannelNativeReady() {
        synchronized (mChannelLock) {
            return isNativeReady();
        }
    }

    /**
     * Not synchronized itself, so callers hold mChannelLock.
     */
    private boolean isNativeReady() {
        return mChannelNative != null && mRtmClient != null && mRtmClient.mRtmServiceNative != null;
    }

    @Override
    public void join(ResultCallback<Void> callback) {
        JOIN_CHANNEL_ERR errCode = null;
        synchronized (mChannelLock) {
            if (isNativeReady()) {
                synchronized (mChannelCallbackLock) {
                    errCode = RtmSdkContext.swigValueToEnumSafe(mChannelNative.join(), JOIN_CHANNEL_ERR.class);
                    // Storing the callback replaces any join still pending, so only the latest
                    // caller hears the join event.
                    if (errCode == JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_OK) {
                        mJoinChannelCallback = callback;
                    }
                }
            }
        }

        // Runs outside the locks. errCode stays null when the channel is not ready, and that case
        // is reported as JOIN_CHANNEL_ERR_REJECTED.
        if (errCode != JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_OK && callback != null) {
            errCode = errCode == null ? JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_REJECTED : errCode;
            callback.onFailure(new ErrorInfo(errCode.swigValue(), errCode.toString()));
        }
    }

    @Override
    public void leave(ResultCallback<Void> callback) {
        LEAVE_CHANNEL_ERR errCode = null;
        synchronized (mChannelLock) {
            if (isNativeReady()) {
                synchronized (mChannelCallbackLock) {
                    errCode = RtmSdkContext.swigValueToEnumSafe(mChannelNative.leave(), LEAVE_CHANNEL_ERR.class);
                    // As with join, the callback is stored only when the native leave was
                    // accepted.
                    if (errCode == LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_OK) {
                        mLeaveChannelCallback = callback;
                    }
                }
            }
        }

        // A not-ready channel leaves errCode null, which is reported as
        // LEAVE_CHANNEL_ERR_REJECTED.
        if (errCode != LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_OK && callback != null) {
            errCode = errCode == null ? LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_REJECTED : errCode;
            callback.onFailure(new ErrorInfo(errCode.swigValue(), errCode.toString()));
        }
    }

    @Override
    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        sendMessage(message, null, callback);
    }

    @Override
    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        CHANNEL_MESSAGE_ERR_CODE errCode = null;
        synchronized (mChannelLock) {
            // A null message gets the same result as a not-ready channel: FAILURE once the locks
            // are released.
            if (isNativeReady() && message != null) {
                IMessage iMessage = null;
                // only text messages are sent natively
                if (message.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_TEXT) {
                    // Any other message type leaves iMessage null, and the send ends as
                    // FAILURE.
                    iMessage = mRtmClient.mRtmServiceNative.createMessage(message.getText());
                }

                if (iMessage != null) {
                    iMessage.setText(message.getText());
                    synchronized (mChannelCallbackLock) {
                        // Without options the plain native send is used. With options, only
                        // enableHistoricalMessaging is carried over, and the first
                        // ISendMessageOptions argument is always false.
                        if (options == null) {
                            errCode = RtmSdkContext.swigValueToEnumSafe(mChannelNative.sendMessage(iMessage), CHANNEL_MESSAGE_ERR_CODE.class);
                        } else {
                            ISendMessageOptions iOptions = new ISendMessageOptions(false, options.enableHistoricalMessaging);
                            errCode = RtmSdkContext.swigValueToEnumSafe(mChannelNative.sendMessage(iMessage, iOptions), CHANNEL_MESSAGE_ERR_CODE.class);
                        }
                        if (errCode == CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_OK && callback != null) {
                            // The callback is keyed by the native message ID read before
                            // iMessage.release(), so onSendMessageResult can find it later.
                            mSendChannelMessageCallbacks.put(iMessage.getMessageId(), callback);
                        }
                    }
                    // The message wrapper is released on both success and failure; only its ID
                    // lives on in the cache.
                    iMessage.release();
                }
            }
        }

        if (errCode != CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_OK && callback != null) {
            errCode = (errCode == null ? CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_FAILURE : errCode);
            callback.onFailure(new ErrorInfo(errCode.swigValue(), errCode.toString()));
        }
    }

    @Override
    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        // Without a callback there is no one to report to, so no native request is made.
        if (callback != null) {
            GET_MEMBERS_ERR errCode = null;
            synchronized (mChannelLock) {
                if (isNativeReady()) {
                    synchronized (mChannelCallbackLock) {
                        errCode = RtmSdkContext.swigValueToEnumSafe(mChannelNative.getMembers(), GET_MEMBERS_ERR.class);
                        if (errCode == GET_MEMBERS_ERR.GET_MEMBERS_ERR_OK) {
                            mGetMembersCallback = callback;
                        }
                    }
                }
            }

            // A null errCode means the channel was not ready, and it is reported as
            // GET_MEMBERS_ERR_FAILURE.
            if (errCode != GET_MEMBERS_ERR.GET_MEMBERS_ERR_OK) {
                errCode = errCode == null ? GET_MEMBERS_ERR.GET_MEMBERS_ERR_FAILURE : errCode;
                callback.onFailure(new ErrorInfo(errCode.swigValue(), errCode.toString()));
            }
        }
    }

    @Override
    public String getId() {
        return mChannelId;
    }

    @Override
    public void release() {
        // Later calls do nothing. detach itself checks each reference for null under the lock.
        if (!mIsReleased) {
            detach();
            mIsReleased = true;
        }
    }

    /**
     * Native events arrive here. Each event that completes a request takes and clears the stored
     * callback under mChannelCallbackLock, then calls it after leaving the lock, so user code
     * never runs while the lock is held.
     */
    private class ChannelEventHandlerNative extends IChannelEventHandler {

        @Override
        public void onJoinSuccess() {
            ResultCallback<Void> joinChannelCallback = null;
            synchronized (mChannelCallbackLock) {
                if (mJoinChannelCallback != null) {
                    joinChannelCallback = mJoinChannelCallback;
                    mJoinChannelCallback = null;
                }
            }

            if (joinChannelCallback != null) {
                joinChannelCallback.onSuccess(null);
            }
        }

        @Override
        public void onJoinFailure(int errorCode) {
            // A code with no JOIN_CHANNEL_ERR member is dropped, and the pending join callback
            // stays stored.
            if (JOIN_CHANNEL_ERR.swigToEnum(errorCode) != null) {
                ResultCallback<Void> joinChannelCallback = null;
                synchronized (mChannelCallbackLock) {
                    if (mJoinChannelCallback != null) {
                        joinChannelCallback = mJoinChannelCallback;
                        mJoinChannelCallback = null;
                    }
                }

                if (joinChannelCallback != null) {
                    joinChannelCallback.onFailure(new ErrorInfo(JOIN_CHANNEL_ERR.swigToEnum(errorCode).swigValue(),
                            JOIN_CHANNEL_ERR.swigToEnum(errorCode).toString()));
                }
            }
        }

        @Override
        public void onLeave(int errorCode) {
            ResultCallback<Void> leaveChannelCallback = null;
            synchronized (mChannelCallbackLock) {
                if (mLeaveChannelCallback != null) {
                    leaveChannelCallback = mLeaveChannelCallback;
                    mLeaveChannelCallback = null;
                }
            }

            if (leaveChannelCallback != null) {
                // Success is judged by comparing the raw code with the OK value; only failures are
                // mapped to the enum.
                if (errorCode == LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_OK.swigValue()) {
                    leaveChannelCallback.onSuccess(null);
                } else {
                    leaveChannelCallback.onFailure(new ErrorInfo(LEAVE_CHANNEL_ERR.swigToEnum(errorCode).swigValue(),
                            LEAVE_CHANNEL_ERR.swigToEnum(errorCode).toString()));
                }
            }
        }

        @Override
        public void onMessageReceived(String peerId, IMessage message) {
            // Messages that are null or of undefined type, and any message when no listener is
            // set, are dropped.
            if (message == null || mChannelListener == null || message.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_UNDEFINED) {
                return;
            }

            RtmMessageImpl rtmMessageImpl = null;
            // Only TEXT and RAW are converted. Any other type reaches the listener with a null
            // message.
            if (message.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_TEXT) {
                rtmMessageImpl = new RtmMessageImpl(message.getText(), message.getServerReceivedTs(), message.isOfflineMessage());
            } else if (message.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_RAW) {
                rtmMessageImpl = new RtmMessageImpl(message.getRawMessageData(), message.getText(), message.getServerReceivedTs(), message.isOfflineMessage());
            }

            // The sender is described only by peer ID and this channel's ID.
            RtmChannelMemberImpl rtmChannelMemberImpl = new RtmChannelMemberImpl(peerId, mChannelId);
            mChannelListener.onMessageReceived(rtmMessageImpl, rtmChannelMemberImpl);
        }

        /**
         * Image and file message events are ignored.
         */
        @Override
        public void onImageMessageReceived(String peerId, IImageMessage imageMessage) {
        }

        @Override
        public void onFileMessageReceived(String peerId, IFileMessage fileMessage) {
        }

        @Override
        public void onSendMessageResult(long messageId, int errorCode) {
            // An unknown code is ignored, and its callback stays cached until it is evicted.
            if (CHANNEL_MESSAGE_ERR_CODE.swigToEnum(errorCode) != null) {
                ResultCallback<Void> sendChannelMessageCallback;
                synchronized (mChannelCallbackLock) {
                    // remove both fetches and clears the entry, so a repeated result for the same
                    // ID finds nothing.
                    sendChannelMessageCallback = mSendChannelMessageCallbacks.remove(messageId);
                }

                if (sendChannelMessageCallback != null) {
                    if (CHANNEL_MESSAGE_ERR_CODE.swigToEnum(errorCode) == CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_OK) {
                        sendChannelMessageCallback.onSuccess(null);
                    } else {
                        sendChannelMessageCallback.onFailure(new ErrorInfo(CHANNEL_MESSAGE_ERR_CODE.swigToEnum(errorCode).swigValue(),
                                CHANNEL_MESSAGE_ERR_CODE.swigToEnum(errorCode).toString()));
                    }
                }
            }
        }

        @Override
        public void onMemberJoined(String peerId) {
            if (mChannelListener != null) {
                RtmChannelMemberImpl rtmChannelMemberImpl = new RtmChannelMemberImpl(peerId, mChannelId);
                mChannelListener.onMemberJoined(rtmChannelMemberImpl);
            }
        }

        @Override
        public void onMemberLeft(String peerId) {
            if (mChannelListener != null) {
                RtmChannelMemberImpl rtmChannelMemberImpl = new RtmChannelMemberImpl(peerId, mChannelId);
                mChannelListener.onMemberLeft(rtmChannelMemberImpl);
            }
        }

        @Override
        public void onGetMembers(IChannelMember[] memberArray, int errorCode) {
            if (GET_MEMBERS_ERR.swigToEnum(errorCode) != null) {
                ResultCallback<List<RtmChannelMember>> getMembersCallback = null;
                synchronized (mChannelCallbackLock) {
                    if (mGetMembersCallback != null) {
                        getMembersCallback = mGetMembersCallback;
                        mGetMembersCallback = null;
                    }
                }

                if (getMembersCallback != null) {
                    // Checks run in order: the error code first, then a missing array, then the
                    // success path.
                    if (GET_MEMBERS_ERR.swigToEnum(errorCode) != GET_MEMBERS_ERR.GET_MEMBERS_ERR_OK) {
                        getMembersCallback.onFailure(new ErrorInfo(GET_MEMBERS_ERR.swigToEnum(errorCode).swigValue(),
                                GET_MEMBERS_ERR.swigToEnum(errorCode).toString()));
                    } else if (memberArray == null) {
                        // A successful code with no array is reported as FAILURE.
                        getMembersCallback.onFailure(new ErrorInfo(GET_MEMBERS_ERR.GET_MEMBERS_ERR_FAILURE.swigValue()));
                    } else {
                        List<RtmChannelMember> members = new ArrayList<RtmChannelMember>();
                        for (int i = 0; i < memberArray.length; ++i) {
                            members.add(new RtmChannelMemberImpl(memberArray[i]));
                            // Each native member is released right after it is wrapped, so the
                            // wrapper is built from it first.
                            memberArray[i].release();
                        }
                        getMembersCallback.onSuccess(members);
                    }
                }
            }
        }

        @Override
        public void onAttributesUpdated(IRtmChannelAttribute[] iRtmChannelAttributes) {
            // A null array is dropped, while an empty array still notifies the listener with an
            // empty list.
            if (iRtmChannelAttributes != null && mChannelListener != null) {
                List<RtmChannelAttribute> rtmChannelAttributes = new ArrayList<>();
                if (iRtmChannelAttributes.length > 0) {
                    for (int i = 0; i < iRtmChannelAttributes.length; ++i) {
                        IRtmChannelAttribute iRtmChannelAttribute = iRtmChannelAttributes[i];
                        rtmChannelAttributes.add(new RtmChannelAttribute(iRtmChannelAttribute.getKey(),
                                iRtmChannelAttribute.getValue(),
                                iRtmChannelAttribute.getLastUpdateUserId(),
                                iRtmChannelAttribute.getLastUpdateTs()));
                    }
                }
                mChannelListener.onAttributesUpdated(rtmChannelAttributes);
            }
        }

        @Override
        public void onMemberCountUpdated(int count) {
            if (mChannelListener != null) {
                // The count is forwarded unchanged, and only when a listener is set.
                mChannelListener.onMemberCountUpdated(count);
            }
        }
    }
}
