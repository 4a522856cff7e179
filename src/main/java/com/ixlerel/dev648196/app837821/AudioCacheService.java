/*
 * Keeps the app's record of which audio URLs have cached files, and hands every slow step to a
 * helper service, talking to those services and to clients only through in-process broadcasts.
 * Requests come in through onStartCommand or the public methods. Downloads go to FileDownloader,
 * saving the active map goes to AudioCacheSaver, and reading a map goes to AudioCacheLoader.
 * Recording a finished download into a cache file that is no longer active goes to
 * AudioCacheUpdater. Four inner receivers turn those services' replies back into cache state and
 * outgoing broadcasts. The active map sits in cache under currentFilename, and a static
 * filename-keyed map lets maps outlive the service and reach the helpers by name. Each started
 * transfer adds one foreground count and one pending URL, and terminal replies remove both; when
 * the count reaches zero, the cache is saved and the service leaves the foreground.
 */
package com.ixlerel.dev648196.app837821;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs when started with one of its actions or bound through ServiceBinder. onCreate sets up the
 * channel, the active map and the four receivers. onDestroy unregisters the receivers, starts a
 * last save and detaches the active map. The receivers are registered with LocalBroadcastManager,
 * so they only see broadcasts sent inside this process.
 */
@SuppressWarnings("all")
public class AudioCacheService extends Service implements CacheSession {

    /**
     * URLs whose transfer was handed to FileDownloader, or reported DOWNLOADING, and has had no
     * terminal reply yet. Null stands for empty: the set is created on the first add and set back
     * to null whenever a removal empties it, so isPending and every removal check for null.
     * download() returns early for a URL in it, which keeps a second request from starting a
     * second transfer or taking a second foreground count.
     */
    private Set<String> pendingDownloads;
    /**
     * Each receiver field is non-null exactly while that receiver is registered. onCreate creates
     * and registers one only when its field is null, and onDestroy unregisters it and sets the
     * field back to null.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Name of the cache file whose save is running, or empty. startSaving skips a save for the
     * same name while it is set, and only a saver reply carrying this name is acted on and clears
     * it. Starting a save for another name replaces it, so replies for the earlier name are then
     * ignored.
     */
    private String savingFilename;
    /**
     * Name of the cache file loadFile last sent to the loader, or empty. It suppresses repeat
     * loads of that name, and plain loader replies are matched against it. Merge loads started by
     * requestLoad never set it.
     */
    private String loadingFilename;
    /**
     * Obtained in onCreate; every broadcast this service sends or registers for goes through it.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Used to repost the foreground notification under the same id with new progress, which
     * replaces its content without changing activeDownloads.
     */
    private NotificationManager notificationManager;
    /**
     * Created once by getDownloadNotificationBuilder and reused for the placeholder and for every
     * progress update. Settings from one build therefore carry into the next unless overwritten,
     * and the placeholder resets only the content text.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Counts startForegroundWith calls not yet matched by a terminal broadcast. Every download()
     * call that gets past the pending check adds one, and a call that starts no transfer takes it
     * back before returning. It is clamped at 0, and reaching 0 saves the cache and leaves the
     * foreground.
     */
    private int activeDownloads;

    /**
     * Wall-clock time of the latest status change or completed load or merge; hasUnsavedChanges
     * compares it with lastSaveTime.
     */
    private long lastChangeTime;
    /**
     * Start time of the last save the saver confirmed. It is zero until then, so any change made
     * before the first confirmed save reads as unsaved.
     */
    private long lastSaveTime;
    /**
     * Time the running save started; it becomes lastSaveTime when that save is confirmed.
     */
    private long savingStartTime;

    /**
     * Name the active map is saved under, empty until a file is chosen. It fills in the filename
     * of save and load intents that carry none. It is also stamped on every downloader request, so
     * replies for the active file can be told apart from those for other files.
     */
    private String currentFilename = "";
    /**
     * A file to load once the running save ends. Each saver reply for savingFilename loads it and
     * empties it, and loadFile empties it when it starts that same file.
     */
    private String pendingFilename = "";

    /**
     * Static, so maps outlive this service instance; created on the first putCacheMap. Helpers are
     * given only a filename, and startSaving stores the map here under that name before starting
     * the saver.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Returning true asks the system to call onRebind, not onBind, when a client binds again after
     * all clients had unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * The size argument every AudioCacheMap created in this service is built with.
     */
    static int defaultCacheSize() {
        return 1024;
    }

    /**
     * Counts before posting. Every call uses the same notification id, so a second concurrent
     * download replaces the single notification rather than adding another.
     */
    private void startForegroundWith(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Undoes one startForegroundWith call. The last one saves the cache and leaves the foreground.
     */
    private void releaseForeground() {
        // With two transfers running, the first terminal reply takes the count from 2 to 1 and
        // nothing else happens. The second takes it to 0, which starts a save if the map has
        // unsaved changes and leaves the foreground. The clamp keeps an extra release from driving
        // the count below zero, so the next startForegroundWith begins again from one.
        activeDownloads--;
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveCurrentCache();

            // Passing true also removes the notification.
            stopForeground(true);
        }
    }

    /**
     * Stores or clears the map for a cache file name; a null or empty name is ignored. A null map
     * removes the entry, because ConcurrentHashMap accepts neither null keys nor null values.
     */
    public static void putCacheMap(String filename, AudioCacheMap cacheMap) {
        if (filename == null || filename.length() <= 0)
            return;

        if (cacheMaps == null)
            cacheMaps = new ConcurrentHashMap<>();

        if (cacheMaps != null) {
            if (cacheMap != null)
                cacheMaps.put(filename, cacheMap);
            else
                cacheMaps.remove(filename);
        }
    }

