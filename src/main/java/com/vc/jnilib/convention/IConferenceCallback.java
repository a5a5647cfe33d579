/*
 * Callbacks for conference events: creation and deletion, join, accept and reject, invites, role
 * inquiries and answers, hardware sender and receiver requests, audio setup and peer list updates.
 * Three calls hand a value back to the caller: a rendered text bitmap and localized strings. Peer
 * ids, names and other text travel as byte arrays, and GetString returns its text as bytes too.
 */
package com.vc.jnilib.convention;

import android.graphics.Bitmap;

/** Strings arrive as UTF-8 byte arrays; a peer id passed with a display name comes first. */
public interface IConferenceCallback {

    void OnConferenceCreated(int conferenceId);

    void OnConferenceDeleted();

    void OnConferenceJoinReceived(byte[] peerIdBytes, byte[] displayNameBytes);

    void OnAcceptReceived(byte[] peerIdBytes, byte[] displayNameBytes);

    void OnRejectReceived(byte[] peerIdBytes, byte[] displayNameBytes, int cause);

    void OnInviteSended(byte[] idBytes);

    void OnRequestInviteReceived(byte[] idBytes);

    void OnRequestInviteSended(byte[] idBytes);

    void OnRegistrationInfoReceived(byte[] infoBytes);

    void OnListenersFilterChanged(int filter);

    void OnRoleInquiry(byte[] peerIdBytes, int participantRole);

    void OnMyRoleInquiry(byte[] peerIdBytes, int participantRole);

    void OnMyRoleAnswer(byte[] peerIdBytes, int questionedRoleIndex, int answerIndex, int answerCode);

    void OnRoleConfirm(byte[] peerIdBytes, int role);

    void OnRoleNotify(byte[] peerIdBytes, int role);

    void OnMediaHandshakeReady();

    void OnRequestCreateAudio(boolean isPlayer, int frequency);

    void OnMyRoleConfirm(int role);

    void OnMyRoleNotify(int role);

    void OnHardwareSenderRequest();

    void OnHardwareReceiverRequest(byte[] peerIdBytes);

    void OnHardwareSenderRelease();

    void OnHardwareReceiverRelease(byte[] peerIdBytes);

    void OnConferencePeersUpdated();

    void OnConferenceUsersClicked(boolean isShow);

    /**
     * Returns a bitmap of the text, drawn with the given size, colors, margins, shadow and
     * alignment.
     */
    Bitmap GetTextBitmap(byte[] textBytes, boolean isTextAsHtml, int max_len, float textSize, int textColor, int backlightColor,
                         int marginLeft, int marginRight, int marginTop, int marginBottom,
                         float shadowRadius, float shadowDx, float shadowDy, int shadowColor, int aligment);

    void SetCameraCaptureMode(int mode);

    byte[] GetString(int resId);

    /**
     * Each element of formatArgs is one format argument, held as a byte array.
     */
    byte[] GetString(int resId, byte[][] formatArgs);

    void OnInviteReceived(byte[] peerIdBytes, byte[] displayNameBytes, byte[] conferenceNameBytes, int conferenceType, boolean isPrivateCall);
}
