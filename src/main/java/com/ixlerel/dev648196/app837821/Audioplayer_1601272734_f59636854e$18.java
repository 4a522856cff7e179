/*
 * Shows the info dialog for an item without fetched track info: every field except the title and
 * URL is blank.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272734_f59636854e$18 implements Runnable {
    final /* synthetic */ AudioItem item;
    final /* synthetic */ Audioplayer_1601272734_f59636854e activity;

    Audioplayer_1601272734_f59636854e$18(Audioplayer_1601272734_f59636854e audioplayer_1601272734_f59636854e, AudioItem audioItem) {
        activity = audioplayer_1601272734_f59636854e;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1601272734_f59636854e.access$5300(activity);
        // Unlike the info callback, access$5500 runs here before the fields are filled, not after
        // trackInfoReady is set.
        Audioplayer_1601272734_f59636854e.access$5500(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoUrl = item.url;
        Audioplayer_1601272734_f59636854e.access$5100(activity);
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }
}
