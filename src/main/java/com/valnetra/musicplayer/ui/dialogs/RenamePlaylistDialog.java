/*
 * Asks for a new playlist name, with the field holding the old one, and passes the entered text to
 * the listener when the rename button is pressed. The listener and old name are plain fields set
 * only by newInstance.
 */
package com.valnetra.musicplayer.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valnetra.musicplayer.R;

public class RenamePlaylistDialog extends DialogFragment
{
	public interface RenamePlaylistListener
	{
		void onRename(String name);
	}

	private RenamePlaylistListener listener;
	private String playlistName;

	public static RenamePlaylistDialog newInstance(RenamePlaylistListener listener, String oldName)
	{
		RenamePlaylistDialog dialog = new RenamePlaylistDialog();
		dialog.listener = listener;
		dialog.playlistName = oldName;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final EditText nameEdit;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_renameplaylist, null);

		nameEdit = (EditText)view.findViewById(R.id.playlist_name);
		// Prefilled so the user edits the current name instead of typing it again.
		nameEdit.setText(playlistName);


		// The title resource is used as a format pattern, with the old name as its argument.
		builder.setTitle(String.format(getString(R.string.dialog_playlist_rename), playlistName));
		builder.setPositiveButton(getString(R.string.dialog_playlist_rename_button),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The text is passed as it stands, so an empty or unchanged name reaches the
				// listener too.
				if (listener != null)
					listener.onRename(nameEdit.getText().toString());
			}
		});
		builder.setView(view);
		builder.setNegativeButton(getString(R.string.dialog_equalizer_warning_button_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		return builder.create();
	}
}
