package com.valnetra.musicplayer.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valnetra.musicplayer.R;

/**
 * Asks for a new playlist name and hands it to the listener. The listener is held in a plain field
 * that only newInstance sets, so a recreated copy closes at once.
 */
public class CreatePlaylistDialog extends DialogFragment
{
	private CreatePlaylistListener playlistListener;

	public interface CreatePlaylistListener
	{
		void onPlaylistCreated(String playlistName);
	}

	public static CreatePlaylistDialog newInstance(CreatePlaylistListener listener)
	{
		CreatePlaylistDialog frag = new CreatePlaylistDialog();
		frag.playlistListener = listener;
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A copy the system recreates (after a rotation) has lost what newInstance set, so it
		// closes instead of showing buttons that do nothing.
		if (savedInstanceState != null)
		{
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Reuses the rename layout; only its playlist_name field is read.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_renameplaylist, null);
		final EditText nameEdit = (EditText)view.findViewById(R.id.playlist_name);

		builder.setPositiveButton(R.string.dialog_create_playlist_button, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// An empty name is dropped silently and the dialog still closes. Nothing is
				// reported when no listener was given.
				String text = nameEdit.getText().toString();
				if (playlistListener != null && !TextUtils.isEmpty(text))
					playlistListener.onPlaylistCreated(text);
			}
		});

		builder.setNegativeButton(R.string.dialog_equalizer_warning_button_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		builder.setView(view);
		builder.setTitle(R.string.contentdesc_dialog_song_action_createnew);
		builder.setIcon(R.drawable.ic_playlist_add);

		return builder.create();
	}
}
