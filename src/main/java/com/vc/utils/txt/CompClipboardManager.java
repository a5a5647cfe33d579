/*
 * Picks which clipboard implementation to use from the running SDK level; callers get one from
 * getInstance and then pass a Context to setText or getText.
 */
package com.vc.utils.txt;

import android.content.Context;
import android.os.Build;

public abstract class CompClipboardManager {
	
	public static CompClipboardManager getInstance() {
		// Each call returns a new object.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			return new ClipboardManager1();
		} else {
			return new ClipboardManager11();
		}
	}
	
	public abstract void setText(Context rContext, CharSequence rLabel, CharSequence aText);
	
	public abstract String getText(Context rContext);
}
