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

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is acted on
 * in onStartCommand on the main thread, so it can land mid-operation; that is why the shared
 * fields below are volatile.
 */
public class Audioplayer_1601272683_5b9a76c054_PlaylistManager extends IntentService {

    // Action to load a playlist in a background thread and broadcast it
    private static final String A_LOAD = "com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.action.LOAD";
    // Action to expand a previously loaded playlist, and optionally save after expanding.
    private static final String A_EXPAND = "com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.action.EXPAND";
    // Action to save the current playlist to a file.
    private static final String A_SAVE = "com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.action.SAVE";
    // Action to cancel a running load or expand
    private static final String A_CANCEL = "com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.action.CANCEL";
    // Broadcast a loaded playlist, identified by its id and filename.
    private static final String BC_PLAYLIST_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.PLAYLIST_LOADED";
    // Broadcast that the playlist was not loaded, along with the status and the E_FILENAME that was tried.
    private static final String BC_PLAYLIST_NOT_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    // Broadcast that the playlist was expanded, along with its id.
    private static final String BC_PLAYLIST_EXPANDED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    // Broadcast that the playlist was saved successfully. We also send a filename identifier.
    private static final String BC_PLAYLIST_SAVED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.PLAYLIST_SAVED";
    // Broadcast an error message, which indicates what happened during the operation that the PlaylistManager just failed at.
    private static final String BC_ERROR = "com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.ERROR";
    // The filename of the playlist file
    private static final String E_FILENAME = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
    // The identification of the loaded/ expanded playlist, when receiving a PLAYLIST_LOADED or PLAYLIST_EXPANDED message
    private static final String E_PLAYLIST_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID";
    // The maximum age in milliseconds that a loaded file must at most be to be allowed to be loaded
    private static final String E_MAX_AGE_MILLISECS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // Whether the expanded playlist should be saved to E_FILENAME afterwards
    private static final String E_SAVE_AFTER_EXPANDING = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // The resource id of the string array containing the files of the tracks
    private static final String E_FILES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID";
    // The resource id of the string array containing the titles to use for the tracks
    private static final String E_TITLES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID";
    // The resource id of the string array containing the descriptions of the tracks
    private static final String E_DESCRIPTIONS_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    // The resource id of the string array containing the types of the tracks
    private static final String E_TRACK_TYPES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    // The playlist status for this manager
    private static final String E_STATUS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS";
    // Regular preferences key for status
    private static final String E_PREF_STATUS = "STATUS";
    // Name of the shared preferences holding the status
    private static final String PREFS_NAME = "com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager";
    // Current loaded playlist of the data from the service.
    private static Playlist currentPlaylist;
    // The playlist file currently being read or written
    private volatile Playlist.PlaylistFile playlistFile;
    // The state of an expander instance
    private volatile Playlist.PlaylistBuilder expander;
    // Set when a CANCEL action arrives, so running operations stop delivering results.
    private volatile boolean cancelled;
    // Local broadcast manager
    private LocalBroadcastManager broadcastManager;
    // The latest status, which is also stored in the SharedPreferences.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name passed to super names the worker thread.
     */
    public Audioplayer_1601272683_5b9a76c054_PlaylistManager() {

        super("Audioplayer_1601272683_5b9a76c054_PlaylistManager");
    }

