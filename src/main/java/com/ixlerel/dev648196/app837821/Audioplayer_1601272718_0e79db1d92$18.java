/*
 * Runnable that shows track info for an item from the item alone. It removes dialog 3, sets the
 * title and description from the item, clears the other track-info fields, and shows dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272718_0e79db1d92$18
  implements Runnable
{
  final Audioplayer_1601272718_0e79db1d92 this$0;
  final AudioItem item;

  Audioplayer_1601272718_0e79db1d92$18(Audioplayer_1601272718_0e79db1d92 player, AudioItem item)
  {
    this$0 = player;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1601272718_0e79db1d92.access$5300(this$0);
    // Unlike the lookup callback, this path calls access$5500 before the fields are filled in.
    Audioplayer_1601272718_0e79db1d92.access$5500(this$0);
    this$0.trackInfoTitle = item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = item.description;
    Audioplayer_1601272718_0e79db1d92.access$5100(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
