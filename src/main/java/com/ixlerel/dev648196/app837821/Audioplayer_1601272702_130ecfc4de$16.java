/*
 * Stream metadata callback tied to one audio item that passes results back to the activity it was
 * created with.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272702_130ecfc4de$16 implements StreamMetadataLoader.DownloadCallback {

	final Audioplayer_1601272702_130ecfc4de this$0;
	
	final AudioItem item;

	Audioplayer_1601272702_130ecfc4de$16(Audioplayer_1601272702_130ecfc4de activity, AudioItem item) {
		super();
		this.this$0 = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		this.this$0.handleStreamMetadata(item, metadata);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 store the message in streamError; any other code is dropped.
		if ((code != -3) && (code != -1))
			return;
		this.this$0.streamError = message;
	}

}
