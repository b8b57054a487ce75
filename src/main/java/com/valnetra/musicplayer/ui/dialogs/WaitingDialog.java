/*
 * Shows the dialog_waiting layout in an alert whose only button is a cancel button wired to the
 * listener given to newInstance. That listener is a plain field, so onCreateDialog needs an
 * instance made by newInstance.
 */
package com.valnetra.musicplayer.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.valnetra.musicplayer.R;

public class WaitingDialog extends DialogFragment
{
	private Context context;
	private DialogInterface.OnClickListener cancelListener;

	public static WaitingDialog newInstance(Context context, DialogInterface.OnClickListener cancelListener)
	{
		WaitingDialog dialog = new WaitingDialog();
		dialog.context = context;
		dialog.cancelListener = cancelListener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Inflated with the hosting activity, as the builder is; the context given to newInstance
		// is not kept when the system recreates the dialog.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_waiting, null);
		builder.setView(view);

		// A null listener leaves the button just closing the dialog; any work to stop on cancel is
		// up to the caller's listener.
		builder.setNegativeButton(R.string.dialog_equalizer_warning_button_cancel, cancelListener);
		builder.setCancelable(false);

		return builder.create();
	}
}
