/*
 * Removes dialog 3 from the outer object and shows a long toast saying that the track info could
 * not be obtained.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class ShowUnableToGetInfoRunnable implements Runnable
{
  ShowUnableToGetInfoRunnable(Audioplayer_1601272738_a2c89c795a outer)
  {
    this.outer = outer;
  }

  final Audioplayer_1601272738_a2c89c795a outer;

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
