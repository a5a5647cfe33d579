/*
 * Loads a social-network manifest in the background and then downloads its icons, posting an
 * EventBus event after each stage or on failure. loadIfNeed records the server every time but
 * restarts loading only when the manifest URL has changed; it first cancels in-flight tasks and
 * clears the stored networks and invitations. A manifest failure resets the remembered URL so the
 * next call retries the same address. mIsManifestLoading stays true from the start of a manifest
 * download until icons arrive or a stage fails. The nested classes parse manifest JSON entries
 * whose icons are keyed by pixel size.
 */
package com.vc.data;

import android.graphics.Point;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.SocialInviteType;
import com.vc.intent.EventSocialIconRecieved;
import com.vc.intent.EventSocialNetworkInfoRecieved;
import com.vc.intent.EventSocialNeworkFailed;
import com.vc.interfaces.observer.OnSocialIconsReceivedListener;
import com.vc.model.PropertiesChecker;
import com.vc.tasks.DownloadIconsTask;
import com.vc.tasks.DownloadSocialManifestTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSettings {
    
    private static final String TAG = "SocialSettings";
    
    private DownloadSocialManifestTask mCurrentManifestDownloadTask;
    private DownloadIconsTask mCurrentDownloadIconsTask;
    
    /**
     * Starts empty, so the first non-empty manifest URL counts as a change.
     */
    private final AtomicReference<String> mLastManifestUrl = new AtomicReference<String>("");
    private final AtomicReference<String> mLastServer = new AtomicReference<String>("");

    private List<SocialNetwork> mSocialNetworkList = new ArrayList<SocialNetwork>();
    private Map<SocialInviteType, SocialInvitation> mSocialInvitationMap = new EnumMap<SocialInviteType, SocialInvitation>(SocialInviteType.class);
    
    /**
     * Set only when a manifest download starts, and cleared by the icon result or by either
     * failure callback.
     */
    private AtomicBoolean mIsManifestLoading = new AtomicBoolean(false);

    public void loadIfNeed(String server) {
        String manifestUrl = PropertiesChecker.getUrlSocialManifest();

        mLastServer.set(server);
        if (App.getConfig().isShowSocialSettingsStates) {
            Log.i(TAG, "load. server = " + server + " url = " + manifestUrl);
        }
        // Calling again with the same URL does nothing further, even if the previous load is still
        // running.
        if (!mLastManifestUrl.get().equals(manifestUrl)) {
            // Cancels before replacing state so that callbacks from the old tasks cannot overwrite
            // data for the new URL.
            cancelCurrentManifestDownloadTask();
            mLastManifestUrl.set(manifestUrl);
            mSocialNetworkList.clear();
            mSocialInvitationMap.clear();
            // With an empty URL, state is cleared but no task starts and the loading flag is left
            // as it is.
            if (manifestUrl.length() > 0) {
                mIsManifestLoading.set(true);
                mCurrentManifestDownloadTask = new DownloadSocialManifestTask(mManifestDownloadListener);
                mCurrentManifestDownloadTask.execute(manifestUrl);
            }
        }
    }
    
    public String getServer() {
        return mLastServer.get();
    }

    private void cancelCurrentManifestDownloadTask() {
        if (null != mCurrentManifestDownloadTask) {
            // The listener is detached before cancel so that a result delivered after cancellation
            // reaches no one.
            mCurrentManifestDownloadTask.setDownloadListener(null);
            mCurrentManifestDownloadTask.cancel(true);
            mCurrentManifestDownloadTask = null;
        }
        if (null != mCurrentDownloadIconsTask) {
            mCurrentDownloadIconsTask.setSocialIconsReceivedListener(null);
            mCurrentDownloadIconsTask.cancel(true);
            mCurrentDownloadIconsTask = null;
        }
    }
    
    private final OnSocialIconsReceivedListener onSocialIconsReceivedListener = new OnSocialIconsReceivedListener() {
        @Override
        public void onReceived(List<WebIcon> icons) {
            mIsManifestLoading.set(false);
            sendIconReceiverIntent();
        }
        @Override
        public void onFailed() { 
            mIsManifestLoading.set(false);
            sendFailedIntent();
        }
    };
    
    private DownloadSocialManifestTask.DownloadListener mManifestDownloadListener = new DownloadSocialManifestTask.DownloadListener() {
        
        @Override
        public void onDownloaded(List<SocialNetwork> socialNetworks,
                Map<SocialInviteType, SocialInvitation> socialInvitations,
                WebIcon[] icons) {
            // The fields are replaced with the task's collections rather than filled in, so any
            // reference returned earlier by getInvitationMap keeps the old map.
            mSocialNetworkList = socialNetworks;
            mSocialInvitationMap = socialInvitations;
            mCurrentDownloadIconsTask = new DownloadIconsTask(onSocialIconsReceivedListener); 
            mCurrentDownloadIconsTask.execute(icons);
            // The info event is posted right after the icon task starts, before any icon arrives,
            // so subscribers see the networks first.
            sendInfoReceiverIntent();
        }

        @Override
        public void onFailed() {
            mIsManifestLoading.set(false);
            // Forgetting the URL makes the next loadIfNeed with the same address start a fresh
            // download.
            mLastManifestUrl.set("");
            sendFailedIntent();
        }
    };
    
    /**
     * These keys are shared by both nested classes when they parse manifest entries.
     */
    private static final String KEY_ICONS = "pictures";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_FEATURES = "features";

    public static class SocialInvitation {
        private static final String KEY_PROFILE_URL = "url";
        
        public final String name;
        public final String id;
        public final String profileUrl;
        
        private final ArrayList<WebIcon> mIcons = new ArrayList<WebIcon>();
        
        /**
         * id and pictures are required, and their absence throws JSONException; name and url
         * default to empty. Each icon key is parsed as a size, for example {"16":…, "32":…} yields
         * 16x16 and 32x32 icons, and non-numeric keys are logged and skipped.
         */
        public SocialInvitation(JSONObject json) throws JSONException {
            id = json.getString(KEY_ID);
            name  = json.has(KEY_NAME) ? json.getString(KEY_NAME) : "";
            profileUrl = json.has(KEY_PROFILE_URL) ? json.getString(KEY_PROFILE_URL) : "";
            JSONObject icons = json.getJSONObject(KEY_ICONS);
            @SuppressWarnings("unchecked")
            Iterator<String> keys = icons.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    int iconSize = Integer.parseInt(key);
                    addIcon(icons, iconSize);
                } catch (Exception e) {
                    Log.e(TAG, "Add invitation icon failed!");
                }
            }
        }
        
        public WebIcon getAppropriateIcon() {
            // Always asks WebIcon for the icon closest to a fixed 32-pixel preference.
            return WebIcon.getAppropriateIcon(mIcons, 32);
        }
        
        private void addIcon(JSONObject json, int size) throws JSONException {
            mIcons.add(new WebIcon(json.getString(String.valueOf(size)), 
                    new Point(size, size)));
        }

        @Override
        public String toString() {
            return "SocialInvitation [" +
                    "name=" + name + ", " +
                    "id=" + id + ", " +
                    "profileUrl=" + profileUrl + ", " +
                    "mIcons=" + mIcons +
                    "]";
        }
        
    }
    
    public static class SocialNetwork {
        private static final String KEY_LOGIN_URL = "login3";
        private static final String KEY_IMPORT_URL = "import";
        
        public final String id;
        public final SocialNetworkType type;
        public final String name;
        final String loginUrl;
        final String importUrl;
        
        final int preferedIconSizeInPx;
        
        private final ArrayList<WebIcon> mIcons = new ArrayList<WebIcon>();
        
        /**
         * Apart from icons, every field is required, and features must contain both login3 and
         * import, or JSONException is thrown.
         */
        public SocialNetwork(JSONObject json, int preferedIconSizeInPx) throws JSONException {
            this.preferedIconSizeInPx = preferedIconSizeInPx;
            id  = json.getString(KEY_ID);
            // An id that matches no known value maps to UNKNOWN.
            type = SocialNetworkType.getType(id);
            name  = json.getString(KEY_NAME);
            JSONObject features = json.getJSONObject(KEY_FEATURES);
            loginUrl  = features.getString(KEY_LOGIN_URL);
            importUrl = features.getString(KEY_IMPORT_URL);
            JSONObject icons = json.getJSONObject(KEY_ICONS);
            @SuppressWarnings("unchecked")
            Iterator<String> keys = icons.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    int iconSize = Integer.parseInt(key);
                    addIcon(icons, iconSize);
                } catch (Exception e) {
                    Log.e(TAG, "Add social network icon failed!");
                }
            }
        }

        public String getName() {
            return name;
        }
        
        public WebIcon getAppropriateIcon() {
            return WebIcon.getAppropriateIcon(mIcons, preferedIconSizeInPx);
        }
        
        private void addIcon(JSONObject json, int size) throws JSONException {
            mIcons.add(new WebIcon(json.getString(String.valueOf(size)), 
                    new Point(size, size)));
        }

        @Override
        public String toString() {
            return "SocialNetwork [" +
                    "name=" + name + ", " +
                    "loginUrl=" + loginUrl + ", " +
                    "importUrl=" + importUrl + ", " +
                    "icons=" + mIcons +
                    "]";
        }


        public enum SocialNetworkType {
            FACEBOOK("fb"), VK("vk"), GOOGLE_PLUS("gl"), TWITTER("tw"), UNKNOWN("");
            
            /**
             * Does a linear search over the values; a null or unmatched id falls through to
             * UNKNOWN, because equals returns false for both.
             */
            public static SocialNetworkType getType(String id) {
                for (SocialNetworkType type : SocialNetworkType.values()) {
                    if (type.getValue().equals(id)) {
                        return type;
                    }
                }
                return SocialNetworkType.UNKNOWN;
            }
            
            private SocialNetworkType(String value) {
                this.mValue = value;
            }
            
            private String mValue;
            
            public String getValue() {
                return mValue;
            }
        }
    }
    
    /**
     * The events carry no data, so subscribers read the results through this class's getters.
     */
    private void sendInfoReceiverIntent() {
        EventBus.getDefault().post(new EventSocialNetworkInfoRecieved());
    }
    
    private void sendIconReceiverIntent() {
        EventBus.getDefault().post(new EventSocialIconRecieved());
    }
    
    private void sendFailedIntent() {
        EventBus.getDefault().post(new EventSocialNeworkFailed());
    }
    
    /**
     * Returns the live map, which is cleared on a URL change and replaced by each successful
     * manifest download.
     */
    public Map<SocialInviteType, SocialInvitation> getInvitationMap() {
        return mSocialInvitationMap;
    }
}
