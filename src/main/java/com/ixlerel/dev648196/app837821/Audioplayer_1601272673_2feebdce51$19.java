/*
 * Closes dialog 3 and tells the user, with a toast, that the track info could not be obtained.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272673_2feebdce51$19 implements Runnable {
    final Audioplayer_1601272673_2feebdce51 activity;

    Audioplayer_1601272673_2feebdce51$19(Audioplayer_1601272673_2feebdce51 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
