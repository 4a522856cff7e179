/*
 * Closes dialog 3 and shows a toast saying the track info could not be fetched.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272734_f59636854e$19 implements Runnable {
    final /* synthetic */ Audioplayer_1601272734_f59636854e activity;

    Audioplayer_1601272734_f59636854e$19(Audioplayer_1601272734_f59636854e audioplayer_1601272734_f59636854e) {
        activity = audioplayer_1601272734_f59636854e;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
