/*
 * Reads named server properties through the engine's GetProperty call, after first checking a
 * per-property override kept in preferences, and builds the social manifest and public conference
 * URLs from them. Every public getter goes through getProperty, so the override and the
 * empty-string default apply to all of them alike.
 */
package com.vc.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.utils.network.UrlBuilder;

import java.util.Map;

/**
 * Server properties (GetProperty), "" when absent. With pref_use_server_fake_property_values on,
 * a value stored in pref_server_fake_property_values replaces the server's.
 */
public class PropertiesChecker {
    private static final String TAG = "PropertiesChecker";

    public static final String PROPERTY_SOCIAL_MANIFEST_URL = "social_manifest_url";
    public static final String PROPERTY_PUBLIC_CONFERENCE_URL = "public_conference_url";

    /**
     * Only the debug dump walks this list; the URL getters name their property directly.
     */
    private static final String[] PROPERTIES = {PROPERTY_SOCIAL_MANIFEST_URL, PROPERTY_PUBLIC_CONFERENCE_URL};

    public static void showPropertiesForDebugIfNeed() {
        if (!App.getConfig().isDebug) {
            return;
        }
        for (String name : PROPERTIES) {
            Log.d(TAG, name + " = " + getProperty(name));
        }
    }

    public static String getUrlSocialManifest() {
        return getProperty(PROPERTY_SOCIAL_MANIFEST_URL);
    }

    public static String getUrlPublicConference() {
        return getProperty(PROPERTY_PUBLIC_CONFERENCE_URL);
    }

    /**
     * Hands the base URL and myId to UrlBuilder.addPathSegment only when both are non-empty;
     * otherwise the base URL is returned as is, so an unset property still yields an empty string.
     */
    public static String getUrlPublicConference(String myId) {
        final String url = getUrlPublicConference();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(myId)) {
            return url;
        }
        return UrlBuilder.addPathSegment(url, myId);
    }

    private static String getProperty(String name) {
        final Context context = App.getAppContext();
        // Without an application context the preference override is skipped and the engine is
        // asked directly.
        if (context != null) {
            final PreferencesManager pm = new PreferencesManager(context);
            if (pm.isUseFakePropertyValues()) {
                final Map<String, String> fakeValues = pm.getServerPropertyFakeValues();
                // A key present in the override map wins even when its value is null, and the
                // engine is then not queried at all.
                if (fakeValues.containsKey(name)) {
                    return UrlBuilder.makeNotNull(fakeValues.get(name));
                }
            }
        }
        final String value = App.getManagers().getAppLogic().getJniManager().GetProperty(name);
        return value == null ? "" : value;
    }
}
