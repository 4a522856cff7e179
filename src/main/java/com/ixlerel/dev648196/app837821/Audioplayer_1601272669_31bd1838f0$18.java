/*
 * Runnable that removes dialog 3 and shows dialog 2 with the item's title and description, leaving
 * artist, album, year and shoutcast fields empty. Unlike the TrackInfo callback, it calls
 * access$5500 before filling the fields and sets showingTrackInfo only afterwards.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272669_31bd1838f0$18 implements Runnable {
    final Audioplayer_1601272669_31bd1838f0 this$0;
    final AudioItem val$item;

    Audioplayer_1601272669_31bd1838f0$18(Audioplayer_1601272669_31bd1838f0 outer, AudioItem item) {
        this$0 = outer;
        val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1601272669_31bd1838f0.access$5300(this.this$0);

        Audioplayer_1601272669_31bd1838f0.access$5500(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackShoutcast = "";
        this.this$0.trackDescription = this.val$item.description;

        Audioplayer_1601272669_31bd1838f0.access$5100(this.this$0);

        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
