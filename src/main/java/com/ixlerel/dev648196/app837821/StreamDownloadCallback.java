/*
 * Forwards stream metadata results for one AudioItem to the outer player: a successful load goes
 * to onStreamMetadataAvailable, and a failure with a matching code stores the id in
 * failedMetadataId, while other failures are dropped.
 */
package com.ixlerel.dev648196.app837821;

final class StreamDownloadCallback implements StreamMetadataTask.DownloadCallback {

	final Audioplayer_1601272706_ecd7f8cc79 outer;
	final AudioItem audioItem;

	StreamDownloadCallback(Audioplayer_1601272706_ecd7f8cc79 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata metadata) {
		outer.onStreamMetadataAvailable(audioItem, metadata);
	}

	@Override
	public final void onLoadFailed(String id, int httpError) {
		// Remember the id only for error codes -3 and -1
		if (httpError == -3 || httpError == -1) {
			outer.failedMetadataId = id;
		}

	}
}
