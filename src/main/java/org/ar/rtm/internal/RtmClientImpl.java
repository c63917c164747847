/*
 * Bridges the public client API to the native IRtmService: each request method calls the native
 * service and, when that call returns OK, parks its callback until ServiceEventHandlerNative
 * receives the matching event. Login and logout keep one callback slot each, peer messages are
 * keyed by native message id in a 500-entry LRU cache, and every other request takes a fresh id
 * from mLastRequestId and is stored in mRequestCallbacks. Channels created here are attached to
 * this client and released with it. After release nulls the native handle, requests fail at once
 * through their callback, and the setters return ERR_NOT_INITIALIZED.
 */
package org.ar.rtm.internal;

import android.content.Context;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ar.rtm.ChannelAttributeOptions;
import org.ar.rtm.ErrorInfo;
import org.ar.rtm.ResultCallback;
import org.ar.rtm.RtmAttribute;
import org.ar.rtm.RtmCallManager;
import org.ar.rtm.RtmChannel;
import org.ar.rtm.RtmChannelAttribute;
import org.ar.rtm.RtmChannelListener;
import org.ar.rtm.RtmChannelMemberCount;
import org.ar.rtm.RtmClient;
import org.ar.rtm.RtmClientListener;
import org.ar.rtm.RtmMessage;
import org.ar.rtm.RtmSdkContext;
import org.ar.rtm.SendMessageOptions;
import org.ar.rtm.jni.ATTRIBUTE_OPERATION_ERR;
import org.ar.rtm.jni.GET_CHANNEL_MEMBER_COUNT_ERR_CODE;
import org.ar.rtm.jni.IMessage;
import org.ar.rtm.jni.IRtmChannelAttribute;
import org.ar.rtm.jni.IRtmService;
import org.ar.rtm.jni.IRtmServiceEventHandler;
import org.ar.rtm.jni.ISendMessageOptions;
import org.ar.rtm.jni.LOGIN_ERR_CODE;
import org.ar.rtm.jni.LOGOUT_ERR_CODE;
import org.ar.rtm.jni.MESSAGE_TYPE;
import org.ar.rtm.jni.PEER_MESSAGE_ERR_CODE;
import org.ar.rtm.jni.PEER_SUBSCRIPTION_STATUS_ERR;
import org.ar.rtm.jni.QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR;
import org.ar.rtm.jni.QUERY_PEERS_ONLINE_STATUS_ERR;

/**
 * Wraps the native service, in RtmChannelImpl's way: mClientLock guards the native handle and the
 * channels; mClientCallbackLock guards the pending callbacks, which native events consume. Where
 * both are taken, mClientLock is always acquired first. A callback is kept only when the native
 * call returns OK; failures are reported after the locks are released.
 */
public class RtmClientImpl extends RtmClient {
    /** Every result-code enum's code for a call on a released client. */
    private static final int ERR_NOT_INITIALIZED = 101;
    /**
     * The success code every native result is compared against as a raw int, so request() and the
     * event handler need no per-enum OK constant.
     */
    private static final int ERR_OK = 0;

    /**
     * Empty arrays used only as monitors; they hold no data.
     */
    private final byte[] mClientLock = new byte[0];
    private final byte[] mClientCallbackLock = new byte[0];

    /**
     * Set to null by release(); within this class every read and write happens under mClientLock,
     * and a null value selects the not-initialized path.
     */
    IRtmService mRtmServiceNative;
    private final RtmClientListener mClientListener;
    private final RtmCallManager mRtmCallManager = new RtmCallManager();
    /**
     * Holds only channels whose attach succeeded in createChannel; release() releases each and
     * empties the list.
     */
    private final List<RtmChannelImpl> mChannels = new ArrayList<>();

