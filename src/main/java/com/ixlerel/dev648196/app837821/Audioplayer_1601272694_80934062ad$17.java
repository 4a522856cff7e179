/*
 * Fills the outer object's info fields for one audio item when track info arrives, then removes
 * dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272694_80934062ad$17 implements InfoCallback {

	final Audioplayer_1601272694_80934062ad outer;
	final AudioItem audioItem;

	Audioplayer_1601272694_80934062ad$17(Audioplayer_1601272694_80934062ad outer2, AudioItem audioItem) {
		this.outer = outer2;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
        Audioplayer_1601272694_80934062ad.access$5300(outer);
        outer.infoTitle = audioItem.title;
        // A null trackInfo gives empty artist, album and year. The title and description always
        // come from the audio item, and the comment is always empty.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        outer.infoDescription = audioItem.description;
        Audioplayer_1601272694_80934062ad.access$5100(outer);
        // Here trackInfoLoaded is set before access$5500 runs. The $18 runnable calls access$5500
        // before filling any fields.
        outer.trackInfoLoaded = true;
        Audioplayer_1601272694_80934062ad.access$5500(outer);
        outer.showDialog(2);
	}
}
