/*
 * Stateless string helpers for chat text: resource formatting with fixed marker pairs, cropping,
 * underlining, UTF-8 conversion and integer parsing with a fallback. The array converters apply
 * the single-value converters to each element.
 */
package com.vc.utils.txt;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import java.nio.charset.Charset;

public class FormatHelper {

	/**
	 * These pairs are passed as the two format arguments: the "--" pair when green is true, the
	 * "++" pair otherwise.
	 */
	private static final String MINUS_MINUS_START = "--  ";
	private static final String MINUS_MINUS_END  = "  --";
	private static final String PLUS_PLUS_START = "++  ";
	private static final String PLUS_PLUS_END  = "  ++";

	public static String format( final Context context, int chatMessageFormatId, Object... formatArgs ) {
		return context.getString( chatMessageFormatId, formatArgs );
	}
	
	public static String formatPseudographicsOpener( final Context context, int chatMessageFormatId, boolean green ) {
		if ( green ) {
			return context.getString( chatMessageFormatId, MINUS_MINUS_START, MINUS_MINUS_END );
		} else {
			return context.getString( chatMessageFormatId, PLUS_PLUS_START, PLUS_PLUS_END );
		}
	}

	/**
	 * Same marker choice as above, but each case also uses its own format resource.
	 */
	public static String formatPseudographicsOpener( final Context context, int chatMessageFormatIdGreen, int chatMessageFormatIdRed, boolean green ) {
		if ( green ) {
			return context.getString( chatMessageFormatIdGreen, MINUS_MINUS_START, MINUS_MINUS_END );
		} else {
			return context.getString( chatMessageFormatIdRed, PLUS_PLUS_START, PLUS_PLUS_END );
		}
	}
	
	/**
	 * A length of zero or less turns cropping off. Longer text is cut to the limit and, with
	 * addHyphen, "..." is added after the cut, so cropText("abcdef", 4, true) gives "abcd...",
	 * three characters over the limit.
	 */
	public static String cropText( final String fullText, int subtextLength, boolean addHyphen ) {
		if ( subtextLength <= 0 ) {
			return fullText;
		}
		String msg = fullText;
		if ( fullText.length() > subtextLength ) {
			msg = fullText.substring( 0, subtextLength );
			if ( addHyphen ) {
				msg += "...";
			}
		}
		return msg;
	}
	
	public static SpannableString getUnderlineString(String aStr) {
	    SpannableString content = new SpannableString(aStr);
	    content.setSpan(new UnderlineSpan(), 0, aStr.length(), 0);
	    return content;
	}

	private final static Charset UTF8_CHARSET = Charset.forName( "UTF-8" );

	/**
	 * Null input gives null output.
	 */
	public static byte[] toUTF8( final String aUrl ) {
		byte[] result = null;
		if ( aUrl != null ) {
			result = aUrl.getBytes( UTF8_CHARSET );
		}
		return result;
	}

	/**
	 * Unlike toUTF8, null maps to an empty string, so fromUTF8Array never holds null entries.
	 */
	public static String fromUTF8( final byte[] aUrl ) {
		String result = null;
		if ( aUrl != null ) {
			result = new String( aUrl, UTF8_CHARSET );
		} else {
			result = new String();
		}
		return result;
	}

	public static String[] fromUTF8Array( final byte[][] aArr ) {
		String[] result = new String[aArr.length];
		for ( int i = 0; i < result.length; i++ ) {
			result[i] = fromUTF8( aArr[i] );
		}
		return result;
	}

	/**
	 * Null elements stay null in the result. aArr itself must not be null.
	 */
	public static byte[][] toUTF8Array( final String[] aArr ) {
		byte[][] result = new byte[aArr.length][];
		for ( int i = 0; i < result.length; i++ ) {
			result[i] = toUTF8( aArr[i] );
		}
		return result;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on null, empty, non-numeric or out-of-range
	 * text, so "abc" and "99999999999" both return aDefaultValue.
	 */
	public static final int parseIntSafe(String aStr, int aDefaultValue) {
		int result = aDefaultValue;
		try {
			result = Integer.parseInt(aStr);
		} catch (NumberFormatException e) {
			// keep the default value
		}
		return result;
	}
}