    /**
     * Returns null for a null or empty name, before any map was stored, or when nothing is stored
     * under the name.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        if (filename != null && filename.length() > 0 && cacheMaps != null)
            return cacheMaps.get(filename);
        else
            return null;
    }

    /**
     * Records in private preferences that a cache file needs no further merge attempt. requestLoad
     * reads the same preference file and key prefix and skips the loader for a marked name, so
     * both sides must keep the same strings; for a file named one.cache the key is
     * notfound_one.cache.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename == null || filename.length() <= 0)
            return;

        final String prefsName = "AudioCacheService";
        final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs == null)
            return;

        final SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            String key = "notfound_" + filename;
            editor.putBoolean(key, true);
            editor.apply();
        }
    }

    /*
     * Const
     */

    static final String NOTIFICATION_CHANNEL_ID = "audio_cache";

    /*
     * Cache
     */

    private AudioCacheMap.EvictionListener deleteListener = new AudioCacheMap.EvictionListener() {
        // Installed on every map made active here. The map reports whether the entry's file was
        // removed. Success becomes a DELETED broadcast with the URL and path; failure becomes an
        // ERROR broadcast with the URL and a localized message naming the path.
        @Override
        public void onEvicted(String httpUrl, String path, boolean deleted) {
            if (deleted) {
                broadcastDeleted(httpUrl, path);
            } else {
                broadcastErrorMessage(httpUrl, getString(R.string.unable_to_delete_file, path));
            }
        }
    };

    /**
     * Active map for currentFilename, built at construction so it exists before onCreate. onCreate
     * rebuilds it if it is null or AudioCacheMap.EMPTY. onDestroy sets it to null, and the
     * accessors below then give empty answers.
     */
    private AudioCacheMap cache = new AudioCacheMap(defaultCacheSize(), deleteListener);

    /**
     * When non-null, broadcastListener forwards each status change to it after sending the
     * broadcast.
     */
    private StatusListener listener;

    /**
     * The channel is created before anything can post a notification on it. The map gets
     * broadcastListener before the receivers are registered, so state changes made by the first
     * downloader reply already reach clients and move lastChangeTime.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The network checks and the maps' cache directory come from this service's context.
        NetworkState.init(this);
        AudioCacheMap.init(this);

        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        // From Android 8.0 a notification needs an existing channel. This one has low importance,
        // no lights, vibration or badge, and is hidden on the lock screen. Creating a channel
        // whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.audio_manager_notification_channel);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(defaultCacheSize(), deleteListener);
        }

        // Without this hook, state changes would neither be broadcast nor stamp lastChangeTime, so
        // saves that depend on hasUnsavedChanges would skip them.
        cache.statusListener = broadcastListener;

        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter(FILE_DOWNLOADER_BROADCAST_DOWNLOADED);
            filter.addAction(FILE_DOWNLOADER_BROADCAST_DOWNLOADING);
            filter.addAction(FILE_DOWNLOADER_BROADCAST_PROGRESS);
            filter.addAction(FILE_DOWNLOADER_BROADCAST_CANCELLED);
            filter.addAction(FILE_DOWNLOADER_BROADCAST_ERROR);
            // An intent carrying CATEGORY_DEFAULT matches only filters that list it, so each
            // filter here adds it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter(AUDIO_CACHE_SAVER_BROADCAST_SAVED);
            filter.addAction(AUDIO_CACHE_SAVER_BROADCAST_CANCELLED);
            filter.addAction(AUDIO_CACHE_SAVER_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);

                // Starts empty, so no file counts as already being saved.
                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter(AUDIO_CACHE_LOADER_BROADCAST_LOADED);
            filter.addAction(AUDIO_CACHE_LOADER_BROADCAST_FILE_NOT_FOUND);
            filter.addAction(AUDIO_CACHE_LOADER_BROADCAST_CANCELLED);
            filter.addAction(AUDIO_CACHE_LOADER_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);

                // Starts empty, so the first loadFile is not mistaken for a repeat.
                loadingFilename = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter(AUDIO_CACHE_UPDATER_BROADCAST_SAVED);
            filter.addAction(AUDIO_CACHE_UPDATER_BROADCAST_CANCELLED);
            filter.addAction(AUDIO_CACHE_UPDATER_BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Receivers are removed first, so no reply can run against the map after it is detached. The
     * last save must come before cache is set to null, because startSaving does nothing for a null
     * map. Its confirmation will not be received, since the saver receiver is already
     * unregistered.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;

            savingFilename = "";
        }

        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;

            loadingFilename = "";
        }

        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveCurrentCache();
        // The map may still sit in the static map, which outlives this instance, so its listeners
        // are cleared to stop later changes from calling into a destroyed service.
        if (cache != null) {
            cache.statusListener = null;
            cache.evictionListener = null;
        }
        cache = null;

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder holding this instance, through which clients call the
        // public methods.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Stamps lastChangeTime before anything else so the change counts as unsaved. It then sends
     * STATUS_CHANGE with the state's enum name and the URL.
     */
    private StatusListener broadcastListener = new StatusListener() {
        @Override
        public void onStatusChanged(final String httpUrl, final CacheItem.CacheState status) {
            lastChangeTime = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction(AUDIO_CACHE_BROADCAST_STATUS_CHANGE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_STATUS, status.name());
            intent.putExtra(EXTRA_FILE, httpUrl);
            localBroadcastManager.sendBroadcast(intent);

            if (listener != null) {
                listener.onStatusChanged(httpUrl, status);
            }
        }
    };

    /*
     * Impl
     */

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Dispatches on the action. START, SET_ITEM and any other action do nothing beyond the
        // start itself, and the same return value is given for every action.
        final String action = intent.getAction();