    /**
     * One slot per operation: a later successful login replaces a callback still waiting, and only
     * the stored one hears onLoginSuccess. mLogoutCallback and onLogout work the same way.
     */
    private ResultCallback<Void> mLoginCallback;
    private ResultCallback<Void> mLogoutCallback;
    /**
     * Keyed by the native message id of each accepted send; with 500 entries pending, adding
     * another evicts the least recently used one, whose callback then never fires.
     */
    private final LruCache<Long, ResultCallback<Void>> mSendPeerMessageCallbacks = new LruCache<>(500);
    /** Callbacks of the other requests, keyed by request id, since several can be pending. */
    private final Map<Long, ResultCallback<?>> mRequestCallbacks = new HashMap<>();
    /**
     * Incremented under both locks before each request, so the first request uses id 1 and no two
     * requests of this client share an id.
     */
    private long mLastRequestId;

    /**
     * The native service is created at once with the inner event handler; the listener may be
     * null, and every forward to it checks for that.
     */
    public RtmClientImpl(Context context, String appId, RtmClientListener listener) {
        mClientListener = listener;
        mRtmServiceNative = new IRtmService(appId, new ServiceEventHandlerNative());
    }

    /**
     * Looks the code up in codeType; when the lookup yields null, the ErrorInfo keeps the raw
     * number with an empty description, otherwise it carries the enum constant's name.
     */
    private static <E extends Enum<E>> ErrorInfo errorInfo(int errorCode, Class<E> codeType) {
        E errCode = RtmSdkContext.swigValueToEnumSafe(errorCode, codeType);
        return new ErrorInfo(errorCode, errCode == null ? "" : errCode.toString());
    }

    @Override
    public void login(String token, String userId, ResultCallback<Void> callback) {
        // Stays null when the client is released.
        LOGIN_ERR_CODE errCode = null;
        synchronized (mClientLock) {
            if (mRtmServiceNative != null) {
                synchronized (mClientCallbackLock) {
                    // The native call and the store share mClientCallbackLock, which
                    // onLoginSuccess also takes, so an early login event waits until the callback
                    // is in place instead of finding an empty slot.
                    errCode = RtmSdkContext.swigValueToEnumSafe(mRtmServiceNative.login(token, userId), LOGIN_ERR_CODE.class);
                    if (errCode == LOGIN_ERR_CODE.LOGIN_ERR_OK) {
                        mLoginCallback = callback;
                    }
                }
            }
        }

        // Reached for a refused login or, when errCode is still null, a released client, which is
        // reported as LOGIN_ERR_NOT_INITIALIZED; a null callback hears nothing.
        if (errCode != LOGIN_ERR_CODE.LOGIN_ERR_OK && callback != null) {
            errCode = errCode == null ? LOGIN_ERR_CODE.LOGIN_ERR_NOT_INITIALIZED : errCode;
            callback.onFailure(new ErrorInfo(errCode.swigValue(), errCode.toString()));
        }
    }

    @Override
    public void logout(ResultCallback<Void> callback) {
        LOGOUT_ERR_CODE errCode = null;
        synchronized (mClientLock) {
            if (mRtmServiceNative != null) {
                synchronized (mClientCallbackLock) {
                    // Same locking as login, so onLogout cannot take the slot before the callback
                    // is stored.
                    errCode = RtmSdkContext.swigValueToEnumSafe(mRtmServiceNative.logout(), LOGOUT_ERR_CODE.class);
                    if (errCode == LOGOUT_ERR_CODE.LOGOUT_ERR_OK) {
                        mLogoutCallback = callback;
                    }
                }
            }
        }

        // Failure path as in login, with LOGOUT_ERR_NOT_INITIALIZED for a released client.
        if (errCode != LOGOUT_ERR_CODE.LOGOUT_ERR_OK && callback != null) {
            errCode = errCode == null ? LOGOUT_ERR_CODE.LOGOUT_ERR_NOT_INITIALIZED : errCode;
            callback.onFailure(new ErrorInfo(errCode.swigValue(), errCode.toString()));
        }
    }

