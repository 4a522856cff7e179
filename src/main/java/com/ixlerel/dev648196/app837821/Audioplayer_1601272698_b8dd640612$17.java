/*
 * Fills the activity's track-info fields from a TrackInfo lookup for one AudioItem and then shows
 * dialog 2. Title and description always come from the item; artist, album and year come from
 * trackInfo, or become empty strings when it is null.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272698_b8dd640612$17 implements InfoCallback {
    final Audioplayer_1601272698_b8dd640612 outer;
    final AudioItem item;

    Audioplayer_1601272698_b8dd640612$17(final Audioplayer_1601272698_b8dd640612 activity, final AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1601272698_b8dd640612.access$5300(this.outer);
        this.outer.trackInfoTitle = this.item.title;

        if (trackInfo != null) {
            this.outer.trackInfoArtist = trackInfo.artist;
            this.outer.trackInfoAlbum = trackInfo.album;
            this.outer.trackInfoYear = trackInfo.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }

        // Always cleared, because this callback has no shoutcast data to supply.
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        Audioplayer_1601272698_b8dd640612.access$5100(this.outer);
        // Set after the fields are filled and before access$5500 runs and dialog 2 is shown.
        this.outer.showingTrackInfo = true;
        Audioplayer_1601272698_b8dd640612.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
