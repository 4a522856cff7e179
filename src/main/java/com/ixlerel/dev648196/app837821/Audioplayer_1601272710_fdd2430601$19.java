/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272710_fdd2430601$19 implements Runnable {
	final Audioplayer_1601272710_fdd2430601 outer;
	Audioplayer_1601272710_fdd2430601$19(Audioplayer_1601272710_fdd2430601 outer) {
		this.outer = outer;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
