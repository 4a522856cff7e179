/*
 * Runnable that shows dialog 2 with only the item's title and path, blanking artist, album, genre
 * and comment, after removing dialog 3.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272710_fdd2430601$18 implements Runnable {
	final Audioplayer_1601272710_fdd2430601 outer;
	final AudioItem item;
	Audioplayer_1601272710_fdd2430601$18(Audioplayer_1601272710_fdd2430601 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1601272710_fdd2430601.access$5300(outer);
		// Unlike the TrackInfoCallback path, access$5500 runs here before the info fields are
		// filled and before trackInfoReady is set.
		Audioplayer_1601272710_fdd2430601.access$5500(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoPath = item.path;
		Audioplayer_1601272710_fdd2430601.access$5100(outer);
		outer.trackInfoReady = true;
		outer.showDialog(2);
	}
}
