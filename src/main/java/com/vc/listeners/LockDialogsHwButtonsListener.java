package com.vc.listeners;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener of the alert dialogs that must be answered with their buttons: swallows the back, search and call
 * hardware keys so that they neither cancel the dialog nor reach the activity below.
 */
public class LockDialogsHwButtonsListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_CALL:
                return true;
            default:
                return false;
        }
    }
}
