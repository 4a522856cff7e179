/*
 * Callback bound to one activity and one AudioItem that passes a successful TrackInfo2 result,
 * together with the item, to access$3300 on the activity.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272710_fdd2430601$16 implements AsyncTaskHelper.Callback {
	final Audioplayer_1601272710_fdd2430601 outer;
	final AudioItem item;
	Audioplayer_1601272710_fdd2430601$16(Audioplayer_1601272710_fdd2430601 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}
	@Override
	public final void onResult(TrackInfo2 result) {
		Audioplayer_1601272710_fdd2430601.access$3300(outer, item, result);
	}
	@Override
	public final void onError(String errorMessage, int code) {
		// Only codes -3 and -1 store the message in trackInfoError. Every other error code is
		// ignored.
		if (code == -3 || code == -1) {
			outer.trackInfoError = errorMessage;
		}
	}
}