        if (action.equals(AUDIO_CACHE_ACTION_START)) {
            // nothing to do, starting the service is enough
        } else if (action.equals(AUDIO_CACHE_ACTION_SAVE_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename falls back to currentFilename; when both are empty, startSaving
            // ignores the request.
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }

            // With the flag set, the save runs only when a change is newer than the last confirmed
            // save. Without it the save runs every time, though startSaving still skips a name
            // that is already being saved.
            boolean onlyIfChanged = intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCache(filename);
            }
        } else if (action.equals(AUDIO_CACHE_ACTION_LOAD_CACHE)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if ((filename == null || filename.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }

            // Uses the same fallback; loadFile ignores an empty name and a name it is already
            // loading.
            loadFile(filename);
        } else if (action.equals(AUDIO_CACHE_ACTION_SET_ITEM)) {
            // not handled
        } else if (action.equals(AUDIO_CACHE_ACTION_DOWNLOAD)) {
            final String httpUrl = intent.getStringExtra(EXTRA_FROM_URI);
            final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
            final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            // The autoplay intent is optional and is forwarded to the downloader only when
            // present.
            final PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            download(httpUrl, overwrite, autoplay, autoplayIntent);
        } else if (action.equals(AUDIO_CACHE_ACTION_DELETE)) {
            final String httpUrl = intent.getStringExtra(EXTRA_FROM_URI);
            deleteItem(httpUrl);
        }

        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service unless new start requests are pending.
        return START_NOT_STICKY;
    }

    // Broadcasts

    private static final String AUDIO_CACHE_BROADCAST_ALREADY_IN_CACHE = "com.ixlerel.dev648196.app837821.AudioCache.broadcast.ALREADY_IN_CACHE";
    /**
     * Outgoing broadcasts to clients; each one is sent through localBroadcastManager with
     * CATEGORY_DEFAULT.
     */
    private static final String AUDIO_CACHE_BROADCAST_DOWNLOADED = "com.ixlerel.dev648196.app837821.AudioCache.broadcast.DOWNLOADED";
    private static final String AUDIO_CACHE_BROADCAST_DOWNLOADING = "com.ixlerel.dev648196.app837821.AudioCache.broadcast.DOWNLOADING";
    private static final String AUDIO_CACHE_BROADCAST_DELETED = "com.ixlerel.dev648196.app837821.AudioCache.broadcast.DELETED";
    private static final String AUDIO_CACHE_BROADCAST_LOADED = "com.ixlerel.dev648196.app837821.AudioCache.broadcast.LOADED";
    private static final String AUDIO_CACHE_BROADCAST_SAVED = "com.ixlerel.dev648196.app837821.AudioCache.broadcast.SAVED";
    private static final String AUDIO_CACHE_BROADCAST_STATUS_CHANGE = "com.ixlerel.dev648196.app837821.AudioCache.broadcast.STATUS_CHANGE";
    private static final String AUDIO_CACHE_BROADCAST_CANCELLED = "com.ixlerel.dev648196.app837821.AudioCache.broadcast.CANCELLED";
    private static final String AUDIO_CACHE_BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.AudioCache.broadcast.ERROR";

    // Filters for ACTION broadcasts to this service

    private static final String AUDIO_CACHE_ACTION_START = "com.ixlerel.dev648196.app837821.AudioCache.action.START";
    /**
     * Actions onStartCommand compares the start intent's action against.
     */
    private static final String AUDIO_CACHE_ACTION_SAVE_CACHE = "com.ixlerel.dev648196.app837821.AudioCache.action.SAVE_CACHE";
    private static final String AUDIO_CACHE_ACTION_LOAD_CACHE = "com.ixlerel.dev648196.app837821.AudioCache.action.LOAD_CACHE";
    private static final String AUDIO_CACHE_ACTION_DOWNLOAD = "com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD";
    private static final String AUDIO_CACHE_ACTION_DELETE = "com.ixlerel.dev648196.app837821.AudioCache.action.DELETE";
    private static final String AUDIO_CACHE_ACTION_SET_ITEM = "com.ixlerel.dev648196.app837821.AudioCache.action.SET_ITEM";

    // Broadcasts and actions of the helper services

    private static final String FILE_DOWNLOADER_BROADCAST_DOWNLOADED = "com.ixlerel.dev648196.app837821.FileDownloader.broadcast.DOWNLOADED";
    /**
     * Replies from FileDownloader, all handled by FileDownloaderReceiver. The cancel action goes
     * the other way and is sent by cancelDownload.
     */
    private static final String FILE_DOWNLOADER_BROADCAST_DOWNLOADING = "com.ixlerel.dev648196.app837821.FileDownloader.broadcast.DOWNLOADING";
    private static final String FILE_DOWNLOADER_BROADCAST_PROGRESS = "com.ixlerel.dev648196.app837821.FileDownloader.broadcast.PROGRESS";
    private static final String FILE_DOWNLOADER_BROADCAST_CANCELLED = "com.ixlerel.dev648196.app837821.FileDownloader.broadcast.CANCELLED";
    private static final String FILE_DOWNLOADER_BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.FileDownloader.broadcast.ERROR";
    private static final String FILE_DOWNLOADER_ACTION_CANCEL = "com.ixlerel.dev648196.app837821.FileDownloader.action.CANCEL";

    /**
     * Replies from AudioCacheSaver; the receiver reads the filename from each one and compares it
     * with savingFilename.
     */
    private static final String AUDIO_CACHE_SAVER_BROADCAST_SAVED = "com.ixlerel.dev648196.app837821.AudioCacheSaver.broadcast.SAVED";
    private static final String AUDIO_CACHE_SAVER_BROADCAST_CANCELLED = "com.ixlerel.dev648196.app837821.AudioCacheSaver.broadcast.CANCELLED";
    private static final String AUDIO_CACHE_SAVER_BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.AudioCacheSaver.broadcast.ERROR";

    /**
     * Replies from AudioCacheLoader. A reply with EXTRA_MERGE_AND_DELETE set belongs to a
     * requestLoad merge; any other belongs to loadFile.
     */
    private static final String AUDIO_CACHE_LOADER_BROADCAST_LOADED = "com.ixlerel.dev648196.app837821.AudioCacheLoader.broadcast.LOADED";
    private static final String AUDIO_CACHE_LOADER_BROADCAST_FILE_NOT_FOUND = "com.ixlerel.dev648196.app837821.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    private static final String AUDIO_CACHE_LOADER_BROADCAST_CANCELLED = "com.ixlerel.dev648196.app837821.AudioCacheLoader.broadcast.CANCELLED";
    private static final String AUDIO_CACHE_LOADER_BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.AudioCacheLoader.broadcast.ERROR";

    /**
     * Replies from AudioCacheUpdater for a download recorded into a map that is not active,
     * matched by the URL under EXTRA_KEY. SET_DOWNLOADED is the request sent to it.
     */
    private static final String AUDIO_CACHE_UPDATER_BROADCAST_SAVED = "com.ixlerel.dev648196.app837821.AudioCacheUpdater.broadcast.SAVED";
    private static final String AUDIO_CACHE_UPDATER_BROADCAST_CANCELLED = "com.ixlerel.dev648196.app837821.AudioCacheUpdater.broadcast.CANCELLED";
    private static final String AUDIO_CACHE_UPDATER_BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.AudioCacheUpdater.broadcast.ERROR";
    private static final String AUDIO_CACHE_UPDATER_ACTION_SET_DOWNLOADED = "com.ixlerel.dev648196.app837821.AudioCacheUpdater.action.SET_DOWNLOADED";

    // Extras for broadcasts

    private static final String EXTRA_FILENAME                   = "com.ixlerel.dev648196.app837821.extra.FILENAME";
    /**
     * Extra keys shared by requests to the helpers and by broadcasts in both directions.
     */
    private static final String EXTRA_FROM_URI                   = "com.ixlerel.dev648196.app837821.extra.FROM_URI";
    private static final String EXTRA_TO_PATH                    = "com.ixlerel.dev648196.app837821.extra.TO_PATH";
    private static final String EXTRA_ERROR_MESSAGE              = "com.ixlerel.dev648196.app837821.extra.ERROR_MESSAGE";
    private static final String EXTRA_OVERWRITE                  = "com.ixlerel.dev648196.app837821.extra.OVERWRITE";
    private static final String EXTRA_MERGE_AND_DELETE           = "com.ixlerel.dev648196.app837821.extra.MERGE_AND_DELETE";
    private static final String EXTRA_AUTOPLAY                   = "com.ixlerel.dev648196.app837821.extra.AUTOPLAY";
    private static final String EXTRA_AUTOPLAY_INTENT            = "com.ixlerel.dev648196.app837821.extra.AUTOPLAY_INTENT";
    private static final String EXTRA_ONLY_IF_CHANGED            = "com.ixlerel.dev648196.app837821.extra.ONLY_IF_CHANGED";
    private static final String EXTRA_STATUS                     = "com.ixlerel.dev648196.app837821.extra.STATUS";
    /**
     * Holds the URL in STATUS_CHANGE and in broadcastErrorMessage, an error text in the relayed
     * downloader error, and an empty string in broadcastError.
     */
    private static final String EXTRA_FILE                       = "com.ixlerel.dev648196.app837821.extra.FILE";
    private static final String EXTRA_TIMESTAMP                  = "com.ixlerel.dev648196.app837821.extra.TIMESTAMP";
    private static final String EXTRA_ACCEPT_HEADER              = "com.ixlerel.dev648196.app837821.extra.ACCEPT_HEADER";
    /**
     * The currentFilename at request time. Replies carry it back, and it is compared with
     * currentFilename to decide whether a reply belongs to the active map.
     */
    private static final String EXTRA_AUDIO_CACHE_FILENAME       = "com.ixlerel.dev648196.app837821.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES    = "com.ixlerel.dev648196.app837821.extra.UNACCEPTABLE_MIME_TYPES";
    /**
     * Long byte counts, narrowed to int for the progress bar.
     */
    private static final String EXTRA_PROGRESS_BYTES             = "com.ixlerel.dev648196.app837821.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES                = "com.ixlerel.dev648196.app837821.extra.TOTAL_BYTES";
    private static final String EXTRA_KEY                        = "com.ixlerel.dev648196.app837821.extra.KEY";
    private static final String EXTRA_PATH                       = "com.ixlerel.dev648196.app837821.extra.PATH";

    /*
     * Cache methods
     */

    private void addPendingDownload(final String httpUrl) {
        // ArraySet keeps one entry per URL, so when the DOWNLOADING reply re-adds a URL that
        // download() already added, nothing changes.
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(httpUrl);
    }

    /**
     * Makes the map stored under filename the active one. If none is stored, an empty map is
     * registered under the name, the loader is asked to fill it, and merge is ignored. The loader
     * answers later. If filename is still current, its LOADED reply calls back here with merge set
     * and takes the second branch, using whatever map is stored under the name by then.
     * currentFilename changes last in both branches.
     */
    private void switchToFile(final String filename, boolean merge) {
        AudioCacheMap cacheMap = getCacheMap(filename);
        if (cacheMap == null) {
            // reinitialize
            cache = new AudioCacheMap(defaultCacheSize(), deleteListener);
            cache.statusListener = broadcastListener;
            // remember new initialized Map
            putCacheMap(filename, cache);
            // load the item
            loadFile(filename);

        } else {
            // Listeners are reattached so the incoming map reports into this service. onDestroy
            // clears them on the map it was using, and such a map can outlive that instance in the
            // static map.
            cacheMap.evictionListener = deleteListener;
            cacheMap.statusListener = broadcastListener;
            // With merge set, the outgoing map's entries are merged into the incoming map before
            // it takes over. The identity check avoids merging a map into itself.
            if (merge && cache != null && cacheMap != cache) {
                cacheMap.mergeFrom(cache);
            }
            cache = cacheMap;
        }
        currentFilename = filename;
    }

    /**
     * False for a null URL or when nothing is pending.
     */
    final boolean isPending(final String httpUrl) {
        return (pendingDownloads != null
                && httpUrl != null
                && pendingDownloads.contains(httpUrl));
    }

    /**
     * Requires a non-null name; an empty one is ignored. Switching from a.cache to b.cache stores
     * the a map under a.cache, starts its save, and then activates b without merging. When no file
     * was chosen yet, the current entries are merged into b's stored map, if one exists, and
     * nothing is saved. With cache null, the switch happens without a save.
     */
    public final void setCurrentFile(final String filename) {
        if (filename.length() <= 0)
            return;

        if (cache != null) {
            if (filename.equals(currentFilename)) {
                return;
            }
            if (currentFilename == null || currentFilename.length() <= 0) {
                switchToFile(filename, true);
                return;
            }
            // save the current active cache
            putCacheMap(currentFilename, cache);

            saveCache(currentFilename);
        }

        switchToFile(filename, false);
    }

    /**
     * Requires a non-null name. Asks the loader to read another cache file for merging into the
     * active map and deleting afterwards; names marked by markNotFound and the current name are
     * skipped. The loader is started directly, without loadingFilename, so a merge can run beside
     * a plain load, and its replies are told apart by EXTRA_MERGE_AND_DELETE.
     */
    public final void requestLoad(final String filename) {
        if (filename.length() > 0) {
            boolean notFound = false;
            if (filename.length() > 0) {
                final String prefsName = "AudioCacheService";
                final SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                if (prefs != null) {
                    String key = "notfound_" + filename;
                    notFound = prefs.getBoolean(key, false);
                }
            }

            if (!notFound
                    && !filename.equals(currentFilename)) {
                // requested cache file is not the current one
                // merge it into the current one, if it exists, and delete it
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(EXTRA_FILENAME, filename);
                intent.putExtra(EXTRA_MERGE_AND_DELETE, true);
                startService(intent);
            }
        }
    }

