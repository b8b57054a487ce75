/*
 * Shows a reset warning built from resource ids and two click listeners that newInstance keeps in
 * plain fields. onCreateDialog only reads those fields, so it needs an instance made by
 * newInstance, and onCreate closes any copy the system recreates.
 */
package com.valnetra.musicplayer.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valnetra.musicplayer.R;

public class EqualizerWarningDialog extends DialogFragment
{
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private int titleRes;
	private int messageRes;
	private int positiveButtonRes;
	private int negativeButtonRes;
	/**
	 * Fixes the title and message to the equalizer warning and the buttons to reset and cancel;
	 * the caller decides only what each button does, and a null listener leaves its button just
	 * closing the dialog.
	 */
	public static EqualizerWarningDialog newInstance(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener)
	{
		EqualizerWarningDialog dialog = new EqualizerWarningDialog();
		dialog.titleRes = R.string.dialog_equalizer_warning_title;
		dialog.messageRes = R.string.dialog_equalizer_warning_text;
		dialog.positiveListener = okListener;
		dialog.negativeListener = cancelListener;
		dialog.positiveButtonRes = R.string.button_text_reset;
		dialog.negativeButtonRes = R.string.dialog_equalizer_warning_button_cancel;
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

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(titleRes);
		builder.setIcon(R.drawable.ic_hearing_black);
		builder.setMessage(messageRes);
		builder.setPositiveButton(positiveButtonRes, positiveListener);
		builder.setNegativeButton(negativeButtonRes, negativeListener);

		return builder.create();
	}
}
