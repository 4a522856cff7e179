/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272702_130ecfc4de$19 implements Runnable {

	final Audioplayer_1601272702_130ecfc4de this$0;

	Audioplayer_1601272702_130ecfc4de$19(Audioplayer_1601272702_130ecfc4de activity) {
		this$0 = activity;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

}
