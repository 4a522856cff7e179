/*
 * Fills the owner's info fields once track info arrives for one item, then shows dialog 2 in place
 * of dialog 3. The title and description always come from the item; artist, album and year come
 * from the info, or are empty strings when it is null. The comment is always cleared, and
 * infoDialogVisible is set before access$5500 and showDialog run.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272691_8f0bb8f86c$17 implements InfoCallback
{
    final Audioplayer_1601272691_8f0bb8f86c owner;
    final AudioItem item;

    Audioplayer_1601272691_8f0bb8f86c$17(Audioplayer_1601272691_8f0bb8f86c owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onInfo(TrackInfo info)
    {
        this.owner.removeDialog(3);
        Audioplayer_1601272691_8f0bb8f86c.access$5300(this.owner);
        this.owner.infoTitle = this.item.title;
        if (info != null)
        {
            this.owner.infoArtist = info.artist;
            this.owner.infoAlbum = info.album;
            this.owner.infoYear = info.year;
        }
        else
        {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoYear = "";
        }
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        Audioplayer_1601272691_8f0bb8f86c.access$5100(this.owner);
        this.owner.infoDialogVisible = true;
        Audioplayer_1601272691_8f0bb8f86c.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
