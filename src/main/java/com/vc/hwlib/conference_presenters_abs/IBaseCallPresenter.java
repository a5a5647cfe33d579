/*
 * Declares what a call presenter offers to conference screens: queries for the conference name,
 * type and owner and for each peer's status, role, avatar or thumbnail, then call actions such as
 * inviting, podium moves, hangup, camera and audio control, then on-prefixed notifications. No
 * implementation or call order is fixed here; each implementing class decides both.
 */
package com.vc.hwlib.conference_presenters_abs;

import android.graphics.Bitmap;
import android.view.TextureView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.ParticipantRole;
import com.vc.gui.views.CameraView14;

import java.util.ArrayList;

public interface IBaseCallPresenter {

    void bindCallbackListener();

    void unbind();

    String getConferenceName();

    int getConferenceType();

    String getConferenceOwner();

    int getStatus(String peerId);

    int getRole(String peerId);

    /**
     * Returns the same kind of int status as the one-argument form, with an extra flag passed
     * through to the implementation.
     */
    int getStatus(String peerId, boolean needMineStatus);
    /**
     * The avatar comes back as a Bitmap sized by width and height, while getThumbnail below
     * returns raw bytes for the same arguments.
     */
    Bitmap getAvatar(String peerId, int width, int height);
    byte[] getThumbnail(String peerId, int width, int height);

    ArrayList<PeerDescription> getContactsList();

    ArrayList<String> getParticipantIdsList();

    ArrayList<PeerDescription> searchContact(String pattern);

    void invite(String peerId);

    void accept();

    void reject(String peerId);

    void kickOff(String nickname);

    void sayReplica(boolean start);

    void goOnPodium();

    void leavePodium();

    void hangup(boolean completeClose);

    void runCamera(boolean status);
    void setCameraView(CameraView14 cameraView);
    void setTextureView(TextureView mTextureView);

    void restrictVideoTransfer(boolean value);

    void switchFlashLight(boolean value);

    void setVideoDisposition();

    void getVideoDisposition();

    void muteAudioStream(boolean active);

    boolean selectAudio(AudioOutDevice currentAudioDevice);

    /**
     * Takes the activity, the fragment and an int resource together in one call.
     */
    void setVideoFragment(FragmentActivity fragmentActivity, Fragment fragment, int resource);

    //call activity observer;

    void onHangup();

    void onInviteRequest(String peerId);

    void onPodiumRequest(String peerId, ParticipantRole role);

    void onPodiumLeave(String peerId);

    void onSayReplica(String peerId, boolean status);

    void onCameraCountChanged(int cameraId, int cameraCount);

    void onCameraError(int error);
}
