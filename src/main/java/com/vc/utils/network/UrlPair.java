/*
 * Holds one immutable name/value pair and can parse it from a single "name=value" string.
 */
package com.vc.utils.network;

import android.text.TextUtils;

public class UrlPair {
    private final String name;
    private final String value;

    private UrlPair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public static UrlPair createUrlPair(final String name, final String value) {
        return new UrlPair(name, value);
    }


    /**
     * "a=b" gives (a, b). "a=" splits to one element because the trailing empty string is dropped,
     * and since '=' is the last character it gives (a, UrlBuilder.EMPTY_STRING). Input like "a" or
     * "a=b=c" falls through to a pair with both parts set to UrlBuilder.EMPTY_STRING. "=b" yields
     * a name of length zero, which isValid rejects.
     */
    public static UrlPair convertToUrlPair(String text) {
        if (!TextUtils.isEmpty(text)) {
            String[] temp = text.split("=");
            if (temp.length == 2) {
                return createUrlPair(temp[0], temp[1]);
            } else if (temp.length == 1 && text.indexOf('=') == text.length() - 1) {
                return createUrlPair(temp[0], UrlBuilder.EMPTY_STRING);
            }
        }
        return createUrlPair(UrlBuilder.EMPTY_STRING, UrlBuilder.EMPTY_STRING);
    }

    public boolean isValid(){
        return name != null && name.length() > 0;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
