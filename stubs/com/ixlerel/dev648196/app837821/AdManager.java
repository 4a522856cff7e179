/*
 * Stand-in for the ad service: the app's screens call it where ads would load, and it shows none.
 */
package com.ixlerel.dev648196.app837821;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service. It loads no ad and keeps the ad container out of sight.
 */
public class AdManager {

    public static void loadInto(Activity activity, LinearLayout container) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public static void resume() {
    }
}
