package com.vc.data.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.ContactClickActionType;
import com.vc.data.enums.PreferredCoderType;
import com.vc.hwlib.audio.AudioSettings;
import com.vc.utils.PackageHelper;
import com.vc.utils.txt.FormatHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one SharedPreferences file and reads or writes each setting under a fixed key. Most keys
 * are the text of string resources, so changing that text changes the key, and values stored under
 * the old text are no longer read. Some keys are built from caller data: a bare login, "profile_"
 * + login and "invite_" + login. They live in the same file as the resource keys, so a login equal
 * to a resource key's text would share its entry.
 */
public class PreferencesManager {
    protected final Context mContext;
    protected final SharedPreferences mCustomPreferences;
    /**
     * One editor is created per instance and reused by every put method. Changes staged on it stay
     * pending until the next commit() or apply() on it, and whichever method calls that also
     * writes anything another method staged and did not write.
     */
    protected final SharedPreferences.Editor mSettingsEditor;

    private static final boolean PRINT_LOG = false;
    private static final String TAG = "PreferencesManager";
    private static final String PREF_KEY_CURRENT_APP_THEME = "app_theme";

    public PreferencesManager(Context context) {
        this.mContext = context;
        // The default preferences are looked up through the application context, while mContext
        // itself is still used for all string resource lookups.
        mCustomPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.mSettingsEditor = mCustomPreferences.edit();
    }

    public PreferencesManager(Context context, String name, int mode) {
        this.mContext = context;
        // The file is chosen by name and mode. Instances built with different names never see each
        // other's values.
        mCustomPreferences = this.mContext.getSharedPreferences(name, mode);
        this.mSettingsEditor = mCustomPreferences.edit();
    }

    /**
     * The preferences object passed in is used as is, and the shared editor is taken from it once
     * here.
     */
    public PreferencesManager(Context context, SharedPreferences preferences) {
        this.mContext = context;
        mCustomPreferences = preferences;
        this.mSettingsEditor = mCustomPreferences.edit();
    }

    /**
     * Implements necessary updates of changed preferences for new version
     */
    public void updatePreferences() {
        // Reads 0 when no version code was ever stored, so the first launch always counts as newer
        // and stores the current code.
        int previousVersion = getPreviousLaunchVersionCode();
        int currentVersion = PackageHelper.getVersionCode(mContext);

        // Only an upgrade writes the code. A downgrade or the same version leaves the stored code
        // unchanged, so it keeps the highest version seen.
        if (currentVersion > previousVersion) {
            /**
             * if in future update of application will contain changed preferences, then implement necessary updating of this
             * preferences
             */
            mSettingsEditor.putInt(mContext.getString(R.string.pref_previous_launch_version_code), currentVersion);
            mSettingsEditor.commit();
        }
    }

