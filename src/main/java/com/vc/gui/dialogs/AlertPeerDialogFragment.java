/*
 * Shows or hides the parent alert dialog with extra peer-related arguments. Each static show
 * method packs its parameters into a fresh Bundle and passes it to the parent's Bundle-based
 * showDialogFragment. Title and description use the parent's keys, while the peer id, role and
 * dialog type use the keys declared here.
 */
package com.vc.gui.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class AlertPeerDialogFragment extends AlertDialogFragment {
    public static final String ARG_PEER_ID = "peer_id";
    public static final String ARG_ROLE = "role";
    public static final String ARG_DIALOG_TYPE = "dialog_type";

    /**
     * Short form that stores only peer id, title and dialog type, so ARG_TEXT and ARG_ROLE are
     * absent from the arguments.
     */
    public static DialogFragment showDialogFragment(FragmentActivity activity,
                                                    String title,
                                                    String peerId,
                                                    int dialogType) {
        Bundle extras = new Bundle();
        extras.putString(ARG_PEER_ID, peerId);
        extras.putString(ARG_TITLE, title);
        extras.putInt(ARG_DIALOG_TYPE, dialogType);
        return showDialogFragment(activity, extras);
    }

    /**
     * Delegates to the parent's static hide, so callers can hide through this class name as well.
     */
    public static void hideDialogFragment(FragmentActivity activity) {
        AlertDialogFragment.hideDialogFragment(activity);
    }

    public static DialogFragment showDialogFragment(FragmentActivity activity,
                                                    String title,
                                                    String description,
                                                    String peerId,
                                                    int role,
                                                    int dialogType) {
        Bundle extras = new Bundle();
        extras.putString(ARG_PEER_ID, peerId);
        extras.putString(ARG_TITLE, title);
        extras.putString(ARG_TEXT, description);
        // Role is stored only by this overload; the other overload leaves the key unset.
        extras.putInt(ARG_ROLE, role);
        extras.putInt(ARG_DIALOG_TYPE, dialogType);
        return showDialogFragment(activity, extras);
    }
}
