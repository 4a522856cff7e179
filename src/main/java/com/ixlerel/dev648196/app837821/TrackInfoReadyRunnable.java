/*
 * Does the same as the load callback but without fetched data: it removes dialog 3, resets and
 * switches the outer view before the fields are set, leaves artist, album, genre and image empty,
 * then shows dialog 2.
 */
package com.ixlerel.dev648196.app837821;

// Shows the track info dialog with only the data of the given item.
final class TrackInfoReadyRunnable implements Runnable {

	final Audioplayer_1601272706_ecd7f8cc79 outer;
	final AudioItem audioItem;

	TrackInfoReadyRunnable(Audioplayer_1601272706_ecd7f8cc79 outer, AudioItem audioItem) {
		this.outer = outer;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.resetTrackInfo();
		outer.setContentViewPausedExtended();

		outer.infoTitle = audioItem.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoImageUrl = "";
		outer.infoPath = audioItem.path;
		outer.updateTrackInfoSmallArt();
		outer.mInRadioinfo = true;

		outer.showDialog(2);
	}
}
