/*
 * Handles the arrival of track info for one AudioItem. It removes dialog 3 and fills the
 * activity's track fields from the item and the TrackInfo, then shows dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272669_31bd1838f0$17 implements InfoCallback {
    final Audioplayer_1601272669_31bd1838f0 this$0;
    final AudioItem val$item;

    Audioplayer_1601272669_31bd1838f0$17(Audioplayer_1601272669_31bd1838f0 outer, AudioItem item) {
        this$0 = outer;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        this.this$0.removeDialog(3);

        Audioplayer_1601272669_31bd1838f0.access$5300(this.this$0);

        this.this$0.trackTitle = this.val$item.title;
        // A null TrackInfo blanks artist, album and year, so the fields then carry only the item's
        // title and description.
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackYear = trackInfo.year;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
        }

        this.this$0.trackShoutcast = "";
        this.this$0.trackDescription = this.val$item.description;

        Audioplayer_1601272669_31bd1838f0.access$5100(this.this$0);

        // The flag is set before access$5500 and showDialog(2) run, so both see showingTrackInfo
        // as true.
        this.this$0.showingTrackInfo = true;

        Audioplayer_1601272669_31bd1838f0.access$5500(this.this$0);

        this.this$0.showDialog(2);
    }
}
