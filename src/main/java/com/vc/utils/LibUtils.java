/*
 * Wraps the engine manager behind plain methods. Most methods forward one call and return its
 * answer. A few add fallbacks: the display name falls back to the peer id, the thumbnail to an
 * encoded avatar, and role info to a default participant. getSearchList merges local contacts with
 * the results SearchHandler holds from the previous server search, then starts a new search for
 * the current pattern.
 */
package com.vc.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.model.Participant;
import com.vc.tasks.DecodeAvatarTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LibUtils {
    private static final String TAG = "LibUtils";

    /**
     * A shared instance; the constructor is also public, and since instances hold no fields, each
     * one behaves the same.
     */
    private static final LibUtils sInstance = new LibUtils();

    public LibUtils() {
    }

    public static LibUtils getInstance() {
        return sInstance;
    }

    /**
     * Looked up on every call rather than cached, so each method uses the manager the app holds at
     * that moment.
     */
    private static JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    public String getDisplayName(String peerId) {
        final String displayName = getJniManager().GetDisplayName(peerId);
        // A null or empty name from the engine yields the id itself, e.g. an empty name for
        // "bob@srv" returns "bob@srv".
        return TextUtils.isEmpty(displayName) ? peerId : displayName;
    }

    /** A PeerStatus value; forceRefresh asks the engine to refresh it. */
    public int getStatus(String peerId, boolean forceRefresh) {
        return getJniManager().GetStatus(peerId, forceRefresh);
    }

    public String getConferenceOwner() {
        return getJniManager().GetConferenceOwner();
    }

    public String getConferenceName() {
        return getJniManager().GetConferenceName();
    }

    public String getConferenceSID() {
        return getJniManager().GetConferenceSID();
    }

    public int getConferenceType() {
        return getJniManager().GetConferenceType();
    }

    /** The participant's role as the engine reports it; the default role (PR_COMMON) when the engine knows nothing of the peer. */
    public Participant getParticipantInfo(String peerId, String conferenceSID) {
        final Participant participant = new Participant(peerId, conferenceSID);
        // GetRoleInfo fills the participant in place; on false the participant is still returned,
        // with whatever its constructor set.
        if (!getJniManager().GetRoleInfo(peerId, conferenceSID, participant)) {
            Log.w(TAG, "no role info for " + peerId + " in " + conferenceSID);
        }
        return participant;
    }

    public Bitmap getAvatar(String peerId, int width, int height) {
        return DecodeAvatarTask.getAvatarByPeerId(peerId, width, height, false);
    }

    public byte[] getThumbnail(String peerId, int width, int height) {
        // The engine's thumbnail wins when it is non-empty. Otherwise the avatar is PNG-encoded
        // (PNG ignores the quality value 100) and the bitmap is recycled once its bytes are
        // written. Null means neither source had an image.
        final byte[] thumbnail = getJniManager().GetThumbnail(peerId, width, height);
        if (thumbnail != null && thumbnail.length > 0) {
            return thumbnail;
        }
        final Bitmap avatar = getAvatar(peerId, width, height);
        if (avatar == null) {
            return null;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        avatar.recycle();
        return out.toByteArray();
    }

    /**
     * Contacts and server search results whose id or display name contains the pattern (ignoring case).
     * A non-empty pattern also starts a server search (FindUser); its results come with
     * EventPeerListAfterSearchUpdated and are part of the next call's answer.
     */
    public ArrayList<PeerDescription> getSearchList(String pattern) {
        // A null pattern acts as empty, and an empty pattern matches every contact and every
        // stored search result.
        final String query = pattern == null ? "" : pattern.trim();
        final String lowerQuery = query.toLowerCase(Locale.getDefault());
        final ArrayList<PeerDescription> result = new ArrayList<>();
        // Ids are compared in lower case, and contacts are added first, so a server result
        // "Bob@srv" beside contact "bob@srv" is dropped and the contact is kept.
        final Set<String> addedIds = new HashSet<>();

        for (PeerDescription contact : MyProfile.getContacts().getContactList()) {
            if (matches(contact.getId(), contact.getDisplayName(), lowerQuery)
                    && addedIds.add(contact.getId().toLowerCase(Locale.getDefault()))) {
                result.add(contact.clone());
            }
        }

        // These results come from the previous FindUser call; the search started below has not
        // finished yet.
        final String[] found = MyProfile.getSearchHandler().getSearchResults();
        if (found != null) {
            for (String peerId : found) {
                if (TextUtils.isEmpty(peerId) || addedIds.contains(peerId.toLowerCase(Locale.getDefault()))) {
                    continue;
                }
                final String displayName = getDisplayName(peerId);
                if (matches(peerId, displayName, lowerQuery)) {
                    addedIds.add(peerId.toLowerCase(Locale.getDefault()));
                    // Server hits use the cached status (no forced refresh) and are marked as
                    // server contacts.
                    result.add(new PeerDescription(peerId, getStatus(peerId, false), displayName, true,
                            PeerDescription.ContactTypes.SERVER));
                }
            }
        }

        // An empty query starts no search, so earlier results stay stored and are listed again.
        if (!query.isEmpty()) {
            getJniManager().FindUser(query, "", "");
        }
        return result;
    }

    private static boolean matches(String peerId, String displayName, String lowerQuery) {
        if (lowerQuery.isEmpty()) {
            return true;
        }
        // A match on either the id or the display name counts; both are lowered with the default
        // locale, as the query was.
        return (peerId != null && peerId.toLowerCase(Locale.getDefault()).contains(lowerQuery))
                || (displayName != null && displayName.toLowerCase(Locale.getDefault()).contains(lowerQuery));
    }

    public boolean invitePeer(String peerId) {
        return getJniManager().InvitePeer(peerId);
    }

    /** Rejects the peer's request to enter the conference. */
    public boolean reject(String peerId) {
        return getJniManager().RejectPeer(peerId);
    }

    public boolean kickOff(String peerId) {
        return getJniManager().KickPeer(peerId);
    }

    public boolean sayReplica(boolean start) {
        return getJniManager().SayReplica(start);
    }

    public boolean goOnPodium() {
        return getJniManager().GotoPodium();
    }

    public boolean leavePodium() {
        return getJniManager().LeaveFromPodium();
    }

    public boolean hangup(boolean forAll) {
        return getJniManager().HangupStack(forAll);
    }

    public boolean logOut(boolean isAnotherLogin) {
        return getJniManager().Logout(isAnotherLogin);
    }

    public boolean sendChatMessage(String toPeerId, String message) {
        final ChatV2MessageJni chatMessage = new ChatV2MessageJni(toPeerId, message);
        // sendChatGroupMessage builds the same message type and marks a conference as the target
        // instead of a peer.
        chatMessage.setTargetPeer(toPeerId);
        return getJniManager().SendChatMessage(chatMessage);
    }

    public boolean sendChatGroupMessage(String message, String conferenceSID) {
        final ChatV2MessageJni chatMessage = new ChatV2MessageJni(conferenceSID, message);
        chatMessage.setTargetConference(conferenceSID);
        return getJniManager().SendChatMessage(chatMessage);
    }
}
