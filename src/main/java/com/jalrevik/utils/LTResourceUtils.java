/*
 * Looks up a string resource through the given Context, which must not be null.
 */
package com.jalrevik.utils;

import android.content.Context;

public class LTResourceUtils {
    public static String getString(Context ctx, int stringResId) {
        return ctx.getString(stringResId);
    }

}
