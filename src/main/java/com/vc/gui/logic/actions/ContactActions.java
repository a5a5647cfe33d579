/*
 * Static helpers for calls and the contact list. makeCall checks its preconditions, opens the call
 * screen through ConferenceManager.placeCall, then either leaves the engine request to that screen
 * when a permission must be asked first, or asks the engine itself and reports a refusal as a
 * reject. addToAb records the peer locally before asking the engine; notifyContactRemoved updates
 * local state and shows a toast.
 */
package com.vc.gui.logic.actions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.InternalContact;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallRejectCause;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.interfaces.IConferenceManager;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ConferenceManager;
import com.vc.utils.LibUtils;
import com.vc.utils.UserInfoProvider;
import com.vc.videochat.R;

public class ContactActions {
    private static final String TAG = "ContactActions";

    private ContactActions() {
    }

    /**
     * Opens the call screen and asks the engine to place the call; when the call screen has to ask for
     * the microphone or camera first, it places the call itself once they are answered.
     */
    public static boolean makeCall(Context context, String id, boolean isAudioCall, boolean isConference,
                                   boolean isPhoneNumber) {
        // Each failed precondition returns false before the call screen opens: empty id, no login,
        // no running ConferenceManager, then a call already in progress.
        if (TextUtils.isEmpty(id)) {
            Log.w(TAG, "makeCall: empty id");
            return false;
        }
        if (!UserInfoProvider.isLoggedIn()) {
            Log.w(TAG, "makeCall: not logged in, " + id + " is not called");
            return false;
        }
        IConferenceManager conferenceManager = App.getManagers().getAppLogic().getConferenceManager();
        if (!(conferenceManager instanceof ConferenceManager)) {
            Log.w(TAG, "makeCall: the SDK is not running");
            return false;
        }
        if (!conferenceManager.isIdle()) {
            Log.w(TAG, "makeCall: busy in state " + conferenceManager.getCallState() + ", " + id + " is not called");
            return false;
        }
        String callId = id;
        // Example: "12345" as a phone number, not a conference, becomes CALL_ID_PREFIX_TEL +
        // "12345"; prefixed ids and conference ids stay as given.
        if (isPhoneNumber && !isConference && !callId.startsWith(InternalContact.CALL_ID_PREFIX_TEL)) {
            callId = InternalContact.CALL_ID_PREFIX_TEL + callId;
        }
        ((ConferenceManager) conferenceManager).placeCall(context, callId, isAudioCall, isConference);
        // placeCall has already opened the call screen; here true means only that the screen took
        // over and will ask the engine itself.
        if (isPermissionRequestNeeded(context, isAudioCall)) {
            return true;
        }
        JniMethodConvention jni = App.getManagers().getAppLogic().getJniManager();
        // A join counts as placed only when its result equals JOIN_OK, after the conference prefix
        // is stripped; a point-to-point call passes !isAudioCall, so true for a video call.
        boolean placed = isConference
                ? jni.JoinConference(ConferenceManager.stripConferencePrefix(callId)) == CallRejectCause.JOIN_OK.toInt()
                : jni.MakeCallP2P(callId, !isAudioCall);
        if (!placed) {
            Log.w(TAG, "makeCall: the engine refused to call " + callId);
            // A refusal is handed to the conference manager as a reject received for callId.
            conferenceManager.onRejectReceived(callId);
        }
        return placed;
    }

    // must match the call screen's check, which then places the call itself
    private static boolean isPermissionRequestNeeded(Context context, boolean isAudioCall) {
        // Example: an audio call with the microphone granted and the camera denied needs no
        // request, since the camera counts only for video calls.
        return TrueConfSDK.getInstance().isNeedCheckPermission()
                && (isDenied(context, Manifest.permission.RECORD_AUDIO)
                || (!isAudioCall && isDenied(context, Manifest.permission.CAMERA)));
    }

    private static boolean isDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /** The engine reports the added peer with OnPeerArrived. */
    public static void addToAb(Context context, String peerId) {
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        // added by the user: its arrival is not announced as a new contact
        MyProfile.contactAdded(peerId);
        // Both local steps run before the engine request and are not undone when it is refused;
        // the refusal is only logged.
        MyProfile.getContacts().waitForAdd(peerId);
        if (!App.getManagers().getAppLogic().getJniManager().AddToContactList(peerId)) {
            Log.w(TAG, "addToAb: the engine refused to add " + peerId);
        }
    }

    public static void notifyContactRemoved(String peerId) {
        MyProfile.contactRemoved(peerId);
        MyProfile.getContacts().delete(peerId);
        String displayName = LibUtils.getInstance().getDisplayName(peerId);
        AlertGenerator.showToast(App.getAppContext().getString(R.string.contact_removed, displayName));
    }
}
