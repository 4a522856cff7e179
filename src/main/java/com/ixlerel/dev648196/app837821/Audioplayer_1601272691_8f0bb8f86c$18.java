/*
 * Shows the info dialog with no track info available: it removes dialog 3 and then fills only the
 * title and description from the item, setting artist, album, year and comment to empty strings.
 * Unlike the InfoCallback path, access$5500 runs before the fields are set and before
 * infoDialogVisible becomes true.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272691_8f0bb8f86c$18
        implements Runnable
{
    final Audioplayer_1601272691_8f0bb8f86c owner;
    final AudioItem item;

    Audioplayer_1601272691_8f0bb8f86c$18(Audioplayer_1601272691_8f0bb8f86c owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1601272691_8f0bb8f86c.access$5300(owner);
        Audioplayer_1601272691_8f0bb8f86c.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1601272691_8f0bb8f86c.access$5100(owner);
        owner.infoDialogVisible = true;
        owner.showDialog(2);
    }
}
