/*
 * Fallback that shows dialog 2 with only the item's title and description, after clearing artist,
 * album, year and shoutcast and removing dialog 3.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272698_b8dd640612$18 implements Runnable {
    final Audioplayer_1601272698_b8dd640612 outer;
    final AudioItem item;

    Audioplayer_1601272698_b8dd640612$18(final Audioplayer_1601272698_b8dd640612 activity, final AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1601272698_b8dd640612.access$5300(this.outer);
        // Unlike the TrackInfo callback, access$5500 runs here before the fields are filled.
        Audioplayer_1601272698_b8dd640612.access$5500(this.outer);
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        Audioplayer_1601272698_b8dd640612.access$5100(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
