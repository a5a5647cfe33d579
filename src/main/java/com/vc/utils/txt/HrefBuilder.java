package com.vc.utils.txt;

import android.text.TextUtils;

/**
 * HTML links for e-mail texts.
 */
public class HrefBuilder {

	/** {@code <a href="url">text</a>}, with url and text HTML-escaped. */
	public static String getHtmlHref(String url, String text) {
		return "<a href=\"" + TextUtils.htmlEncode(url) + "\">" + TextUtils.htmlEncode(text) + "</a>";
	}
}
