/*
 * Fills the outer object's track info fields from the captured AudioItem and the given TrackInfo,
 * refreshes the views, then removes dialog 3 and shows dialog 2 in its place.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272714_1516e45780$17 implements InfoCallback {

    Audioplayer_1601272714_1516e45780$17(Audioplayer_1601272714_1516e45780 outer,AudioItem item) {
        this.outer=outer;
        this.item=item;
    }

    private final Audioplayer_1601272714_1516e45780 outer;
    private final AudioItem item;

    @Override
    public final void onInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        // A null TrackInfo still shows the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;

        outer.updateTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.resetTrackInfoDialog();
        outer.showDialog(2);
    }
}
