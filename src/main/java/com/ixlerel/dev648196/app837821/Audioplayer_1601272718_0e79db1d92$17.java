/*
 * Callback for a track-info lookup. It removes dialog 3, fills the player's track-info fields from
 * the item and the result, and then shows dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272718_0e79db1d92$17 implements InfoCallback {
  final Audioplayer_1601272718_0e79db1d92 this$0;
  final AudioItem item;

  Audioplayer_1601272718_0e79db1d92$17(Audioplayer_1601272718_0e79db1d92 player, AudioItem item) {
    this$0 = player;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this$0.removeDialog(3);
    Audioplayer_1601272718_0e79db1d92.access$5300(this$0);
    this$0.trackInfoTitle = item.title;
    // A null result clears artist, album and year to empty strings, so no values from an earlier
    // lookup are shown.
    if (trackInfo != null)
    {
      this$0.trackInfoArtist = trackInfo.artist;
      this$0.trackInfoAlbum = trackInfo.album;
      this$0.trackInfoYear = trackInfo.year;
    }
    else
    {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    // The shoutcast field is cleared every time. The title and description always come from the
    // item, not from the lookup.
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = item.description;
    Audioplayer_1601272718_0e79db1d92.access$5100(this$0);
    this$0.showingTrackInfo = true;
    Audioplayer_1601272718_0e79db1d92.access$5500(this$0);
    this$0.showDialog(2);
  }
}
