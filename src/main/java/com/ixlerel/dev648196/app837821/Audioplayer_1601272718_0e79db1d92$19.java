/*
 * Runnable run when track info cannot be fetched: it removes dialog 3 and shows a toast.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272718_0e79db1d92$19
  implements Runnable
{
  final Audioplayer_1601272718_0e79db1d92 this$0;

  Audioplayer_1601272718_0e79db1d92$19(Audioplayer_1601272718_0e79db1d92 player)
  {
    this$0 = player;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
