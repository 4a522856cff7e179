/*
 * Fills the activity's track info fields once the track info for an item arrives, then replaces
 * dialog 3 with dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272734_f59636854e$17 implements InfoCallback {
    final /* synthetic */ AudioItem item;
    final /* synthetic */ Audioplayer_1601272734_f59636854e activity;

    Audioplayer_1601272734_f59636854e$17(Audioplayer_1601272734_f59636854e audioplayer_1601272734_f59636854e, AudioItem audioItem) {
        activity = audioplayer_1601272734_f59636854e;
        item = audioItem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed before the fields change, and dialog 2 is shown only after
        // trackInfoReady is set.
        activity.removeDialog(3);
        Audioplayer_1601272734_f59636854e.access$5300(activity);
        activity.infoTitle = item.title;
        // A null result still shows the dialog, with blank artist, album and genre; the title and
        // URL always come from the item.
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoGenre = trackInfo.genre;
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoUrl = item.url;
        Audioplayer_1601272734_f59636854e.access$5100(activity);
        activity.trackInfoReady = true;
        Audioplayer_1601272734_f59636854e.access$5500(activity);
        activity.showDialog(2);
    }
}
