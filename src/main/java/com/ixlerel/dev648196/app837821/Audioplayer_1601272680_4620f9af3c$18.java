/*
 * Shows the track-info dialog for one item with only its title and description, leaving every
 * other field empty. Unlike the track-info callback, it backs up the progress text before filling
 * the fields.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272680_4620f9af3c$18 implements Runnable {
    final Audioplayer_1601272680_4620f9af3c owner;
    final AudioItem val$item;

    Audioplayer_1601272680_4620f9af3c$18(Audioplayer_1601272680_4620f9af3c owner, AudioItem audioItem) {
        this.owner = owner;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();
        this.owner.backupProgressText();
        this.owner.trackInfoTitle = this.val$item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.val$item.description;
        this.owner.updateTrackInfoDialog();
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
