package com.vc.interfaces.observer;

import android.os.Bundle;

/** userData is the dialog fragment's arguments. */
public interface OnDialogFragmentListener {

    void onPositiveClick(Bundle userData);

    void onNegativeClick(Bundle userData);

    void onDialogFragmentCancel(Bundle userData);
}
