package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

// Reports that the track info could not be fetched.
final class TrackInfoErrorRunnable implements Runnable {

	final Audioplayer_1601272706_ecd7f8cc79 outer;

	TrackInfoErrorRunnable(Audioplayer_1601272706_ecd7f8cc79 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		// outer also serves as the Context for this toast.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
