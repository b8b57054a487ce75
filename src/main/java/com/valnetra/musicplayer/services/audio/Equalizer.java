package com.valnetra.musicplayer.services.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;

import com.valnetra.musicplayer.core.Logger;
import com.valnetra.musicplayer.core.PlayerPreferences;
import com.valnetra.musicplayer.database.PreferencesHelper;

/**
 * The player's audio effects: an android.media.audiofx Equalizer and BassBoost on the player's
 * audio session, and the balance as the player's left and right volume. Every change is stored,
 * so the constructor brings it all back after a restart. The effects belong to the session and
 * the volume to the player, so both stay in place when the service resets the player for the
 * next song.
 */
public class Equalizer {

    private static final String TAG = "Equalizer";

    private static final String PREFERENCES = "com.valnetra.musicplayer.preferences";
    private static final String KEY_STATE = "audio_effect_equalizer_state";
    private static final String KEY_PRESET = "audio_effect_active_preset";
    private static final String KEY_BASS = "audio_effect_strength_bass";
    private static final String KEY_BAND_LEVELS = "audio_effect_band_levels";
    private static final String KEY_BALANCE = "audio_effect_balance";

    // Spinner positions before the effect's own presets
    private static final int PRESET_DEFAULT = 0;
    private static final int PRESET_CUSTOM = 1;

    // A bar's progress runs 0 to 30; 15 is flat, and each step is 1 dB (100 millibels).
    private static final int PROGRESS_FLAT = 15;

    /**
     * Centre frequencies in milliHertz, one bar each, mapped to the effect's bands through
     * getBandForFrequency.
     */
    public static int[] bands = {60000, 230000, 910000, 3600000, 14000000};

    private Context context;
    private MediaPlayer player;
    private android.media.audiofx.Equalizer equalizer;
    private BassBoost bassBoost;

    /**
     * The bars' levels as progress values, in the order of bands.
     */
    private int[] levels = new int[bands.length];

    public Equalizer(Context context, MediaPlayer player) {
        this.context = context;
        this.player = player;

        for (int i = 0; i < levels.length; i++) {
            levels[i] = PROGRESS_FLAT;
        }
        if (hasSavedBandLevels()) {
            int[] saved = getSavedBandLevels();
            if (saved.length == levels.length) {
                levels = saved;
            }
        }

        int session = player.getAudioSessionId();

        // What was stored is applied at once. An effect the device does not offer, or that fails
        // while it is set up, is left null and skipped from then on.
        try {
            equalizer = new android.media.audiofx.Equalizer(0, session);
            applyLevels();
            equalizer.setEnabled(isEnabled());
        } catch (RuntimeException e) {
            Logger.error(TAG, "Equalizer unavailable: " + e);
            if (equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
        }
        try {
            bassBoost = new BassBoost(0, session);
            short strength = getBassStrength();
            if (strength != -1) {
                bassBoost.setStrength(strength);
            }
            bassBoost.setEnabled(true);
        } catch (RuntimeException e) {
            Logger.error(TAG, "BassBoost unavailable: " + e);
            if (bassBoost != null) {
                bassBoost.release();
                bassBoost = null;
            }
        }

        // Nothing stored leaves the volume at full on both sides.
        float[] balance = getBalance();
        if (balance[0] != -1) {
            player.setVolume(balance[0], balance[1]);
        }
    }

    private void applyLevels() {
        for (int i = 0; i < bands.length; i++) {
            equalizer.setBandLevel(getBandForFrequency(bands[i]), toMillibel(levels[i]));
        }
    }

    private static short toMillibel(int progress) {
        return (short) ((progress - PROGRESS_FLAT) * 100);
    }

    private void saveLevels() {
        PreferencesHelper.putInts(context, KEY_BAND_LEVELS, levels);
    }

    public void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
    }

    /**
     * Takes a spinner position: 0 default, 1 custom, 2 and up the effect's preset position - 2.
     * A preset sets the effect's levels, which are then kept as the bars' levels; custom applies
     * the stored levels again. Default leaves the levels as they are.
     */
    public void usePreset(short position) {
        PreferencesHelper.putInt(context, KEY_PRESET, position, PREFERENCES);

        if (equalizer == null) {
            return;
        }

        if (position > PRESET_CUSTOM) {
            equalizer.usePreset((short) (position - 2));
            for (int i = 0; i < bands.length; i++) {
                levels[i] = equalizer.getBandLevel(getBandForFrequency(bands[i])) / 100 + PROGRESS_FLAT;
            }
            saveLevels();
        } else if (position == PRESET_CUSTOM) {
            applyLevels();
        }
    }

    public void setEnabled(boolean enabled) {
        PreferencesHelper.putBoolean(context, KEY_STATE, enabled, PREFERENCES);
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
    }

    public boolean isEnabled() {
        return PlayerPreferences.isEqualizerEnabled(context);
    }

    public short getBandForFrequency(int frequency) {
        return equalizer != null ? equalizer.getBand(frequency) : 0;
    }

    /**
     * index is the bar's position in bands, band the effect's band for it, progress 0 to 30 for
     * -15 to +15 dB.
     */
    public void setBandLevel(int index, short band, int progress) {
        levels[index] = progress;
        if (equalizer != null) {
            equalizer.setBandLevel(band, toMillibel(progress));
        }
        saveLevels();
    }

    /**
     * The levels of the preset last chosen with usePreset, as progress values.
     */
    public int[] getPresetBandLevels() {
        return levels.clone();
    }

    public short getNumberOfPresets() {
        return equalizer != null ? equalizer.getNumberOfPresets() : 0;
    }

    public String getPresetName(short preset) {
        return equalizer != null ? equalizer.getPresetName(preset) : "";
    }

    /**
     * Flattens every band of the effect and stores the flat levels.
     */
    public void resetBandLevels() {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = PROGRESS_FLAT;
        }
        if (equalizer != null) {
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                equalizer.setBandLevel(band, (short) 0);
            }
        }
        saveLevels();
    }

    public boolean hasSavedBandLevels() {
        return getSavedBandLevels().length > 0;
    }

    /**
     * Progress values in the order of bands; empty when nothing was stored.
     */
    public int[] getSavedBandLevels() {
        return PreferencesHelper.getInts(context, KEY_BAND_LEVELS);
    }

    /**
     * The spinner position last passed to usePreset, default when none was.
     */
    public int getCurrentPreset() {
        short preset = PlayerPreferences.getActivePreset(context);
        return preset != -1 ? preset : PRESET_DEFAULT;
    }

    /**
     * {left, right} volumes, {-1, -1} when the balance was never set.
     */
    public float[] getBalance() {
        return PreferencesHelper.getFloats(context, KEY_BALANCE);
    }

    /**
     * 0 to 1000, -1 when it was never set.
     */
    public short getBassStrength() {
        return PlayerPreferences.getBassStrength(context);
    }

    public void setBassStrength(short strength) {
        PreferencesHelper.putInt(context, KEY_BASS, strength, PREFERENCES);
        if (bassBoost != null) {
            bassBoost.setStrength(strength);
        }
    }

    public void setBalance(float left, float right) {
        PreferencesHelper.putFloats(context, KEY_BALANCE, new float[]{left, right});
        player.setVolume(left, right);
    }
}
