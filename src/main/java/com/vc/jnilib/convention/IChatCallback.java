/*
 * Chat callback methods, with ids mostly passed as byte arrays. They cover messages in two forms,
 * message and record requests, slide show start and stop, and a video-record state query that
 * returns an int.
 */
package com.vc.jnilib.convention;

import com.vc.jnilib.data.ChatV2MessageJni;

public interface IChatCallback {

    int GetVideoRecordState(byte[] target);

    void OnChatMessageReceived(ChatV2MessageJni message);

    void OnChatMessageReceived(String fromPeerId, String chatMessage, String toPeerId, long userParam);

    void OnChatGroupMessageRequest();

    void OnChatMessageRequest(byte[] from);

    void OnRecordRequestReceived(byte[] peerIdBytes);

    void OnSlideShowStop(byte[] userId);

    void OnSlideShowPlay(byte[] chatId, byte[] userId, byte[] userName, byte[] userUrl, int left, int top, int width, int height);
}
