/*
 * Receives the result of a metadata download for one audio item and passes the metadata, with that
 * item, to the player.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272677_cffbcddbaf$16 implements MetadataDownloader.DownloadCallback {
	final Audioplayer_1601272677_cffbcddbaf player;
	final AudioItem item;
	
	
Audioplayer_1601272677_cffbcddbaf$16(Audioplayer_1601272677_cffbcddbaf audioplayer_1601272677_cffbcddbaf, AudioItem item) {
	this.player = audioplayer_1601272677_cffbcddbaf;
	this.item = item;
}// End Constructor

@Override
public final void onMetadata(StreamMetadata metadata) {
	Audioplayer_1601272677_cffbcddbaf.access$3300(player, item, metadata);
}
@Override
public final void onError(String bad, int response) {
	// Only responses -3 and -1 keep the error text on the player. Other codes are dropped.
	if (response == -3 || response == -1)
	player.lastBadHtml = bad;
}
}
