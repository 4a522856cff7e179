/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272722_4d2d9419a2$19
   implements Runnable
{
   final Audioplayer_1601272722_4d2d9419a2 owner;

   Audioplayer_1601272722_4d2d9419a2$19(Audioplayer_1601272722_4d2d9419a2 activity)
   {
      super();
      owner = activity;
   }

   @Override
   public final void run()
   {
      owner.removeDialog(3);
      Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
   }
}
