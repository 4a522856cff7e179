/*
 * Shows dialog 2 for one AudioItem with only its title and description, leaving artist, album,
 * genre and comment blank. Unlike the InfoCallback result path, access$5500 runs here before the
 * fields are filled and before showingInfo is set.
 */
package com.ixlerel.dev648196.app837821;

class Audioplayer_1601272683_5b9a76c054$18 implements Runnable {
    final /* synthetic */ Audioplayer_1601272683_5b9a76c054 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1601272683_5b9a76c054$18(Audioplayer_1601272683_5b9a76c054 this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1601272683_5b9a76c054.access$5300(this.this$0);
        Audioplayer_1601272683_5b9a76c054.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer_1601272683_5b9a76c054.access$5100(this.this$0);
        this.this$0.showingInfo = true;
        this.this$0.showDialog(2);
    }
}
