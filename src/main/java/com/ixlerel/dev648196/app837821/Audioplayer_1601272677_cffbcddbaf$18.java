/*
 * Closes dialog 3 and opens dialog 2 showing only the item's title and description, with every
 * other track-info field blanked.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272677_cffbcddbaf$18 implements Runnable {
	final Audioplayer_1601272677_cffbcddbaf player;
	final AudioItem item;
	
	
Audioplayer_1601272677_cffbcddbaf$18(Audioplayer_1601272677_cffbcddbaf audioplayer_1601272677_cffbcddbaf, AudioItem item) {
	this.player = audioplayer_1601272677_cffbcddbaf;
	this.item = item;
}// End Constructor

@Override
public final void run() {
	player.removeDialog(3);
	
	Audioplayer_1601272677_cffbcddbaf.access$5300(player);
	
	Audioplayer_1601272677_cffbcddbaf.access$5500(player);
	
	// Unlike the lookup callback, this sets the fields after access$5500 and before access$5100.
	player.trackInfoTitle = item.title;
	player.trackInfoArtist = "";
	player.trackInfoAlbum = "";
	player.trackInfoYear = "";
	player.trackInfoShoutcast = "";
	player.trackInfoDescription = item.description;
	
	Audioplayer_1601272677_cffbcddbaf.access$5100(player);
	
	player.showingTrackInfo = true;
	
	player.showDialog(2);
}
}
