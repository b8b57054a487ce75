package com.valnetra.musicplayer.ui.activities;

// SKELETON: to be written in full
public class SettingsActivity extends BaseActivity {
}
