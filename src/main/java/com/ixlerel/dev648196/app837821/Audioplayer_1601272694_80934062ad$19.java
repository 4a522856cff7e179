/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast. A duration of 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272694_80934062ad$19 implements Runnable {

	final Audioplayer_1601272694_80934062ad outer;
	
	Audioplayer_1601272694_80934062ad$19(Audioplayer_1601272694_80934062ad outer2) {
		outer = outer2;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer,R.string.unable_to_get_track_info,1).show();
	}
}
