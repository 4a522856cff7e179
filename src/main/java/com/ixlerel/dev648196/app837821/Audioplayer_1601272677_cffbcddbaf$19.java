/*
 * Closes dialog 3 and shows a long toast telling the user the track info could not be fetched.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272677_cffbcddbaf$19 implements Runnable {
	final Audioplayer_1601272677_cffbcddbaf player;
	
	
Audioplayer_1601272677_cffbcddbaf$19(Audioplayer_1601272677_cffbcddbaf audioplayer_1601272677_cffbcddbaf) {
	this.player = audioplayer_1601272677_cffbcddbaf;
}// End Constructor

@Override
public final void run() {
	player.removeDialog(3);
	Toast
	.makeText(
	player,
	R.string.unable_to_get_track_info,
	Toast.LENGTH_LONG).show();
}
}
