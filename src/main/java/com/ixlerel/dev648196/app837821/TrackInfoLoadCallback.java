/*
 * Fills the outer activity's info fields for one AudioItem once its TrackInfo arrives, after
 * removing dialog 3. Title and path always come from the item, artist, album and genre fall back
 * to empty strings when trackInfo is null, and dialog 2 is shown last.
 */
package com.ixlerel.dev648196.app837821;

// Shows the loaded track info in the track info dialog.
final class TrackInfoLoadCallback implements InfoCallback {

	final Audioplayer_1601272706_ecd7f8cc79 outer;
	final AudioItem audioItem;

	TrackInfoLoadCallback(Audioplayer_1601272706_ecd7f8cc79 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.resetTrackInfo();

		outer.infoTitle = audioItem.title;

		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}

		outer.infoImageUrl = "";
		outer.infoPath = audioItem.path;
		outer.updateTrackInfoSmallArt();
		outer.mInRadioinfo = true;
		outer.setContentViewPausedExtended();

		outer.showDialog(2);
	}
}
