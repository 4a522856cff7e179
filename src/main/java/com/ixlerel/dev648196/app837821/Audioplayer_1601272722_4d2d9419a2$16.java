/*
 * Listener for one item's track info: a result is forwarded with the owning activity and the item
 * to the static fetchTrackInfo, and a failure with code -3 or -1 stores the given title in
 * trackInfoError.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272722_4d2d9419a2$16
   implements TrackInfoLoader.Listener
{
   final AudioItem item;
   final Audioplayer_1601272722_4d2d9419a2 owner;

   Audioplayer_1601272722_4d2d9419a2$16(Audioplayer_1601272722_4d2d9419a2 activity, AudioItem item)
   {
      super();
      owner = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo)
   {
      Audioplayer_1601272722_4d2d9419a2.fetchTrackInfo(owner, item, trackInfo);
   }

   @Override
   public final void onFailure(String title, int failure)
   {
      // Any other failure code returns without touching the activity.
      if (failure != -3)
         if (failure != -1)
            return;
      owner.trackInfoError = title;
   }

}
