/*
 * Shows an AlertDialog with a text field prefilled with the file's current name. On OK it builds
 * the target in the same parent folder, refuses a name that already exists there with a toast, and
 * broadcasts the refresh action after a successful rename. The title and the intent travel in the
 * arguments bundle.
 */
package com.lorvivio.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dortador.lindamanager.R;
import com.lorvivio.android.apps.discoverer.config.MyConstants;

import java.io.File;
import java.util.ArrayList;

/**
 * Asks for a new name for the first file in the intent's EXTRA_FILES and renames it within its
 * folder. The intent only carries the files; it is not started.
 */
public class RenameDialogFragment extends DialogFragment {
	public static RenameDialogFragment newInstance(CharSequence title, Intent intent) {
		RenameDialogFragment fragment = new RenameDialogFragment();
		Bundle args = new Bundle();
		args.putCharSequence("title", title);
		args.putParcelable("intent", intent);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null title falls back to the input_file_name string when the builder is set up below.
		final CharSequence title = getArguments().getCharSequence("title");
		final Intent intent = getArguments().getParcelable("intent");
		// Expects EXTRA_FILES to be an ArrayList whose first element is a File. An empty list or a
		// missing extra throws here, while the dialog is being created.
		final File file = (File) ((ArrayList<?>) intent.getSerializableExtra("EXTRA_FILES")).get(0);
		View view = View.inflate(getActivity(), R.layout.input_file_name, null);
		final EditText name = (EditText) view.findViewById(R.id.file_name);
		name.setText(file.getName());
		return new AlertDialog.Builder(getActivity())
				.setTitle(title != null ? title : getString(R.string.input_file_name))
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The text is trimmed, so " b.txt " renames to "b.txt". The parent folder
						// is kept, so only the name changes.
						File dest = new File(file.getParentFile(), name.getText().toString().trim());
						// Checked before renameTo, so an existing file or folder with that name is
						// never replaced and the user is told why.
						if (dest.exists()) {
							Toast.makeText(getActivity(), R.string.error_same_name_folder, Toast.LENGTH_LONG).show();
						} else if (file.renameTo(dest)) {
							// Sent only when renameTo succeeds; a failed rename shows nothing and
							// broadcasts nothing.
							getActivity().sendBroadcast(new Intent(MyConstants.ACTION_REFRESH));
						}
					}
				}).setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
