/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome by building a local broadcast intent and passing it to the
 * broadcast manager. A load reads a playlist file, can reject it by age, and stores the result in
 * the static currentPlaylist. An expand takes that shared playlist, rebuilds it with tracks listed
 * in string-array resources, replaces currentPlaylist and can then save it; a save writes
 * currentPlaylist to a file. Each step records a PlaylistStatus both in a field and in shared
 * preferences, so readStatus and the is* helpers can report progress to other components. A CANCEL
 * intent is acted on in onStartCommand, on the main thread, so it can flag a loader or builder
 * that is still running.
 */
package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1601272726_c2ffcae19f_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.";
    private static final String STATE_PREFS = "com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager";
    private static final String STATE_STATUS = "STATUS";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * Extra keys use a different prefix from the action names, so senders and receivers must use
     * these exact constants rather than building keys from ACTION_PREFIX.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev648196.app837821.PlaylistManager.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. The int product fits below 2,147,483,647, so it is
     * exact before widening to long.
     */
    private static final long ONE_DAY_IN_MILLISECS = (1000 * 60 * 60) * 24;
    /**
     * Static, so it outlives each intent and each service instance. It is the only way a playlist
     * passes between actions: a successful load sets it, an expand reads and then replaces it, and
     * a save reads it. The static getter and setter expose it to the rest of the app.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because onStartCommand and onDestroy read and write them on the
     * main thread while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistBuilder builder;
    private volatile boolean cancelled;
    /**
     * Starts as UNKNOWN for each new instance. The persisted copy read by readStatus can still
     * hold the last status from an earlier run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1601272726_c2ffcae19f_PlaylistManager() {
        super("Audioplayer_1601272726_c2ffcae19f_PlaylistManager");
    }

    /**
     * Sends a max age of 0, which loadPlaylist treats as unlimited, so loads started through this
     * intent are never reported as STALE. Without the extra, onHandleIntent would default to one
     * day.
     */
    static Intent createLoadIntent(Context ctx, String playlistFileName) {
        // LOAD action does not expand playlist.
        Intent i = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1601272726_c2ffcae19f_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, playlistFileName);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, or when the read was cancelled or
     * failed. When the read was cancelled, no status is set here, so the status stays LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist result = null;

        // Replaces the shared loader field so that onStartCommand and onDestroy can cancel this
        // read through it.
        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // Taken before the read, so the age is measured from when the request started, not
                // from when reading finished.
                long now = System.currentTimeMillis();

                // Read file
                loader.read(this, fileName);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // loader might have been cancelled during reading.

                    // Check age; a max age of 0 or less means unlimited
                    if (maxAgeMillis > 0) {
                        long lastModified = loader.lastModified;
                        long age = now - lastModified;
                        // Example: with maxAgeMillis 86,400,000 and a file modified 100,000,000 ms
                        // before now, age exceeds the limit, so the status becomes STALE and null
                        // is returned. A negative age, meaning a timestamp later than now, is also
                        // treated as stale.
                        if (age < 0 || age > maxAgeMillis) {
                            setStatus(PlaylistStatus.STALE);
                            return result;
                        }
                    }

                    // Build playlist
                    result = loader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // AudioService is told about the playlist here, before onHandleIntent checks
                    // for cancellation and before currentPlaylist is set.
                    AudioService.onPlaylistLoaded(result);
                } else if (loader.hasFailed() && !loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads and returns last known status, persisted in shared preferences.
     *
     * @param ctx the ContextWrapper used to access shared preferences.
     * @return current status.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = ctx.getSharedPreferences(STATE_PREFS, MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains(STATE_STATUS)) {
                // valueOf throws IllegalArgumentException if the stored text matches no
                // PlaylistStatus name. storeStatus only ever writes name() values.
                result = PlaylistStatus.valueOf(sharedPrefs.getString(STATE_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1601272726_c2ffcae19f_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        // EXPANDING also counts as loading here, so an expand in progress makes both isLoading and
        // isExpanding true.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private void savePlaylist(Playlist pl, String fileName) {
        // An empty or null name fails before any status change to SAVING. The error broadcast then
        // includes the file name only when it is non-null.
        if (pl == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        // SAVING is set before the write begins, so that onDestroy leaves the running write alone.
        setStatus(PlaylistStatus.SAVING);

        // The loader field now wraps the playlist to write, so a CANCEL intent arriving during the
        // save marks this write as cancelled.
        loader = new Playlist.PlaylistFile(pl);
        if (loader == null) {
            return;
        }

        try {
            // Write to file
            loader.write(this, fileName);
            // A cancelled write is reported as ERROR_SAVING, not as a separate cancelled status.
            if (loader.isCancelled() || loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
                return;
            }
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast helper uses this manager, so none of them can run before onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            // A running save is left alone; other file work is cancelled.
            if ((loader != null) && (loader.isReading() || loader.isWriting())) {
                loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
            }
        }
        // The builder is cancelled whatever the status is, including during a save.
        if ((builder != null) && (builder.isBuilding() || builder.isLoading())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the file name is validated, so a missing name moves the
            // status from LOADING to ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);
            // Load and do NOT expand playlist.

            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // The one-day default applies only when the extra is absent. createLoadIntent always
            // sends 0.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_IN_MILLISECS);
            if (fileName == null || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
                return;
            }

            Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
            // Cancellation may have come from this service, the loader or the builder.
            if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                // This overrides any status loadPlaylist set. A read that was cancelled therefore
                // ends as CANCELLED_LOADING rather than staying LOADING.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
                return;
            }

            // Broadcast load result
            if (loadedPlaylist != null) {
                if (loadedPlaylist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist changes only on a successful load. A failed or stale load
                    // keeps the previous playlist.
                    Audioplayer_1601272726_c2ffcae19f_PlaylistManager.currentPlaylist = loadedPlaylist;
                    broadcast.putExtra(EXTRA_FILENAME, fileName);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                    broadcastManager.a(broadcast);
                }
            } else {
                Intent broadcast = new Intent();
                broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                broadcast.putExtra(EXTRA_STATUS, status.name());
                broadcast.putExtra(EXTRA_FILENAME, fileName);
                broadcastManager.a(broadcast);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Just expand (it was already loaded somewhere else)
            // Use the loaded playlist
            final Playlist toExpand = Audioplayer_1601272726_c2ffcae19f_PlaylistManager.currentPlaylist;
            // An expand needs a playlist that was already loaded or set through
            // setCurrentPlaylist. Otherwise it fails with ERROR_EXPANDING and an error broadcast
            // that has no extras apart from the status.
            if (toExpand == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistID = toExpand.id; // for broadcasting
            // All four resource ids must be supplied. With the default 0, getStringArray finds no
            // resource and throws Resources.NotFoundException.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // An empty name turns saving off. A null name still passes the flag through, and
            // savePlaylist then rejects it. Example: name null with the flag true ends as
            // ERROR_SAVING after the expanded broadcast.
            boolean saveAfterExpanding = "".equals(fileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // Expand
            Playlist expandedPlaylist = null;
            // The flag is set by a CANCEL intent in onStartCommand and is checked before any
            // resources are read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistID);
                return;
            } else {
                if (toExpand != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // build playlist
                        builder = new Playlist.PlaylistBuilder(toExpand.id, toExpand.title);
                        if (builder != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            builder.description = toExpand.description;
                            builder.category = toExpand.category;
                            builder.author = toExpand.author;
                            builder.language = toExpand.language;
                            expandedPlaylist = builder
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
            }

            // The builder may have been cancelled while expanding.
            if (builder != null && builder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }

            // Broadcast loaded and expanded playlist
            if (expandedPlaylist != null) {
                // EXPANDED is stored before the callback and the broadcast, so listeners that
                // query readStatus see the finished state.
                setStatus(PlaylistStatus.EXPANDED);

                // Called with the expanded playlist, before currentPlaylist is replaced below.
                AudioService.onPlaylistExpanded(expandedPlaylist);

                if (expandedPlaylist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    Audioplayer_1601272726_c2ffcae19f_PlaylistManager.currentPlaylist = expandedPlaylist;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.a(broadcast);
                }

                // Save after expanding
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, fileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistID);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Just save the given playlist
            // Use the loaded playlist
            final Playlist toSave = Audioplayer_1601272726_c2ffcae19f_PlaylistManager.currentPlaylist;
            // Saves whatever currentPlaylist holds at this moment. A null playlist or a missing
            // name ends as ERROR_SAVING.
            String fileName = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(toSave, fileName);
        } else if (ACTION_CANCEL.equals(action)) {
            // Nothing to do
        }
    }

    /**
     * Handles the CANCEL action explicitly.
     *
     * @param intent  the intent.
     * @param flags   flags.
     * @param startId the start id.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so it can reach work
            // already running on the worker thread. The intent is still passed on to
            // super.onStartCommand afterwards.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * commit writes synchronously on the calling thread, so the new status is stored before the
     * next step runs. Its boolean result is ignored.
     */
    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(STATE_PREFS, MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The field and the stored copy are updated together. broadcastError reads the field, so
     * setStatus must be called before each broadcastError to report the right status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(STATE_STATUS, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.a(broadcast);
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is always included. File name and playlist id are added only when they
        // are non-null, so receivers must handle either extra being absent.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcast.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.a(broadcast);
    }

    /**
     * Returns null until a load succeeds or setCurrentPlaylist stores a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

}