/*
* FileDownloader part
*/

    public final String getCacheDirectory() {
        // Empty when the service has no map.
        return cache != null ? cache.getDirectory() : "";
    }

    /**
     * A cache item's stored path as a file path: an absolute path as it is, else in the cache
     * directory.
     */
    public final String getCacheFilePath(String path) {
        File file = new File(path);
        // With cache directory /d, a stored path a.mp3 gives /d/a.mp3, while /x/a.mp3 is returned
        // as it is.
        return file.isAbsolute() ? path : new File(getCacheDirectory(), path).getPath();
    }

    /**
     * The item setters below write to the active map and do nothing once onDestroy has set it to
     * null.
     */
    public final void setItemInt(String httpUrl, int value) {
        if (cache != null) {
            cache.setInt(httpUrl, value);
        }
    }

    public final void setItemFlag(String httpUrl, boolean pinned) {
        if (cache != null) {
            cache.setFlag(httpUrl, pinned);
        }
    }

    public final void setItemStatus(String httpUrl, CacheItem.CacheState status) {
        if (cache != null) {
            cache.setState(httpUrl, status);
        }
    }

    public final void updateItem(String httpUrl, int value, final CacheItem.CacheState state) {
        if (cache != null) {
            cache.setIntWithState(httpUrl, value, state);
        }
    }

    /**
     * Returns CacheItem.empty() rather than null when there is no map.
     */
    public final CacheItem getCacheItem(final String httpUrl) {
        if (cache != null) {
            return cache.getItem(httpUrl);
        } else {
            return CacheItem.empty();
        }
    }

    public final boolean hasItem(final String httpUrl) {
        if (cache != null) {
            return cache.hasItem(httpUrl);
        } else {
            return false;
        }
    }

    /**
     * Answered by the map alone; download() additionally checks that the file exists before
     * relying on it.
     */
    public final boolean isCached(final String httpUrl) {
        if (cache != null) {
            return cache.isCached(httpUrl);
        } else {
            return false;
        }
    }

    public final String getFilePath(final String httpUrl) {
        if (cache != null) {
            return cache.getFilePath(httpUrl);
        } else {
            return "";
        }
    }

    public final String getFileName(final String httpUrl) {
        if (cache != null) {
            return cache.getFileName(httpUrl);
        } else {
            return "";
        }
    }

    /**
     * A plain download, with no forced re-download and no autoplay.
     */
    public final boolean downloadFile(final String httpUrl) {
        return download(httpUrl, false, false, null);
    }

    /**
     * Returns true when the URL is already pending, a cached file is present, or a transfer was
     * started. Returns false for an empty URL, a missing map, or no network with nothing usable
     * cached. A cached entry whose file is gone is downloaded again. The foreground count is taken
     * before the checks, so each path must either leave the URL pending, for a terminal reply to
     * release, or release the count at the end.
     */
    public final boolean download(final String httpUrl, final boolean overwrite, final boolean autoplay, final PendingIntent autoplayIntent) {
        if (isPending(httpUrl)) {
            return true;
        }

        boolean success = false;

        // The placeholder reuses the shared builder with empty content text; progress updates
        // later replace it under the same id.
        Notification placeholder = getDownloadNotificationBuilder()
                .setContentText("")
                .build();
        startForegroundWith(placeholder);

        if (cache != null && httpUrl != null && httpUrl.length() > 0) {
            boolean askForDownload = true;
            if (!overwrite) {
                if (cache.isCached(httpUrl)) {
                    String path = cache.getFilePath(httpUrl);
                    File outputFile = new File(path);
                    if (outputFile.exists()) {
                        askForDownload = false;
                        // Found on disk: the item is marked READY and reported as already cached,
                        // with no transfer and no pending entry, so the foreground count is given
                        // back below.
                        cache.setState(httpUrl, CacheItem.CacheState.READY);

                        broadcastAlreadyInCache(httpUrl, path);
                        success = true;
                    }
                }
            }

            // Without network nothing is queued, false is returned, and the item's state is left
            // as it was.
            if (askForDownload && NetworkState.isAvailable()) {
                cache.setState(httpUrl, CacheItem.CacheState.QUEUED);

                File dir = new File(cache.getDirectory());
                // Makes sure the cache directory exists for the downloader; an existing directory
                // is fine.
                dir.mkdirs();

                // The item is pointed at its temporary path first, and EXTRA_TO_PATH reads the
                // path back from the map, so the downloader writes to where the map now points.
                cache.setPath(httpUrl, cache.getTempPath(httpUrl));

                // HTML responses are rejected
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, httpUrl);
                intent.putExtra(EXTRA_TO_PATH, cache.getFilePath(httpUrl));
                // The Accept header asks for any audio type.
                intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
                intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                // Tags the request with the active file, so replies can be matched even if the
                // user switches files meanwhile.
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                if (autoplayIntent != null) {
                    intent.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
                }
                // The downloader always gets false; the overwrite argument only decides whether
                // the cached-file shortcut above is skipped.
                intent.putExtra(EXTRA_OVERWRITE, false);
                intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableMimeTypes);
                startService(intent);

                // Marked pending after the service start, so the check below keeps the foreground
                // count and later calls for this URL return early.
                addPendingDownload(httpUrl);

                success = true;
            }
        }

        // No transfer was started, so no terminal broadcast will release this call's count.
        if (!isPending(httpUrl)) {
            releaseForeground();
        }

        return success;
    }

    /**
     * Returns an already created notification builder. The builder is created if
     * it had not already been created
     */
    private NotificationCompat.Builder getDownloadNotificationBuilder() {
        // Uses the application context and the channel from onCreate. The notification is ongoing,
        // alerts only once, and shows no timestamp.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled. The downloader's CANCELLED reply then sets
     * the state, clears the pending entry and gives back the foreground count; none of that
     * happens here.
     */
    public final void cancelDownload(final String httpUrl) {
        if (cache != null && httpUrl != null && httpUrl.length() > 0) {
            CacheItem.CacheState status = cache.getState(httpUrl);
            if (status == CacheItem.CacheState.QUEUED
                    || status == CacheItem.CacheState.DOWNLOADING) {
                Intent intent = new Intent(FILE_DOWNLOADER_ACTION_CANCEL, null, getApplicationContext(), FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, httpUrl);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);
                startService(intent);
            }
        }
    }

    /**
     * Returns true when network is available and the map holds the URL as cached, even if the path
     * is empty and nothing is done; otherwise returns false. An existing file is deleted in the
     * background and the outcome is broadcast from the callback. A file that is already gone has
     * its flag cleared and its state set to READY at once, with no broadcast.
     */
    public final boolean deleteItem(final String httpUrl) {
        if (cache != null && httpUrl != null && httpUrl.length() > 0) {
            if (NetworkState.isAvailable()) {
                if (cache.isCached(httpUrl)) {
                    final String path = cache.getFilePath(httpUrl);
                    if (path != null && path.length() > 0) {
                        File del = new File(path);
                        if (del.exists()) {
                            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                @Override
                                public void onResult(boolean deleted) {
                                    if (deleted) {
                                        // The callback runs later, so onDestroy may have cleared
                                        // the map by then.
                                        if (cache != null) {
                                            cache.setFlag(httpUrl, false);
                                            cache.setState(httpUrl, CacheItem.CacheState.READY);
                                        }

                                        broadcastDeleted(httpUrl, path);
                                    } else {
                                        broadcastErrorMessage(httpUrl, getString(R.string.unable_to_delete_file, path));
                                    }
                                }
                            }).execute(path);
                        } else {
                            cache.setFlag(httpUrl, false);
                            cache.setState(httpUrl, CacheItem.CacheState.READY);
                        }
                    }

                    return true;
                }
            }
        }

        return false;
    }

