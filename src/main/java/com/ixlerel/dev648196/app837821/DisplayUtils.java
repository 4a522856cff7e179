package com.ixlerel.dev648196.app837821;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display settings for the column grids.
 */
public class DisplayUtils {

    public static boolean isAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_columns);
    }

    /**
     * The width in pixels that the configured number of columns is meant for: the screen's width
     * in portrait.
     */
    public static int getReferenceWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
