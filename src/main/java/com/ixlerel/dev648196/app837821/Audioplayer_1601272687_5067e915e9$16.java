/*
 * Forwards a stream metadata download result for one audio item to the owner through access$3300,
 * and keeps the error message on the owner for two specific error codes.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272687_5067e915e9$16 implements StreamMetadataLoader.DownloadCallback {
	final Audioplayer_1601272687_5067e915e9 owner;
	final AudioItem audioItem;

	Audioplayer_1601272687_5067e915e9$16(Audioplayer_1601272687_5067e915e9 owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(StreamMetadata result) {
		Audioplayer_1601272687_5067e915e9.access$3300(owner, audioItem, result);
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Only codes -3 and -1 store the message; any other code is ignored and streamError keeps
		// its previous value.
		if (errorCode == -3 || errorCode == -1) {
			owner.streamError = message;
		}
	}
}
