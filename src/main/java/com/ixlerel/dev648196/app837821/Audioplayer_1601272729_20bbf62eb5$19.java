/*
 * Handles a failed track info lookup by removing dialog 3 on the player and showing a toast with
 * the unable_to_get_track_info string.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1601272729_20bbf62eb5 player;

    TrackInfoErrorRunnable(Audioplayer_1601272729_20bbf62eb5 activity) {
	player = activity;
    }

    @Override
    public final void run() {
	player.removeDialog(3);
	// A duration of 1 equals Toast.LENGTH_LONG.
	Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}
