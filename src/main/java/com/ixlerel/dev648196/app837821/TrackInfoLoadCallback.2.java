/*
 * Fills the outer object's track fields from a loaded TrackInfo for the item it was built with. It
 * first removes dialog 3 and ends the request, then shows dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class InfoLoadedCallback implements InfoCallback {
	final Audioplayer_1601272738_a2c89c795a outer;
	final AudioItem item;

	InfoLoadedCallback(Audioplayer_1601272738_a2c89c795a paramAudioActivity, AudioItem paramAudioItem) {
		this.outer = paramAudioActivity;
		this.item = paramAudioItem;
	}

	@Override
	public final void onInfoLoaded(TrackInfo info) {
		this.outer.removeDialog(3);
		this.outer.onTrackInfoRequestDone();
		this.outer.trackTitle = this.item.title;
		// A null info still shows the dialog, with album, artist and year left blank. The genre is
		// blank in both cases.
		if (info != null) {
			this.outer.trackAlbum = info.album;
			this.outer.trackArtist = info.artist;
			this.outer.trackYear = info.year;
		} else {
			this.outer.trackAlbum = "";
			this.outer.trackArtist = "";
			this.outer.trackYear = "";
		}
		this.outer.trackGenre = "";
		this.outer.trackLocation = this.item.location;
		this.outer.updateTrackInfo();
		this.outer.trackInfoUpdated = true;
		// The dialog is reset after the fields are filled and updateTrackInfo runs, the reverse of
		// the order in ShowTrackInfoRunnable.
		this.outer.resetTrackInfoDialog();
		this.outer.showDialog(2);
	}
}
