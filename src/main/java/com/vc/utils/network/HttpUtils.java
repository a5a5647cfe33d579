/*
 * Performs GET requests with fixed timeouts. It returns the body either as decoded text or,
 * size-limited and conditional, as bytes with their last-modified time. Both public methods open
 * the connection through the same helper and reject unexpected status codes with an IOException.
 * They read the stream through readAll and disconnect in a finally block.
 */
package com.vc.utils.network;

import android.util.Log;

import com.vc.data.struct.DatedData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

/** Blocking HTTP GET requests: call them off the main thread. */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final String DEFAULT_CHARSET = "UTF-8";

    public static String executeStringHttpRequest(String url) throws IOException {
        final HttpURLConnection connection = open(url);
        try {
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                // No size limit here; the charset comes from Content-Type, defaulting to UTF-8.
                return new String(readAll(in, Integer.MAX_VALUE, url), getCharset(connection.getContentType()));
            }
        } finally {
            connection.disconnect();
        }
    }

    /** ifModifiedSince is in ms, 0 for none; a 304 answer gives a DatedData without data, dated ifModifiedSince. */
    public static DatedData executeDatedDataHttpRequest(String url, long ifModifiedSince, int maxBytes) throws IOException {
        final HttpURLConnection connection = open(url);
        try {
            // Must be set before getResponseCode, which sends the request.
            if (ifModifiedSince > 0) {
                connection.setIfModifiedSince(ifModifiedSince);
            }
            final int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // Keeps the caller's timestamp, so it can be passed again unchanged on the next
                // request.
                return new DatedData(null, ifModifiedSince);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // Early reject from the declared length; -1 for an unknown length passes, and readAll
            // still enforces the limit while reading.
            if (connection.getContentLength() > maxBytes) {
                throw new IOException("body of " + url + " is " + connection.getContentLength() + " bytes, more than " + maxBytes);
            }
            try (InputStream in = connection.getInputStream()) {
                // getLastModified gives 0 when the server sends no Last-Modified header.
                return new DatedData(readAll(in, maxBytes, url), connection.getLastModified());
            }
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setRequestMethod("GET");
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    private static byte[] readAll(InputStream in, int maxBytes, String url) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            // Checked before writing, so the buffer never exceeds maxBytes: with a limit of 10000,
            // reads of 8192 then 2000 fail on the second.
            if (out.size() + read > maxBytes) {
                throw new IOException("body of " + url + " is more than " + maxBytes + " bytes");
            }
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static Charset getCharset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                final String param = part.trim();
                if (param.toLowerCase(Locale.US).startsWith("charset=")) {
                    // E.g. text/html; charset="ISO-8859-1" yields ISO-8859-1 once the quotes are
                    // removed.
                    final String name = param.substring("charset=".length()).replace("\"", "").trim();
                    try {
                        return Charset.forName(name);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "unknown charset " + name + ", using " + DEFAULT_CHARSET);
                    }
                }
            }
        }
        return Charset.forName(DEFAULT_CHARSET);
    }
}
