package com.valnetra.musicplayer.ui.widget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

// SKELETON: to be written in full
public class MusicWidget extends AppWidgetProvider {
    private static MusicWidget instance;
    public static synchronized MusicWidget getInstance() {
        if (instance == null) instance = new MusicWidget();
        return instance;
    }
    public void update(String action, Context context) {}
}
