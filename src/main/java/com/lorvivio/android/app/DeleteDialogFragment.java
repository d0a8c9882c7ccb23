/*
 * Confirmation dialog for deleting files: newInstance packs a title and a service Intent into the
 * arguments, and onCreateDialog builds an alert whose message gives the size of the ArrayList in
 * the intent's EXTRA_FILES extra. OK starts the intent as a service and shows a progress dialog
 * titled with the delete string; Cancel only dismisses.
 */
package com.lorvivio.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lorvivio.android.R;

import java.util.ArrayList;

public class DeleteDialogFragment extends DialogFragment {
	public static DeleteDialogFragment newInstance(CharSequence title,
			Intent intent) {
		DeleteDialogFragment fragment = new DeleteDialogFragment();
		Bundle args = new Bundle();
		args.putCharSequence("title", title);
		args.putParcelable("intent", intent);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final CharSequence title = getArguments().getCharSequence("title");
        final Intent intent = getArguments().getParcelable("intent");
		// A null title falls back to the platform's untitled string; the intent must carry an
		// ArrayList under EXTRA_FILES or building the message throws.
		return new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title != null ? title : getString(android.R.string.untitled))
				.setMessage(
						getString(com.dortador.lindamanager.R.string.do_you_want_to_delete_n_file,
								((ArrayList<?>) intent
										.getSerializableExtra("EXTRA_FILES"))
										.size()))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								getActivity().startService(intent);
								ProgressDialogFragment newFragment = ProgressDialogFragment
										.newInstance(getString(R.string.delete));
                                newFragment.show(getFragmentManager(), "tag_progress");
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