    @Override
    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        // Null options reach the native call as a null ISendMessageOptions.
        sendMessageToPeer(peerId, message, null, callback);
    }

    @Override
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        // Stays null when the client is released or the message is null or not text; all of
        // these are reported as FAILURE.
        PEER_MESSAGE_ERR_CODE errCode = null;
        synchronized (mClientLock) {
            // Only text messages go out; a raw message or a null message never reaches the native
            // side.
            if (mRtmServiceNative != null && message != null && message.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_TEXT) {
                // The native message is built from the text and released below, once its id has
                // served as the cache key.
                IMessage iMessage = mRtmServiceNative.createMessage(message.getText());
                ISendMessageOptions iOptions = options == null ? null
                        : new ISendMessageOptions(options.enableOfflineMessaging, options.enableHistoricalMessaging);
                synchronized (mClientCallbackLock) {
                    errCode = RtmSdkContext.swigValueToEnumSafe(mRtmServiceNative.sendMessageToPeer(peerId, iMessage, iOptions),
                            PEER_MESSAGE_ERR_CODE.class);
                    if (errCode == PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_OK && callback != null) {
                        // Stored only when the native call accepted the message and a callback
                        // exists; onSendMessageResult finds it by the same message id.
                        mSendPeerMessageCallbacks.put(iMessage.getMessageId(), callback);
                    }
                }
                // Runs whether or not the send was accepted; the message id was already copied
                // into the cache.
                iMessage.release();
            }
        }

        if (errCode != PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_OK && callback != null) {
            errCode = errCode == null ? PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_FAILURE : errCode;
            callback.onFailure(new ErrorInfo(errCode.swigValue(), errCode.toString()));
        }
    }

    /**
     * One native call that answers later under the request id it is given.
     */
    private interface NativeRequest {
        /**
         * Returns the native result code; request() keeps the callback only when it is ERR_OK, and
         * complete() later looks it up by the requestId the result event carries.
         */
        int send(IRtmService service, long requestId);
    }

    /**
     * Runs one native request under both locks with the next id, so a result event, which must
     * take mClientCallbackLock, cannot look up the id before the callback is stored. For example,
     * with mLastRequestId at 4 the request is sent as id 5; a return of 0 stores the callback
     * under 5, and complete(5, ...) later removes and answers it. codeType only names failure
     * codes.
     */
    private <E extends Enum<E>> void request(Class<E> codeType, ResultCallback<?> callback, NativeRequest request) {
        // Kept when the client is released, so the callback fails with ERR_NOT_INITIALIZED named
        // through codeType.
        int errCode = ERR_NOT_INITIALIZED;
        synchronized (mClientLock) {
            if (mRtmServiceNative != null) {
                synchronized (mClientCallbackLock) {
                    // The id is consumed even when the native call fails, so ids can skip but
                    // never repeat.
                    long requestId = ++mLastRequestId;
                    errCode = request.send(mRtmServiceNative, requestId);
                    if (errCode == ERR_OK && callback != null) {
                        mRequestCallbacks.put(requestId, callback);
                    }
                }
            }
        }

        // Failures are reported after both locks are released, so the callback may call back into
        // this client.
        if (errCode != ERR_OK && callback != null) {
            callback.onFailure(errorInfo(errCode, codeType));
        }
    }

    /**
     * Null stays null; otherwise the array follows the collection's iteration order, which for a
     * Set may be arbitrary.
     */
    private static String[] toArray(Collection<String> strings) {
        return strings == null ? null : strings.toArray(new String[0]);
    }

    @Override
    public void queryPeersOnlineStatus(final Set<String> peerIds, ResultCallback<Map<String, Boolean>> callback) {
        request(QUERY_PEERS_ONLINE_STATUS_ERR.class, callback, new NativeRequest() {
            @Override
            public int send(IRtmService service, long requestId) {
                return service.queryPeersOnlineStatus(toArray(peerIds), requestId);
            }
        });
    }

    @Override
    public void queryPeersBySubscriptionOption(final Integer option, ResultCallback<Set<String>> callback) {
        request(QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR.class, callback, new NativeRequest() {
            @Override
            public int send(IRtmService service, long requestId) {
                // A null option is sent as -1.
                return service.queryPeersBySubscriptionOption(option == null ? -1 : option, requestId);
            }
        });
    }

    @Override
    public void getUserAttributes(String userId, ResultCallback<List<RtmAttribute>> callback) {
        // Delegates with null keys, which reach the native call as a null array.
        getUserAttributesByKeys(userId, null, callback);
    }

    @Override
    public void getUserAttributesByKeys(final String userId, final List<String> attributeKeys, ResultCallback<List<RtmAttribute>> callback) {
        request(ATTRIBUTE_OPERATION_ERR.class, callback, new NativeRequest() {
            @Override
            public int send(IRtmService service, long requestId) {
                return service.getUserAttributes(userId, toArray(attributeKeys), requestId);
            }
        });
    }

    /**
     * Shared by add-or-update (replace false) and set (replace true). The map is built inside
     * send, under both locks. A LinkedHashMap keeps list order, and a repeated key keeps its first
     * position with the last value: [a=1, b=2, a=3] becomes {a=3, b=2}. A null list is sent as a
     * null map.
     */
    private void setLocalUserAttributes(final List<RtmAttribute> attributes, final boolean replace, ResultCallback<Void> callback) {
        request(ATTRIBUTE_OPERATION_ERR.class, callback, new NativeRequest() {
            @Override
            public int send(IRtmService service, long requestId) {
                Map<String, String> map = null;
                if (attributes != null) {
                    map = new LinkedHashMap<>();
                    for (RtmAttribute attribute : attributes) {
                        map.put(attribute.getKey(), attribute.getValue());
                    }
                }
                return service.setLocalUserAttributes(map, replace, requestId);
            }
        });
    }

    @Override
    public void addOrUpdateLocalUserAttributes(List<RtmAttribute> attributes, ResultCallback<Void> callback) {
        setLocalUserAttributes(attributes, false, callback);
    }

    @Override
    public void setLocalUserAttributes(List<RtmAttribute> attributes, ResultCallback<Void> callback) {
        setLocalUserAttributes(attributes, true, callback);
    }

    @Override
    public void deleteLocalUserAttributesByKeys(final List<String> attributeKeys, ResultCallback<Void> callback) {
        request(ATTRIBUTE_OPERATION_ERR.class, callback, new NativeRequest() {
            @Override
            public int send(IRtmService service, long requestId) {
                // Deletes the given keys with the clear flag off; clearLocalUserAttributes below
                // sends null keys with it on.
                return service.deleteLocalUserAttributes(toArray(attributeKeys), false, requestId);
            }
        });
    }

    @Override
    public void clearLocalUserAttributes(ResultCallback<Void> callback) {
        request(ATTRIBUTE_OPERATION_ERR.class, callback, new NativeRequest() {
            @Override
            public int send(IRtmService service, long requestId) {
                return service.deleteLocalUserAttributes(null, true, requestId);
            }
        });
    }

    @Override
    public void getChannelAttributes(String channelId, ResultCallback<List<RtmChannelAttribute>> callback) {
        // Null keys, as in getUserAttributes.
        getChannelAttributesByKeys(channelId, null, callback);
    }

    @Override
    public void getChannelAttributesByKeys(final String channelId, final List<String> attributeKeys,
                                           ResultCallback<List<RtmChannelAttribute>> callback) {
        request(ATTRIBUTE_OPERATION_ERR.class, callback, new NativeRequest() {
            @Override
            public int send(IRtmService service, long requestId) {
                return service.getChannelAttributes(channelId, toArray(attributeKeys), requestId);
            }
        });
    }

    /**
     * Shared by add-or-update and set, as for user attributes, but the list is copied to an array
     * in order without merging repeated keys. The notify flag is false when options is null.
     */
    private void setChannelAttributes(final String channelId, final List<RtmChannelAttribute> attributes, final boolean replace,
                                      final ChannelAttributeOptions options, ResultCallback<Void> callback) {
        request(ATTRIBUTE_OPERATION_ERR.class, callback, new NativeRequest() {
            @Override
            public int send(IRtmService service, long requestId) {
                IRtmChannelAttribute[] iAttributes = null;
                if (attributes != null) {
                    iAttributes = new IRtmChannelAttribute[attributes.size()];
                    for (int i = 0; i < iAttributes.length; ++i) {
                        iAttributes[i] = new IRtmChannelAttribute(attributes.get(i).getKey(), attributes.get(i).getValue());
                    }
                }
                return service.setChannelAttributes(channelId, iAttributes, replace,
                        options != null && options.enableNotificationToChannelMembers, requestId);
            }
        });
    }

    @Override
    public void addOrUpdateChannelAttributes(String channelId, List<RtmChannelAttribute> attributes,
                                             ChannelAttributeOptions options, ResultCallback<Void> callback) {
        setChannelAttributes(channelId, attributes, false, options, callback);
    }

    @Override
    public void setChannelAttributes(String channelId, List<RtmChannelAttribute> attributes,
                                     ChannelAttributeOptions options, ResultCallback<Void> callback) {
        setChannelAttributes(channelId, attributes, true, options, callback);
    }

    /**
     * Shared by delete-by-keys (clear false, given keys) and clear (clear true, null keys);
     * without options the notify flag is false.
     */
    private void deleteChannelAttributes(final String channelId, final List<String> attributeKeys, final boolean clear,
                                         final ChannelAttributeOptions options, ResultCallback<Void> callback) {
        request(ATTRIBUTE_OPERATION_ERR.class, callback, new NativeRequest() {
            @Override
            public int send(IRtmService service, long requestId) {
                return service.deleteChannelAttributes(channelId, toArray(attributeKeys), clear,
                        options != null && options.enableNotificationToChannelMembers, requestId);
            }
        });
    }

    @Override
    public void deleteChannelAttributesByKeys(String channelId, List<String> attributeKeys,
                                              ChannelAttributeOptions options, ResultCallback<Void> callback) {
        deleteChannelAttributes(channelId, attributeKeys, false, options, callback);
    }

    @Override
    public void clearChannelAttributes(String channelId, ChannelAttributeOptions options, ResultCallback<Void> callback) {
        deleteChannelAttributes(channelId, null, true, options, callback);
    }

    @Override
    public void getChannelMemberCount(final List<String> channelIds, ResultCallback<List<RtmChannelMemberCount>> callback) {
        // Answered by onGetChannelMemberCountResult, which turns the count map into a list.
        request(GET_CHANNEL_MEMBER_COUNT_ERR_CODE.class, callback, new NativeRequest() {
            @Override
            public int send(IRtmService service, long requestId) {
                return service.getChannelMemberCount(toArray(channelIds), requestId);
            }
        });
    }

    @Override
    public void subscribePeersOnlineStatus(final Set<String> peerIds, ResultCallback<Void> callback) {
        // Subscribe and unsubscribe share PEER_SUBSCRIPTION_STATUS_ERR, and
        // onSubscriptionRequestResult answers both.
        request(PEER_SUBSCRIPTION_STATUS_ERR.class, callback, new NativeRequest() {
            @Override
            public int send(IRtmService service, long requestId) {
                return service.subscribePeersOnlineStatus(toArray(peerIds), requestId);
            }
        });
    }

    @Override
    public void unsubscribePeersOnlineStatus(final Set<String> peerIds, ResultCallback<Void> callback) {
        request(PEER_SUBSCRIPTION_STATUS_ERR.class, callback, new NativeRequest() {
            @Override
            public int send(IRtmService service, long requestId) {
                return service.unsubscribePeersOnlineStatus(toArray(peerIds), requestId);
            }
        });
    }

    @Override
    public RtmMessage createMessage(String text) {
        // Builds only a Java text message; no native message exists until sendMessageToPeer
        // creates one.
        return new RtmMessageImpl(text);
    }

    @Override
    public RtmMessage createMessage() {
        // A text message whose text is null.
        return new RtmMessageImpl(null);
    }

    /**
     * Returns null when the client is released or the native side refuses the channel, for
     * example an empty id or one this client already has.
     */
    @Override
    public RtmChannel createChannel(String channelId, RtmChannelListener listener) throws RuntimeException {
        // Built before taking mClientLock. It is released again below when the client is released
        // or attach refuses it, and it is kept in mChannels only when attach succeeds.
        RtmChannelImpl channel = new RtmChannelImpl(channelId, listener);
        synchronized (mClientLock) {
            // Short-circuits, so attach is not tried on a released client.
            if (mRtmServiceNative != null && channel.attach(this)) {
                mChannels.add(channel);
                return channel;
            }
        }
        channel.release();
        return null;
    }

    @Override
    public RtmCallManager getRtmCallManager() {
        return mRtmCallManager;
    }

    @Override
    public int setLogFile(String logFilePath) {
        synchronized (mClientLock) {
            // Returns the native code unchanged, or ERR_NOT_INITIALIZED when released, with no
            // callback involved; the three setters below follow the same pattern.
            return mRtmServiceNative == null ? ERR_NOT_INITIALIZED : mRtmServiceNative.setLogFile(logFilePath);
        }
    }

    @Override
    public int setLogFileSize(int fileSizeInKBytes) {
        synchronized (mClientLock) {
            return mRtmServiceNative == null ? ERR_NOT_INITIALIZED : mRtmServiceNative.setLogFileSize(fileSizeInKBytes);
        }
    }

    @Override
    public int setLogFilter(int filter) {
        synchronized (mClientLock) {
            return mRtmServiceNative == null ? ERR_NOT_INITIALIZED : mRtmServiceNative.setLogFilter(filter);
        }
    }

    @Override
    public int setParameters(String parameters) {
        synchronized (mClientLock) {
            return mRtmServiceNative == null ? ERR_NOT_INITIALIZED : mRtmServiceNative.setParameters(parameters);
        }
    }

    /**
     * Releases the channels, then the native service; callbacks still pending never fire.
     */
    @Override
    public void release() {
        synchronized (mClientLock) {
            // Channels are released while mRtmServiceNative is still set, before the service
            // itself.
            for (RtmChannelImpl channel : mChannels) {
                channel.release();
            }
            mChannels.clear();
            if (mRtmServiceNative != null) {
                mRtmServiceNative.release();
                // Null sends every later call down the released path; the pending callback maps
                // are left as they are.
                mRtmServiceNative = null;
            }
        }
    }

    /**
     * Receives native events on the engine's thread. Each pending callback is taken and cleared
     * under the callback lock, then invoked outside it, so it fires at most once.
     */
    private class ServiceEventHandlerNative extends IRtmServiceEventHandler {

        /**
         * Removes the callback for requestId, then reports success with result when errorCode is
         * ERR_OK, and otherwise a failure named through codeType. An unknown or repeated id finds
         * nothing and is ignored. The unchecked cast relies on each event passing the result type
         * its request method declared.
         */
        @SuppressWarnings("unchecked")
        private <T, E extends Enum<E>> void complete(long requestId, int errorCode, Class<E> codeType, T result) {
            ResultCallback<T> callback;
            synchronized (mClientCallbackLock) {
                callback = (ResultCallback<T>) mRequestCallbacks.remove(requestId);
            }

            if (callback != null) {
                if (errorCode == ERR_OK) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(errorInfo(errorCode, codeType));
                }
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Connection state goes straight to the listener; no pending callback is involved.
            if (mClientListener != null) {
                mClientListener.onConnectionStateChanged(state, reason);
            }
        }

        @Override
        public void onLoginSuccess() {
            // No error code arrives here, so the stored login callback only ever hears onSuccess
            // from this event.
            ResultCallback<Void> loginCallback;
            synchronized (mClientCallbackLock) {
                loginCallback = mLoginCallback;
                mLoginCallback = null;
            }

            if (loginCallback != null) {
                loginCallback.onSuccess(null);
            }
        }

        @Override
        public void onLogout(int errorCode) {
            ResultCallback<Void> logoutCallback;
            synchronized (mClientCallbackLock) {
                logoutCallback = mLogoutCallback;
                mLogoutCallback = null;
            }

            if (logoutCallback != null) {
                // A nonzero code is named through LOGOUT_ERR_CODE.
                if (errorCode == ERR_OK) {
                    logoutCallback.onSuccess(null);
                } else {
                    logoutCallback.onFailure(errorInfo(errorCode, LOGOUT_ERR_CODE.class));
                }
            }
        }

        @Override
        public void onSendMessageResult(long messageId, int errorCode) {
            ResultCallback<Void> sendPeerMessageCallback;
            synchronized (mClientCallbackLock) {
                // A message id that was evicted from the LRU cache, or never stored, yields null,
                // and the result is dropped.
                sendPeerMessageCallback = mSendPeerMessageCallbacks.remove(messageId);
            }

            if (sendPeerMessageCallback != null) {
                if (errorCode == ERR_OK) {
                    sendPeerMessageCallback.onSuccess(null);
                } else {
                    sendPeerMessageCallback.onFailure(errorInfo(errorCode, PEER_MESSAGE_ERR_CODE.class));
                }
            }
        }

        @Override
        public void onMessageReceivedFromPeer(String peerId, IMessage message) {
            // Messages of any type but text are dropped; the text, server timestamp and offline
            // flag are copied into a Java message before the listener sees it.
            if (message != null && mClientListener != null && message.getMessageType() == MESSAGE_TYPE.MESSAGE_TYPE_TEXT) {
                mClientListener.onMessageReceived(new RtmMessageImpl(message.getText(), message.getServerReceivedTs(),
                        message.isOfflineMessage()), peerId);
            }
        }

        @Override
        public void onQueryPeersOnlineStatusResult(long requestId, Map<String, Boolean> status, int errorCode) {
            complete(requestId, errorCode, QUERY_PEERS_ONLINE_STATUS_ERR.class, status);
        }

        @Override
        public void onSubscriptionRequestResult(long requestId, int errorCode) {
            complete(requestId, errorCode, PEER_SUBSCRIPTION_STATUS_ERR.class, null);
        }

        @Override
        public void onQueryPeersBySubscriptionOptionResult(long requestId, String[] peerIds, int errorCode) {
            // Duplicate ids collapse into one set entry; a null array stays null.
            Set<String> peers = peerIds == null ? null : new HashSet<>(Arrays.asList(peerIds));
            complete(requestId, errorCode, QUERY_PEERS_BY_SUBSCRIPTION_OPTION_ERR.class, peers);
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> status) {
            if (mClientListener != null) {
                mClientListener.onPeersOnlineStatusChanged(status);
            }
        }

        @Override
        public void onLocalUserAttributesResult(long requestId, int errorCode) {
            complete(requestId, errorCode, ATTRIBUTE_OPERATION_ERR.class, null);
        }

        @Override
        public void onGetUserAttributesResult(long requestId, String userId, Map<String, String> attributes, int errorCode) {
            // The list is never null, even when attributes is, so onSuccess always gets a list;
            // its order follows the map's iteration.
            List<RtmAttribute> rtmAttributes = new ArrayList<>();
            if (attributes != null) {
                for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                    rtmAttributes.add(new RtmAttribute(attribute.getKey(), attribute.getValue()));
                }
            }
            complete(requestId, errorCode, ATTRIBUTE_OPERATION_ERR.class, rtmAttributes);
        }

        @Override
        public void onChannelAttributesResult(long requestId, int errorCode) {
            complete(requestId, errorCode, ATTRIBUTE_OPERATION_ERR.class, null);
        }

        @Override
        public void onGetChannelAttributesResult(long requestId, IRtmChannelAttribute[] attributes, int errorCode) {
            // Each native attribute is copied with its last updater and timestamp; a null array
            // gives an empty list.
            List<RtmChannelAttribute> rtmChannelAttributes = new ArrayList<>();
            if (attributes != null) {
                for (IRtmChannelAttribute attribute : attributes) {
                    rtmChannelAttributes.add(new RtmChannelAttribute(attribute.getKey(), attribute.getValue(),
                            attribute.getLastUpdateUserId(), attribute.getLastUpdateTs()));
                }
            }
            complete(requestId, errorCode, ATTRIBUTE_OPERATION_ERR.class, rtmChannelAttributes);
        }

        @Override
        public void onGetChannelMemberCountResult(long requestId, Map<String, Integer> counts, int errorCode) {
            // One RtmChannelMemberCount per map entry; a null map gives an empty list.
            List<RtmChannelMemberCount> memberCounts = new ArrayList<>();
            if (counts != null) {
                for (Map.Entry<String, Integer> count : counts.entrySet()) {
                    memberCounts.add(new RtmChannelMemberCount(count.getKey(), count.getValue()));
                }
            }
            complete(requestId, errorCode, GET_CHANNEL_MEMBER_COUNT_ERR_CODE.class, memberCounts);
        }
    }
}
