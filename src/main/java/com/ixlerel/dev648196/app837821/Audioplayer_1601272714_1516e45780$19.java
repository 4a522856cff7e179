/*
 * Removes dialog 3 and shows the unable_to_get_track_info string in a long toast.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272714_1516e45780$19 implements Runnable {

    Audioplayer_1601272714_1516e45780$19(Audioplayer_1601272714_1516e45780 outer) { this.outer=outer; }
    private final Audioplayer_1601272714_1516e45780 outer;

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
