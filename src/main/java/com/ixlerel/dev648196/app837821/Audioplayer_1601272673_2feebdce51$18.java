/*
 * Shows the info dialog with only the item's title and location, blanking artist, album, year and
 * comment. The steps match the tag callback except that access$5500 runs before the fields are
 * filled rather than after.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272673_2feebdce51$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1601272673_2feebdce51 activity;

    Audioplayer_1601272673_2feebdce51$18(Audioplayer_1601272673_2feebdce51 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1601272673_2feebdce51.access$5300(this.activity);
        Audioplayer_1601272673_2feebdce51.access$5500(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.location;
        Audioplayer_1601272673_2feebdce51.access$5100(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
