/*
 * Builds an HTML link, HTML-escaping both the URL and the visible text.
 */
package com.vc.utils.txt;

import android.text.TextUtils;

public class HrefBuilder {

	public static String getHtmlHref(String url, String text) {
		return "<a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(text) + "</a>";
	}
}
