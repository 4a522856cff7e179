package com.ixlerel.dev648196.app837821;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.Locale;

/**
 * The app's default colour and its name.
 */
public class AppUtils {

    public static int getDefaultColor(Context context) {
        return ContextCompat.getColor(context, R.color.primary);
    }

    /** A colour as "#RRGGBB". */
    public static String getColorName(Context context, int color) {
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }
}
