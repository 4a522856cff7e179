/*
 * Loads, expands and saves one playlist shared through the static currentPlaylist, handling one
 * request intent at a time on the IntentService worker thread. onHandleIntent dispatches on the
 * action: LOAD reads a file through PlaylistFile and stores the result as current, EXPAND rebuilds
 * the current playlist with tracks from four string-array resources and may then save it, and SAVE
 * writes the current playlist to a file. Every state change goes through setStatus, which keeps
 * the status both in a field and in SharedPreferences, so the static getStatus and is* queries
 * work without a service instance. Outcomes are packed into result intents with the
 * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR actions,
 * carrying a filename, playlist id or status name. A CANCEL intent is caught in onStartCommand on
 * the main thread and flags the loader or builder in use, which the worker checks once the load or
 * build returns.
 */
package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev648196.app837821.Playlist.PlaylistBuilder;
import com.ixlerel.dev648196.app837821.Playlist.PlaylistFile;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1601272742_b9410d0a5d_PlaylistManager
extends IntentService {
    /**
     * Name of the SharedPreferences file that holds the persisted status; getPrefsName returns it
     * with a trailing dot.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev648196.app837821.Audioplayer_1601272742_b9410d0a5d.PlaylistManager";
    /**
     * Request actions; LOAD, EXPAND and SAVE do their work in onHandleIntent, while CANCEL does
     * its work in onStartCommand and has nothing left to do when it reaches the worker.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev648196.app837821.Audioplayer_1601272742_b9410d0a5d.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev648196.app837821.Audioplayer_1601272742_b9410d0a5d.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixlerel.dev648196.app837821.Audioplayer_1601272742_b9410d0a5d.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev648196.app837821.Audioplayer_1601272742_b9410d0a5d.PlaylistManager.action.CANCEL";
    /**
     * Result actions; every result intent also gets the DEFAULT category, so a receiving
     * IntentFilter has to list that category to match.
     */
    private static final String BCAST_ACTION_PLAYLIST_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272742_b9410d0a5d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BCAST_ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272742_b9410d0a5d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BCAST_ACTION_PLAYLIST_SAVED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272742_b9410d0a5d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BCAST_ACTION_ERROR = "com.ixlerel.dev648196.app837821.Audioplayer_1601272742_b9410d0a5d.PlaylistManager.broadcast.ERROR";
    private static final String BCAST_ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272742_b9410d0a5d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Extra keys use a shorter prefix than the action names, so senders and receivers have to use
     * these exact constants.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Key under which the status enum name is stored in the preferences file.
     */
    private static final String STATUS = "STATUS";
    /**
     * Last status set by this instance; broadcastError and the PLAYLIST_NOT_LOADED intent read it,
     * while the persisted copy serves the static queries.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread, and both sides read or write them.
     */
    private volatile PlaylistFile loader;
    private volatile PlaylistBuilder builder;
    /**
     * Static, so it outlives each service instance: an IntentService stops once its queue is
     * empty, and a later EXPAND or SAVE still finds the playlist that a LOAD stored.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set only by a CANCEL intent and never reset, so LOAD and EXPAND requests handled later by
     * the same instance report cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;

    /**
     * Builds a LOAD request for this service; the max age of 0 turns off the staleness check, so
     * an existing file is read whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601272742_b9410d0a5d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public Audioplayer_1601272742_b9410d0a5d_PlaylistManager() {
        super("Audioplayer_1601272742_b9410d0a5d_PlaylistManager");
    }

    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed. Status is
     * updated here for stale, fresh, missing, failed and I/O-error outcomes; a cancelled open
     * leaves it unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        PlaylistStatus playlistStatus;
        Playlist playlist = null;
        this.loader = new PlaylistFile();
        if (this.loader != null) {
            try {
                // Taken before open, so the time spent opening does not count towards the file's
                // age.
                long now = System.currentTimeMillis();
                this.loader.open((Context)this, filename);
                // When the open is cancelled but has not failed, null is returned with status
                // still LOADING; onHandleIntent then sees the cancelled loader and sets
                // CANCELLED_LOADING.
                if (!(this.loader.isCancelled() || this.loader.hasFailed())) {
                    // Example with the default max age of 86,400,000 ms: a file stamped 90,000,000
                    // ms before now has age 90,000,000 and is STALE; one stamped 1,000 ms in the
                    // future has age -1,000 and is STALE too.
                    long age = now - this.loader.timestamp;
                    // A maximum age of 0 or less disables the staleness check
                    if (maxAgeInMilliseconds > 0 && (age < 0 || age > maxAgeInMilliseconds)) {
                        playlistStatus = PlaylistStatus.STALE;
                        this.setStatus(playlistStatus);
                    } else {
                        // Status becomes FRESH and AudioService receives the playlist before
                        // onHandleIntent stores it as current and builds the PLAYLIST_LOADED
                        // intent.
                        playlist = this.loader.read((Context)this);
                        playlistStatus = PlaylistStatus.FRESH;
                        this.setStatus(playlistStatus);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (this.loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            }
            catch (FileNotFoundException e2) {
                PlaylistStatus playlistStatus2 = PlaylistStatus.NOT_FOUND;
                this.setStatus(playlistStatus2);
            }
            catch (IOException e3) {
                e3.printStackTrace();
                PlaylistStatus playlistStatus3 = PlaylistStatus.ERROR_LOADING;
                this.setStatus(playlistStatus3);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status rather than the field, so any component with a Context can call
     * it; an absent key gives UNKNOWN, and a stored string that is not a PlaylistStatus name makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, 0);
        if (sharedPref != null && sharedPref.contains(STATUS)) {
            return PlaylistStatus.valueOf(sharedPref.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public static String getPrefsName() {
        return PREFS_NAME + ".";
    }

    /**
     * Replaces the playlist that EXPAND and SAVE work on; with null stored, the next EXPAND ends
     * in ERROR_EXPANDING and the next SAVE in ERROR_SAVING.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Ends either in SAVED with a PLAYLIST_SAVED intent, or in ERROR_SAVING with an error intent
     * for a null playlist, a null or empty filename, a cancelled or failed write, or an
     * IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals((Object)filename)) {
            PlaylistStatus playlistStatus = PlaylistStatus.ERROR_SAVING;
            this.setStatus(playlistStatus);
            this.broadcastError(filename, null);
            return;
        }
        PlaylistStatus playlistStatus = PlaylistStatus.SAVING;
        this.setStatus(playlistStatus);
        // loader is replaced by a writer for this playlist, so a CANCEL arriving during the write
        // flags this object and the check below turns it into ERROR_SAVING.
        this.loader = new PlaylistFile(playlist);
        if (this.loader != null) {
            try {
                this.loader.write((Context)this, filename);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastSaved(filename);
                    return;
                }
            }
            catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        PlaylistStatus playlistStatus2 = PlaylistStatus.ERROR_SAVING;
        this.setStatus(playlistStatus2);
        this.broadcastError(filename, null);
    }

    /**
     * Updates the field first, then commits to preferences; commit writes synchronously, so
     * getStatus called after setStatus returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.putStatus(STATUS, status);
    }

    /**
     * Result intent for a finished save, carrying only the filename.
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcaster.a(intent);
    }

    /**
     * Stores the enum name, which getStatus turns back into the enum with valueOf; if the
     * preferences or the editor is null, the write is skipped without any error.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPref = this.getSharedPreferences(PREFS_NAME, 0);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The intent carries the status name, which each caller sets just before calling, so receivers
     * learn which step failed, e.g. ERROR_SAVING or CANCELLED_EXPANDING; filename and id are added
     * only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BCAST_ACTION_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcaster.a(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These queries read the persisted status, so after the service stops they keep reporting the
     * last status written; EXPANDING counts both as loading and as saving.
     */
    static boolean isExpanding(ContextWrapper context) {
        return Audioplayer_1601272742_b9410d0a5d_PlaylistManager.getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1601272742_b9410d0a5d_PlaylistManager.getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1601272742_b9410d0a5d_PlaylistManager.getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * broadcaster has to exist before any intent is handled, since every result path of
     * onHandleIntent uses it.
     */
    public void onCreate() {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A pending or running load is cancelled only when status is not SAVING, so a save in progress
     * is left to finish; a pending or running builder is cancelled whatever the status.
     */
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = PlaylistFile.FileState.CANCELLED;
        }
        if (this.builder != null && (this.builder.isPending() || this.builder.isRunning())) {
            this.builder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time, so LOAD, EXPAND and SAVE never overlap;
     * each branch first sets its in-progress status so the static queries can see it.
     */
    protected void onHandleIntent(Intent intent) {
        String filename;
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_LOAD.equals((Object)action)) {
            Playlist playlist;
            PlaylistStatus playlistStatus = PlaylistStatus.LOADING;
            this.setStatus(playlistStatus);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra the max age is 86,400,000 ms (24 hours); createLoadIntent sends 0
            // instead.
            long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            if (filename == null || "".equals((Object)filename)) {
                PlaylistStatus playlistStatus2 = PlaylistStatus.ERROR_LOADING;
                this.setStatus(playlistStatus2);
                this.broadcastError(filename, null);
                return;
            }
            playlist = this.loadPlaylist(filename, maxAgeInMilliseconds);
            // Checked after the load, so a CANCEL that arrived during it overrides whatever status
            // loadPlaylist set; builder is checked too, because one from an earlier EXPAND in this
            // instance may still be held.
            if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.builder != null && this.builder.isCancelled()) {
                PlaylistStatus playlistStatus3 = PlaylistStatus.CANCELLED_LOADING;
                this.setStatus(playlistStatus3);
                this.broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BCAST_ACTION_PLAYLIST_LOADED);
                    broadcastIntent.addCategory("android.intent.category.DEFAULT");
                    // Stored as current before the intent is handed on, so a receiver that calls
                    // getCurrentPlaylist gets the new playlist.
                    Audioplayer_1601272742_b9410d0a5d_PlaylistManager.setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcaster.a(broadcastIntent);
                }
                return;
            } else {
                // Failure without cancellation; EXTRA_STATUS tells receivers which outcome it was,
                // e.g. STALE, NOT_FOUND or ERROR_LOADING.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BCAST_ACTION_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory("android.intent.category.DEFAULT");
                broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                this.broadcaster.a(broadcastIntent);
                return;
            }
        }
        if (ACTION_EXPAND.equals((Object)action)) {
            Playlist expandedPlaylist = null;
            PlaylistStatus playlistStatus = PlaylistStatus.EXPANDING;
            this.setStatus(playlistStatus);
            // EXPAND needs a playlist already stored by a LOAD or by setCurrentPlaylist; without
            // one it fails at once, with neither filename nor id in the error intent.
            Playlist originalPlaylist = Audioplayer_1601272742_b9410d0a5d_PlaylistManager.getCurrentPlaylist();
            if (originalPlaylist == null) {
                PlaylistStatus playlistStatus4 = PlaylistStatus.ERROR_EXPANDING;
                this.setStatus(playlistStatus4);
                this.broadcastError(null, null);
                return;
            }
            String playlistId = originalPlaylist.id;
            // Each resource ID falls back to 0 when its extra is absent; getStringArray below
            // throws Resources.NotFoundException for an ID that has no array.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving follows only when the extra asks for it and the filename is not empty; a null
            // filename passes this test, and savePlaylist then ends in ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals((Object)filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            // Only a CANCEL received before this point is seen here; one arriving during the build
            // is caught by the builder check after it.
            if (this.cancelled) {
                PlaylistStatus playlistStatus5 = PlaylistStatus.CANCELLED_EXPANDING;
                this.setStatus(playlistStatus5);
                this.broadcastError(null, originalPlaylist.id);
                return;
            } else if (originalPlaylist != null) {
                Resources resources = this.getResources();
                if (resources != null) {
                    // The new playlist keeps the original's id and title, the lines below copy its
                    // description, artwork, creator and extras, and tracks are then added from the
                    // four resource arrays.
                    this.builder = new PlaylistBuilder(originalPlaylist.id, originalPlaylist.title);
                    if (this.builder != null) {
                        String[] items = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        PlaylistBuilder playlistBuilder = this.builder;
                        playlistBuilder.description = originalPlaylist.description;
                        playlistBuilder.artwork = originalPlaylist.artwork;
                        playlistBuilder.creator = originalPlaylist.creator;
                        playlistBuilder.extras = originalPlaylist.extras;
                        expandedPlaylist = playlistBuilder.addTracks(items, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // A cancelled build overrides its result, so a playlist finished after the cancel is
            // discarded.
            if (this.builder != null && this.builder.isCancelled()) {
                PlaylistStatus playlistStatus6 = PlaylistStatus.CANCELLED_EXPANDING;
                this.setStatus(playlistStatus6);
                this.broadcastError(null, playlistId);
                return;
            }
            if (expandedPlaylist != null) {
                PlaylistStatus playlistStatus7 = PlaylistStatus.EXPANDED;
                this.setStatus(playlistStatus7);
                // AudioService receives the expanded playlist. currentPlaylist is switched to the
                // expanded one only after this call.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BCAST_ACTION_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory("android.intent.category.DEFAULT");
                    Audioplayer_1601272742_b9410d0a5d_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    this.broadcaster.a(broadcastIntent);
                }
                // Saving runs after the PLAYLIST_EXPANDED intent, so status goes EXPANDED, SAVING,
                // then SAVED or ERROR_SAVING.
                if (!saveAfterExpanding) return;
                this.savePlaylist(expandedPlaylist, filename);
                return;
            } else {
                PlaylistStatus playlistStatus9 = PlaylistStatus.ERROR_EXPANDING;
                this.setStatus(playlistStatus9);
                this.broadcastError(null, playlistId);
                return;
            }
        }
        // Saves whatever getCurrentPlaylist holds; with nothing stored it ends in ERROR_SAVING.
        if (ACTION_SAVE.equals((Object)action)) {
            PlaylistStatus playlistStatus = PlaylistStatus.SAVING;
            this.setStatus(playlistStatus);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            this.savePlaylist(Audioplayer_1601272742_b9410d0a5d_PlaylistManager.getCurrentPlaylist(), filename);
            return;
        }
        // CANCEL and any unknown action end here without changing the status.
        if (!ACTION_CANCEL.equals((Object)action)) return;
    }

    /**
     * Runs on the main thread for each start request, so a CANCEL reaches the loader and builder
     * the worker is using right now; after stopSelf the intent is still passed to super, which
     * queues it for onHandleIntent.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Cancellation is handled here, before the intent reaches the worker queue
            if (ACTION_CANCEL.equals((Object)action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = PlaylistFile.FileState.CANCELLED;
                }
                if (this.builder != null) {
                    this.builder.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
