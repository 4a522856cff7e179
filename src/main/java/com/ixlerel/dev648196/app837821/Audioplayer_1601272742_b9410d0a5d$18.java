/*
 * Runnable that shows the info dialog from the item alone: it closes dialog 3, blanks the artist,
 * genre, album and comment, and fills only the title and description. Unlike the TrackInfo
 * callback, it calls access$5500 before the fields are set.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272742_b9410d0a5d$18 implements Runnable {

	Audioplayer_1601272742_b9410d0a5d$18(final Audioplayer_1601272742_b9410d0a5d owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1601272742_b9410d0a5d.access$5300(owner);
		Audioplayer_1601272742_b9410d0a5d.access$5500(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = owner.infoGenre = owner.infoAlbum = owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1601272742_b9410d0a5d.access$5100(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
	
	private final Audioplayer_1601272742_b9410d0a5d owner;
	private final AudioItem item;		
}
