/*
 * Stand-in for the messaging engine's channel event handler; events come on the engine's thread.
 */
package org.ar.rtm.jni;

public abstract class IChannelEventHandler {
    public void onJoinSuccess() {
    }

    public void onJoinFailure(int errorCode) {
    }

    public void onLeave(int errorCode) {
    }

    public void onMessageReceived(String peerId, IMessage message) {
    }

    public void onImageMessageReceived(String peerId, IImageMessage imageMessage) {
    }

    public void onFileMessageReceived(String peerId, IFileMessage fileMessage) {
    }

    public void onSendMessageResult(long messageId, int errorCode) {
    }

    public void onMemberJoined(String peerId) {
    }

    public void onMemberLeft(String peerId) {
    }

    public void onGetMembers(IChannelMember[] memberArray, int errorCode) {
    }

    public void onAttributesUpdated(IRtmChannelAttribute[] attributes) {
    }

    public void onMemberCountUpdated(int count) {
    }
}
