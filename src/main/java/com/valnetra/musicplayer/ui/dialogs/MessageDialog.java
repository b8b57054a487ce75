/*
 * Shows a title and a message in an alert with no buttons; both strings sit in plain fields that
 * only newInstance sets, and onCreateDialog builds the alert from them.
 */
package com.valnetra.musicplayer.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

public class MessageDialog extends DialogFragment
{
	private String title;
	private String message;

	public static MessageDialog newInstance(String title, String message)
	{
		MessageDialog dialog = new MessageDialog();
		dialog.title = title;
		dialog.message = message;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);

		return builder.create();
	}
}
