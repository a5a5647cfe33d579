/*
 * Adds, replaces and reads parts of URL strings: query parameters, path segments and the fragment.
 * To add a parameter, the code parses the current query into UrlPair entries, drops every entry
 * with the same name and appends the new one. It then rebuilds the URL through createParamUri,
 * which URL-encodes all pairs as UTF-8 and joins scheme, user info, host, port, path, the new
 * query and the fragment in createURI. The map overloads first turn map entries into UrlPair
 * lists. When a URL cannot be parsed, most methods return null, an empty list or the input instead
 * of throwing.
 */
package com.vc.utils.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.utils.log.TextDumpHelper;
import com.vc.videochat.R;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UrlBuilder {
    private static final String TAG = UrlBuilder.class.getSimpleName();
    public static final String EMPTY_STRING = "";
    private static final String URL_TAG = "url";
    private static final String LANG_TAG = "lang";
    private static final String VERSION_TAG = "version";

    private static final String NAME_VALUE_SEPARATOR = "=";
    private static final String PARAMETER_SEPARATOR = "&";

    /**
     * Turns null into the empty string and returns any other value as given.
     */
    public static String makeNotNull(String str) {
        str = (str == null ? EMPTY_STRING : str);
        Log.d(TAG, "makeNotNull: " + str);
        return str;
    }

    public static String addLangParameter(String url) {
        return addParameter(url, LANG_TAG, Locale.getDefault().getLanguage());
    }

    public static String addVersionParameter(String url) {
        String version = App.getAppContext().getString(R.string.version_name);
        // When the version resource is null or empty, the URL comes back unchanged.
        if (version != null && !version.equals(EMPTY_STRING))
            return addParameter(url, VERSION_TAG, version);

        return url;
    }

    /**
     * Returns null or empty input as given, and returns null if the URL cannot be parsed as a
     * java.net.URI. The query is read in decoded form and encoded again, so an existing "a=x%20y"
     * comes back as "a=x+y".
     */
    public static String addParameter(String url, String key, String value) {
        if (url != null && url.length() > 0) {
            List<UrlPair> urlQuery = getUrlQueryList(url);
            while (removeParameter(key, urlQuery)) ;
            urlQuery.add(UrlPair.createUrlPair(key, value));
            // append is false because urlQuery already holds the old parameters, so the rebuilt
            // query is exactly this list.
            url = getParametrizedUrl(url, urlQuery, false);
        }
        return url;
    }

    public static String dump(String url) {
        // If the URL cannot be parsed, uri stays null and null is what gets dumped.
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException ignored) {
        }
        return TextDumpHelper.dump(uri);
    }

    public static String addPathSegment(String url, String path){
        if(!TextUtils.isEmpty(url)){
            // appendPath encodes the segment, so a "/" inside path stays part of one segment.
            Uri uri = Uri.parse(url);
            uri = uri.buildUpon().appendPath(path).build();
            url = uri.toString();
        }
        return url;
    }

    private static boolean removeParameter(String key, List<UrlPair> urlQuery) {
        for (UrlPair pair : urlQuery) {
            if (pair.getName().equals(key)) {
                // Returning right after the removal stops the for-each loop before it can step
                // past the changed list.
                urlQuery.remove(pair);
                return true;
            }
        }
        return false;
    }

    public static String getParametrizedUrl(String baseUrl, Map<String, String> stringStringMap, boolean append) {
        if (stringStringMap == null) return null;
        List<UrlPair> httpParams = hashMapToHttpParams(stringStringMap);

        return getParametrizedUrl(baseUrl, httpParams, append);
    }

    public static Uri getParametrizedUri(String baseUrl, Map<String, String> stringStringMap, boolean append) {
        if (stringStringMap == null) return null;
        List<UrlPair> httpParams = hashMapToHttpParams(stringStringMap);

        return getParametrizedUri(baseUrl, httpParams, append);
    }

    public static Uri getParametrizedUri(String baseUrl, List<UrlPair> params, boolean append) {
        return createParamUri(baseUrl, params, append);
    }

    public static String getParametrizedUrl(String baseUrl, List<UrlPair> params, boolean append) {
        final Uri parametrizedUri = getParametrizedUri(baseUrl, params, append);

        return parametrizedUri == null ? null : parametrizedUri.toString();
    }

    /**
     * The base URL is read from the "url" entry, which is removed from the caller's map, so that
     * entry never shows up as a query parameter.
     */
    public static String getParametrizedUrl(final Map<String, String> params, final boolean append) {
        String baseUrl = params.get(URL_TAG);
        params.remove(URL_TAG);

        return getParametrizedUrl(baseUrl, params, append);
    }

    private static List<UrlPair> hashMapToHttpParams(final Map<String, String> stringStringMap) {
        List<UrlPair> httpParams = new ArrayList<UrlPair>(stringStringMap.size());

        for (Map.Entry<String, String> entry : stringStringMap.entrySet()) {
            httpParams.add(UrlPair.createUrlPair(entry.getKey(), entry.getValue()));
        }
        return httpParams;
    }

    private static Uri createParamUri(String baseUrl, List<? extends UrlPair> httpParams, boolean append) {
        Uri res = null;
        try {
            URI baseUri = new URI(baseUrl);

            String query = baseUri.getRawQuery();

            String paramQuery = format(httpParams, "UTF-8");

            String newQuery;
            if (append && query != null && query.length() != 0) {
                newQuery = query + PARAMETER_SEPARATOR + paramQuery;
            } else {
                newQuery = paramQuery;
            }

            // User info is put in front of the host, so the host argument of createURI carries the
            // whole authority. getPort() returns -1 when there is no port, and createURI then
            // leaves the port out.
            res = createURI(baseUri.getScheme(),
                    baseUri.getRawUserInfo() == null ? baseUri.getHost() : baseUri.getRawUserInfo() + "@" + baseUri.getHost(),
                    baseUri.getPort(),
                    baseUri.getRawPath(),
                    newQuery, baseUri.getRawFragment());

            Log.d(TAG, "createParamUri: Authority " + res.getAuthority());

            if (App.getConfig().isDebug)
                Log.i(TAG, "Creation Uri: " + res.toString());
        } catch (URISyntaxException e) {
            // The error is logged and null is returned, so every caller has to handle a null
            // result.
            Log.i(TAG, "Creation Uri: Bad Uri");
        }
        return res;
    }

    private static Uri createURI(
            final String scheme,
            final String host,
            final int port,
            final String path,
            final String query,
            final String fragment) throws URISyntaxException {

        StringBuilder buffer = new StringBuilder();
        // Without a host the scheme is skipped as well, and the result starts at the path.
        if (host != null) {
            if (scheme != null) {
                buffer.append(scheme);
                buffer.append("://");
            }
            buffer.append(host);
            if (port > 0) {
                buffer.append(':');
                buffer.append(port);
            }
        }
        if (path == null || !path.startsWith("/")) {
            buffer.append('/');
        }
        if (path != null) {
            buffer.append(path);
        }
        // An empty parameter list still gives a non-null empty query, so a bare "?" is written.
        if (query != null) {
            buffer.append('?');
            buffer.append(query);
        }
        if (fragment != null) {
            buffer.append('#');
            buffer.append(fragment);
        }
        return Uri.parse(buffer.toString());
    }

    /**
     * query must not be null. Both split arguments are regular expressions. A value that contains
     * "=" keeps only the text before its second "=", and for a repeated name the last value wins.
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = query.split(PARAMETER_SEPARATOR);
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            String[] pair = param.split(NAME_VALUE_SEPARATOR);
            // A parameter without a value ("name" or "name=") maps to an empty string
            map.put(pair[0], pair.length > 1 ? pair[1] : EMPTY_STRING);
        }
        return map;
    }

    public static List<String> getUrlPathSegmentList(String baseUrl) {
        // Copies the segments into a new list that the caller is free to change.
        List<String> res = new ArrayList<String>();

        Uri uri = Uri.parse(baseUrl);
        List<String> segments = uri.getPathSegments();
        if (segments != null) res.addAll(segments);

        return res;
    }

    public static List<UrlPair> getUrlQueryList(String baseUrl) {
        List<UrlPair> res = new ArrayList<UrlPair>();

        try {
            // getQuery() returns the decoded query. With no query, or with an unparseable URL, the
            // result is an empty list.
            URI uri = new URI(baseUrl);
            String query = uri.getQuery();
            List<UrlPair> queryList = getQueryList(query);
            if (queryList != null) res = queryList;
        } catch (URISyntaxException ignored) {
        }
        return res;
    }

    public static String getAnchor(String url) {
        if (url != null) {
            int start = url.indexOf('#');
            if (start != -1) {
                // Returns everything after the first '#', so "a#b#c" gives "b#c".
                return url.substring(start + 1, url.length());
            }
        }
        return EMPTY_STRING;
    }

    private static List<UrlPair> getQueryList(final String query) {
        if (query == null || query.length() == 0) return null;

        final List<UrlPair> result = new ArrayList<UrlPair>();

        final String[] parameters = query.split(PARAMETER_SEPARATOR);
        for (String parameter : parameters) {
            final UrlPair pair = UrlPair.convertToUrlPair(parameter);
            // Pairs that fail isValid are dropped without notice.
            if (pair.isValid()) result.add(pair);
        }
        return result;
    }

    /**
     * Names and values are form-encoded, and a null value becomes an empty value. For example,
     * [(a, "x y"), (b, null)] gives "a=x+y&b=".
     */
    private static String format(List<? extends UrlPair> httpParams, String encoding) {
        StringBuilder result = new StringBuilder();
        for (UrlPair parameter : httpParams) {

            final String encodedName = encode(parameter.getName(), encoding);
            final String value = parameter.getValue();
            final String encodedValue = value != null ? encode(value, encoding) : EMPTY_STRING;
            if (result.length() > 0) {
                result.append(PARAMETER_SEPARATOR);
            }
            result.append(encodedName);
            result.append(NAME_VALUE_SEPARATOR);
            result.append(encodedValue);
        }
        return result.toString();
    }

    private static String encode(String content, String charset){
        try{
            return URLEncoder.encode(content, charset);
        }catch (UnsupportedEncodingException e) {
            // Wraps the checked exception in an unchecked one so callers do not have to declare
            // it. The only charset passed here is "UTF-8".
            throw new IllegalArgumentException(e);
        }
    }

}