    public String getLastPerformConnectionServer() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_perform_connection_server), "");
    }

    public void putLastPerformConnectionServer(String serverName) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_perform_connection_server), serverName);
        mSettingsEditor.commit();
    }

    /**
     * This only stages the value on the shared editor. It reaches storage with the next commit()
     * or apply() made by any method of this instance.
     */
    public void putListContactAction(final ListPreference preference) {
        mSettingsEditor.putString(preference.getKey(), preference.getValue());
    }

    /**
     * method show if account is created or not
     */
    public boolean getNeedAddAccount() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_need_add_account), true);
    }

    /**
     * save preference which says that account is created well
     */
    public void putNeedAddAccount() {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_need_add_account), false);
        mSettingsEditor.commit();
    }

    /**
     *
     * @return last opened deeplink
     */
    public String getLastDeepLink() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_deeplink), "");
    }

    /**
     * This method stores last opened deepLink
     */
    public void putLastDeepLink(String deepLink) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_deeplink), deepLink);
        mSettingsEditor.commit();
    }

    public long getSendMyExternalContactsTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_send_external_contacts_time), 0);
    }

    /*
     * Save time of last perform send my external contacts to server
     */
    public void putSendMyExternalContactsTime(long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_send_external_contacts_time), time);
        mSettingsEditor.commit();
    }

    /*
     * Get time of last perform send external contacts to server
     */
    public long getSendExternalContactsTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_send_all_external_contacts_time), 0);
    }

    /*
     * Save time of last perform send of all external contacts to server
     */
    public void putSendExternalContactsTime(long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_send_all_external_contacts_time), time);
        mSettingsEditor.commit();
    }

    /*
     * Return time of last run of video codec benchmark
     */
    public long getVideoCodecBenchmarkRunTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_video_codec_benchmark_run_time), 0);
    }

    /*
     * Put time of last run of video codec benchmark
     */
    public void putVideoCodecBenchmarkRunTime(long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_video_codec_benchmark_run_time), time);
        mSettingsEditor.commit();
    }

    /*
     * Get last FPS getting after benchmark run
     */
    public int getLastVideoCodecBenchmarkFps() {
        // -1 is returned when no benchmark result was stored, which keeps it distinct from a
        // measured 0.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_video_codec_benchmark_last_fps), -1);
    }

    /*
     * Put last FPS got in benchmark
     */
    public void putLastVideoCodecBenchmarkFps(int fps) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_video_codec_benchmark_last_fps), fps);
        mSettingsEditor.commit();
    }

    /*
     * Get users custom server from preferences
     */
    public String getCustomServer() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_custom_server), "");
    }

    /**
     * Save users custom server
     */
    public void putCustomServer(final String server) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_custom_server), server);
        mSettingsEditor.commit();
    }

    /**
     * @return saved login
     */
    public String getLogin() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_login), "");
    }

    /**
     * @param login save login
     */
    public void putLogin(final String login) {
        // Both keys are staged before the single commit, so the current login and the last
        // successful login are written together.
        mSettingsEditor.putString(mContext.getString(R.string.pref_login), login);
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_successful_login), login);
        mSettingsEditor.commit();
    }


    public boolean isFirstLogin(String login) {
        // The login string itself is the key, which is the same key putFullLogin writes. The two
        // methods read and change one shared flag for equal strings. Default true means a login
        // never stored counts as first.
        return mCustomPreferences.getBoolean(login,true);
    }

    public void putIsFirstLogin(String login, boolean value) {
        mSettingsEditor.putBoolean(login, value);
        mSettingsEditor.commit();
    }

    /**
     * Returns the stored string, not a boolean. It is "" when nothing was stored.
     */
    public String isEmailLogin() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_email_login), "");
    }

    /**
     * @param login to identify if email login performed,need identify service
     */
    public void putIsEmailLogin(final String login) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_email_login), login);
        mSettingsEditor.commit();
    }

    public boolean isNeedInviteFBFriends() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_need_invite_fb_friends), true);
    }

    /**
     * @param value inviting FB friends fist launch flag
     */
    public void putInvitationFBFriends(final boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_need_invite_fb_friends), value);
        mSettingsEditor.apply();
        mSettingsEditor.commit();
    }

    /**
     * @return last saved login
     */
    public String getLastSuccessfulLogin() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_successful_login), "");
    }

    /**
     * @param login login to check
     * @return check if preference for this login exists
     */
    public boolean isProfileShownForLogin(final String login) {
        // Only the presence of the key matters here. The stored value is never read, so storing
        // false would still count as shown.
        return mCustomPreferences.contains("profile_" + login);
    }

    public void putProfileShownForLogin(final String login) {
        // apply() updates the in-memory map at once, so isProfileShownForLogin sees the key right
        // away even before the disk write finishes.
        mSettingsEditor.putBoolean("profile_" + login, true);
        mSettingsEditor.apply();
    }

    /**
     * @param login login to check
     * @return check if preference for this login exists
     */
    public boolean isInviteShownForLogin(final String login) {
        return mCustomPreferences.contains("invite_" + login);
    }

    public boolean isAfterlogin() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_permissions_after_login), true);
    }

    public void putIsAfterLogin(final boolean afterLogin) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_permissions_after_login), afterLogin);
        mSettingsEditor.apply();
    }

    public void putInviteShownForLogin(final String login) {
        mSettingsEditor.putBoolean("invite_" + login, true);
        mSettingsEditor.apply();
    }

    public boolean isPublicConference() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_public_conference), false);
    }

    /**
     * @param isPublic if conference public or not
     */
    public void putPublicConference(boolean isPublic) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_public_conference), isPublic);
        mSettingsEditor.commit();
    }

    /**
     * @return saved service_login
     */
    public String getFullLogin() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_full_login), "");
    }

    /**
     * @param login save login_service
     */
    public void putFullLogin(final String login) {
        // Worked case: the first call for "a" finds no key "a" and stores a=true. A second call
        // finds it and stores a=false. This flag is the same entry that isFirstLogin and
        // putIsFirstLogin use.
        boolean needHint = !mCustomPreferences.contains(login);
        mSettingsEditor.putBoolean(login, needHint);

        mSettingsEditor.putString(mContext.getString(R.string.pref_full_login), login);
        mSettingsEditor.commit();
    }

    /**
     * Delete last saved login
     */
    public void clearLogin() {
        mSettingsEditor.remove(mContext.getString(R.string.pref_login));
        mSettingsEditor.remove(mContext.getString(R.string.pref_full_login));
        mSettingsEditor.commit();
    }

    /**
     * @return last Google account used for login
     */
    public String getLastGoogleAccount() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_google_acc), "");
    }

    public boolean isSavedLastGoogleAccount() {
        return getLastGoogleAccount() != null && !getLastGoogleAccount().equals("");
    }

    /**
     * @param googleAccount Save Google account used for login
     */
    public void putLastGoogleAccount(final String googleAccount) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_google_acc), googleAccount);
        mSettingsEditor.commit();
    }

    public void putLastPeerRejectedCallTime(final long lastTime) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_last_peer_rejected_call_time), lastTime);
        mSettingsEditor.commit();
    }

    public long getLastPeerRejectedCallTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_last_peer_rejected_call_time), 0);
    }

    public void putLastCallStartTime(final long lastTime) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_last_call_start_time), lastTime);
        mSettingsEditor.commit();
    }

    public long getLastCallStartTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_last_call_start_time), 0);
    }

    /**
     * @param needShow if need to show search in Address book
     */
    public void putShowSearchInAb(final boolean needShow) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_show_search_in_ab), needShow);
        mSettingsEditor.commit();
    }

    /**
     * @return true if need to show search
     */
    public boolean isShowSearchInAb() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_show_search_in_ab), false);
    }


    /**
     * @return true if need to block calls from unknown
     */
    public boolean isBlockUnknownSourceCall() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_receive_calls_only_from_my_contacts), false);
    }

    /**
     * @return true if need to block messages from unknown
     */
    public boolean isBlockUnknownSourceMsg() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_receive_msgs_only_from_my_contacts), false);
    }

    /**
     * @return true if need to auto receive calls
     */
    public boolean isAutoReplyCall() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_auto_receive_calls), false);
    }

    public boolean isLastReceiveWithVideo() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_last_receive_with_video), true);
    }

    public void putLastReceiveWithVideo(final boolean lastWithVideo) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_last_receive_with_video), lastWithVideo);
        mSettingsEditor.apply();
    }

    /**
     * @return true if buzz delivery effects are enabled
     */
    public boolean isUseBuzzDeliveryEffects() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_buzz_delivery_effects), true);
    }

    /**
     * @return true if app autorun is enabled
     */
    public boolean isUseAppAutorun() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_autorun_app), true);
    }

    /**
     * @return state of connection on some provider in background if needed
     */
    public String getNetworkUsagePolicy() {
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_background_network_usage_policy),
                mContext.getString(R.string.pr_list_defaultv_background_network_usage_policy));
    }

    /**
     * @return true if direct connection is suppressed
     */
    public boolean getDirectConnectionState() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pb_cb_key_suppress_direct_connection), false);
    }

    /**
     * @return true if suppress direct connection state is saved
     */
    public boolean hasDirectConnectionSupressState() {
        // Tells a value never written apart from a stored false, which getDirectConnectionState
        // cannot do because it returns false for both.
        return mCustomPreferences.contains(mContext.getString(R.string.pb_cb_key_suppress_direct_connection));
    }

    private String getAllowVideoRecording() {
        return mCustomPreferences.getString(
                mContext.getString(R.string.pr_list_key_allow_video_recording_policy),
                mContext.getString(R.string.pr_list_defaultv_allow_video_recording_policy));
    }

    /**
     * @return allowed video recording type in text form
     */
    public String getAllowVideoRecordingText() {
        // The values array and the text array are parallel, so vals[i] is described by summ[i].
        // The text array must be at least as long as the values array. When the stored value
        // matches no entry, the result is "".
        String currentVal = getAllowVideoRecording();
        String[] vals = mContext.getResources().getStringArray(R.array.arr_allow_video_recording_policy_values);
        String[] summ = mContext.getResources().getStringArray(R.array.arr_allow_video_recording_policy_text);

        for (int i = 0; i < vals.length; i++) {
            if (vals[i].equals(currentVal)) {
                return summ[i];
            }
        }

        return "";
    }

    /**
     * @return allowed video recording type in enum form
     */
    public AllowedVideoRecordingType getAllowVideoRecordingPolicyEnumVal() {
        // Stays -1 when the stored text is not an integer. Integer.valueOf throws in that case,
        // including on null, and the exception is caught.
        int currVal = -1;
        try {
            currVal = Integer.valueOf(getAllowVideoRecording());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stored 0 to 3 map to the four policies. Anything else, including the -1 from a parse
        // failure, falls back to BY_REQUEST.
        switch (currVal) {
            case 0:
                return AllowedVideoRecordingType.NEVER;
            case 1:
                return AllowedVideoRecordingType.BY_REQUEST;
            case 2:
                return AllowedVideoRecordingType.ALWAYS;
            case 3:
                return AllowedVideoRecordingType.ONLY_FROM_MY_CONTACTS;
            default:
                return AllowedVideoRecordingType.BY_REQUEST;
        }
    }


    /**
     * @return value of echo current echo cancellation value
     */
    public int getEchoCancellerMode() {
        String val = mCustomPreferences.getString(
                App.getAppContext().getResources().getString(R.string.pr_list_echocancellation_setting),
                App.getAppContext().getResources().getString(R.string.pr_list_defaultv_echocancellation_click_action));

        // The key and default are resolved through App.getAppContext() instead of mContext. A null
        // value yields 0 without being parsed.
        return val != null ? FormatHelper.parseIntSafe(val, 0) : 0;
    }

    /**
     * The default is the opensl type stored as its integer in text form, which matches how the
     * list value is kept.
     */
    public String getAudioEngineType() {
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_audio_engine_type),
                Integer.toString(AudioEngineType.opensl.toInt()));
    }

    public AudioEngineType getAudioEngineTypeEnumValue() {
        int currVal = -1;
        try {
            // A non-numeric value leaves currVal at -1. That -1 is still passed to getType.
            currVal = Integer.valueOf(getAudioEngineType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        AudioEngineType res = AudioEngineType.getType(currVal);
        // Whenever the lookup yields stub, the audio settings default engine is returned instead,
        // so callers never receive stub from this method.
        if (res == AudioEngineType.stub) {
            res = AudioSettings.getDefaultEngineType();
        }

        return res;
    }

    /**
     * Save time of last showing social share
     */
    public void putLastSocialShareShowTime(long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_last_social_share_show_time), time);
        mSettingsEditor.commit();
    }

    /**
     * @return time of last showing social share
     */
    public long getLastSocialShareShowTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_last_social_share_show_time), 0);
    }

    /**
     * Save that social share was done
     */
    public void putSocialShareDone(boolean isDone) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_social_share_done), isDone);
        mSettingsEditor.commit();
    }

    /**
     * @return true if social share was done
     */
    public boolean isSocialShareDone() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_social_share_done), false);
    }

    /**
     * @return choosed call type in call options dialog
     */
    public String getPreferredCallType() {
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_allow_show_video_policy), mContext.getString(R.string.pr_list_default_show_video_policy));
    }

    /**
     * change call type with chosen one
     */
    public void setPreferredCallType(String itemChecked) {
        Log.d(TAG, "setPreferredCallType: " + itemChecked);
        mSettingsEditor.putString(mContext.getString(R.string.pr_list_key_allow_show_video_policy), itemChecked);
        mSettingsEditor.apply();
    }

    /**
     * Sets fake values for server properties
     */
    public void putServerPropertyFakeValues(HashMap<String, String> properties) {
        // The whole map is replaced by one JSON object string. Keys left out of the argument
        // disappear from storage.
        JSONObject json = new JSONObject(properties);
        String jsonString = json.toString();
        mSettingsEditor.putString(mContext.getString(R.string.pref_server_fake_property_values), jsonString);
        mSettingsEditor.commit();
    }

    /**
     * Return login related to last success login performed by user to specified server
     */
    public String getServerLogin(String serverName) {
        // Stored as a JSON array of objects of the form {"server":..., "login":...}. An absent key
        // reads as "[]", an empty array.
        String serverLoginsString = mCustomPreferences.getString(mContext.getString(R.string.pref_servers_logins_arr), "[]");
        try {
            JSONArray serversLogins = new JSONArray(serverLoginsString);
            int length = serversLogins.length();
            JSONObject serverLogin;
            for (int i = 0; i < length; i++) {
                // The first entry whose server matches wins. A non-object element or a missing
                // field throws, is caught, and gives "".
                serverLogin = (JSONObject) serversLogins.get(i);
                if (serverLogin.getString("server").equals(serverName)) {
                    return serverLogin.getString("login");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Save capture image format entry values from screen capturer
     */
    public void putCaptureImageFormatEntryValuesArray(String[] array) {
        // Null or empty input returns before writing, so the previously stored list is kept rather
        // than cleared.
        if (array == null || array.length == 0) {
            return;
        }

        JSONArray capArray = new JSONArray();
        for (String entry : array) {
            capArray.put(entry);
        }

        mSettingsEditor.putString(mContext.getString(R.string.pref_array_capture_image_format_entry_values), capArray.toString());
        mSettingsEditor.commit();
    }


    public void putCaptureImageFormatEntriesArray(String[] array) {
        if (array == null || array.length == 0) {
            return;
        }

        JSONArray capArray = new JSONArray();
        for (String entry : array) {
            capArray.put(entry);
        }

        mSettingsEditor.putString(mContext.getString(R.string.pref_array_capture_image_format_entries), capArray.toString());
        mSettingsEditor.commit();
    }

    public boolean isAppSuspended() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_app_suspended), false);
    }

    public void setAppSuspended(boolean isSuspend) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_app_suspended), isSuspend);
        mSettingsEditor.commit();
    }


    /**
     * @return true to enable saving microphone audio to file
     */
    public boolean isSaveMicrophoneAudio() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_save_microphone_audio_to_file), false);
    }

    /**
     * @return true to enable saving received audio to file
     */
    public boolean isSaveReceivedAudio() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_save_received_audio_to_file), false);
    }

    public boolean isUseFakePropertyValues() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_use_server_fake_property_values), false);
    }

    public void putUseFakePropertyValues(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_use_server_fake_property_values), value);
        mSettingsEditor.commit();
    }

    /**
     * @return need use manual bandwidth settings
     */
    public boolean isUseCustomBandwidth() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_enabling_bandwidth_settings), false);
    }

    public void putUseCustomBandwidth(boolean isUse) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_enabling_bandwidth_settings), isUse);
        mSettingsEditor.commit();
    }

    /**
     * @return current input bandwidth
     */
    public int getCurrentInputBandwidth() {
        // The default is 8192 + 2048 = 10240, used until a value has been stored under this key.
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_seekbar_key_input), 8192 + 2048);
    }

    /**
     * @return current output bandwidth
     */
    public int getCurrentOutputBandwidth() {
        // Same default as input: 8192 + 2048 = 10240.
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_seekbar_key_output), 8192 + 2048);
    }


    /**
     * @param uuid user uuid str to save
     */
    public void putUUID(String uuid) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_uuid), uuid);
        mSettingsEditor.commit();
    }

    /**
     * @return saved user uuid str
     */
    public String getUUID() {
        // Unlike the other string getters, this one defaults to null, so callers must handle null
        // when no UUID was saved.
        return mCustomPreferences.getString(mContext.getString(R.string.pref_uuid), null);
    }

    public void putAppVersionChanged(final boolean isAppVersionChanged) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_version_app_changed), isAppVersionChanged);
        mSettingsEditor.commit();
    }

    public boolean isAppVersionChanged() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_version_app_changed), false);
    }

    public boolean isIgnoreProximitySensor() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_custom_use_proximity_sensor), false);
    }

    public void setIgnoreProximitySensor(boolean isIgnore) {
        // A fresh editor is used here, so this write does not flush changes left pending on the
        // shared editor.
        mCustomPreferences.edit().putBoolean(mContext.getString(R.string.pr_cb_key_custom_use_proximity_sensor),
                isIgnore).apply();
    }

    private String getPreferredEncoder() {
        return mCustomPreferences.getString(
                mContext.getString(R.string.pr_list_key_andvanced_video_encoder),
                mContext.getString(R.string.pr_list_default_video_encoder));
    }

    private String getPreferredDecoder() {
        return mCustomPreferences.getString(
                mContext.getString(R.string.pr_list_key_andvanced_video_decoder),
                mContext.getString(R.string.pr_list_default_video_decoder));
    }

    /**
     * A match requires vals[i].equals(currentVal) with a String argument. summ[i] is cast to
     * String, so summ must hold Strings. With no match the result is "".
     */
    public <T> String getPrefListSummaryText(T[] vals, T[] summ, String currentVal) {
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].equals(currentVal)) {
                return (String) summ[i];
            }
        }

        return "";
    }


    /**
     * @return current encoder value
     */
    public int getPreferredEncoderIntValue() {
        // Falls back to 0 when the stored encoder value is not an integer.
        int currVal = 0;
        try {
            currVal = Integer.valueOf(getPreferredEncoder());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currVal;
    }

    /**
     * @return current preferred encoder value
     */
    public PreferredCoderType getPreferredEncodedEnumValue() {
        int val = -1;
        try {
            val = Integer.valueOf(getPreferredEncoder());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only 1 selects VP8. 0, any other number, and a parse failure all give H264.
        switch (val) {
            case 1:
                return PreferredCoderType.VP8;
            case 0:
                return PreferredCoderType.H264;
            default:
                return PreferredCoderType.H264;
        }
    }

    /**
     * @return current preferred decoder value
     */
    public PreferredCoderType getPreferredDecoderEnumValue() {
        int val = -1;
        try {
            val = Integer.valueOf(getPreferredDecoder());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same mapping as the encoder: only 1 selects VP8, and everything else gives H264.
        switch (val) {
            case 1:
                return PreferredCoderType.VP8;
            case 0:
                return PreferredCoderType.H264;
            default:
                return PreferredCoderType.H264;
        }
    }

    public int getLastAddressBookTab() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_last_address_book_tab), 0);
    }

    public void putLastAddressBookTab(int tab) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_last_address_book_tab), tab);
        mSettingsEditor.apply();
    }

    public boolean isAddressBookFilterAll() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_address_book_filter_all), true);
    }

    public void putAddressBookFilterAll(boolean isAll) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_address_book_filter_all), isAll);
        mSettingsEditor.commit();
    }

    public boolean isCallHistoryFilterAll() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_call_history_filter_all), true);
    }

    public void putCallHistoryFilterAll(boolean isAll) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_call_history_filter_all), isAll);
        mSettingsEditor.commit();
    }

    public void putAddressBookScrollPosition(int index, int top) {
        // Index and top are staged together and written in one commit, so a reader never sees one
        // updated without the other.
        mSettingsEditor.putInt(mContext.getString(R.string.pref_address_book_scroll_index), index);
        mSettingsEditor.putInt(mContext.getString(R.string.pref_address_book_scroll_top), top);
        mSettingsEditor.commit();
    }

    public int getAddressBookScrollPositionIndex() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_address_book_scroll_index), 0);
    }

    public int getAddressBookScrollPositionTop() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_address_book_scroll_top), 0);
    }

    public int getCallHistoryScrollPositionTop() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_call_history_scroll_top), 0);
    }

    public int getCallHistoryScrollPositionIndex() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_call_history_scroll_index), 0);
    }

    public void putCallHistoryScrollPosition(int index, int top) {
        // Same pairing as the address book position: both values go out in one commit.
        mSettingsEditor.putInt(mContext.getString(R.string.pref_call_history_scroll_index), index);
        mSettingsEditor.putInt(mContext.getString(R.string.pref_call_history_scroll_top), top);
        mSettingsEditor.commit();
    }

    public void putNeedQuit(boolean isNeedQuit) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_need_quit), isNeedQuit);
        mSettingsEditor.commit();
    }

    public boolean isNeedQuit() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_need_quit), false);
    }

    public String getServerIp() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_server_ip), "");
    }

    public void putServerIp(String serverIp) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_server_ip), serverIp);
        mSettingsEditor.commit();
    }

    public String getFacebookUserId() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_facebook_id), "");
    }

    public void putFacebookUserId(String userId) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_facebook_id), userId);
        mSettingsEditor.commit();
    }

    /**
     * @return need use camera set displayOrientation method of this or not
     */
    public boolean isUseCameraSetDisplayOrientation() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_use_camera_set_display_orientation), true);
    }

    /**
     * Converts JSONArray to ArrayList of strings
     */
    private ArrayList<String> getArrayListFromJSONArray(JSONArray jsonArray) {
        // Each element is converted with toString(), so numbers become their digits and a JSON
        // null becomes "null". A failure midway keeps the elements read so far.
        ArrayList<String> arrayList = new ArrayList<String>();

        try {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                arrayList.add(jsonArray.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Converts string that holds JSONArray to ArrayList of strings
     */
    private ArrayList<String> getArrayListFromJSONArrayString(String jsonArrayString) {
        ArrayList<String> arrayList = new ArrayList<String>();
        try {
            // Text that is not a JSON array is caught here and yields an empty list, so callers
            // never get null.
            JSONArray jsonArray = new JSONArray(jsonArrayString);
            arrayList = getArrayListFromJSONArray(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * Returns map with fake value setup for server properties
     */
    public HashMap<String, String> getServerPropertyFakeValues() {
        // When nothing is stored, or the text is not a JSON object, the exception is caught and
        // the map comes back empty.
        String valuesJSONString = mCustomPreferences.getString(mContext.getString(R.string.pref_server_fake_property_values), "");
        HashMap<String, String> propertiesMap = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(valuesJSONString);
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Values are read with getString, so non-string JSON values are returned as their
                // text.
                String value = json.getString(key);
                propertiesMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return propertiesMap;
    }

    public ArrayList<String> getServersArray() {
        String serversArrString = mCustomPreferences.getString(mContext.getString(R.string.pref_servers_arr), "[]");
        return getArrayListFromJSONArrayString(serversArrString);
    }

    /**
     * The parameter is called login but the value goes into the servers list. Null or empty input
     * is ignored.
     */
    public void addToServersArray(String login) {
        if (login == null || login.length() == 0) {
            return;
        }

        ArrayList<String> serversArr = getServersArray();

        // Keeps the list free of duplicates, so each name is stored once and a repeat call writes
        // nothing.
        if (serversArr.contains(login)) {
            return;
        }

        serversArr.add(login);
        // The whole list is rebuilt and stored again. New names are appended, so insertion order
        // is kept.
        JSONArray arr = new JSONArray();
        for (int i = 0; i < serversArr.size(); i++) {
            arr.put(serversArr.get(i));
        }

        mSettingsEditor.putString(mContext.getString(R.string.pref_servers_arr), arr.toString());
        mSettingsEditor.commit();
    }

    public void deleteFromServersArray(String login) {
        if (login == null || login.length() == 0) {
            return;
        }

        ArrayList<String> serversArr = getServersArray();

        if (!serversArr.contains(login)) {
            return;
        }

        // remove(Object) drops only the first equal element. Because adds skip duplicates, that is
        // the only one.
        serversArr.remove(login);
        JSONArray arr = new JSONArray();
        for (int i = 0; i < serversArr.size(); i++) {
            arr.put(serversArr.get(i));
        }

        mSettingsEditor.putString(mContext.getString(R.string.pref_servers_arr), arr.toString());
        mSettingsEditor.commit();
    }

    public void putLastServerConnectionError(int error) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_server_error), error);
        mSettingsEditor.commit();
    }

    public int getLastServerConnectionError() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_server_error), 0);
    }

    public void putUsedGoogleAccount(String googleAcc) {
        if (googleAcc == null || googleAcc.length() == 0) {
            return;
        }

        // Same pattern as the servers list: no nulls, no empties and no duplicates, with new
        // entries appended and the array rewritten in full.
        ArrayList<String> googleAccsArr = getUsedGoogleAccounts();

        if (googleAccsArr.contains(googleAcc)) {
            return;
        }

        googleAccsArr.add(googleAcc);
        JSONArray arr = new JSONArray();
        for (int i = 0; i < googleAccsArr.size(); i++) {
            arr.put(googleAccsArr.get(i));
        }

        mSettingsEditor.putString(mContext.getString(R.string.pref_used_google_accounts), arr.toString());
        mSettingsEditor.commit();
    }

    private ArrayList<String> getUsedGoogleAccounts() {
        String googleAccsArrString = mCustomPreferences.getString(mContext.getString(R.string.pref_used_google_accounts), "[]");
        return getArrayListFromJSONArrayString(googleAccsArrString);
    }

    public boolean isUsedGoogleAccount(String googleAcc) {
        return getUsedGoogleAccounts().contains(googleAcc);
    }

    /**
     * Returns the stored objects in order. A non-object element throws ClassCastException, which
     * ends the loop, and the list keeps only what was read before it.
     */
    private ArrayList<JSONObject> getServersLogins() {
        String serversLoginsString = mCustomPreferences.getString(mContext.getString(R.string.pref_servers_logins_arr), "[]");
        ArrayList<JSONObject> serversLoginsArr = new ArrayList<JSONObject>();

        try {
            JSONArray serversLogins = new JSONArray(serversLoginsString);
            int length = serversLogins.length();
            for (int i = 0; i < length; i++) {
                serversLoginsArr.add((JSONObject) serversLogins.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serversLoginsArr;
    }

    public void addToServersLoginsArray(String serverName, String login) {
        if (serverName == null || serverName.length() == 0) {
            return;
        }

        ArrayList<JSONObject> serversLogins = getServersLogins();

        // An existing entry for the server is updated in place, and only the first match changes.
        try {
            for (int i = 0; i < serversLogins.size(); i++) {
                JSONObject jso = serversLogins.get(i);
                // An entry without a "server" field throws here. The catch then falls through and
                // appends a new entry instead of updating.
                if (jso.getString("server").equals(serverName)) {
                    jso.put("login", login);
                    // ArrayList.toString joins the elements' JSON text inside brackets with ", ".
                    // The result is valid JSON array text, for example
                    // [{"server":"s","login":"l"}], which getServerLogin can read back.
                    mSettingsEditor.putString(mContext.getString(R.string.pref_servers_logins_arr), serversLogins.toString());
                    mSettingsEditor.commit();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject newServerLogin;
        try {
            newServerLogin = new JSONObject();
            newServerLogin.put("server", serverName);
            newServerLogin.put("login", login);
            serversLogins.add(newServerLogin);

            // Reached only when no entry matched, so each server normally has one entry.
            mSettingsEditor.putString(mContext.getString(R.string.pref_servers_logins_arr), serversLogins.toString());
            mSettingsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public boolean isShowConferenceFps() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_show_fps), false);
    }

    /**
     * Return true if enabled preference which tells that in application need show notification with app status
     */
    public boolean isShowAppStatus() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_show_notifications_status), false);
    }

    /**
     * Put preference which tells in application is need to show notification with app status or not
     */
    public void putShowAppStatusFlag(boolean isShowAppStatus) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_show_notifications_status), isShowAppStatus);
        mSettingsEditor.commit();
    }

    /**
     * Save preference which would tell that we need to show notification with app status by default
     * @param value is need to show by default
     */
    public void showAppStatusByDefault(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_require_notifications_status), value);
        mSettingsEditor.commit();
    }

    /**
     * @return true if need to show notification with app status by default
     */
    public boolean isNeedToShowAppStatusByDefault() {
        // Defaults to true, unlike the opposite-sense isShowAppStatus, which defaults to false.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_require_notifications_status), true);
    }

    /**
     * Get preference when user allowed contacts synchronization with server or not.
     */
    public boolean isSyncContacts() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_contacts_sync), true);
    }

    /**
     * Return preference to check is need to log system log or not
     */
    public boolean isSaveSystemLog() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_save_system_logs), false);
    }

    /**
     * Put preference to tell is need to log system log or not
     */
    public void putSaveSystemLog(boolean isLog) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_save_system_logs), isLog);
        mSettingsEditor.commit();
    }

    /**
     * Put to preference last launched application version name
     *
     * @param value application version name to be saved
     */
    public void putPreviousLaunchVersionName(String value) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_previous_launch_version_name), value);
        mSettingsEditor.commit();
    }


    /**
     * @return last launched application version name
     */
    public String getPreviousLaunchVersionName() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_previous_launch_version_name), "");
    }

    /**
     * @return last launched application version code
     */
    private int getPreviousLaunchVersionCode() {
        // 0 when nothing was stored, which updatePreferences treats as older than any installed
        // version.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_previous_launch_version_code), 0);
    }

    /**
     * @return value of current action for tap by item in contacts list
     */
    private String getCurrentContactsListClickAction() {
        return mCustomPreferences.getString(mContext.getString(R.string.pr_list_key_contact_list_click_action),
                mContext.getString(R.string.pr_list_defaultv_contact_list_click_action));
    }

    /**
     * @return value of current action for tap by item in contacts list
     */
    public ContactClickActionType getCurrentContactsListClickActionEnumVal() {
        int currVal = -1;
        try {
            currVal = Integer.valueOf(getCurrentContactsListClickAction());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stored 0 to 3 map to MENU, CALL, CHAT and PROFILE. Any other value, or text that fails
        // to parse, gives MENU.
        switch (currVal) {
            case 0:
                return ContactClickActionType.MENU;
            case 1:
                return ContactClickActionType.CALL;
            case 2:
                return ContactClickActionType.CHAT;
            case 3:
                return ContactClickActionType.PROFILE;
            default:
                return ContactClickActionType.MENU;
        }
    }

    public String getListContactListClickActionText() {
        // Uses the same parallel-array rule as the video recording text: a value with no matching
        // entry gives "".
        String currentVal = getCurrentContactsListClickAction();
        String[] vals = mContext.getResources().getStringArray(R.array.arr_contact_list_click_action_values);
        String[] summ = mContext.getResources().getStringArray(R.array.arr_contact_list_click_action_text);

        for (int i = 0; i < vals.length; i++) {
            if (vals[i].equals(currentVal)) {
                return summ[i];
            }
        }

        return "";
    }

    /**
     * Put to preferences last time when app was exited without network
     */
    public void putLastNoNetworkExitTime(long time) {
        mSettingsEditor.putLong(mContext.getString(R.string.pref_last_no_network_exit_time), time);
        mSettingsEditor.commit();
    }

    /**
     * @return last time when the app was exited without network
     */
    public long getLastNoNetworkExitTime() {
        return mCustomPreferences.getLong(mContext.getString(R.string.pref_last_no_network_exit_time), 0);
    }

    /**
     * @return capture image size in pixels entry values array
     */
    public String[] getCaptureImageSizeInPixelsEntryValuesArray() {
        String arrayValueString = mCustomPreferences.getString(mContext.getString(R.string.pref_array_capture_image_size_in_pixels_entry_values), "[]");
        ArrayList<String> resolutionsArrayList = getArrayListFromJSONArrayString(arrayValueString);

        // The JSON default "[]" and any parse failure both produce an empty array, never null.
        return resolutionsArrayList.toArray(new String[resolutionsArrayList.size()]);
    }

    /**
     * Save capture image size in pixels entry values from screen capturer
     */
    public void putCaptureImageSizeInPixelsEntryValuesArray(String[] array) {
        if (array == null || array.length == 0) {
            return;
        }

        JSONArray capArray = new JSONArray();
        for (String entry : array) {
            capArray.put(entry);
        }

        mSettingsEditor.putString(mContext.getString(R.string.pref_array_capture_image_size_in_pixels_entry_values), capArray.toString());
        mSettingsEditor.commit();
    }


    /**
     * @return capture image size in pixels entries array
     */
    public String[] getCaptureImageSizeInPixelsEntriesArray() {
        String arrayString = mCustomPreferences.getString(mContext.getString(R.string.pref_array_capture_image_size_in_pixels_entries), "[]");
        ArrayList<String> resolutionsArrayList = getArrayListFromJSONArrayString(arrayString);

        return resolutionsArrayList.toArray(new String[resolutionsArrayList.size()]);
    }

    /**
     * Save capture image size in pixels entries from screen capturer
     */
    public void putCaptureImageSizeInPixelsEntriesArray(String[] array) {
        if (array == null || array.length == 0) {
            return;
        }

        JSONArray capArray = new JSONArray();
        for (String entry : array) {
            capArray.put(entry);
        }

        mSettingsEditor.putString(mContext.getString(R.string.pref_array_capture_image_size_in_pixels_entries), capArray.toString());
        mSettingsEditor.commit();
    }

    /**
     * @return capture image format entry values array
     */
    public String[] getCaptureImageFormatEntryValuesArray() {
        String arrayString = mCustomPreferences.getString(mContext.getString(R.string.pref_array_capture_image_format_entry_values), "[]");
        ArrayList<String> arrayList = getArrayListFromJSONArrayString(arrayString);

        return arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * @return capture image format entries array
     */
    public String[] getCaptureImageFormatEntriesArray() {
        String arrayString = mCustomPreferences.getString(mContext.getString(R.string.pref_array_capture_image_format_entries), "[]");
        ArrayList<String> arrayList = getArrayListFromJSONArrayString(arrayString);

        return arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * @return selected cardboard video type
     */
    public String isUseCardBoard() {
        // "0" is returned only on the call that finds an old boolean under this key. After the key
        // is removed, later calls return the resource default.
        String useCardboard = "0";
        try {
            useCardboard = mCustomPreferences.getString(mContext.getString(R.string.pr_cb_key_use_cardboard), mContext.getString(R.string.video_type_default));
        } catch (ClassCastException e) {
            //delete data in old boolean form and put to preference in new version with list preference
            mSettingsEditor.remove(mContext.getString(R.string.pr_cb_key_use_cardboard));
            mSettingsEditor.commit();
        }

        return useCardboard;
    }

    /**
     * put the preference to use vp8 hw encoder
     */
    public void putUseHardwareEncoded_VP8(final boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_encoded_VP8), value);
        mSettingsEditor.apply();
    }

    /**
     * @return true if preference to use vp8 hw encoder is enabled
     */
    public boolean isUseHardwareEncoded_VP8() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_encoded_VP8), false);
    }

    /**
     * Save preference to use h264 hw encoder
     */
    public void putUseHardwareEncoded_H264(final boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_encoded_h264), value);
        mSettingsEditor.apply();
    }

    /**
     * @return state of preference to use h264 hw encoder
     */
    public boolean isUseHardwareEncoded_H264() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_encoded_h264), false);
    }

    /**
     * Save preference to use vp8 hw decoder
     */
    public void putUseHardwareDecoded_VP8(final boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_decoded_VP8), value);
        mSettingsEditor.apply();
    }

    /**
     * @return true if preference to use vp8 hw decoder is enabled
     */
    public boolean isUseHardwareDecoded_VP8() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_decoded_VP8), false);
    }

    /**
     * Save preference to use h264 hw decoder
     */
    public void putUseHardwareDecoded_H264(final boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_decoded_h264), value);
        mSettingsEditor.apply();
    }

    /**
     * @return true if preference to use h264 hw decoder is enabled
     */
    public boolean isUseHardwareDecoded_H264() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cd_key_use_hardware_decoded_h264), false);
    }

    /**
     * Save logout error code
     *
     * @param error logout error code
     */
    public void putLogoutCause(int error) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_logout_error), error);
        mSettingsEditor.commit();
    }

    /**
     * Return logout error code
     *
     * @return logout error code, -1 if not saved
     */
    public int getLogoutCause() {
        // The default of -1 keeps "never saved" distinct from any stored code of 0.
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_logout_error), -1);
    }

    /**
     * Return is user rate us positively in the past
     *
     * @return - true is user gave rating to current app version, otherwise - false
     */
    public boolean isRateUsPositive() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_positive_rate_us), false);
    }

    /**
     * Should be called after user give rating to current version
     *
     * @param value is true if user gave rating to app
     */
    public void setRateUsPositive(boolean value) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_positive_rate_us), value);
        mSettingsEditor.commit();
    }

    /**
     * Call this method only with positive values
     *
     * @param value is a integer value of call duration
     */
    public void setCallDurationForRating(int value) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_call_duration_for_rating), value);
        mSettingsEditor.commit();
    }

    /**
     * @return saved call duration for rating
     */
    public int getCallDurationforRating() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_call_duration_for_rating), 0);
    }


    /**
     * Should be called after ignoring network connection stable state one time (relevant after sign in)
     *
     * @param isIgnore whether we should ignore network state during current session or always due to value of other settings param
     */
    public void setIgnoreNetworkStates(boolean isIgnore) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_ignore_network_states), isIgnore);
        mSettingsEditor.commit();
    }

    /**
     * Should be called to check whether network state should be ignored
     */
    public boolean isIgnoreNetworkStates() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_ignore_network_states), false);
    }

    /**
     * Get if the app was launched or resumed from the background-state
     */
    public boolean getBackgroundAppFlag() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_app_was_in_background_state), false);
    }

    /**
     * this param should be sent true is the app was launched or resumed from the background-state
     */
    public void setBackgroundAppFlag(boolean wasInBackgroundState) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_app_was_in_background_state), wasInBackgroundState);
        mSettingsEditor.commit();
    }

    /**
     * Should be used to resolve whether server token saving was successful
     *
     * @param isSuccessful true if success, false if failed
     */
    public void putGCMTokenResult(boolean isSuccessful) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_get_gcm_token_result), isSuccessful);
        mSettingsEditor.commit();
    }


    /**
     * Should be used to resolve whether server token saving was successful;
     * default: false
     *
     * @return true if success, false if failed
     */
    public boolean getGCMTokenResult() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_get_gcm_token_result), false);
    }


    /**
     * Should be used to put conferenceId
     *
     * @param data conferenceId
     */
    public void putExternalConferenceId(String data) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_external_conference_id), data);
        mSettingsEditor.commit();
    }

    /**
     * Use this to check whether conferencId is empty
     * if string is empty then no call else call is going
     */
    public String getExternalConferenceId() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_external_conference_id), "");
    }

    /**
     * Sets peerId value so we can monitor whether we need to call other user when receiving PUSH
     */
    public void putPeerIdForCall(String data) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_peer_id_for_call_from_push), data);
        mSettingsEditor.commit();
    }

    /**
     * Returns peerId for call value (initiated by PUSH)
     */
    public String getPeerIdForCall() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_peer_id_for_call_from_push), "");
    }


    /**
     * Put to preferences flag that we do backup data
     *
     * @param isBackup is backup perform or not
     */
    public void putBackupFlag(boolean isBackup) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_backup_flag), isBackup);
        mSettingsEditor.commit();
    }

    /**
     * @return true if backup was not perform before
     */
    public boolean isNoBackup() {
        // Defaults to true when the flag was never written.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_backup_flag), true);
    }

    public boolean isIgnoreNetworkFromSettings() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_ignore_network_state), false);
    }

    /**
     * Both the preference key and its text default come from resource ids. The int def is used
     * only when the resulting text does not parse.
     */
    public int getEDPValue(int preferenceKeyId, int defresId, int def) {
        String str = mCustomPreferences.getString(mContext.getString(preferenceKeyId),
                mContext.getString(defresId));
        int value;
        try {
            // parseInt throws NumberFormatException for null too, so a missing or non-numeric
            // value falls back to def.
            value = Integer.parseInt(str);
        } catch (NumberFormatException n) {
            value = def;
        }
        return value;
    }

    /**
     * @return true if video input values are customizable by user in settings
     */
    public boolean isVideoSettingsInTestMode() {
        return mCustomPreferences.getBoolean(mContext.getString(
                R.string.pr_cb_key_custom_video_settings), false);
    }

    /**
     * @return true if Google Nearby is used
     */
    public boolean isNearByUsed() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_cb_key_use_google_nearby), false);
    }

    public void putIsNearByUsed(boolean show) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_cb_key_use_google_nearby), show);
        mSettingsEditor.commit();
    }

    /**
     * Marks that codecs default values added
     */
    public void markThatDefaultCodecValuesAdded() {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_encoders_default_value), true);
        mSettingsEditor.commit();
    }

    /**
     * Marks that first launch occurred
     */
    public void firstLaunchOccurred() {
        // The flag is cleared by storing false. isFirstAppLaunch reads true until this has run.
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_first_app_launch), false);
        mSettingsEditor.commit();
    }


    public boolean isFirstAppLaunch() {
        // true until firstLaunchOccurred stores false.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_first_app_launch), true);
    }

    /**
     * @return true if codecs were initially saved with defaults preferences
     */
    public boolean isDefaultCodecValuesConfigured() {
        // false until markThatDefaultCodecValuesAdded stores true. The flag is never cleared in
        // this class.
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_encoders_default_value), false);
    }

    /**
     * Always writes to the app's default preferences under a literal key, whichever file this
     * instance was built on. A manager built on a named file does not see this value through its
     * own getters.
     */
    public static void changeAppTheme(boolean isDflMode) {
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                .edit().putBoolean(PREF_KEY_CURRENT_APP_THEME, isDflMode).apply();
    }

    /**
     * Returns true when the theme was never stored.
     */
    public static boolean isDefaultAppTheme() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                .getBoolean(PREF_KEY_CURRENT_APP_THEME, true);
    }

    public void profileImageHasSet(boolean toSet) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.profile_pic_has_already_set), toSet);
        mSettingsEditor.commit();
    }

    public boolean hasProfileImageAlreadySet() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.profile_pic_has_already_set), false);
    }

    public void saveCallsCount(int callsCount) {
        mSettingsEditor.putInt(mContext.getString(R.string.profile_pic_saved_calls_count), callsCount);
        mSettingsEditor.commit();
    }

    public int getSavedCallsCount() {
        return mCustomPreferences.getInt(mContext.getString(R.string.profile_pic_saved_calls_count), 0);
    }

    public void specifyExternalCameraTurnAngle(final int value) {
        mSettingsEditor.putInt(mContext.getString(R.string.pr_external_camera_turn_angle_custom), value);
        mSettingsEditor.apply();
    }

    public int getSpecifiedExternalCameraTurnAngle() {
        // 555 is returned whenever no angle was stored for this camera, so it marks an unset value
        // to the caller.
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_external_camera_turn_angle_custom), 555);
    }

    public void specifyBuiltInCamera1TurnAngle(final int value) {
        mSettingsEditor.putInt(mContext.getString(R.string.pr_built_in_camera_1_turn_angle_custom), value);
        mSettingsEditor.apply();
    }

    public int getSpecifiedBuiltInCamera1TurnAngle() {
        // Same unset default of 555 as the external camera.
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_built_in_camera_1_turn_angle_custom), 555);
    }

    public void specifyBuiltInCamera2TurnAngle(final int value) {
        mSettingsEditor.putInt(mContext.getString(R.string.pr_built_in_camera_2_turn_angle_custom), value);
        mSettingsEditor.apply();
    }

    public int getSpecifiedBuiltInCamera2TurnAngle() {
        // Same unset default of 555 as the other cameras.
        return mCustomPreferences.getInt(mContext.getString(R.string.pr_built_in_camera_2_turn_angle_custom), 555);
    }

    public boolean hasNoCameraNotificationAlreadyShown() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pr_no_camera_activity_has_shown), false);
    }

    public void noCameraNotificationHasShown(boolean toSet) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pr_no_camera_activity_has_shown), toSet);
        mSettingsEditor.apply();
    }

    public void setCameraApiVersion(int value) {
        mSettingsEditor.putInt(mContext.getString(R.string.pref_camera_api_version), value);
        mSettingsEditor.apply();
    }

    public int getCameraApiVersion() {
        return mCustomPreferences.getInt(mContext.getString(R.string.pref_camera_api_version), 0);
    }

    public String getAntibandingParam() {
        // Always returns "" and reads no preference.
        return "";
    }
}
