/*
 * Fills the same info fields as the $17 callback, taking only the title and description from the
 * audio item and leaving the rest empty, then shows dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272694_80934062ad$18 implements Runnable {

	final Audioplayer_1601272694_80934062ad outer;
	final AudioItem audioItem;
	Audioplayer_1601272694_80934062ad$18(Audioplayer_1601272694_80934062ad outer2, AudioItem audioItem) {
		outer = outer2;
		this.audioItem = audioItem;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1601272694_80934062ad.access$5300(outer);
		// access$5500 runs before the fields are set and before trackInfoLoaded becomes true, the
		// reverse of the order in $17.
		Audioplayer_1601272694_80934062ad.access$5500(outer);
		outer.infoTitle = this.audioItem.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoYear = "";
		outer.infoComment = "";
		outer.infoDescription = audioItem.description;
		Audioplayer_1601272694_80934062ad.access$5100(outer);
		outer.trackInfoLoaded = true;
		outer.showDialog(2);
	}
}
