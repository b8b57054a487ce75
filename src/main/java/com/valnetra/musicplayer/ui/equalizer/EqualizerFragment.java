/*
 * Drives the equalizer page: one seek bar per entry of EqualizerBands.bands, a preview curve, a
 * preset spinner and an enable switch taken from the activity's menu, all bound to the service's
 * Equalizer fetched in onCreateView. A user drag writes one band to the equalizer and preview;
 * releasing it moves the spinner to Custom and updates that bar's limit flag, and four bars at an
 * edge bring up a reset warning. Presets and saved levels move the bars by code and set the
 * preview themselves, and switching off resets every band.
 */
package com.valnetra.musicplayer.ui.equalizer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.core.CommonUtils;
import com.valnetra.musicplayer.services.MusicServiceConnector;
import com.valnetra.musicplayer.services.audio.Equalizer;
import com.valnetra.musicplayer.services.audio.EqualizerBands;
import com.valnetra.musicplayer.ui.EqualizerPreview;
import com.valnetra.musicplayer.ui.activities.EqualizerActivity;
import com.valnetra.musicplayer.ui.dialogs.EqualizerWarningDialog;

import java.util.ArrayList;
import java.util.List;

public class EqualizerFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Progress 15 is the flat position that resetBands uses; progress 20, for example, is labelled
	 * 5dB.
	 */
	public static int bandOffset = 15;	// So the equalizer can have -15 to +15, instead of 0 to 30
	private List<SeekBar> bandSeekBars;
	/**
	 * One flag per bar, true when its last released position was below 2 or above 28.
	 */
	private boolean[] bandAtLimit = new boolean[EqualizerBands.bands.length];

	private EqualizerPreview preview;
	private RelativeLayout overlay;
	private Button resetButton;
	private Spinner presetSpinner;
	private Switch enableSwitch;
	private Equalizer equalizer;

	/**
	 * Positions: 0 is Default, 1 is Custom and 2 onward are the equalizer's presets, as
	 * buildPresetNames lays them out; the raw position is what usePreset gets.
	 */
	private AdapterView.OnItemSelectedListener presetListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			if (equalizer != null)
			{
				equalizer.usePreset((short)position);

				// A built-in preset pushes its levels into the bars and preview, Custom reloads
				// the saved levels, and Default moves no bars here.
				if (position > 1)
					applyPresetBands();
				else if (position == 1)
					loadSettings();

				// If the preset was changed to anything but the default, enable the equalizer and change the switch accordingly.
				// A view restored after a rotation selects its preset before the menu has made the switch.
				if (position != 0 && enableSwitch != null && !enableSwitch.isChecked())
					setEqualizerEnabled(true);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};
	private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The equalizer is written first; hideOverlay and showOverlay then only call
			// setChecked when the switch differs, so this listener isn't run again in a loop.
			equalizer.setEnabled(isChecked);

			if (enableSwitch.isChecked() == isChecked)
				setEqualizerEnabled(isChecked);
		}
	};

	/**
	 * Runs when a drag ends and recounts every flag, so the warning comes up on each release that
	 * leaves 4 or more bars at an edge; its reset clears bands and flags, cancel only closes it.
	 */
	private void updateBandLimit(int index, int progress)
	{
		// Example: releases at 30, 1, 0 and 29 set four flags, and the fourth release shows the
		// dialog.
		bandAtLimit[index] = progress > 28 || progress < 2;

		// If the number of bands near the edge is 4 or more, warn the user and offer to start from fresh
		int bandsAtEdge = 0;
		for (boolean atLimit : bandAtLimit)
		{
			if (atLimit)
				bandsAtEdge++;
		}
		if (bandsAtEdge >= 4)
		{
			// The host must be an EqualizerActivity, since the dialog is shown through its
			// showDialog.
			EqualizerWarningDialog dialog = EqualizerWarningDialog.newInstance(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					resetBands();
					clearBandLimits();
				}
			}, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

			((EqualizerActivity)getActivity()).showDialog(dialog,"MusicPlayerDialog");
		}
	}

	/**
	 * Needs equalizer and bandSeekBars set first, as onCreateView does; bars are built in
	 * EqualizerBands.bands order, and loadSettings runs last so the views it touches exist.
	 */
	private void setupViews(View view)
	{
		overlay = (RelativeLayout)view.findViewById(R.id.equalizer_overlay);
		overlay.setOnClickListener(this);

		preview = (EqualizerPreview)view.findViewById(R.id.equalizer_preview);
		preview.setNumberOfPoints(EqualizerBands.bands.length);

		int i = 0;
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.bandhost);
		for (int frequency : EqualizerBands.bands)
		{

			View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_equalizer, null);
			final short equalizerBand;
			final int index;

			final SeekBar seekBar = (SeekBar)v.findViewById(R.id.band);
			TextView bandFrequency = (TextView)v.findViewById(R.id.bandfrequency);
			final TextView state = (TextView)v.findViewById(R.id.bandstate);

			bandFrequency.setText(CommonUtils.formatSampleRate(frequency));
			bandFrequency.setContentDescription(CommonUtils.formatSampleRate(frequency));
			state.setText(String.valueOf(seekBar.getProgress() - bandOffset) + "db");

			// equalizerBand is the equalizer's band for this frequency. index is the bar's position,
			// shared by bandSeekBars, the preview and bandAtLimit.
			equalizerBand = equalizer.getBandForFrequency(frequency);
			index = i;

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar v)
				{
					updateBandLimit(index, v.getProgress());

					// Any manual change marks the settings as Custom, which runs presetListener's
					// Custom branch.
					if (presetSpinner != null && presetSpinner.getSelectedItemPosition() != 1)
						presetSpinner.setSelection(1);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					String tooltip = String.valueOf(progress - bandOffset) + "dB";
					state.setText(tooltip);
					state.setContentDescription(tooltip);

					// Programmatic setProgress calls (presets, reset, loadSettings) update only
					// the label here; their callers set the preview. The equalizer and the preview
					// are written here only on user drags.
					if (fromUser)
					{
						preview.setPointValue(index, progress);
						// The raw progress, not the dB value, goes along with the bar's index and
						// the equalizer's band number.
						equalizer.setBandLevel(index, equalizerBand, progress);
					}
				}
			});
			bandSeekBars.add(seekBar);

			layout.addView(v);
			i++;
		}

		resetButton = (Button)view.findViewById(R.id.resete_qualizer);
		resetButton.setOnClickListener(this);

		presetSpinner = (Spinner)view.findViewById(R.id.predefinedspinner);

		ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(getActivity(),
				android.R.layout.simple_spinner_item, buildPresetNames());
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		presetSpinner.setAdapter(spinnerAdapter);
		presetSpinner.setOnItemSelectedListener(presetListener);

		loadSettings();
	}

	private void setEqualizerEnabled(boolean enabled)
	{
		if (enabled)
		{
			hideOverlay();
		}
		else
		{
			showOverlay();
			resetBands();
		}
	}

	private void applyPresetBands()
	{
		// Levels come in bar order; setProgress from code doesn't write the equalizer, so the
		// preview is set here by hand.
		int[] bands = equalizer.getPresetBandLevels();
		int index = 0;

		for (SeekBar sb : bandSeekBars)
		{
			sb.setProgress(bands[index]);
			preview.setPointValue(index, bands[index]);
			index++;
		}
	}

	private CharSequence[] buildPresetNames()
	{
		// Example: with 5 presets there are 7 entries, preset i at position i + 2.
		int count = equalizer.getNumberOfPresets() + 2;	// The number of presets + default + custom - doing this here, to only call getNumberOfPresets once
		CharSequence[] names = new CharSequence[count];

		for (int i = 0; i < count; i++)
		{
			if (i == 0)
				names[i] = getString(R.string.equalizer_preset_default);
			else if (i == 1)
				names[i] = getString(R.string.equalizer_preset_custom);
			else
				names[i] = equalizer.getPresetName((short)(i - 2));
		}

		return names;
	}

	/**
	 * Used by the reset button, the warning dialog and switching off.
	 */
	private void resetBands()
	{
		for (SeekBar sb : bandSeekBars)
			sb.setProgress(bandOffset);

		preview.resetPoints();
		equalizer.resetBandLevels();
		clearBandLimits();
	}

	private void clearBandLimits()
	{
		for (int i = 0; i < bandAtLimit.length; i++)
			bandAtLimit[i] = false;
	}

	/**
	 * When enabled, saved levels apply only if there is one per bar; a length mismatch returns
	 * before the spinner and overlay are touched. When disabled, the overlay is shown and every
	 * band reset.
	 */
	public void loadSettings()
	{
		if (equalizer.isEnabled())
		{
			if (equalizer.hasSavedBandLevels())
			{
				int[] bands = equalizer.getSavedBandLevels();
				if (bands != null)
				{
					if (bands.length != bandSeekBars.size())
					{
						return;
					}
					int index = 0;
					for (SeekBar sb : bandSeekBars)
					{
						sb.setProgress(bands[index]);
						index++;
					}

					preview.setLoadSettings(bands);
				}
			}

			if (presetSpinner != null)
				presetSpinner.setSelection(equalizer.getCurrentPreset());

			setEqualizerEnabled(true);
		}
		else
			setEqualizerEnabled(false);
	}

	public void stopUpdates()
	{

	}

	public void showOverlay()
	{
		overlay.setVisibility(View.VISIBLE);
		resetButton.setEnabled(false);
		resetButton.setClickable(false);

		if (enableSwitch != null && enableSwitch.isChecked())
			enableSwitch.setChecked(false);
	}
	public void hideOverlay()
	{
		overlay.setVisibility(View.GONE);
		resetButton.setEnabled(true);
		resetButton.setClickable(true);

		if (enableSwitch != null && !enableSwitch.isChecked())
			enableSwitch.setChecked(true);
	}

	@Override
	public void onClick(View v)
	{
		// The overlay is registered here so it takes taps while visible, keeping them off the bars
		// beneath; its branch does nothing.
		if (v.getId() == R.id.resete_qualizer)
			resetBands();
		else if (v.getId() == R.id.equalizer_overlay)
			return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);	// Makes sure we can override the menu.
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The host's menu must already hold equalizer_switch with an action view containing the
		// switch; setChecked runs after the listener is set, so an enabled equalizer turns the
		// switch on through switchListener.
		MenuItem item = menu.findItem(R.id.equalizer_switch);
		enableSwitch = (Switch) item.getActionView().findViewById(R.id.equalizer_switch);

		// Without an equalizer the views are not set up and the switch is left alone.
		if (enableSwitch != null && equalizer != null)
		{
			enableSwitch.setOnCheckedChangeListener(switchListener);
			enableSwitch.setChecked(equalizer.isEnabled());
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_equalizer, container, false);

		bandSeekBars = new ArrayList<SeekBar>();
		// Fetched each time the view is made, so MusicServiceConnector.service must be set;
		// bandSeekBars is made new first because setupViews fills it.
		equalizer = MusicServiceConnector.service.getEqualizer();

		// Only set up the views when the equalizer is available
		if (equalizer != null)
			setupViews(view);

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		stopUpdates();
		super.onPause();
	}
}
