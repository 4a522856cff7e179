/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast with duration 1,
 * which is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

class Audioplayer_1601272683_5b9a76c054$19 implements Runnable {
    final /* synthetic */ Audioplayer_1601272683_5b9a76c054 this$0;

    Audioplayer_1601272683_5b9a76c054$19(Audioplayer_1601272683_5b9a76c054 this$0) {
        this.this$0 = this$0;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
