/*
 * Shows bass and stereo balance bars for the music service's equalizer, reading its current values
 * into the bars when the view is made and writing each user drag straight back. Both ways go
 * through MusicServiceConnector.service, which must be set whenever these methods run. Bass
 * progress maps to strength by a factor of 100, and balance progress splits into left and right
 * gains around a centre of 5.
 */
package com.valnetra.musicplayer.ui.equalizer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnetra.musicplayer.R;
import com.valnetra.musicplayer.services.MusicServiceConnector;

public class AudioSettingsFragment extends Fragment
{
	private SeekBar bassSeekBar;
	private SeekBar balanceSeekBar;
	private TextView bassPercentText;

	public void loadSettings()
	{
		float[] balanceValues = MusicServiceConnector.service.getEqualizer().getBalance();

		if (bassSeekBar != null)
		{
			short bassValue = MusicServiceConnector.service.getEqualizer().getBassStrength();
			// A value of -1 leaves the bar and label as they are; otherwise strength 600, for
			// example, gives progress 6 and 60%.
			if (bassValue != -1)
			{
				bassSeekBar.setProgress(bassValue / 100);
				bassPercentText.setText((bassValue / 10) + "%");
			}
		}

		// Only one side is turned down at a time: a left gain below 1 puts the bar left of centre
		// (left 0.4 gives 2), a right gain below 1 puts it right (right 0.4 gives 8), and both at
		// 1 give 5.
		if (balanceSeekBar != null && balanceValues[0] != -1)
		{
			if (balanceValues[0] < 1.0f)
			{
				balanceSeekBar.setProgress((int) (balanceValues[0] / 0.2f));
			}
			else if (balanceValues[1] < 1.0f)
			{
				balanceSeekBar.setProgress((int) (10.0f - (balanceValues[1] / 0.2f)));
			}
			else
				balanceSeekBar.setProgress(5);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_audiosettings, container, false);
		bassSeekBar = (SeekBar) view.findViewById(R.id.bass_seekbar);
		bassSeekBar.setOnSeekBarChangeListener(bassChangeListener);
		bassPercentText = (TextView) view.findViewById(R.id.text_bass_percent);

		balanceSeekBar = (SeekBar) view.findViewById(R.id.balance_seekbar);
		balanceSeekBar.setOnSeekBarChangeListener(balanceChangeListener);
		loadSettings();
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// Hides the host menu's equalizer switch while this page is shown.
		menu.findItem(R.id.equalizer_switch).setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

	SeekBar.OnSeekBarChangeListener bassChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser)
		{
			// Only user drags are written, so setProgress from loadSettings doesn't send values
			// back to the equalizer.
			if (fromUser)
			{
				MusicServiceConnector.service.getEqualizer().setBassStrength((short) (progress * 100));
				bassPercentText.setText((progress * 10) + "%");
				bassPercentText.setContentDescription((progress * 10) + "%");
			}
		}
	};
	
	SeekBar.OnSeekBarChangeListener balanceChangeListener = new SeekBar.OnSeekBarChangeListener() 
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
		{
			if (fromUser)
			{
				// Below 5 the right channel stays full and left is scaled; from 5 up left stays
				// full, so 5 gives 1.0 and 1.0, and 7 gives left 1.0, right 0.6.
				float left;
				float right;

				// Left
				if (progress < 5)
				{
					left = progress * 0.2f;
					right = 1.0f;
				}
				else
				{
					left = 1.0f;
					right = (10 - progress) * 0.2f;
				}

				MusicServiceConnector.service.getEqualizer().setBalance(left, right);
			}
		}
	};
}
