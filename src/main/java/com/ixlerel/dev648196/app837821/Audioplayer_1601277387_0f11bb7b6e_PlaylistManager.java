/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread, driven
 * by action intents, and reports each outcome as a local broadcast carrying filename, playlist id
 * or status extras. Every step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so the static isLoading, isSaving and isExpanding helpers can answer from any
 * Context without a service instance. The static lastPlaylist is the hand-off between jobs: a
 * successful load or expand stores it, expand builds on it and save writes it out. A cancel intent
 * is caught early in onStartCommand, which flags the service and cancels the running loader or
 * expander.
 */
package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1601277387_0f11bb7b6e_PlaylistManager extends IntentService {

    /**
     * Incoming action names; onHandleIntent dispatches on these, and CANCEL is also intercepted in
     * onStartCommand before it is queued.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev648196.app837821.Audioplayer_1601277387_0f11bb7b6e.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev648196.app837821.Audioplayer_1601277387_0f11bb7b6e.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev648196.app837821.Audioplayer_1601277387_0f11bb7b6e.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev648196.app837821.Audioplayer_1601277387_0f11bb7b6e.PlaylistManager.action.CANCEL";

    /**
     * Local broadcast actions sent through broadcastManager; ERROR and PLAYLIST_NOT_LOADED carry
     * the status name in EXTRA_STATUS.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601277387_0f11bb7b6e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601277387_0f11bb7b6e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev648196.app837821.Audioplayer_1601277387_0f11bb7b6e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev648196.app837821.Audioplayer_1601277387_0f11bb7b6e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.ixlerel.dev648196.app837821.Audioplayer_1601277387_0f11bb7b6e.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by incoming intents and outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * SharedPreferences key under which setStatus stores the status name.
     */
    private static final String PARAM_STATUS = "STATUS";
    /**
     * Max age used when a load intent has no EXTRA_MAX_AGE_MILLISECS extra; 86400000 ms is 24
     * hours.
     */
    private static final long ONE_DAY_MILLISECS = 86400000L;

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile;
     * broadcastError reports whatever value it holds at call time.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by onStartCommand on a CANCEL intent; the worker checks it after a load and before
     * an expand build.
     */
    private volatile boolean cancelled;
    /**
     * Kept in fields so onStartCommand and onDestroy can cancel them from the main thread;
     * savePlaylist reuses loader for writing.
     */
    private volatile Playlist.Serializer loader;
    private volatile Playlist.Builder expander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Static so it outlives one service instance; read by expand and save, replaced by each
     * successful load or expand.
     */
    private static Playlist lastPlaylist;

    public Audioplayer_1601277387_0f11bb7b6e_PlaylistManager() {
        // Passes the worker thread name to IntentService.
        super("Audioplayer_1601277387_0f11bb7b6e_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a load started through this
     * intent accepts a file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601277387_0f11bb7b6e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Shared prefix of the ACTION_ constants above; the EXTRA_ keys use a shorter prefix.
     */
    public static String getIntentPrefix() {
        return "com.ixlerel.dev648196.app837821.Audioplayer_1601277387_0f11bb7b6e.PlaylistManager.";
    }

    /**
     * Returns null on cancel, failure, staleness, a missing file or an I/O error. Stale, missing,
     * failed and I/O cases set a status. A cancelled loader leaves the status the caller set
     * (LOADING).
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.Serializer();
        if (loader != null) {
            try {
                // Taken before the read, so the age is measured from when the load started.
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (loader.isCancelled() || loader.isFailed()) {
                    if (loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                // Example: with maxAgeMillis 86400000 and a file stamped 90000000 ms before now,
                // age exceeds the limit and the result is STALE; a stamp in the future gives a
                // negative age and is also STALE. A maxAgeMillis of 0 or less skips this test.
                long age = now - loader.timestamp;
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                Playlist playlist = loader.toPlaylist(this);
                // FRESH is stored before AudioService.onPlaylistLoaded is called.
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);

                return playlist;
            } catch (FileNotFoundException ignore) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Reads the persisted status for callers outside the service; it returns UNKNOWN when no
     * status has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Must match the preferences name used by saveStatus, or readers would look at a different
        // file.
        final String NAME = "com.ixlerel.dev648196.app837821.Audioplayer_1601277387_0f11bb7b6e.PlaylistManager";
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(PARAM_STATUS)) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString(PARAM_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * commit writes synchronously, so the value is stored before the next step, such as a
     * broadcast whose receiver may call readStatus.
     */
    private void saveStatus(String param, PlaylistStatus status) {
        final String NAME = "com.ixlerel.dev648196.app837821.Audioplayer_1601277387_0f11bb7b6e.PlaylistManager";

        SharedPreferences sharedPreferences = getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(param, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Every status change goes through here so the field and the stored copy stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PARAM_STATUS, status);
    }

    private void broadcastPlaylistSaved(String key) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, key);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the current status field as EXTRA_STATUS, so callers set the failure status first; a
     * null filename or id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * A null playlist or a null or empty filename goes straight to ERROR_SAVING. On success it
     * broadcasts PLAYLIST_SAVED; a cancelled or failed serializer, or an IOException, falls
     * through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replacing loader lets onStartCommand cancel the write, while onDestroy leaves it
            // alone as long as status is SAVING.
            loader = new Playlist.Serializer(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    if (!loader.isCancelled() && !loader.isFailed()) {
                        setStatus(PlaylistStatus.SAVED);
                        broadcastPlaylistSaved(filename);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Static accessors for the shared playlist; neither touches the status.
     */
    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, since an expand may end with a
     * save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses broadcastManager, so it must be set here; IntentService
        // calls onCreate before any intent reaches onHandleIntent.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Leave the loader running while the playlist is being saved
        if (status != PlaylistStatus.SAVING) {
            // Cancels by setting the state field directly, the same way onStartCommand does.
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.Serializer.State.CANCELLED;
            }
        }

        // The expander is cancelled whatever the status.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first and stays the visible status if loadPlaylist returns
                // early on a cancelled loader.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Intents made by createLoadIntent carry 0; an intent without the extra gets the
                // one-day limit.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel takes priority over the result: even a non-null playlist is then
                    // reported as CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent intentSuccess = new Intent();
                            intentSuccess.setAction(ACTION_PLAYLIST_LOADED);
                            intentSuccess.addCategory(Intent.CATEGORY_DEFAULT);

                            // Stored before the broadcast so a receiver calling getLastPlaylist
                            // sees the new playlist.
                            lastPlaylist = playlist;
                            intentSuccess.putExtra(EXTRA_FILENAME, filename);
                            intentSuccess.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);

                            broadcastManager.sendBroadcast(intentSuccess);
                        }
                    } else if (playlist == null) {
                        Intent intentError = new Intent();
                        intentError.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        intentError.addCategory(Intent.CATEGORY_DEFAULT);

                        // This is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
                        intentError.putExtra(EXTRA_STATUS, status.name());
                        intentError.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(intentError);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Expansion builds on the last loaded or expanded playlist; without one it fails
                // at once with ERROR_EXPANDING.
                Playlist base = lastPlaylist;
                if (base == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String baseId = base.playlistId;
                    Resources res = getResources();

                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descrsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String expandedFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables the save; otherwise EXTRA_SAVE_AFTER_EXPANDING
                    // decides, defaulting to false.
                    boolean save = "".equals(expandedFilename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, base.playlistId);
                    } else if (base != null && res != null) {
                        // The builder keeps the base playlist's id and name, copies its author,
                        // description, image and category, then appends tracks from the four
                        // resource arrays.
                        expander = new Playlist.Builder(base.playlistId, base.name);

                        if (expander != null) {
                            String[] urls = res.getStringArray(filesId);
                            String[] titles = res.getStringArray(titlesId);
                            String[] descriptions = res.getStringArray(descrsId);
                            String[] trackTypes = res.getStringArray(trackTypesId);

                            expander.author = base.author;
                            expander.description = base.description;
                            expander.image = base.image;
                            expander.category = base.category;
                            playlist = expander.addTracks(urls, titles, descriptions, trackTypes).build();
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported before the build started.
                    } else if (expander != null && expander.isCancelled()) {
                        // Cancellation during the build is reported with the id taken before the
                        // build started.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, baseId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the expanded playlist.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent intentSuccess = new Intent();
                            intentSuccess.setAction(ACTION_PLAYLIST_EXPANDED);
                            intentSuccess.addCategory(Intent.CATEGORY_DEFAULT);

                            // Stored before the broadcast and before the optional save, which
                            // writes this expanded playlist.
                            lastPlaylist = playlist;
                            intentSuccess.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
                            broadcastManager.sendBroadcast(intentSuccess);
                        }

                        // savePlaylist moves the status through SAVING to SAVED or ERROR_SAVING,
                        // replacing EXPANDED.
                        if (save) {
                            savePlaylist(playlist, expandedFilename);
                        }
                    } else {
                        // null playlist
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, baseId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever lastPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing, let it stop if needed
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // Make an attempt to fire a cancellation request
            if (loader != null) loader.state = Playlist.Serializer.State.CANCELLED;
            if (expander != null) expander.cancel();
            // Stop the service even if it is LOADING or SAVING
            stopSelf();
        }
        // The cancel intent is still handed to IntentService and queued, where onHandleIntent
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
