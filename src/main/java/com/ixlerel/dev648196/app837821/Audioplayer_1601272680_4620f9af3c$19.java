/*
 * Closes dialog 3 and shows a toast saying track info could not be obtained; the duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272680_4620f9af3c$19 implements Runnable {
    final Audioplayer_1601272680_4620f9af3c owner;

    Audioplayer_1601272680_4620f9af3c$19(Audioplayer_1601272680_4620f9af3c owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
