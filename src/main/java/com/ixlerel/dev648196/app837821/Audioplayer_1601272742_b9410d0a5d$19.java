/*
 * Runnable that closes dialog 3 and tells the user that track info could not be fetched.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272742_b9410d0a5d$19 implements Runnable {

	Audioplayer_1601272742_b9410d0a5d$19(final Audioplayer_1601272742_b9410d0a5d owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// The owner is the Context here, and a Toast must be shown from a thread with a Looper,
		// such as the main thread.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	private final Audioplayer_1601272742_b9410d0a5d owner;
}
