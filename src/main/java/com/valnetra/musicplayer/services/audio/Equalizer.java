package com.valnetra.musicplayer.services.audio;

// SKELETON: to be written in full (the members EqualizerFragment and AudioSettingsFragment call)
public class Equalizer {
    public static int[] bands = {60000, 230000, 910000, 3600000, 14000000};
    public void release() {}
    public void usePreset(short position) {}
    public void setEnabled(boolean enabled) {}
    public boolean isEnabled() { return false; }
    public short getBandForFrequency(int frequency) { return 0; }
    public void setBandLevel(int index, short band, int progress) {}
    public int[] getPresetBandLevels() { return new int[bands.length]; }
    public short getNumberOfPresets() { return 0; }
    public String getPresetName(short preset) { return ""; }
    public void resetBandLevels() {}
    public boolean hasSavedBandLevels() { return false; }
    public int[] getSavedBandLevels() { return null; }
    public int getCurrentPreset() { return 0; }
    public float[] getBalance() { return new float[]{-1, -1}; }
    public short getBassStrength() { return -1; }
    public void setBassStrength(short strength) {}
    public void setBalance(float left, float right) {}
}
