package org.ar.rtm;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ar.rtm.internal.RtmClientImpl;

/**
 * RTM（实时消息）服务核心类。
 */
public abstract class RtmClient {

    /**
     * 获取 RTM SDK 的版本信息。
     *
     * @return SDK 版本信息。
     */
    public static String getSdkVersion() {
        // Fixed string, not read from the native library.
        return "1.0.2.3";
    }

    /**
     * 创建并返回 {@link RtmClient} 对象的一个实例。
     *
     * @param context  Android 上下文
     * @param appId    RTM（实时消息）服务的 App ID
     * @param listener {@link RtmClientListener} 对象接口
     *
     * @return 返回创建的 {@link RtmClient} 对象接口。 {@code context} 为 null 时返回 null。
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        // A null context yields null rather than an exception, so callers must null-check the
        // result; constructor failures still propagate as exceptions.
        if (context != null) {
            return new RtmClientImpl(context, appId, listener);
        }

        return null;
    }

    /**
     * 登录 RTM 服务。
     *
     * @param token    用于登录鉴权的动态密钥。
     * @param userId   当前 RTM service 用户的 ID。
     * @param callback 返回 {@link #login(String, String, ResultCallback)} 方法的调用结果。
     */
    public abstract void login(String token, String userId, ResultCallback<Void> callback);

    /**
     * 登出 RTM（实时消息）服务。
     *
     * @param callback 返回登出 RTM（实时消息）service 的结果。
     */
    public abstract void logout(ResultCallback<Void> callback);

    /**
     * 发送点对点消息给指定用户。
     *
     * @param peerId   对端用户 ID。
     * @param message  {@link RtmMessage} 对象的实例
     * @param callback 返回 {@link #sendMessageToPeer(String, RtmMessage, ResultCallback)} 方法的调用结果。
     */
    public abstract void sendMessageToPeer(String peerId, RtmMessage message,
                                           ResultCallback<Void> callback);

