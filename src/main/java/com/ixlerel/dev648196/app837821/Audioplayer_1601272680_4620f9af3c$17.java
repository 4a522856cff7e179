/*
 * Receives track info for one item and fills the owner's track-info fields, using empty strings
 * for artist, album and year when the result is null. It then refreshes the dialog content and
 * shows dialog 2 after removing dialog 3.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272680_4620f9af3c$17 implements InfoCallback {
    final Audioplayer_1601272680_4620f9af3c owner;
    final AudioItem val$item;

    Audioplayer_1601272680_4620f9af3c$17(Audioplayer_1601272680_4620f9af3c owner, AudioItem audioItem) {
        this.owner = owner;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.owner.removeDialog(3);
        this.owner.clearTrackInfo();
        // The title and the description always come from the item, never from the result.
        this.owner.trackInfoTitle = this.val$item.title;
        if (result != null) {
            this.owner.trackInfoArtist = result.artist;
            this.owner.trackInfoAlbum = result.album;
            this.owner.trackInfoYear = result.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.val$item.description;
        this.owner.updateTrackInfoDialog();
        // Set before showDialog so the owner knows the track-info dialog is open when it appears.
        this.owner.showingTrackInfo = true;
        this.owner.backupProgressText();
        this.owner.showDialog(2);
    }
}
