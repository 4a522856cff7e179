/*
 * Forwards a track-info loader's result, together with the AudioItem it was created for, to the
 * activity, and keeps the loader's progress message on the activity only for progress codes -3 and
 * -1, ignoring every other code.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272673_2feebdce51$16 implements TrackInfoLoader.Callback {
    final AudioItem item;
    final Audioplayer_1601272673_2feebdce51 activity;

    Audioplayer_1601272673_2feebdce51$16(Audioplayer_1601272673_2feebdce51 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        Audioplayer_1601272673_2feebdce51.access$3300(this.activity, this.item, trackInfo);
    }

    @Override
    public final void onProgress(String progressMsg, int progressMax) {
        // only these codes carry a message to keep
        switch (progressMax) {
            case -3:
            case -1:
                this.activity.progressMessage = progressMsg;
                break;
        }
    }
}
