package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download that finished for a cache file other than the current one: the map
 * registered for EXTRA_AUDIO_CACHE_FILENAME, else the one in that file, gets EXTRA_KEY pinned and
 * DOWNLOADED at EXTRA_PATH, and the file is saved. It runs in the foreground and broadcasts SAVED
 * or ERROR with the request's extras, so AUTOPLAY and AUTOPLAY_INTENT go back too.
 */
public class AudioCacheUpdater extends IntentService {

    public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.ixlerel.dev648196.app837821.extra.AUDIO_CACHE_FILENAME";
    public static final String EXTRA_KEY = "com.ixlerel.dev648196.app837821.extra.KEY";
    public static final String EXTRA_PATH = "com.ixlerel.dev648196.app837821.extra.PATH";

    public static final String BROADCAST_SAVED = "com.ixlerel.dev648196.app837821.AudioCacheUpdater.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.AudioCacheUpdater.broadcast.ERROR";

    public AudioCacheUpdater() {
        super(AudioCacheUpdater.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_cache_updater_notification, AudioCacheSaver.savingNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        final String key = intent.getStringExtra(EXTRA_KEY);
        final Intent broadcastIntent = new Intent(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtras(intent);
        try {
            AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
            if (cacheMap == null) {
                try {
                    cacheMap = AudioCacheLoader.load(this, filename);
                } catch (FileNotFoundException e) {
                    cacheMap = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                }
            }
            cacheMap.setPath(key, intent.getStringExtra(EXTRA_PATH));
            cacheMap.setFlag(key, true);
            cacheMap.setState(key, CacheItem.CacheState.DOWNLOADED);
            AudioCacheSaver.save(this, filename, cacheMap);
            broadcastIntent.setAction(BROADCAST_SAVED);
        } catch (IOException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
