package com.vc.interfaces.observer;

import android.os.Bundle;

/** Buttons of an alert dialog fragment; each gets the fragment's arguments. */
public interface OnDialogFragmentListener {

    void onPositiveClick(Bundle userData);

    void onNegativeClick(Bundle userData);

    void onDialogFragmentCancel(Bundle userData);
}
