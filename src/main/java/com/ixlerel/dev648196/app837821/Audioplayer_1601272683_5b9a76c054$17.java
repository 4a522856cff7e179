/*
 * Takes a track-info result for one AudioItem and shows it. It removes dialog 3, calls
 * access$5300, fills the owner's info fields, calls access$5100, sets showingInfo, calls
 * access$5500 and shows dialog 2.
 */
package com.ixlerel.dev648196.app837821;

class Audioplayer_1601272683_5b9a76c054$17 implements InfoCallback {
    final /* synthetic */ Audioplayer_1601272683_5b9a76c054 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1601272683_5b9a76c054$17(Audioplayer_1601272683_5b9a76c054 this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override // com.ixlerel.dev648196.app837821.InfoCallback
    public final void onResult(TrackInfo result) {
        this.this$0.removeDialog(3);
        Audioplayer_1601272683_5b9a76c054.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // A null result still shows the dialog, with the item's title and description and blank
        // artist, album and genre.
        if (result != null) {
            this.this$0.infoArtist = result.artist;
            this.this$0.infoAlbum = result.album;
            this.this$0.infoGenre = result.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        // The comment is blank whether or not a result arrived.
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer_1601272683_5b9a76c054.access$5100(this.this$0);
        this.this$0.showingInfo = true;
        Audioplayer_1601272683_5b9a76c054.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
