/*
 * On track-info lookup, closes dialog 3, fills the player's track-info fields from the item and
 * the result, then opens dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272677_cffbcddbaf$17 implements InfoCallback {
	final Audioplayer_1601272677_cffbcddbaf player;
	final AudioItem item;
	
	
Audioplayer_1601272677_cffbcddbaf$17(Audioplayer_1601272677_cffbcddbaf audioplayer_1601272677_cffbcddbaf, AudioItem item) {
	this.player = audioplayer_1601272677_cffbcddbaf;
	this.item = item;
}// End Constructor

@Override
public final void onInfo(TrackInfo info) {
	player.removeDialog(3);
	
	Audioplayer_1601272677_cffbcddbaf.access$5300(player);
	
	player.trackInfoTitle = item.title;
	
	// A null result blanks artist, album and year so that values from an earlier track do not
	// show.
	if (info != null) {
	player.trackInfoArtist = info.artist;
	player.trackInfoAlbum = info.album;
	player.trackInfoYear = info.year;
	} else {
	player.trackInfoArtist = "";
	player.trackInfoAlbum = "";
	player.trackInfoYear = "";
	}
	// The description always comes from the item, never from the lookup.
	player.trackInfoShoutcast = "";
	player.trackInfoDescription = item.description;
	
	Audioplayer_1601272677_cffbcddbaf.access$5100(player);
	
	player.showingTrackInfo = true;
	
	Audioplayer_1601272677_cffbcddbaf.access$5500(player);
	
	player.showDialog(2);
}
}
