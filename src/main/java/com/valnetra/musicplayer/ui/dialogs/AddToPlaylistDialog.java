/*
 * Lets the user either add to an existing playlist picked in a spinner or type a new name, and
 * reports the choice to the listener from newInstance when Add is pressed. The radio group flips a
 * flag that the Add handler reads to choose the path, and the spinner's selection listener keeps
 * the picked index in a field. All inputs live in plain fields set by newInstance.
 */
package com.valnetra.musicplayer.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.PlaylistManager;

import java.util.Arrays;

public class AddToPlaylistDialog extends DialogFragment
{
	private AddToPlaylistListener listener;
	/**
	 * Private copy of the names given to newInstance; onCreateDialog overwrites each entry with
	 * its display title, so the spinner shows titles and addToExistingPlaylist receives a title.
	 */
	private CharSequence[] playlistNames;
	private int selectedPlaylistIndex;

	public interface AddToPlaylistListener
	{
		void createPlaylist(String playlistName);
		void addToExistingPlaylist(String playlistName);
	}
	/**
	 * Copying means replacing entries with titles leaves the caller's array as it was; a null
	 * array leaves the field null and the spinner empty.
	 */
	public static AddToPlaylistDialog newInstance(AddToPlaylistListener listener, CharSequence[] playlistNames)
	{
		AddToPlaylistDialog dialog = new AddToPlaylistDialog();
		dialog.listener = listener;

		if (playlistNames != null)
			dialog.playlistNames = Arrays.copyOf(playlistNames, playlistNames.length);

		return dialog;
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
		final EditText newName;
		final Spinner spinner;
		// A one-element array lets the anonymous listeners below change a value captured as final;
		// true means add to an existing playlist.
		final boolean[] addToExistingChecked = new boolean[]{true};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_songactions, null);
		newName = (EditText)view.findViewById(R.id.create_new_playlist);
		spinner = (Spinner)view.findViewById(R.id.playlist_spinner);

		if (playlistNames != null)
		{
			for (int i = 0; i < playlistNames.length; i++)
				playlistNames[i] = PlaylistManager.getPlaylistTitle(getActivity(), playlistNames[i].toString());

			ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(getActivity(),
					android.R.layout.simple_spinner_item, playlistNames);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);
		}

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Kept in a field because the Add handler reads it later; it starts at 0, the
				// first item, and indexes playlistNames, which backs the adapter in the same
				// order.
				selectedPlaylistIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		RadioGroup radiogroup = (RadioGroup)view.findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == R.id.radiobutton_createnewplaylist)
				{
					newName.setEnabled(true);
					spinner.setEnabled(false);
					addToExistingChecked[0] = false;
				}
				else
				{
					newName.setEnabled(false);
					spinner.setEnabled(true);
					addToExistingChecked[0] = true;
				}
			}
		});
		// Checking the add-existing button runs the listener above, which disables the name field
		// and enables the spinner, matching the flag's starting value of true.
		radiogroup.check(R.id.radiobutton_addplaylist);

		builder.setView(view);
		builder.setTitle(getActivity().getString(R.string.explorer_song_action_addtoplaylist));
		builder.setPositiveButton(getActivity().getString(R.string.explorer_song_action_add_button), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// With create-new checked, the typed text goes to createPlaylist as it stands,
				// even when empty.
				if (addToExistingChecked[0])
				{
					// Without playlists the spinner is empty and there is nothing to add to.
					if (listener != null && playlistNames != null && playlistNames.length > 0)
						listener.addToExistingPlaylist(playlistNames[selectedPlaylistIndex].toString());
				}
				else
				{
					if (listener != null)
						listener.createPlaylist(newName.getText().toString());
				}
			}
		});
		// Nothing more is needed here, since AlertDialog closes itself after a button's handler
		// returns.
		builder.setNegativeButton(getActivity().getString(R.string.dialog_equalizer_warning_button_cancel), new DialogInterface.OnClickListener()
		{
	           public void onClick(DialogInterface dialog, int id)
	           {

	           }
	     });

		return builder.create();
	}
}
