/*
 * Puts text on the system clipboard and reads it back through the older
 * android.text.ClipboardManager, which stores only plain text, so the label argument is ignored.
 */
package com.vc.utils.txt;

import android.content.Context;
import android.text.ClipboardManager;

@SuppressWarnings("deprecation")
public class ClipboardManager1 extends CompClipboardManager {
	
	@Override
	public void setText( Context rContext, CharSequence rLabel, CharSequence rText ) {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) rContext.getSystemService( Context.CLIPBOARD_SERVICE );
		clipboard.setText( rText );		
	}

	@Override
	public String getText(Context rContext) {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) rContext.getSystemService( Context.CLIPBOARD_SERVICE );
		String result = null;
		// The clipboard text is read twice, once for the null check and once for the conversion;
		// when it is empty, getText returns null rather than an empty string.
		if ( clipboard.getText() != null ) {
			result = clipboard.getText().toString();
		}
		return result;
	}
}
