package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows the unable_to_get_track_info toast without changing any track-info
 * fields.
 */
final class Audioplayer_1601272698_b8dd640612$19 implements Runnable {
    final Audioplayer_1601272698_b8dd640612 outer;

    Audioplayer_1601272698_b8dd640612$19(final Audioplayer_1601272698_b8dd640612 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
