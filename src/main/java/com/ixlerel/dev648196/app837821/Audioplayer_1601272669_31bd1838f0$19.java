/*
 * Runnable that removes dialog 3 and shows a long-duration toast saying the track info could not
 * be obtained.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272669_31bd1838f0$19 implements Runnable
{
  final Audioplayer_1601272669_31bd1838f0 this$0;

  Audioplayer_1601272669_31bd1838f0$19(Audioplayer_1601272669_31bd1838f0 outer)
  {
    this$0 = outer;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
