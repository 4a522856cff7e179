/*
 * Closes dialog 3 and tells the user that track info could not be fetched.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272687_5067e915e9$19 implements Runnable {
	final Audioplayer_1601272687_5067e915e9 owner;

	Audioplayer_1601272687_5067e915e9$19(Audioplayer_1601272687_5067e915e9 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// The duration argument 1 is the value of Toast.LENGTH_LONG.
		Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}
}
