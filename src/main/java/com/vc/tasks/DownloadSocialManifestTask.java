/*
 * Fetches a JSON manifest from a single URL on a minimum-priority background thread. It parses the
 * manifest into a list of social networks, a map of invitations keyed by invite type, and an array
 * of the icons those entries choose. doInBackground fills the three fields in that order and
 * returns any exception instead of throwing it. onPostExecute reports success only when there was
 * no error and all three fields are set, and failure otherwise, to a weakly held listener on the
 * UI thread.
 */
package com.vc.tasks;

import android.os.AsyncTask;

import com.vc.data.SocialSettings.SocialInvitation;
import com.vc.data.SocialSettings.SocialNetwork;
import com.vc.data.WebIcon;
import com.vc.data.enums.SocialInviteType;
import com.vc.utils.convertvalues.MeasurementsHelper;
import com.vc.utils.network.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSocialManifestTask extends AsyncTask<String, Integer, Exception> {

    private List<SocialNetwork> mDownloadedNetworks;
    private Map<SocialInviteType, SocialInvitation> mDownloadedInvitations;
    private WebIcon[] mDownloadedIconLinks;
    /**
     * Null when no listener was given. A listener that has been collected is treated the same way,
     * so callbacks are dropped rather than failing.
     */
    private WeakReference<DownloadListener> mDownloadListenerRef;

    public static interface DownloadListener {
        public void onDownloaded(List<SocialNetwork> networks, Map<SocialInviteType, SocialInvitation> invitations, WebIcon[] iconLinks);

        public void onFailed();
    }

    public DownloadSocialManifestTask(DownloadListener downloadListener) {
        setDownloadListener(downloadListener);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        if (downloadListener != null) {
            mDownloadListenerRef = new WeakReference<DownloadSocialManifestTask.DownloadListener>(downloadListener);
        } else {
            mDownloadListenerRef = null;
        }
    }

    @Override
    protected Exception doInBackground(String... params) {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        Exception lastError = null;
        // Exactly one parameter, the manifest URL, is expected. Any other count returns null
        // without setting the fields, and onPostExecute then reports a failure.
        if (params.length == 1) {
            try {
                String manifestData = HttpUtils.executeStringHttpRequest(params[0]);
                if (!isCancelled()) {
                    // JSONException from malformed or incomplete JSON is caught below and returned
                    // as the error. Fields left partly filled are then reported through onFailed.
                    parseManifest(manifestData);
                }
                if (!isCancelled()) {
                    parseIconLinks();
                }
            } catch (Exception exception) {
                lastError = exception;
            }
        }
        return lastError;
    }

    @Override
    protected void onPostExecute(Exception lastError) {
        // A cancelled task reports nothing. Otherwise this runs on the UI thread after
        // doInBackground has finished writing the fields.
        if (!isCancelled()) {
            if (lastError == null && mDownloadedNetworks != null && mDownloadedInvitations != null && mDownloadedIconLinks != null) {
                fireOnDownloaded(mDownloadedNetworks, mDownloadedInvitations, mDownloadedIconLinks);
            } else {
                fireOnFailed();
            }
        }
    }

    private void fireOnDownloaded(List<SocialNetwork> networks, Map<SocialInviteType, SocialInvitation> invitations, WebIcon[] iconLinks) {
        if (mDownloadListenerRef != null) {
            DownloadListener listener = mDownloadListenerRef.get();
            if (listener != null) {
                listener.onDownloaded(networks, invitations, iconLinks);
            }
        }
    }

    private void fireOnFailed() {
        if (mDownloadListenerRef != null) {
            DownloadListener listener = mDownloadListenerRef.get();
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /**
     * Expects a root object with an integer dp_size and the arrays networks and invitations.
     * Networks are parsed first, so invitations stay null if that step throws.
     */
    private void parseManifest(String manifest) throws JSONException {
        JSONObject root = new JSONObject(manifest);
        parseNetworks(root);
        parseInvitations(root);
    }

    private void parseNetworks(JSONObject root) throws JSONException {
        mDownloadedNetworks = new ArrayList<>();
        // dp_size is converted from density-independent units to pixels once and passed to each
        // SocialNetwork constructor.
        int dpSize = MeasurementsHelper.dpToPx(root.getInt("dp_size"));
        JSONArray networksNode = root.getJSONArray("networks");
        for (int i = 0; i < networksNode.length(); ++i) {
            JSONObject node = networksNode.getJSONObject(i);
            SocialNetwork network = new SocialNetwork(node, dpSize);
            mDownloadedNetworks.add(network);
        }
    }

    private void parseInvitations(JSONObject root) throws JSONException {
        mDownloadedInvitations = new EnumMap<>(SocialInviteType.class);
        JSONArray invitationsNode = root.getJSONArray("invitations");
        for (int i = 0; i < invitationsNode.length(); ++i) {
            JSONObject node = invitationsNode.getJSONObject(i);
            SocialInvitation invitation = new SocialInvitation(node);
            // Entries are keyed by the type derived from the invitation id, so a later invitation
            // of the same type replaces an earlier one.
            SocialInviteType inviteType = SocialInviteType.getType(invitation.id);
            mDownloadedInvitations.put(inviteType, invitation);
        }
    }

    /**
     * Runs only when both collections were parsed. Network icons come first, in manifest order,
     * followed by invitation icons in the EnumMap's key order, which is the enum's declaration
     * order rather than manifest order. Entries whose getAppropriateIcon returns null are left
     * out, so the array can be shorter than the two collections combined.
     */
    private void parseIconLinks() {
        if (mDownloadedNetworks != null && mDownloadedInvitations != null) {
            List<WebIcon> iconLinks = new ArrayList<>();
            for (SocialNetwork network : mDownloadedNetworks) {
                WebIcon networkIcon = network.getAppropriateIcon();
                if (networkIcon != null) {
                    iconLinks.add(networkIcon);
                }
            }

            Set<SocialInviteType> invitationKeys = mDownloadedInvitations.keySet();
            for (SocialInviteType inviteType : invitationKeys) {
                SocialInvitation invitation = mDownloadedInvitations.get(inviteType);
                WebIcon invitationIcon = invitation.getAppropriateIcon();
                if (invitationIcon != null) {
                    iconLinks.add(invitationIcon);
                }
            }

            mDownloadedIconLinks = new WebIcon[iconLinks.size()];
            for (int i = 0; i < mDownloadedIconLinks.length; ++i) {
                mDownloadedIconLinks[i] = iconLinks.get(i);
            }
        }
    }
}
