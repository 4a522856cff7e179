package com.ixlerel.dev648196.app837821;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The playback service: only its playback states so far; the service is completed by its issue. */
public class AudioService extends Service {

    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
