/*
 * Shows a Toast of text for duration, which takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.jalrevik.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public class T {

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
