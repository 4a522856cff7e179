/*
 * Shows dialog 2 for the item with only its title and source filled in and the other info fields
 * empty.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272722_4d2d9419a2$18
   implements Runnable
{
   final AudioItem item;
   final Audioplayer_1601272722_4d2d9419a2 owner;

   Audioplayer_1601272722_4d2d9419a2$18(Audioplayer_1601272722_4d2d9419a2 activity, AudioItem item)
   {
      super();
      owner = activity;
      this.item = item;
   }

   @Override
   public final void run()
   {
      owner.removeDialog(3);
      Audioplayer_1601272722_4d2d9419a2.clearTrackInfo(owner);
      // Unlike the metadata listener, refreshTrackInfoView runs here before the fields are
      // assigned and before trackInfoShown becomes true.
      Audioplayer_1601272722_4d2d9419a2.refreshTrackInfoView(owner);
      owner.infoTitle = item.title;
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoYear = "";
      owner.infoComment = "";
      owner.infoSource = item.source;
      Audioplayer_1601272722_4d2d9419a2.prepareTrackInfo(owner);
      owner.trackInfoShown = true;
      owner.showDialog(2);
   }
}
