/*
 * Builds a horizontal ProgressDialog that cannot be cancelled, titled from its arguments. The
 * title travels in the arguments bundle, so it survives the fragment being recreated.
 */
package com.lorvivio.android.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A horizontal progress dialog whose owner updates it through getProgressDialog().
 */
public class ProgressDialogFragment extends DialogFragment {
    /**
     * Use this factory instead of the constructor, because onCreateDialog reads the "title"
     * argument and has nothing to read without it.
     */
    public static ProgressDialogFragment newInstance(CharSequence title) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getCharSequence("title"));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        // Blocks dismissal by the back key and by outside touches, so the dialog stays until its
        // owner dismisses it.
        setCancelable(false);
        return dialog;
    }

    /**
     * Returns null before the dialog is created or after it is gone. The cast holds because
     * onCreateDialog only ever returns a ProgressDialog.
     */
    public ProgressDialog getProgressDialog() {
        return (ProgressDialog) getDialog();
    }
}
