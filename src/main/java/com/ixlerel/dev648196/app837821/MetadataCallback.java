/*
 * Forwards the metadata for the AudioItem this callback was built with to outer.onStreamMetadata.
 * On error code -1 or -3 it records the failed query in outer.lastFailedQuery, and it ignores
 * other codes.
 */
package com.ixlerel.dev648196.app837821;

final class MetadataCallback implements StreamMetadataLoader.DownloadCallback {
	final Audioplayer_1601272738_a2c89c795a outer;
	final AudioItem item;

	MetadataCallback(Audioplayer_1601272738_a2c89c795a paramAudioActivity, AudioItem paramAudioItem) {
		this.outer = paramAudioActivity;
		this.item = paramAudioItem;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata metadata) {
		outer.onStreamMetadata(this.item, metadata);
	}

	@Override
	public final void onError(String query, int error) {
		if (error == -3 || error == -1) {
			this.outer.lastFailedQuery = query;
		}
	}
}
