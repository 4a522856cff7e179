/*
 * Receives the result of a track info lookup for one AudioItem, fills the player's track info
 * fields and opens dialog 2. Title and description always come from the item, while artist, album
 * and year come from the lookup or become empty strings when it returns null.
 */
package com.ixlerel.dev648196.app837821;

final class TrackInfoLoadedCallback implements InfoCallback {
    final Audioplayer_1601272729_20bbf62eb5 player;
    final AudioItem item;

    TrackInfoLoadedCallback(Audioplayer_1601272729_20bbf62eb5 activity, AudioItem audioItem) {
	player = activity;
	item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
	// Dialog 3 is removed and the pending lookup cancelled before the fields are written, so an
	// earlier request cannot overwrite them.
	player.removeDialog(3);
	player.cancelTrackInfo();
	player.trackInfoTitle = item.title;
	if (ti != null) {
	    player.trackInfoArtist = ti.artist;
	    player.trackInfoAlbum = ti.album;
	    player.trackInfoYear = ti.year;
	}
	else {
	    player.trackInfoArtist = "";
	    player.trackInfoAlbum = "";
	    player.trackInfoYear = "";
	}
	player.trackInfoShoutcast = "";
	player.trackInfoDescription = item.description;
	// setTrackInfo is called only after every field has been assigned, so it sees the new values.
	player.setTrackInfo(player);
	player.showingTrackInfo = true;
	player.dismissTrackInfo();
	player.showDialog(2);
    }
}
