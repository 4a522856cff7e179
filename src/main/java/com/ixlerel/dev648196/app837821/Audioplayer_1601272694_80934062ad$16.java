/*
 * Forwards metadata for one audio item to the outer object through access$3300, and keeps error
 * messages only for error types -3 and -1.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272694_80934062ad$16 implements
		StreamMetadataTask.DownloadCallback {

	final Audioplayer_1601272694_80934062ad outer;
	final AudioItem audioItem;

	Audioplayer_1601272694_80934062ad$16(Audioplayer_1601272694_80934062ad outer2, AudioItem audioItem) {
		outer = outer2;
		this.audioItem = audioItem;
	}

	@Override
	public final void onMetadata(StreamMetadata meta) {
		Audioplayer_1601272694_80934062ad.access$3300(outer,audioItem, meta);
	}

	@Override
	public final void onError(String message, int type) {
		// Any other error type is dropped without changing the outer object.
		switch (type) {
		case -3:
		case -1:
			outer.metadataError = message;
			break;
		}
	}
}
