/*
 * Puts text on the system clipboard and reads it back through android.content.ClipboardManager,
 * wrapping the text in a labelled plain-text ClipData.
 */
package com.vc.utils.txt;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

@TargetApi( Build.VERSION_CODES.HONEYCOMB )
public class ClipboardManager11 extends CompClipboardManager {
	
	@Override
	public void setText(Context context, CharSequence rLabel, CharSequence aText) {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE );
		ClipData clip = ClipData.newPlainText( rLabel, aText );
		clipboard.setPrimaryClip( clip );
	}

	@Override
	public String getText(Context context) {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE );
		ClipData c = clipboard.getPrimaryClip();
		String result = null;
		// There is no primary clip when the clipboard is empty, so null is returned.
		if ( c == null ) {
			return result;
		}
		if ( c.getItemCount() > 0 ) {
			// Takes the last item, so a clip with three items yields index 2; that item's text may
			// be null, for example when it holds only a URI.
			CharSequence text = c.getItemAt( c.getItemCount() - 1 ).getText();
			if ( text != null ) {
				result = text.toString();
			}
		}
		return result;
	}
}
