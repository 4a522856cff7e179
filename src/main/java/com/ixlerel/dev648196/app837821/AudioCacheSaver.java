/*
 * Persists a map that AudioCacheService already holds. onStartCommand first puts the service in
 * the foreground and then queues the request. The IntentService worker thread handles it, looking
 * up the registered map by file name and writing it with save. AudioCacheUpdater also uses save
 * and savingNotification, for a map it may have loaded itself.
 */
package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap that AudioCacheService registered under EXTRA_FILENAME to the private
 * file of that name, in the foreground, and broadcasts SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    public static final String BROADCAST_SAVED = "com.ixlerel.dev648196.app837821.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super(AudioCacheSaver.class.getSimpleName());
    }

    /**
     * MODE_PRIVATE replaces any earlier file, and closing the stream flushes the buffered bytes,
     * so the write completes only when close returns. The order write uses is the one load reads
     * back.
     */
    static void save(Context context, String filename, AudioCacheMap cacheMap) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE)));
        try {
            cacheMap.write(out);
        } finally {
            out.close();
        }
    }

    /**
     * The notification of a service started with startForegroundService, on the channel
     * AudioCacheService creates.
     */
    static Notification savingNotification(Context context) {
        // On Android 8 and later, a notification shows only on a channel that has already been
        // created.
        return new NotificationCompat.Builder(context, AudioCacheService.NOTIFICATION_CHANNEL_ID)
                .setContentTitle(context.getString(R.string.status_saving_cache))
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setOngoing(true)
                .build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs before super queues the intent, so the service is in the foreground as soon as
        // it starts, as startForegroundService requires. Its id differs from the updater's, so the
        // two notifications stay separate.
        startForeground(R.id.audio_cache_saver_notification, savingNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra(AudioCacheLoader.EXTRA_FILENAME);
        final AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
        // The broadcast starts as ERROR and becomes SAVED only after save returns, so a name with
        // no registered map and a failed write both report ERROR.
        final Intent broadcastIntent = new Intent(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the file name goes back, while the loader returns all of the request's extras.
        broadcastIntent.putExtra(AudioCacheLoader.EXTRA_FILENAME, filename);
        if (cacheMap != null) {
            try {
                save(this, filename, cacheMap);
                broadcastIntent.setAction(BROADCAST_SAVED);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
