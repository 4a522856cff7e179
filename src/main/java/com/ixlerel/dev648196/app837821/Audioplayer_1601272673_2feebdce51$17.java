/*
 * Handles arriving track tags by closing dialog 3, filling the activity's info fields from the
 * item and the tags, marking track info as shown and opening dialog 2. Title and location always
 * come from the item and the comment is always cleared; a null tag bundle blanks artist, album and
 * year.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272673_2feebdce51$17 implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1601272673_2feebdce51 activity;

    Audioplayer_1601272673_2feebdce51$17(Audioplayer_1601272673_2feebdce51 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo tagInfoBundle) {
        this.activity.removeDialog(3);
        Audioplayer_1601272673_2feebdce51.access$5300(this.activity);
        this.activity.infoTitle = this.item.title;
        if (tagInfoBundle != null) {
            this.activity.infoArtist = tagInfoBundle.artist;
            this.activity.infoAlbum = tagInfoBundle.album;
            this.activity.infoYear = tagInfoBundle.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.location;
        Audioplayer_1601272673_2feebdce51.access$5100(this.activity);
        // The flag and all info fields are set before showDialog is called.
        this.activity.trackInfoShown = true;
        Audioplayer_1601272673_2feebdce51.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
