/*
 * Turns scheduled-login settings into a scheme link. The URL-encoded callee follows the scheme
 * prefix, then comes an optional query of key=value pairs joined by '&'. Only the callee, login
 * and password reach the link; the other arguments are only logged.
 */
package com.vc.utils;

import android.text.TextUtils;
import android.util.Log;

import com.vc.service.ExternalSchemeHelperService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the trueconf: link that ExternalSchemeHelperService parses for a scheduled login:
 * trueconf:<callee>?login=<user>&password=<pwd>, with conftype=multi when the callee is a conference id (\c\...).
 * Values are URL-encoded; the service decodes each value after splitting the link.
 */
public class ExternalSchemeSpecificPartProvider {
    private static final String TAG = "ExternalSchemeSpecificPartProvider";

    private static final String SCHEME = "trueconf:";
    private static final String UTF_8 = "UTF-8";

    public static String provide(String call, String user, String pwd, String displayName, String patientID,
                                 boolean guest, boolean autoCall, boolean hideName, boolean mute, boolean involved) {
        final StringBuilder link = new StringBuilder(SCHEME);
        final StringBuilder query = new StringBuilder();

        // The callee is written only for an auto call with a non-empty target; otherwise the link
        // holds just the scheme prefix and the query.
        if (autoCall && !TextUtils.isEmpty(call)) {
            String callee = call.trim();
            // A conference id loses its prefix, and the conference-type pair goes first, so call
            // \c\room with user u yields the prefix, then room?conftype=multi&login=u.
            if (callee.startsWith(ExternalSchemeHelperService.MULTY_CONFERENCE_PREFIX)) {
                callee = callee.substring(ExternalSchemeHelperService.MULTY_CONFERENCE_PREFIX.length());
                appendParam(query, ExternalSchemeHelperService.COMMAND_CONFERENCE, ExternalSchemeHelperService.COMMAND_CONFERENCE_MULTI);
            }
            link.append(encode(callee));
        }
        if (!TextUtils.isEmpty(user)) {
            appendParam(query, ExternalSchemeHelperService.COMMAND_LOGIN, user);
        }
        if (!TextUtils.isEmpty(pwd)) {
            appendParam(query, ExternalSchemeHelperService.COMMAND_PASSWORD, pwd);
        }

        if (!TextUtils.isEmpty(displayName) || !TextUtils.isEmpty(patientID) || guest || hideName || mute || involved) {
            Log.w(TAG, "displayName, patientID, guest, hideName, mute and involved have no key in the link; not passed on");
        }

        // The '?' is added only when a pair exists, so a link without conference type, login or
        // password ends at the callee.
        if (query.length() > 0) {
            link.append('?').append(query);
        }
        return link.toString();
    }

    private static void appendParam(StringBuilder query, String key, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(key).append('=').append(encode(value));
    }

    private static String encode(String value) {
        try {
            // URLEncoder turns spaces into '+' and reserved characters into %XX, e.g. user "a b&c"
            // becomes a+b%26c.
            return URLEncoder.encode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