    /**
     * 发送点对点消息给指定用户。
     *
     * @param peerId   对端用户 ID。
     * @param message  {@link RtmMessage} 对象的实例
     * @param options  可选的 SendMessageOptions 对象。
     * @param callback 返回 {@link #sendMessageToPeer(String, RtmMessage, SendMessageOptions, ResultCallback)} 方法的调用结果。
     */
    public abstract void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options,
                                           ResultCallback<Void> callback);

    /**
     * 查询指定用户的在线状态。
     *
     * @param peerIds  需要查询其在线状态的用户列表。
     * @param callback 返回 {@link #queryPeersOnlineStatus(Set, ResultCallback)} 方法的调用结果，成功时为各用户的在线状态。
     */
    public abstract void queryPeersOnlineStatus(Set<String> peerIds,
                                                ResultCallback<Map<String, Boolean>> callback);

    /**
     * 根据订阅选项查询用户。
     *
     * @param option   订阅选项。
     * @param callback 返回 {@link #queryPeersBySubscriptionOption(Integer, ResultCallback)} 方法的调用结果。
     */
    public abstract void queryPeersBySubscriptionOption(Integer option,
                                                        ResultCallback<Set<String>> callback);

    /**
     * 获取指定用户对象（user object）的全部属性。
     *
     * @param userId   待查询用户 ID
     * @param callback 返回 {@link #getUserAttributes(String, ResultCallback)} 方法的调用结果。
     */
    public abstract void getUserAttributes(String userId, ResultCallback<List<RtmAttribute>> callback);

    /**
     * 根据属性名称获取指定用户对象（user object）的属性。
     *
     * @param userId   待查询用户 ID
     * @param attributeKeys 指定待查询属性名称
     * @param callback 返回 {@link #getUserAttributesByKeys(String, List, ResultCallback)} 方法的调用结果。
     */
    public abstract void getUserAttributesByKeys(String userId, List<String> attributeKeys,
        ResultCallback<List<RtmAttribute>> callback);

    /**
     * 添加或更新自己的属性。
     *
     * @param attributes {@link RtmAttribute}，要添加或更新的属性。
     * @param callback 返回 {@link #addOrUpdateLocalUserAttributes(List, ResultCallback)} 方法的调用结果。
     */
    public abstract void addOrUpdateLocalUserAttributes(List<RtmAttribute> attributes,
        ResultCallback<Void> callback);

    /**
     * 设置自己的属性。
     *
     * @param attributes {@link RtmAttribute}，要设置的属性。
     * @param callback 返回 {@link #setLocalUserAttributes(List, ResultCallback)} 方法的调用结果。
     */
    public abstract void setLocalUserAttributes(List<RtmAttribute> attributes,
            ResultCallback<Void> callback);

    /**
     * 删除指定的属性。
     *
     * @param attributeKeys 要删除的属性名称。
     * @param callback 返回 {@link #deleteLocalUserAttributesByKeys(List, ResultCallback)} 方法的调用结果。
     */
    public abstract void deleteLocalUserAttributesByKeys(List<String> attributeKeys,
            ResultCallback<Void> callback);

    /**
     * 清除所有属性。
     *
     * @param callback 返回 {@link #clearLocalUserAttributes(ResultCallback)} 方法的调用结果。
     */
    public abstract void clearLocalUserAttributes(ResultCallback<Void> callback);

    /**
     * 获取 RTM channel 属性。
     *
     * @param channelId 待查询 RTM channel 的 ID。
     * @param callback  返回 {@link #getChannelAttributes(String, ResultCallback)} 方法的调用结果。
     */
    public abstract void getChannelAttributes(String channelId,
                                              ResultCallback<List<RtmChannelAttribute>> callback);

    /**
     * 根据关键字获取 RTM channel 属性。
     *
     * @param channelId 需要获取属性的 RTM channel ID。
     * @param attributeKeys  要获取的属性名称。
     * @param callback  返回 {@link #getChannelAttributesByKeys(String, List, ResultCallback)} 方法的调用结果。
     */
    public abstract void getChannelAttributesByKeys(String channelId, List<String> attributeKeys,
                                                    ResultCallback<List<RtmChannelAttribute>> callback);

    /**
     * 添加或更新 RTM channel 属性。
     *
     * @param channelId RTM channel ID。
     * @param attributes 要添加或更新的属性列表。
     * @param options 属性操作选项。
     * @param callback 返回 {@link #addOrUpdateChannelAttributes(String, List, ChannelAttributeOptions, ResultCallback)} 方法的调用结果。
     */
    public abstract void addOrUpdateChannelAttributes(String channelId, List<RtmChannelAttribute> attributes,
                                                      ChannelAttributeOptions options,
                                                      ResultCallback<Void> callback);

    /**
     * 设置 RTM channel 属性。
     *
     * @param channelId RTM channel ID。
     * @param attributes 要设置的属性列表。
     * @param options 属性操作选项。
     * @param callback 返回 {@link #setChannelAttributes(String, List, ChannelAttributeOptions, ResultCallback)} 方法的调用结果。
     */
    public abstract void setChannelAttributes(String channelId, List<RtmChannelAttribute> attributes,
                                              ChannelAttributeOptions options,
                                              ResultCallback<Void> callback);

    /**
     * 删除指定属性。
     *
     * @param channelId RTM channel ID。
     * @param attributeKeys 要删除的属性名称。
     * @param options 属性操作选项。
     * @param callback 返回 {@link #deleteChannelAttributesByKeys(String, List, ChannelAttributeOptions, ResultCallback)} 方法的调用结果。
     */
    public abstract void deleteChannelAttributesByKeys(String channelId, List<String> attributeKeys,
                                                       ChannelAttributeOptions options,
                                                       ResultCallback<Void> callback);

    /**
     * 清除所有属性。
     *
     * @param channelId RTM channel ID。
     * @param options 属性操作选项。
     * @param callback 返回 {@link #clearChannelAttributes(String, ChannelAttributeOptions, ResultCallback)} 方法的调用结果。
     */
    public abstract void clearChannelAttributes(String channelId, ChannelAttributeOptions options,
                                                ResultCallback<Void> callback);

    /**
     * 获取指定 RTM channel 的成员数。
     *
     * @param channelIds RTM channel ID 列表。
     * @param callback 返回 {@link #getChannelMemberCount(List, ResultCallback)} 方法的调用结果。
     */
    public abstract void getChannelMemberCount(List<String> channelIds, ResultCallback<List<RtmChannelMemberCount>> callback);

    /**
     * 订阅指定用户的在线状态。
     *
     * @param peerIds  需要订阅其状态的用户列表。
     * @param callback 返回 {@link #subscribePeersOnlineStatus(Set, ResultCallback)} 方法的调用结果。
     */
    public abstract void subscribePeersOnlineStatus(Set<String> peerIds,
                                                    ResultCallback<Void> callback);

    /**
     * 退订指定用户的在线状态。
     *
     * @param peerIds  需要退订其状态的用户列表。
     * @param callback 返回 {@link #unsubscribePeersOnlineStatus(Set, ResultCallback)} 方法的调用结果。
     */
    public abstract void unsubscribePeersOnlineStatus(Set<String> peerIds,
                                                      ResultCallback<Void> callback);

    /**
     * 创建 {@link RtmMessage} 实例。
     *
     * @param text   消息内容。
     *
     * @return 如果成功，返回一个 {@link RtmMessage} 对象实例。
     */
    public abstract RtmMessage createMessage(String text);

    /**
     * 创建一个空的 {@link RtmMessage} 实例。
     *
     * @return 返回一个空的 {@link RtmMessage} 对象实例。
     */
    public abstract RtmMessage createMessage();

    /**
     * 创建 {@link RtmChannel} 实例。
     *
     * @param channelId  待创建频道的 ID。
     * @param listener   RTM 频道监听器。详见 {@link RtmChannelListener}。
     *
     * @return 如果成功，返回一个有效的 {@link RtmChannel} 对象实例。
     */
    public abstract RtmChannel createChannel(String channelId, RtmChannelListener listener) throws RuntimeException;

    /**
     * 获取 {@link RtmCallManager} 对象。
     *
     * @return 返回一个 {@link RtmCallManager} 对象实例。
     */
    public abstract RtmCallManager getRtmCallManager();

    /**
     * 设置 RTM 日志文件。
     *
     * @param logFilePath 日志文件存放路径。
     *
     * @return 该方法返回操作结果。
     */
    public abstract int setLogFile(String logFilePath);

    /**
     * 设置日志文件大小（KB）。
     *
     * @param fileSizeInKBytes 日志文件大小，单位 KB。
     *
     * @return 返回该方法操作结果
     */
    public abstract int setLogFileSize(int fileSizeInKBytes);

    /**
     * 设置日志输出过滤等级。
     *
     * @param filter 日志输出过滤等级。
     *
     * @return 这个方法返回操作的状态。
     */
    public abstract int setLogFilter(int filter);

    /**
     * 设置 SDK 参数。
     *
     * @param parameters 要设置的 JSON 字符串。
     *
     * @return 返回操作结果。
     */
    public abstract int setParameters(String parameters);

    /**
     * 释放 {@link RtmClient} 对象实例。
     */
    public abstract void release();
}
