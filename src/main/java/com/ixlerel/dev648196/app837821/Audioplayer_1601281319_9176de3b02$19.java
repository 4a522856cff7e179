/*
 * Runnable that removes dialog 3 and shows a toast with the unable_to_get_track_info string,
 * passing 1 as the duration argument.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601281319_9176de3b02$19
    implements Runnable
{

    final Audioplayer_1601281319_9176de3b02 outer;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1601281319_9176de3b02$19(Audioplayer_1601281319_9176de3b02 activity)
    {
        outer = activity;
    }
}
