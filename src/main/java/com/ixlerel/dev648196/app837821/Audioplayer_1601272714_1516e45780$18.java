/*
 * Removes dialog 3 and shows dialog 2 with only the captured AudioItem's title and description;
 * every other track info field is set to blank.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272714_1516e45780$18 implements Runnable {

    Audioplayer_1601272714_1516e45780$18(Audioplayer_1601272714_1516e45780 outer,AudioItem item) {
        this.outer=outer;
        this.item=item;
    }

    private final Audioplayer_1601272714_1516e45780 outer;
    private final AudioItem item;

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        // Unlike the InfoCallback in $17, this resets the dialog before the fields are filled in.
        outer.resetTrackInfoDialog();

        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;

        outer.updateTrackInfoViews();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
