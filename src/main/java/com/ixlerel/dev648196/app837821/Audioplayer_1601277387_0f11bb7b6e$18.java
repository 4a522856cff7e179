/*
 * Fills the track-info fields from the audio item alone, leaving artist, album, genre and comment
 * empty, then marks them ready and shows dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601277387_0f11bb7b6e$18
implements Runnable {
    final /* synthetic */ Audioplayer_1601277387_0f11bb7b6e this$0;
    final /* synthetic */ AudioItem val$audioItem;

    Audioplayer_1601277387_0f11bb7b6e$18(Audioplayer_1601277387_0f11bb7b6e audioplayer_1601277387_0f11bb7b6e, AudioItem audioItem) {
        this.this$0 = audioplayer_1601277387_0f11bb7b6e;
        this.val$audioItem = audioItem;
    }

    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1601277387_0f11bb7b6e.access$5300(this.this$0);
        // Unlike the info callback, access$5500 runs here before the fields are filled and before
        // trackInfoReady is set.
        Audioplayer_1601277387_0f11bb7b6e.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$audioItem.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$audioItem.path;
        Audioplayer_1601277387_0f11bb7b6e.access$5100(this.this$0);
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}
