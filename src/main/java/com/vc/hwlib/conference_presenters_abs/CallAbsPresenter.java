/*
 * Forwards call-screen actions to the native wrapper LibUtils, the app's conference manager and
 * the video and audio hardware managers, and turns EventBus conference events into calls on
 * presenter hooks. bindCallbackListener must run before any onEventMainThread handler is
 * delivered, and unbind stops delivery; between them greenrobot EventBus calls the handlers on the
 * main thread. Role notifications update two pieces of state kept in this instance: which peer is
 * currently giving a replica and which peers are on the podium list. Most other methods pass
 * straight through and keep no state of their own.
 */
package com.vc.hwlib.conference_presenters_abs;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.TextureView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.ParticipantRole;
import com.vc.gui.views.CameraView14;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.EventCameraCountChanged;
import com.vc.intent.EventConferenceChangeRoleRequest;
import com.vc.intent.EventConferenceEntryRequest;
import com.vc.intent.EventConferenceRoleNotify;
import com.vc.intent.EventHangUp;
import com.vc.interfaces.IAudioManager;
import com.vc.model.Participant;
import com.vc.utils.LibUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class CallAbsPresenter implements IBaseCallPresenter {


    /**
     * Created per presenter in the constructor and used for most conference queries and commands
     * here; isOnPodium instead uses the shared LibUtils.getInstance().
     */
    private LibUtils jniCall;
    /**
     * isStartReplica and mReplicaReporterId are set and cleared together, so only one peer is
     * tracked as giving a replica at a time, and only that peer's later non-remark role ends it.
     */
    private boolean isStartReplica;
    /**
     * Peers seen with a reporter or podium role; a second such notification for the same peer
     * removes it, so the list toggles rather than accumulates.
     */
    private List<String> mPodiumReporters;
    private String mReplicaReporterId;
    private CameraView14 mCameraView;
    private TextureView mTextureView;

    /**
     * Passed to onCameraError because EventCameraCountChanged supplies only an error flag, not a
     * code.
     */
    private static final int DEFAULT_ERROR_CODE = 666;

    public CallAbsPresenter() {
        this.jniCall = new LibUtils();
        mPodiumReporters = new ArrayList<>();
    }

    @Override
    public void bindCallbackListener() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unbind() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getConferenceName() {
        return jniCall.getConferenceName();
    }

    @Override
    public int getConferenceType() {
        return jniCall.getConferenceType();
    }

    @Override
    public String getConferenceOwner() {
        return jniCall.getConferenceOwner();
    }

    @Override
    public int getStatus(String peerId) {
        // Same as the two-argument form with needMyConnectSid set to false.
        return jniCall.getStatus(peerId, false);
    }

    @Override
    public int getStatus(String peerId, boolean needMyConnectSid) {
        return jniCall.getStatus(peerId, needMyConnectSid);
    }

    @Override
    public int getRole(String peerId) {
        return 0;
    }

    @Override
    public Bitmap getAvatar(String peerId, int width, int height) {
        return jniCall.getAvatar(peerId, width, height);
    }

    @Override
    public byte[] getThumbnail(String peerId, int width, int height) {
        return jniCall.getThumbnail(peerId, width, height);
    }

    /**
     * update() refreshes the cached contacts before the list is read, so each call returns current
     * data at the cost of a refresh.
     */
    @Override
    public ArrayList<PeerDescription> getContactsList() {
        //NOTE move to CashedListData classes
        MyProfile.getContacts().update();
        return MyProfile.getContacts().getContactList();
    }

    //NOTE move to CashedListData classes
    public ArrayList<String> getParticipantIdsList() {
        // Refreshes the conference interlocutor cache first, then returns its ids.
        MyProfile.getConferenceInterlocutors().update();
        return MyProfile.getConferenceInterlocutors().getIdList();
    }


    @Override
    public ArrayList<PeerDescription> searchContact(String pattern) {
        return jniCall.getSearchList(pattern);
    }

    @Override
    public void invite(String peerId) {
        jniCall.invitePeer(peerId);
    }

    @Override
    public void accept() {
        App.getManagers().getAppLogic().getConferenceManager().acceptCall();
    }

    @Override
    public void reject(String peerId) {
        jniCall.reject(peerId);
    }

    @Override
    public void kickOff(String nickname) {
        jniCall.kickOff(nickname);
    }

    @Override
    public void sayReplica(boolean start) {
        jniCall.sayReplica(start);
    }

    @Override
    public void goOnPodium() {
        jniCall.goOnPodium();
    }

    @Override
    public void leavePodium() {
        jniCall.leavePodium();
    }


    @Override
    public void hangup(boolean completeClose) {
        // The native hangup runs on a new thread so the caller is not blocked while it runs; this
        // method returns before the hangup finishes and reports no result.
        new Thread(() -> {
                    jniCall.hangup(completeClose);
                }
        ).start();
    }


    @Override
    public void setCameraView(CameraView14 cameraView) {
        this.mCameraView = cameraView;
    }

    @Override
    public void setTextureView(TextureView mTextureView) {
        this.mTextureView = mTextureView;
    }

    public static IAudioManager getAudioManager() {
        return App.getManagers().getHardware().getAudio();
    }

    @Override
    public void restrictVideoTransfer(boolean restrict) {
        // Passing true disables video sending; hasVideoTransferRestricted reads the same flag
        // inverted, so the two stay consistent.
        VideoDeviceManager.Instance().SetVideoEnabled(restrict ? false : true);
    }

    public boolean hasVideoTransferRestricted() {
        return !VideoDeviceManager.Instance().GetVideoEnabled();
    }

    public void switchCamera() {
        VideoDeviceManager.Instance().SwitchCamera();
    }

    @Override
    public void switchFlashLight(boolean activated) {
        VideoDeviceManager.Instance().SetFlash(activated);
    }

    @Override
    public boolean selectAudio(AudioOutDevice audioOutDevice) {
        // Only AudioOutDevice.NONEXISTENT is accepted; any other value throws
        // IllegalStateException before the audio output is touched. With NONEXISTENT,
        // switchAudioOut receives -1 and the method returns true.
        if(audioOutDevice != AudioOutDevice.NONEXISTENT) throw new IllegalStateException("get device id");
        App.getManagers().getHardware().getAudio().switchAudioOut(-1);

        return true;
    }

    @Override
    public void muteAudioStream(boolean mute) {
        App.getManagers().getHardware().getAudio().muteRecorder(mute);
    }

    @Override
    public void setVideoFragment(FragmentActivity fragmentActivity, Fragment fragment, int resource) {
        FragmentManager fragMan = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        fragTransaction.add(resource, fragment);
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where commit() would throw; the addition can then be lost if the activity is
        // recreated from that saved state.
        fragTransaction.commitAllowingStateLoss();
    }

    /**
     * Обработка событий Call Activity и реализация логики в полях;
     */

    public void onEventMainThread(EventHangUp eventHangUp) {
        // EventBus finds these handlers by the onEventMainThread name and the event type; each one
        // unpacks its event into a hook call.
        this.onHangup();
    }

    public void onEventMainThread(EventConferenceEntryRequest event) {
        this.onInviteRequest(event.getPeerId());
    }

    public void onEventMainThread(EventConferenceChangeRoleRequest event) {
        this.onPodiumRequest(event.getPeerId(), event.getRole());
    }

    public void onEventMainThread(EventConferenceRoleNotify event) {
        String peerId = event.getPeerId();
        int roleIndex = event.getRole();
        // Notifications with an empty peer id or role index -1 are ignored. The branches below are
        // exclusive and checked in order: a replica starts, the tracked replica ends, then the
        // podium toggle. Example: peer A gets PR_REMARK while no replica is tracked, so
        // onSayReplica(A, true) runs; if A then gets PR_REPORTER, the second branch ends the
        // replica and the podium list is left unchanged for that event.
        if (!TextUtils.isEmpty(peerId) && roleIndex != -1) {
            ParticipantRole role = ParticipantRole.getRoleByIndex(roleIndex);
            // A PR_REMARK for a second peer while one replica is already tracked skips this
            // branch, fails the podium test, and changes nothing.
            if (!isStartReplica && role == ParticipantRole.PR_REMARK) {
                isStartReplica = true;
                mReplicaReporterId = event.getPeerId();
                this.onSayReplica(peerId, true);
            } else if (peerId.equals(mReplicaReporterId) && isStartReplica && role != ParticipantRole.PR_REMARK) {
                isStartReplica = false;
                mReplicaReporterId = null;
                this.onSayReplica(peerId, false);
            } else if (role == ParticipantRole.PR_REPORTER || role == ParticipantRole.PR_PODIUM) {
                // A peer already on the list is treated as leaving: onPodiumLeave fires and the
                // entry is removed. A peer not yet listed is added with no hook call.
                if (mPodiumReporters.contains(peerId)) {
                    for (String id : mPodiumReporters) {
                        if (peerId.equals(id)) {
                            onPodiumLeave(id);
                            // The break right after remove is required, because continuing a
                            // for-each over a list after removing from it throws
                            // ConcurrentModificationException.
                            mPodiumReporters.remove(id);
                            break;
                        }
                    }
                } else {
                    mPodiumReporters.add(peerId);
                }
            }
        }

    }
    public void onEventMainThread(EventCameraCountChanged event) {
        if (event.isError()) {
            this.onCameraError(DEFAULT_ERROR_CODE);
        } else {
            this.onCameraCountChanged(event.getCameraId(), event.getCameraCount());
        }
    }

    /// Check that the given participant is on podium
    /// \return true if on podium, false otherwise
    public static boolean isOnPodium(final String sid) throws Exception {
        // Throws when the conference manager is idle, before any participant lookup. The lookup
        // uses the shared LibUtils instance and the current conference SID.
        if (App.getManagers().getAppLogic().getConferenceManager().isIdle()) {
            throw new Exception("Conference state is Idle");
        }
        Participant ourParticipant = LibUtils.getInstance().getParticipantInfo(sid, LibUtils.getInstance().getConferenceSID());
        // A leader counts only while its participant info reports it on the podium; PR_PODIUM and
        // PR_REPORTER count regardless of that flag, and every other role returns false.
        return (ourParticipant.getRole() == ParticipantRole.PR_LEADER &&  ourParticipant.isOnPodium()) ||
                (ourParticipant.getRole() == ParticipantRole.PR_PODIUM) || (ourParticipant.getRole() == ParticipantRole.PR_REPORTER);
    }


}
