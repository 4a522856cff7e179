/*
 * Turns a saved cache index back into a live map. onHandleIntent runs each request on the
 * IntentService worker thread, one at a time: it calls load, registers the result with
 * AudioCacheService, and answers with a local broadcast whose action gives the outcome.
 * AudioCacheUpdater also calls load directly and registers nothing.
 */
package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache file named by EXTRA_FILENAME from the app's private files into a new
 * AudioCacheMap, registers it with AudioCacheService under that name, and broadcasts LOADED,
 * FILE_NOT_FOUND or ERROR with the request's extras.
 */
public class AudioCacheLoader extends IntentService {

    public static final String EXTRA_FILENAME = "com.ixlerel.dev648196.app837821.extra.FILENAME";

    public static final String BROADCAST_LOADED = "com.ixlerel.dev648196.app837821.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_FILE_NOT_FOUND = "com.ixlerel.dev648196.app837821.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super(AudioCacheLoader.class.getSimpleName());
    }

    /**
     * Entries are put back oldest first, which restores the map's access order. The map has the
     * default size, so an index longer than that loses its oldest entries, and put deletes their
     * files. The stream is closed even when read throws.
     */
    static AudioCacheMap load(Context context, String filename) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
        try {
            AudioCacheMap cacheMap = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
            cacheMap.read(in);
            return cacheMap;
        } finally {
            in.close();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        final Intent broadcastIntent = new Intent();
        // An intent with a category matches only filters that also list it, so receivers of these
        // broadcasts must add CATEGORY_DEFAULT.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_FILENAME and EXTRA_MERGE_AND_DELETE go back to the service.
        broadcastIntent.putExtras(intent);
        try {
            // The map is registered only after a complete read, so a failed load leaves the
            // registry unchanged.
            AudioCacheService.putCacheMap(filename, load(this, filename));
            broadcastIntent.setAction(BROADCAST_LOADED);
        } catch (FileNotFoundException e) {
            broadcastIntent.setAction(BROADCAST_FILE_NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            broadcastIntent.setAction(BROADCAST_ERROR);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
