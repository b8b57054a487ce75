package com.valnetra.musicplayer.core;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastHelper {

    /**
     * A long toast that shows the given view instead of plain text.
     */
    public static Toast makeToast(View layout, Context context) {
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        return toast;
    }
}
