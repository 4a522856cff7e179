/*
 * Track info callback that fills the activity's info fields from the item and the returned track
 * info, then removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272702_130ecfc4de$17 implements InfoCallback {

	final Audioplayer_1601272702_130ecfc4de this$0;
	final AudioItem item;

	Audioplayer_1601272702_130ecfc4de$17(Audioplayer_1601272702_130ecfc4de activity, AudioItem item) {
		this$0 = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this$0.removeDialog(3);
		Audioplayer_1601272702_130ecfc4de.cancelTrackInfoRequest(this$0);
		this$0.infoTitle = item.title;
		// A null trackInfo still shows the dialog, with artist, album and year left blank.
		if (trackInfo != null) {
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
			this$0.infoYear = trackInfo.year;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoYear = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = item.description;
		Audioplayer_1601272702_130ecfc4de.updateTrackInfoView(this$0);
		this$0.showTrackInfo = true;
		Audioplayer_1601272702_130ecfc4de.cancelTrackInfoTimeout(this$0);
		this$0.showDialog(2);
	}

}
