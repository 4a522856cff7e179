/*
 * Metadata download callback bound to one owner and one item. Metadata is handed with the item to
 * the owner through access$3300, and the error message is kept only for certain codes.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272742_b9410d0a5d$16 implements StreamMetadataTask.DownloadCallback {

	Audioplayer_1601272742_b9410d0a5d$16(final Audioplayer_1601272742_b9410d0a5d owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadata(final StreamMetadata metadata) {
		Audioplayer_1601272742_b9410d0a5d
			.access$3300(owner, item, metadata);
	}
	
	@Override
	public final void onError(final String message, final int errorCode) {
		// Only codes -3 and -1 store the message on the owner; any other code is ignored.
		if (errorCode == -3 || errorCode == -1) {
			owner.metadataErrorMessage = message;
		}
	}

	private final Audioplayer_1601272742_b9410d0a5d owner;
	private final AudioItem item;
}
