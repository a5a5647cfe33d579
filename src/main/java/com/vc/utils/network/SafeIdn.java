/*
 * Wraps java.net.IDN conversions between Unicode and ASCII-compatible domain names, and returns an
 * empty string when IDN throws, for example on a label it rejects. The flags overloads pass their
 * flags straight to IDN.
 */
package com.vc.utils.network;

import java.net.IDN;

public class SafeIdn {

    public static String toASCII(String url) {
        try {
            return IDN.toASCII(url);
        } catch (Exception e) {
            return "";
        }
    }

    public static String toASCII(String url, int flags) {
        try {
            return IDN.toASCII(url, flags);
        } catch (Exception e) {
            return "";
        }
    }

    public static String toUnicode(String url) {
        try {
            return IDN.toUnicode(url);
        } catch (Exception e) {
            return "";
        }
    }

    public static String toUnicode(String url, int flags) {
        try {
            return IDN.toUnicode(url, flags);
        } catch (Exception e) {
            return "";
        }
    }

}
