/*
 * Closes dialog 3 and fills the owner's info fields from one audio item and the returned track
 * info. It then sets showTrackInfo and opens dialog 2 so the fields are shown.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272687_5067e915e9$17 implements InfoCallback {
	final Audioplayer_1601272687_5067e915e9 owner;
	final AudioItem audioItem;

	Audioplayer_1601272687_5067e915e9$17(Audioplayer_1601272687_5067e915e9 owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audioplayer_1601272687_5067e915e9.access$5300(owner);
		owner.infoTitle = audioItem.title;
		// With a null trackInfo, artist, album and year become empty strings instead of being read
		// from it; the comment is cleared in both branches.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoYear = trackInfo.year;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoComment = "";
		owner.infoLocation = audioItem.location;
		Audioplayer_1601272687_5067e915e9.access$5100(owner);
		owner.showTrackInfo = true;
		Audioplayer_1601272687_5067e915e9.access$5500(owner);
		owner.showDialog(2);
	}
}
