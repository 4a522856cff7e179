/*
 * When track info arrives for one audio item, removes dialog 3, fills the outer object's info
 * fields from the item and the info, marks them ready and shows dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601277387_0f11bb7b6e$17
implements InfoCallback {
    final /* synthetic */ Audioplayer_1601277387_0f11bb7b6e this$0;
    final /* synthetic */ AudioItem val$audioItem;

    Audioplayer_1601277387_0f11bb7b6e$17(Audioplayer_1601277387_0f11bb7b6e audioplayer_1601277387_0f11bb7b6e, AudioItem audioItem) {
        this.this$0 = audioplayer_1601277387_0f11bb7b6e;
        this.val$audioItem = audioItem;
    }

    public final void onInfo(TrackInfo info) {
        this.this$0.removeDialog(3);
        Audioplayer_1601277387_0f11bb7b6e.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$audioItem.title;
        // A null info still leads to dialog 2, with artist, album and genre set to empty strings;
        // comment is cleared in both cases, and title and path come from the item.
        if (info != null) {
            this.this$0.infoArtist = info.artist;
            this.this$0.infoAlbum = info.album;
            this.this$0.infoGenre = info.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$audioItem.path;
        Audioplayer_1601277387_0f11bb7b6e.access$5100(this.this$0);
        this.this$0.trackInfoReady = true;
        Audioplayer_1601277387_0f11bb7b6e.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
