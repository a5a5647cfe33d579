package com.vc.gui.logic.actions;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.contacts.InternalContact;
import com.vc.data.contacts.MyProfile;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.interfaces.IConferenceManager;
import com.vc.model.ConferenceManager;
import com.vc.utils.LibUtils;
import com.vc.utils.UserInfoProvider;
import com.vc.videochat.R;

/**
 * What the user does with a contact: call it, add it to the address book, learn that it was removed.
 */
public class ContactActions {
    private static final String TAG = "ContactActions";

    private ContactActions() {
    }

    /**
     * Opens the call screen for a call to a user or for joining a conference; the screen then places the call
     * through the engine.
     *
     * @param id            peer id, phone number or conference id
     * @param isAudioCall   a call without video
     * @param isConference  id is a conference to join
     * @param isPhoneNumber id is a phone number, called through the server with the "#tel:" prefix
     * @return false when nothing was started: empty id, not logged in, or another call in progress
     */
    public static boolean makeCall(Context context, String id, boolean isAudioCall, boolean isConference,
                                   boolean isPhoneNumber) {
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
        if (isPhoneNumber && !isConference && !callId.startsWith(InternalContact.CALL_ID_PREFIX_TEL)) {
            callId = InternalContact.CALL_ID_PREFIX_TEL + callId;
        }
        ((ConferenceManager) conferenceManager).placeCall(context, callId, isAudioCall, isConference);
        return true;
    }

    /** Asks the server to add the peer to the own address book; the engine reports it with OnPeerArrived. */
    public static void addToAb(Context context, String peerId) {
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        // added by the user: its arrival is not announced as a new contact
        MyProfile.contactAdded(peerId);
        MyProfile.getContacts().waitForAdd(peerId);
        if (!App.getManagers().getAppLogic().getJniManager().AddToContactList(peerId)) {
            Log.w(TAG, "addToAb: the engine refused to add " + peerId);
        }
    }

    /** The server removed the peer from the own address book. */
    public static void notifyContactRemoved(String peerId) {
        MyProfile.contactRemoved(peerId);
        MyProfile.getContacts().delete(peerId);
        String displayName = LibUtils.getInstance().getDisplayName(peerId);
        AlertGenerator.showToast(App.getAppContext().getString(R.string.contact_removed, displayName));
    }
}
