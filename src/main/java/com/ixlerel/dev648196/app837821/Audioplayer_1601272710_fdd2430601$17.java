/*
 * When track info arrives, removes dialog 3, calls access$5300, and fills the activity's info
 * fields from the item and the TrackInfo. It then calls access$5100, sets trackInfoReady, calls
 * access$5500 and shows dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272710_fdd2430601$17 implements TrackInfoCallback {
	final Audioplayer_1601272710_fdd2430601 outer;
	final AudioItem item;
	Audioplayer_1601272710_fdd2430601$17(Audioplayer_1601272710_fdd2430601 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}
	@Override
	public final void onTrackInfoReceived(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1601272710_fdd2430601.access$5300(outer);
		outer.infoTitle = item.title;
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoPath = item.path;
		Audioplayer_1601272710_fdd2430601.access$5100(outer);
		outer.trackInfoReady = true;
		Audioplayer_1601272710_fdd2430601.access$5500(outer);
		outer.showDialog(2);
	}
}