    /**
     * A max age of 0 accepts a file of any age. An intent built without this extra gets 86400000
     * ms (24 hours) in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {

        Intent i = new Intent(A_LOAD, null, context, Audioplayer_1601272683_5b9a76c054_PlaylistManager.class);
        i.putExtra(E_FILENAME, filename);
        i.putExtra(E_MAX_AGE_MILLISECS, (long) 0);
        return i;
    }

    /**
     * Will load a playlist from the passed in filename.
     *
     * @param filename            the filename to load the data from.
     * @param maxFileAgeMillisecs the maximum age of the file, or 0 for any age.
     */
    private Playlist loadPlaylist(String filename, long maxFileAgeMillisecs) {

        // Returns null when the file is stale, missing, unreadable, cancelled or failed. In the
        // cancelled case no status is set here, so the caller's LOADING stays.
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before the read, so time spent reading does not add to the file's age.
                long now = System.currentTimeMillis();
                playlistFile.read(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    // With a limit of 86400000, a file stamped 90000000 ms before now is STALE. A
                    // negative age means the timestamp is in the future, which is also treated as
                    // STALE when a limit is set.
                    long fileAge = now - playlistFile.timestamp;
                    if (maxFileAgeMillisecs > 0
                            && (fileAge < 0 || fileAge > maxFileAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = playlistFile.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before the result is broadcast, and before the caller
                    // checks for a cancel.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so this catch must stay before the
                // general one or the code will not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Static so callers outside the service can poll the state that setStatus persisted.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(E_PREF_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored name no longer matches a
            // constant. Renaming PlaylistStatus constants therefore breaks reading values stored
            // earlier.
            playlistStatus = PlaylistStatus.valueOf(prefs.getString(E_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public static String getPrefix() {

        // Matches the start of the A_ and BC_ constants. The E_ extras use the shorter
        // "...app837821.PlaylistManager." form.
        return "com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {

        // Static, so it is shared by every instance in the process, but it is not persisted.
        currentPlaylist = playlist;
    }

    /**
     * This method is called when a SAVE action is received.
     *
     * @param playlist the playlist to save.
     * @param filename the filename to save it to.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // An empty or null filename fails without touching the file. The error carries no playlist
        // id.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Must be set before writing: onDestroy leaves the file alone while the status is SAVING,
        // so the write is not cut off.
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new Playlist.PlaylistFile(playlist);
        if (playlistFile == null) {
            return;
        }
        try {
            playlistFile.write(this, filename);
            if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
                return;
            }
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the current status locally and updates the status in the prefs.
     *
     * @param status the status to update.
     */
    private void setStatus(PlaylistStatus status) {

        // The field is updated first because the broadcast helpers put status.name() into the
        // intents they build right after this call.
        this.status = status;
        saveStatus(E_PREF_STATUS, status);
    }

    /**
     * Broadcasts that a playlist was saved, along with the filename it was saved to.
     *
     * @param filename the filename to send out
     */
    private void broadcastSaved(String filename) {

        Intent i = new Intent();
        i.setAction(BC_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(E_FILENAME, filename);
        broadcastManager.a(i);
    }

    /**
     * Saves a status message to the private preferences of this manager. This is information that stays available
     * after an app close.
     *
     * @param key    the key to save
     * @param status the status message to save.
     */
    private void saveStatus(String key, PlaylistStatus status) {

        // Stores name(), which readStatus turns back with valueOf.
        SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Convenience method to send out an error. This will only send out an error along with the last known state.
     *
     * @param filename   The filename that caused an error.
     * @param playlistId The playlist id that caused an error
     */
    private void broadcastError(String filename, String playlistId) {

        Intent i = new Intent();
        i.setAction(BC_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports whatever status was last set, so setStatus must run before this call.
        i.putExtra(E_STATUS, status.name());
        if (filename != null) {
            i.putExtra(E_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(E_PLAYLIST_ID, playlistId);
        }
        broadcastManager.a(i);
    }

    static Playlist getCurrentPlaylist() {

        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {

        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {

        PlaylistStatus currStatus = readStatus(context);
        // EXPANDING counts as loading as well.
        return currStatus == PlaylistStatus.LOADING || currStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {

        PlaylistStatus currStatus = readStatus(context);
        // EXPANDING also counts as saving, since an expand may save afterwards.
        return currStatus == PlaylistStatus.SAVING || currStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Creates this service.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        // Every broadcast helper uses this manager, so it must be set before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * When this service gets terminated, a running file operation is cancelled unless a save is in progress,
     * and a running expansion is cancelled.
     */
    @Override
    public void onDestroy() {

        // A write already in progress is never cancelled here, so a saved file is not left
        // half-written.
        if (status != PlaylistStatus.SAVING
                && playlistFile != null) {
            if (playlistFile.isReading()
                    || playlistFile.isWriting()) {
                playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
            }
        }
        if (expander != null
                && (expander.isParsing()
                || expander.isBuilding())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Executed when any action received for an intent that has come in. The result of each action
     * is broadcast locally.
     *
     * @param intent the intent to handle.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (A_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(E_FILENAME);
                // Defaults to 24 hours
                long maxFileAgeMillisecs = intent.getLongExtra(E_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename is rejected as ERROR_LOADING without reading anything.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxFileAgeMillisecs);
                    // Checked before the result, so a cancel that arrives during the read reports
                    // CANCELLED_LOADING even if a playlist came back. The expander test looks at
                    // an earlier EXPAND on this instance.
                    if (cancelled
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (A_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist src = getCurrentPlaylist();
                String playlistId = null;
                Playlist playlist = null;
                if (src != null) {
                    playlistId = src.id;
                    // All four ids must be passed. 0 is not a valid resource id, and
                    // getStringArray throws for it.
                    int filesResId = intent.getIntExtra(E_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(E_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(E_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(E_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(E_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(E_SAVE_AFTER_EXPANDING, false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, src.id);
                        return;
                    } else if (src != null) {
                        // We need the resource datas to create an extra expanded playlist with
                        Resources resources = getResources();
                        if (resources != null) {
                            // We try to expand the playlist using the passed in resource ids.
                            expander = new Playlist.PlaylistBuilder(src.id, src.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] types = resources.getStringArray(typesResId);
                                // The expanded playlist keeps the source's id, title, creator,
                                // info, annotation and image.
                                expander.creator = src.creator;
                                expander.info = src.info;
                                expander.annotation = src.annotation;
                                expander.image = src.image;
                                playlist = expander
                                        .addTracks(files, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }
                    // A cancel through expander.cancel() wins over a built playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        // The broadcast also replaces currentPlaylist with the expanded one.
                        broadcastPlaylistExpanded(playlist);
                        if (saveAfterExpanding) {
                            // Status goes EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Expansion error, with playlistId.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Expansion error without Id, as no playlist was loaded
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (A_SAVE.equals(action)) {
                // Set here as well so that an invalid request moves straight from SAVING to
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(E_FILENAME);
                savePlaylist(playlist, filename);
            } else if (A_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * Received for each action call. A CANCEL action is handled here right away, all other actions
     * are handled in onHandleIntent.
     *
     * @param intent  this intent has a pre-defined action.
     * @param flags   passed on to the super class
     * @param startId passed on to the super class
     * @return the result of the super class
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (A_CANCEL.equals(action)) {
                // Runs on the main thread while the worker may be mid-read or mid-build. The flag,
                // file state and expander cancel let the worker see the cancel at its next check.
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without a start id stops the service even while other intents are
                // still queued.
                stopSelf();
            }
        }
        // Queues the intent for onHandleIntent, including CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Broadcasts that a playlist was expanded, containing all the data necessary to get going,
     * i.e. the playlist ID
     *
     * @param playlist the expanded playlist.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {

        if (playlist != null) {
            Intent i = new Intent();
            i.setAction(BC_PLAYLIST_EXPANDED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // A later SAVE action saves this expanded playlist.
            currentPlaylist = playlist;
            i.putExtra(E_PLAYLIST_ID, playlist.id);
            broadcastManager.a(i);
        }
    }

    /**
     * Broadcasts that a playlist was loaded, containing all the data necessary to get going,
     * i.e. the playlist ID and the filename that was loaded.
     *
     * @param playlist the loaded playlist.
     * @param filename the filename that was loaded.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {

        if (playlist != null) {
            Intent i = new Intent();
            i.setAction(BC_PLAYLIST_LOADED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set only here and in the expanded broadcast, so later EXPAND and
            // SAVE actions use the playlist that was broadcast.
            currentPlaylist = playlist;
            i.putExtra(E_FILENAME, filename);
            i.putExtra(E_PLAYLIST_ID, playlist.id);
            broadcastManager.a(i);
        }
    }

    /**
     * Broadcasts that a playlist was not loaded and thus logically does not have the ID set. We do however return an E_FILENAME
     * along with the message.
     *
     * @param filename the filename that was not loaded.
     */
    private void broadcastPlaylistNotLoaded(String filename) {

        Intent i = new Intent();
        i.setAction(BC_PLAYLIST_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn the reason from the status: STALE, NOT_FOUND or ERROR_LOADING.
        i.putExtra(E_STATUS, status.name());
        i.putExtra(E_FILENAME, filename);
        broadcastManager.a(i);
    }
}
