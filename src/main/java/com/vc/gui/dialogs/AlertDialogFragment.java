/*
 * Shows one alert dialog at a time under a shared fragment tag, and removes it again. The dialog
 * is built from the argument bundle, and its two buttons and cancellation are reported to the
 * hosting activity when that activity implements OnDialogFragmentListener. Each callback gets the
 * same argument bundle back, so the caller can tell which dialog answered by the extras it
 * supplied.
 */
package com.vc.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vc.interfaces.observer.OnDialogFragmentListener;
import com.vc.listeners.LockDialogsHwButtonsListener;
import com.vc.videochat.R;

import java.util.Objects;

public class AlertDialogFragment extends DialogFragment {

    private static final String TAG = "AlertDialogFragment";

    public static String ARG_TEXT = "text";
    public static final String ARG_TITLE = "title";

    public static String ARG_POSITIVE_OPTION = "positive_option";
    public static String ARG_NEGATIVE_OPTION = "negative_option";

    /**
     * The extras are copied into a fresh Bundle, so adding or removing keys in the caller's bundle
     * afterwards does not change this dialog's arguments.
     */
    private static AlertDialogFragment newInstance(Bundle extras) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putAll(extras);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Any dialog already under the tag is removed in the same transaction that shows the new one,
     * so only the newest stays. The transaction goes on the back stack, so Back pops it. Returns
     * null when the fragment manager throws IllegalStateException, for example after the
     * activity's state has been saved.
     */
    public static DialogFragment showDialogFragment(FragmentActivity activity, Bundle extras) {
        DialogFragment dialog = null;
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().
                    findFragmentByTag(activity.getString(R.string.tag_alert_dialog));
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            dialog = newInstance(extras);
            dialog.show(ft, activity.getString(R.string.tag_alert_dialog));
        } catch (IllegalStateException e) {
            dialog = null;
        }
        return dialog;
    }

    public static void hideDialogFragment(FragmentActivity activity) {
        try {

            FragmentManager fm = activity.getSupportFragmentManager();
            // findFragmentByTag returns null when nothing is shown under the tag, so calling this
            // with no dialog open does nothing.
            DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(activity.getString(R.string.tag_alert_dialog));
            if (fragment != null) {
                // The dialog is dismissed and then removed in a separate committed transaction.
                // Any exception is swallowed, so the caller gets no sign that hiding failed.
                fragment.dismiss();
                fm.beginTransaction().remove(fragment).commit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are always set by newInstance, the only way this class creates itself, so
        // getArguments is not null here.
        String title = getArguments().getString(ARG_TITLE);
        String text = getArguments().getString(ARG_TEXT);
        String positiveOption = getArguments().getString(ARG_POSITIVE_OPTION);
        String negativeOption = getArguments().getString(ARG_NEGATIVE_OPTION);
        FragmentActivity activity = Objects.requireNonNull(getActivity());
        // Missing or empty button labels fall back to the yes and no strings.
        if (TextUtils.isEmpty(positiveOption)) {
            positiveOption = activity.getString(R.string.yes);
        }
        if (TextUtils.isEmpty(negativeOption)) {
            negativeOption = activity.getString(R.string.no);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // With both text and title, the title is the header and the text is the body. With only a
        // title, the title becomes the body. With neither, only the buttons are shown.
        if (!TextUtils.isEmpty(text)) {
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            builder.setMessage(text);
        } else {
            if (!TextUtils.isEmpty(title)) {
                builder.setMessage(title);
            }
        }

        builder.setPositiveButton(positiveOption,
                (dialog, id) -> {
                    // The fragment may already be detached when a click arrives, so the activity
                    // is looked up again at click time instead of being captured earlier.
                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity != null && fragmentActivity instanceof OnDialogFragmentListener) {
                        ((OnDialogFragmentListener) fragmentActivity).onPositiveClick(getArguments());
                    }
                })
                .setNegativeButton(negativeOption,
                        (dialog, id) -> {
                            FragmentActivity fragmentActivity = getActivity();
                            if (fragmentActivity != null && fragmentActivity instanceof OnDialogFragmentListener) {
                                ((OnDialogFragmentListener) fragmentActivity).onNegativeClick(getArguments());
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnKeyListener(new LockDialogsHwButtonsListener());
        // Touching outside the dialog does not close it, so the outcome comes from a button or a
        // cancel.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // onCancel runs only when the dialog is cancelled, not when a button is pressed, so the
        // activity gets exactly one of the three callbacks for each dialog.
        super.onCancel(dialog);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof OnDialogFragmentListener) {
            ((OnDialogFragmentListener) activity).onDialogFragmentCancel(getArguments());
        }
    }
}
