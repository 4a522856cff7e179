/*
 * Failure path for a track-info request: removes dialog 3 and shows a toast saying the track info
 * could not be fetched.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

final class Audioplayer_1601277387_0f11bb7b6e$19
implements Runnable {
    final /* synthetic */ Audioplayer_1601277387_0f11bb7b6e this$0;

    Audioplayer_1601277387_0f11bb7b6e$19(Audioplayer_1601277387_0f11bb7b6e audioplayer_1601277387_0f11bb7b6e) {
        this.this$0 = audioplayer_1601277387_0f11bb7b6e;
    }

    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
