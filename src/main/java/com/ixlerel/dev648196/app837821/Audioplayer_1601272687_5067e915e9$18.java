/*
 * Shows the info dialog for one audio item without track info: it closes dialog 3 and fills only
 * title and location, clearing artist, album, year and comment.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272687_5067e915e9$18 implements Runnable {
	final Audioplayer_1601272687_5067e915e9 owner;
	final AudioItem audioItem;

	Audioplayer_1601272687_5067e915e9$18(Audioplayer_1601272687_5067e915e9 owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1601272687_5067e915e9.access$5300(owner);
		Audioplayer_1601272687_5067e915e9.access$5500(owner);
		owner.infoTitle = audioItem.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoLocation = audioItem.location;
		Audioplayer_1601272687_5067e915e9.access$5100(owner);
		// The flag is set before dialog 2 is opened, in the same order as the track info callback.
		owner.showTrackInfo = true;
		owner.showDialog(2);
	}
}
