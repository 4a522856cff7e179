/*
 * Shows track info for an AudioItem without any lookup. It closes dialog 3, cancels and dismisses
 * pending track info, fills the player's fields from the item's title and description with every
 * other field cleared, and opens dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1601272729_20bbf62eb5 player;
    final AudioItem item;

    ShowTrackInfoRunnable(Audioplayer_1601272729_20bbf62eb5 activity, AudioItem audioItem) {
        player = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.cancelTrackInfo();
        // Unlike the lookup callback, this dismisses before the fields are set. Both paths finish
        // by setting showingTrackInfo and opening dialog 2.
        player.dismissTrackInfo();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.setTrackInfo(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
