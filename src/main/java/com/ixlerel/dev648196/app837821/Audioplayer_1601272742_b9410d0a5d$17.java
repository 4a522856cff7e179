/*
 * Track-info callback that closes dialog 3 and fills the owner's info fields from the item and the
 * returned TrackInfo. It then marks the info as shown and opens dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272742_b9410d0a5d$17 implements InfoCallback {

	Audioplayer_1601272742_b9410d0a5d$17(final Audioplayer_1601272742_b9410d0a5d owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onInfo(TrackInfo info) {
		owner.removeDialog(3);
		Audioplayer_1601272742_b9410d0a5d.access$5300(owner);
		owner.infoTitle = item.title;
		if (info != null) {
			owner.infoArtist = info.artist;
			owner.infoAlbum = info.album;
			owner.infoGenre = info.genre;			
		} else {
			// A null TrackInfo blanks these three fields, so values from an earlier track do not
			// carry over.
			owner.infoArtist = owner.infoGenre = owner.infoAlbum = "";
		}
		// The comment is always cleared, whether or not info is present.
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1601272742_b9410d0a5d.access$5100(owner);
		owner.trackInfoShown = true;
		Audioplayer_1601272742_b9410d0a5d.access$5500(owner);
		owner.showDialog(2);
	}
	
	private final Audioplayer_1601272742_b9410d0a5d owner;
	private final AudioItem item;		
}
