/*
 * Per-channel callbacks, one listener given to each createChannel call, printed by name in the
 * example.
 */
package org.ar.rtm;

import java.util.List;

/**
 * 频道事件：频道消息、成员加入与离开、频道属性更新、成员数变化。
 */
public interface RtmChannelListener {
    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

    void onMemberJoined(RtmChannelMember member);

    void onMemberLeft(RtmChannelMember member);

    void onAttributesUpdated(List<RtmChannelAttribute> attributes);

    void onMemberCountUpdated(int memberCount);
}
