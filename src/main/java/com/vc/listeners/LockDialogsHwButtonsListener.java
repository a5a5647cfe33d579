package com.vc.listeners;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Swallows the back, search and call keys so that a dialog is answered with its buttons only. */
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
