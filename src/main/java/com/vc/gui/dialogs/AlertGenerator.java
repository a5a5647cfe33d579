package com.vc.gui.dialogs;

import android.widget.Toast;

import com.vc.app.App;

public class AlertGenerator {
    public static final String TAG = "AlertGenerator";

    /**
     * Show information by Toast
     * @param text - text to be shown
     */
    public static void showToast(String text) {
        App.getHandler().post(new DisplayToast(text));
    }


    /**
     * Show information by Toast
     * @param resId - id of the resource containing text to be shown
     */
    public static void showToast(int resId) {
        App.getHandler().post(new DisplayToast(resId));
    }

    /**
     * Worker class that shows a Toast
     */
    public static class DisplayToast implements Runnable {
        private int mId = 0;
        private String mText = "";

        DisplayToast(int id) {
            mId = id;
        }
        DisplayToast(String text) {
            mText = text;
        }

        public void run() {
            if (mId > 0) {
                Toast toast = Toast.makeText(App.getAppContext(), mId, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Toast toast = Toast.makeText(App.getAppContext(), mText, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

}