/*
* Broadcast part
*/

    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        /**
         * Each branch acts only for a non-empty URL that belongs to the active file or is present
         * in the active map; the DOWNLOADED branch also handles other files. A null cache-file
         * extra counts as not from the current file.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            final String audioFilename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            final boolean fromCurrentFile = audioFilename != null && audioFilename.equals(currentFilename);

            if (FILE_DOWNLOADER_BROADCAST_DOWNLOADING.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                // Marks the item DOWNLOADING and pending even if this instance did not start the
                // transfer, then relays the event to clients with the source and target path.
                if (fromUri != null && fromUri.length() > 0 && (fromCurrentFile || cache.hasItem(fromUri))) {
                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                    cache.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
                    addPendingDownload(fromUri);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_DOWNLOADING);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
                    broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
            }

            // For the active file, or a URL the map knows, this sets the flag and DOWNLOADED,
            // fires autoplay, clears the pending entry, relays DOWNLOADED, and releases the count
            // if it was taken. A reply tagged with another file goes to the updater to record
            // there. If a download starts under a.cache while b.cache is active and b's map lacks
            // the URL, only the updater runs; if b's map has it, both run.
            if (FILE_DOWNLOADER_BROADCAST_DOWNLOADED.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    boolean releaseNotification = false;
                    String toPath = null;

                    if (fromCurrentFile || cache.hasItem(fromUri)) {
                        toPath = intent.getStringExtra(EXTRA_TO_PATH);
                        cache.setFlag(fromUri, true);
                        cache.setState(fromUri, CacheItem.CacheState.DOWNLOADED);

                        boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                            if (autoplayIntent != null) {
                                try {
                                    // A cancelled PendingIntent is ignored and the completion goes
                                    // on.
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }

                        // Read before the pending entry is removed, since the removal would make
                        // isPending false.
                        releaseNotification = fromCurrentFile || isPending(fromUri);

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(fromUri, toPath);

                        if (releaseNotification) {
                            releaseForeground();
                        }
                    }

                    // Needs the cache file name, the URL and the path; without all three, the
                    // result is not recorded in the other file.
                    if (!fromCurrentFile) {
                        if (toPath == null) {
                            toPath = intent.getStringExtra(EXTRA_TO_PATH);
                        }

                        if (audioFilename != null && !audioFilename.isEmpty()
                                && fromUri != null && !fromUri.isEmpty()
                                && toPath != null && !toPath.isEmpty()) {
                            Intent updaterIntent = new Intent(AUDIO_CACHE_UPDATER_ACTION_SET_DOWNLOADED, null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // The original extras are copied first, so the three put after
                                // them take precedence.
                                updaterIntent.putExtras(intent.getExtras());
                            }
                            updaterIntent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, audioFilename);
                            updaterIntent.putExtra(EXTRA_KEY, fromUri);
                            updaterIntent.putExtra(EXTRA_PATH, toPath);

                            // Started as a foreground service on Android 8.0 and later, and as a
                            // plain start before that.
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
            }

            // Shows the file name part of toPath with a determinate bar. /cache/abc.tmp gives
            // abc.tmp. A path with only backslashes, such as c:\x\abc, is split on the last
            // backslash, and a name without separators is shown whole.
            if (FILE_DOWNLOADER_BROADCAST_PROGRESS.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && (fromCurrentFile || cache.hasItem(fromUri))) {
                    long progress = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0);
                    long total = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);
                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                    String contentText = "";
                    if (toPath != null) {
                        contentText = toPath;
                        int slashIndex = contentText.lastIndexOf('/');
                        if (slashIndex < 0) {
                            slashIndex = contentText.lastIndexOf('\\');
                        }
                        if (slashIndex >= 0) {
                            contentText = contentText.substring(slashIndex + 1);
                        }
                    }
                    // The byte counts are narrowed to int, so they are exact only up to
                    // Integer.MAX_VALUE.
                    Notification notification = getDownloadNotificationBuilder()
                            .setContentText(contentText)
                            .setProgress((int) total, (int) progress, false)
                            .build();
                    // Reposted under the foreground notification's id, replacing it in place.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }

            // Sets CANCELLED, clears the pending entry and gives back the count; no relay
            // broadcast is sent.
            if (FILE_DOWNLOADER_BROADCAST_CANCELLED.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && (fromCurrentFile || cache.hasItem(fromUri))) {
                    cache.setState(fromUri, CacheItem.CacheState.CANCELLED);

                    boolean releaseNotification = fromCurrentFile || isPending(fromUri);

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    if (releaseNotification) {
                        releaseForeground();
                    }
                }
            }

            // Sets ERROR and relays the downloader's message under EXTRA_FILE, or sends a
            // broadcast with an empty EXTRA_FILE when the message is missing. It then clears the
            // pending entry and releases the count, as a cancel does.
            if (FILE_DOWNLOADER_BROADCAST_ERROR.equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && (fromCurrentFile || cache.hasItem(fromUri))) {
                    cache.setState(fromUri, CacheItem.CacheState.ERROR);

                    String errMsg = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    if (errMsg != null && errMsg.length() > 0) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_ERROR);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_FILE, errMsg);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        broadcastError();
                    }

                    boolean releaseNotification = fromCurrentFile || isPending(fromUri);

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    if (releaseNotification) {
                        releaseForeground();
                    }
                }
            }
        }
    }

/*
* Saving part
*/

    private boolean hasUnsavedChanges() {
        // Millisecond clock comparison. A change at 1000 with a save stamped at 1500 reads as
        // saved, and a change at 1600 does not. lastSaveTime takes the time the confirmed save
        // started, so changes made while it was running still read as unsaved.
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Used on the last foreground release and in onDestroy; skips the save when nothing changed
     * since the last confirmed one.
     */
    private void saveCurrentCache() {
        if (hasUnsavedChanges()) {
            startSaving(currentFilename, cache);
        }
    }

    /**
     * Saves unconditionally; onStartCommand checks the only-if-changed flag before calling it.
     */
    private void saveCache(final String filename) {
        startSaving(filename, cache);
    }

    /**
     * Returns early for an empty name, a null map, or a name already being saved. The saver
     * receives only the filename, so the map is stored under that name in the static map before it
     * starts. Saving b.cache while a.cache is still saving replaces savingFilename, so a's later
     * reply is ignored and lastSaveTime moves only on b's.
     */
    private void startSaving(final String filename, final AudioCacheMap cacheMap) {
        if (filename == null || filename.length() <= 0) {
            return;
        }

        if (cacheMap == null) {
            return;
        }

        if (filename.equals(savingFilename)) {
            // already saving this same file
            return;
        }

        Intent intent = new Intent(this, AudioCacheSaver.class);
        putCacheMap(filename, cacheMap);
        intent.putExtra(EXTRA_FILENAME, filename);

        // Both are set before the start, so the saver's reply, which arrives later, finds them.
        savingFilename = filename;
        savingStartTime = System.currentTimeMillis();
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Replies for a name other than savingFilename are ignored. Every matching reply clears
     * savingFilename and then loads pendingFilename if one is waiting.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (AUDIO_CACHE_SAVER_BROADCAST_SAVED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    // Only a confirmed save moves lastSaveTime, and it takes the save's start
                    // time. If a save starts at 1500 and is confirmed at 1800, a change at 1600
                    // still reads as unsaved.
                    lastSaveTime = savingStartTime;

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(AUDIO_CACHE_BROADCAST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                    savingFilename = "";

                    // load the pending cache file, if any
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }

            // A cancelled or failed save leaves lastSaveTime alone, so the changes still read as
            // unsaved and the next only-if-changed save retries.
            if (AUDIO_CACHE_SAVER_BROADCAST_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    // load the pending cache file, if any
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }

            if (AUDIO_CACHE_SAVER_BROADCAST_ERROR.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    // load the pending cache file, if any
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

/*
* Loading part
*/

    final void loadFile(final String filename) {
        // Ignores null or empty names and repeats while the same file is loading. loadingFilename
        // is cleared by a plain LOADED, CANCELLED, FILE_NOT_FOUND or ERROR.
        if (filename == null || filename.length() <= 0)
            return;

        if (filename.equals(loadingFilename)) {
            return;
        }

        // A plain service start; the LOADED branch then takes the map stored under this name from
        // the static map.
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra(EXTRA_FILENAME, filename);

        // Set before the start, so the loader's reply finds it.
        loadingFilename = filename;

        startService(intent);

        // A load for the waiting name has now started, so the saver receiver must not start it
        // again.
        if (filename.equals(pendingFilename)) {
            pendingFilename = "";
        }
    }

    /**
     * Merge replies from requestLoad and plain replies from loadFile share these actions and are
     * told apart by EXTRA_MERGE_AND_DELETE.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (AUDIO_CACHE_LOADER_BROADCAST_LOADED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.length() > 0) {
                    // Merge: if the loaded file is not current and a map is stored under its name,
                    // the active map is merged into the loaded one, which becomes active under
                    // currentFilename. The loaded file is then deleted from app storage, with the
                    // result ignored. It is marked so requestLoad never asks again, and its name
                    // is removed from the static map. loadingFilename is left alone because
                    // requestLoad never set it.
                    if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                        /*
                         * filename: delete the loaded file; merge its cacheMap; remove from the map
                         */
                        boolean mergeDone = false;
                        if (filename.length() > 0
                                && !filename.equals(currentFilename)) {
                            AudioCacheMap loadedCacheMap = getCacheMap(filename);
                            if (loadedCacheMap != null) {
                                loadedCacheMap.evictionListener = deleteListener;
                                loadedCacheMap.statusListener = broadcastListener;

                                if (loadedCacheMap != cache && cache != null) {
                                    loadedCacheMap.mergeFrom(cache);
                                }
                                cache = loadedCacheMap;

                                // Stored under the active name, so getCacheMap for that name
                                // returns the merged map.
                                putCacheMap(currentFilename, cache);

                                // getFileStreamPath resolves the name inside the app's private
                                // files directory.
                                File cacheFile = getFileStreamPath(filename);
                                final String path = cacheFile.getAbsolutePath();
                                if (cacheFile.exists()) {
                                    new FileDeleteTask(new MergedCacheDeleteCallback(AudioCacheService.this, path)).execute(path);
                                }

                                markNotFound(AudioCacheService.this, filename);

                                if (filename.length() > 0 && cacheMaps != null) {
                                    cacheMaps.remove(filename);
                                }

                                mergeDone = true;
                            }
                        }

                        if (mergeDone) {
                            // Stamped so the merged result reads as unsaved and the next
                            // saveCurrentCache writes it.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else {
                        // Plain load for the active file: switchToFile with merge takes the map
                        // now stored under the name and merges the previously active map into it
                        // if the two differ. A reply for a file that was loading but is no longer
                        // current only clears loadingFilename.
                        if (filename.equals(currentFilename)) {
                            switchToFile(filename, true);

                            if (filename.equals(pendingFilename)) {
                                pendingFilename = "";
                            }

                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(filename);

                            loadingFilename = "";
                        } else if (filename.equals(loadingFilename)) {
                            loadingFilename = "";
                        }
                    }
                }
            }

            if (AUDIO_CACHE_LOADER_BROADCAST_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            }

            // A missing file in a merge is only marked, so requestLoad stops asking, and
            // markNotFound ignores a null name. In a plain load it counts as an error for the
            // loading name.
            if (AUDIO_CACHE_LOADER_BROADCAST_FILE_NOT_FOUND.equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                    // nothing to do, but mark it to check it only once
                    markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }

            // Errors from merge loads are ignored. The file is not marked, so a later requestLoad
            // tries again.
            if (AUDIO_CACHE_LOADER_BROADCAST_ERROR.equals(action)) {
                if (!intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

/*
* Updater part
*/

    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        /**
         * Replies for downloads recorded into another file's map. SAVED fires autoplay, broadcasts
         * DOWNLOADED even when the URL was not pending, and gives back the count only when it was.
         * CANCELLED and ERROR act only for pending URLs and send no broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (AUDIO_CACHE_UPDATER_BROADCAST_SAVED.equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra(EXTRA_PATH);
                    boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    // Read before the removal, as in FileDownloaderReceiver.
                    boolean releaseNotification = isPending(key);

                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }

                    // Clients see the updater's result as an ordinary DOWNLOADED with the URL and
                    // the recorded path.
                    broadcastDownloaded(key, path);

                    if (releaseNotification) {
                        releaseForeground();
                    }
                }
            }

            if (AUDIO_CACHE_UPDATER_BROADCAST_CANCELLED.equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {

                        boolean releaseNotification = isPending(key);

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        if (releaseNotification) {
                            releaseForeground();
                        }
                    }
                }
            }

            if (AUDIO_CACHE_UPDATER_BROADCAST_ERROR.equals(action)) {
                String key = intent.getStringExtra(EXTRA_KEY);
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {

                        boolean releaseNotification = isPending(key);

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        if (releaseNotification) {
                            releaseForeground();
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells clients the URL is already cached at cachePath; download() sends it instead of
     * starting a transfer.
     */
    private void broadcastAlreadyInCache(final String httpUrl, final String cachePath) {
        Intent intent = new Intent();
        intent.setAction(AUDIO_CACHE_BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, httpUrl);
        intent.putExtra(EXTRA_TO_PATH, cachePath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent on a downloader completion for the active file and on an updater SAVED reply.
     */
    final void broadcastDownloaded(String httpUrl, String cachePath) {
        Intent intent = new Intent();
        intent.setAction(AUDIO_CACHE_BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, httpUrl);
        intent.putExtra(EXTRA_TO_PATH, cachePath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent by the eviction listener and by deleteItem after a successful delete.
     */
    final void broadcastDeleted(String httpUrl, String cachePath) {
        Intent intent = new Intent();
        intent.setAction(AUDIO_CACHE_BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, httpUrl);
        intent.putExtra(EXTRA_TO_PATH, cachePath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent after a plain load of the active file or a completed merge.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(AUDIO_CACHE_BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent with the filename for a cancelled save or load.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction(AUDIO_CACHE_BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * A generic error with an empty EXTRA_FILE and no message.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(AUDIO_CACHE_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * An error for a URL with a readable message, sent on eviction or delete failures.
     */
    final void broadcastErrorMessage(String file, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction(AUDIO_CACHE_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(EXTRA_FILE, file);
        localBroadcastManager.sendBroadcast(intent);
    }

}
