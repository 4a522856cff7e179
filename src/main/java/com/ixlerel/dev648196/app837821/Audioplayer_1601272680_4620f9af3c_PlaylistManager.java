/*
 * Loads, expands and saves playlists one request at a time on the IntentService worker thread.
 * Each step is recorded as a PlaylistStatus, both in a field and in SharedPreferences, and
 * reported to listeners through local broadcasts. A load reads a file through
 * Playlist.PlaylistFile and checks its age; a good result goes into the static loadedPlaylist and
 * is passed to AudioService. An expand rebuilds loadedPlaylist from four string-array resources
 * with Playlist.PlaylistBuilder and can then save it to a file. A CANCEL intent is handled in
 * onStartCommand: it sets a flag and marks the current file or builder cancelled, and the worker
 * checks these once its step returns.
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

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1601272680_4620f9af3c_PlaylistManager extends IntentService {
    /**
     * Last status passed to setStatus. It is volatile because onDestroy reads it on the main
     * thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance. LOAD and EXPAND replace it, SAVE and EXPAND
     * read it, and getLoadedPlaylist returns it.
     */
    private static Playlist loadedPlaylist;
    /**
     * File helper for the current load or save, replaced on each call. onStartCommand and
     * onDestroy can set its state to CANCELLED while the worker is inside read or write.
     */
    private volatile Playlist.PlaylistFile playlistStore;
    /**
     * Builder for the current expand, kept in this field so onStartCommand and onDestroy can
     * cancel it.
     */
    private volatile Playlist.PlaylistBuilder playlistExpander;
    /**
     * Once a CANCEL intent sets this, it stays true for this instance. Any later LOAD or EXPAND on
     * the same instance then reports the cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate. Every broadcast below goes through it.
     */
    private android.support.v4.content.LocalBroadcastManager localBroadcaster;

    public Audioplayer_1601272680_4620f9af3c_PlaylistManager() {
        super("Audioplayer_1601272680_4620f9af3c_PlaylistManager");
    }

    /**
     * Sets the max age to 0, which turns off the staleness check. Without this extra,
     * onHandleIntent would use its one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent;

        intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601272680_4620f9af3c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Load the requested file, if it exists.  Return the {@link Playlist} or null if an error
     * is encountered.
     * @param filename The name of the file to load.
     * @param maxAgeMillis The maximum age of the file in milliseconds.  If older, the file is considered stale and this method will return null.  To bypass the age check, pass 0 or a negative value for this parameter.
     * @return The loaded {@link Playlist} or null if the file was not found, the file is stale, or an error occurred.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist;

        playlist = null;
        // Stored in the field rather than in a local variable, so a CANCEL arriving during read
        // can reach it.
        playlistStore = new Playlist.PlaylistFile();
        if(playlistStore != null) {
            try {
                long now;
                long age;

                // Taken before the read, so age is counted from the start of the request.
                now = System.currentTimeMillis();
                playlistStore.read(this, filename);
                // A cancelled read that throws no exception leaves playlist null and the status
                // unchanged, normally LOADING. A failed one sets ERROR_LOADING.
                if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    age = now - playlistStore.timestamp;
                    // Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before now,
                    // age exceeds the limit and the result is STALE. A timestamp later than now
                    // makes age negative, which also counts as STALE unless the check is off.
                    if(maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sets loadedPlaylist and
                        // broadcasts.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if(playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the value saveStatus last committed, which may come from an earlier run, and returns
     * UNKNOWN when nothing has been stored. PlaylistStatus.valueOf throws IllegalArgumentException
     * if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status;

        status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(prefs != null && prefs.contains(STATUS_KEY))
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Action and broadcast names are built from this prefix, so receivers must match the full
     * prefixed strings. The EXTRA_ keys use their own literal prefix.
     */
    public static String getKeyPrefix() {
        return "com.ixlerel.dev648196.app837821.Audioplayer_1601272680_4620f9af3c.PlaylistManager.";
    }

    /**
     * Preferences file holding the persisted status under STATUS_KEY.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev648196.app837821.Audioplayer_1601272680_4620f9af3c.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    private static final String ACTION_CANCEL = getKeyPrefix() + "action.CANCEL";

    /**
     * When the extra is absent, onHandleIntent uses a one-day age limit.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String ACTION_LOAD = getKeyPrefix() + "action.LOAD";

    /**
     * Sets the playlist that later EXPAND and SAVE requests work on.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    private static final String ACTION_SAVE = getKeyPrefix() + "action.SAVE";
    private static final String ACTION_EXPAND = getKeyPrefix() + "action.EXPAND";

    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Name of a PlaylistStatus, sent with ERROR and PLAYLIST_NOT_LOADED broadcasts.
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS";
    /**
     * Ignored when the filename extra is an empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * ERROR broadcasts carry the status name and whichever of filename and playlist id are
     * non-null.
     */
    private static final String BROADCAST_ERROR = getKeyPrefix() + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = getKeyPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getKeyPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getKeyPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = getKeyPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * A null or empty filename, or a null playlist, skips the write and reports ERROR_SAVING. So
     * does a cancelled or failed write.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Persisted before the write, so isSavingOrExpanding reports true while it runs and
            // onDestroy leaves the write alone.
            setStatus(PlaylistStatus.SAVING);
            this.playlistStore = new Playlist.PlaylistFile(playlist);
            if (this.playlistStore == null)
                return;
            try {
                this.playlistStore.write(this, filename);
                // Anything other than a completed write, whether cancelled or failed, falls
                // through to ERROR_SAVING below. So does an IOException.
                if (!this.playlistStore.isCancelled() && !this.playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The status field is assigned only here, so the field and the stored preference always change
     * together.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent;

        intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously on the calling thread. Once it returns, readStatus sees the
     * new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends this.status as it is at call time, so callers set the error status before calling
     * this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent;

        intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Null until a load, an expand or setLoadedPlaylist has stored a playlist.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status;

        status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status;

        status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Obtained before any intent is handled, so the broadcast methods can use it.
        localBroadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running read is cancelled, but a save in progress (status SAVING) is left
        // to finish its write.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
            playlistStore.state = Playlist.PlaylistFile.State.CANCELLED;
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;

        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                String filename;
                long maxAgeMillis;
                Playlist playlist;

                // Set before the filename is checked, so even a request with no name passes
                // through LOADING.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result. playlistExpander still holds the
                    // builder of any earlier EXPAND on this instance, so its cancelled state also
                    // counts here.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedIntent;

                            loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so a receiver calling getLoadedPlaylist
                            // sees the new playlist.
                            loadedPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcaster.sendBroadcast(loadedIntent);
                        }
                    } else {
                        Intent notLoadedIntent;

                        notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left behind: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        localBroadcaster.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    // A null or empty filename skips loading altogether.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist playlist;
                Playlist expandedPlaylist;

                // Expands the static loadedPlaylist, not a playlist carried in the intent.
                setStatus(PlaylistStatus.EXPANDING);
                playlist = loadedPlaylist;
                if (playlist != null) {
                    int filesResId;
                    int titlesResId;
                    int descriptionsResId;
                    int trackTypesResId;
                    String[] files;
                    String[] titles;
                    String[] descriptions;
                    String[] trackTypes;
                    String filename;
                    Resources resources;
                    boolean saveAfterExpanding;

                    // Absent resource-id extras read as 0.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty string turns saving off. A null filename with the flag set
                    // still calls savePlaylist, which then reports ERROR_SAVING.
                    saveAfterExpanding = ("".equals(filename)
                            ? false
                            : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else {
                        resources = (playlist != null ? getResources() : null);
                        if (resources != null) {
                            // The builder starts from the loaded playlist's id and name. The lines
                            // below copy its other metadata before the tracks from the four arrays
                            // are added.
                            playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                            if (playlistExpander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                playlistExpander.description = playlist.description;
                                playlistExpander.author = playlist.author;
                                playlistExpander.iconName = playlist.iconName;
                                playlistExpander.copyright = playlist.copyright;
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Outcomes are checked in this order: an early cancel that has already been
                    // reported, a cancel during the build, success, and otherwise a failure.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // already reported above
                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist before loadedPlaylist is
                        // replaced and before the broadcast goes out.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent expandedIntent;

                            expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the static playlist lets a later SAVE or getLoadedPlaylist
                            // see the expanded version.
                            loadedPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcaster.sendBroadcast(expandedIntent);
                        }

                        // The save runs within the same request, so the status moves from EXPANDED
                        // to SAVING, then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist.id);
                    }
                } else {
                    // Without a loaded playlist there is no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                String filename;

                // savePlaylist sets SAVING again when its inputs are valid. Invalid inputs move
                // straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;

        // onStartCommand runs on the main thread before the intent is queued. A CANCEL therefore
        // reaches the running job at once instead of waiting behind it.
        if (intent != null) {
            action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null)
                    playlistStore.state = Playlist.PlaylistFile.State.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // Stopping the service also reaches onDestroy, which cancels any pending or
                // running read or expand.
                stopSelf();
            }
        }

        // Every intent is queued, including CANCEL, whose branch in onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
