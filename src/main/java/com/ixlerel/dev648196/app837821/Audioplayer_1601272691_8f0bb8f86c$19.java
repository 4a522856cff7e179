/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * owner as the context.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601272691_8f0bb8f86c$19
        implements Runnable
{
    final Audioplayer_1601272691_8f0bb8f86c owner;

    Audioplayer_1601272691_8f0bb8f86c$19(Audioplayer_1601272691_8f0bb8f86c owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
