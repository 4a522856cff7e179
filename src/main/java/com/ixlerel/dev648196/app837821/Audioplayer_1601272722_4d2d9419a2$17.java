/*
 * When metadata arrives for the item, removes dialog 3, fills the owner's info fields from the
 * item and the metadata, and shows dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272722_4d2d9419a2$17
   implements TrackMetadataListener
{
   final AudioItem item;
   final Audioplayer_1601272722_4d2d9419a2 owner;

   Audioplayer_1601272722_4d2d9419a2$17(Audioplayer_1601272722_4d2d9419a2 activity, AudioItem item)
   {
      super();
      owner = activity;
      this.item = item;
   }

   @Override
   public final void onMetadata(TrackMetadata metaData)
   {
      // The fields are assigned after clearTrackInfo and before prepareTrackInfo; null metadata
      // leaves artist, album and year empty, and the comment is empty in every case.
      owner.removeDialog(3);
      Audioplayer_1601272722_4d2d9419a2.clearTrackInfo(owner);
      owner.infoTitle = item.title;
      if (metaData != null)
      {
         owner.infoArtist = metaData.artist;
         owner.infoAlbum = metaData.album;
         owner.infoYear = metaData.year;
      }
      else
      {
         owner.infoArtist = "";
         owner.infoAlbum = "";
         owner.infoYear = "";
      }
      owner.infoComment = "";
      owner.infoSource = item.source;
      Audioplayer_1601272722_4d2d9419a2.prepareTrackInfo(owner);
      owner.trackInfoShown = true;
      Audioplayer_1601272722_4d2d9419a2.refreshTrackInfoView(owner);
      owner.showDialog(2);
   }
}
