/*
 * Runs as an IntentService that loads, expands and saves playlists on its worker thread, one
 * queued intent at a time. Progress is kept as a PlaylistStatus in a field and also in
 * SharedPreferences, so readStatus and its helpers can report it from any Context. onHandleIntent
 * dispatches by action: load reads a file and checks its age, expand builds a larger playlist from
 * four string-array resources on top of the static current playlist, and save writes the current
 * playlist. Results go out as local broadcasts carrying the filename, the playlist id or the
 * status name. A cancel is handled in onStartCommand on the main thread, which is why the fields
 * it touches are volatile.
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

public class Audioplayer_1601281319_9176de3b02_PlaylistManager extends IntentService {


    /**
     * Holds the value last passed to setStatus. broadcastError and the not-loaded broadcast read
     * it when they build their intent, so each path sets the status before it broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // File currently being loaded or saved
    private volatile Playlist.PlaylistFile playlistFile;
    // Builder currently expanding a playlist
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set to true only by onStartCommand, and nothing in this class resets it, so it stays true
     * for the rest of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, so it is null until the service has been created.
     */
    private LocalBroadcastManager broadcastManager;



    /**
     * A max age of 0 makes loadPlaylist accept a file of any age. When the extra is absent,
     * onHandleIntent uses a one-day default instead.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
                ACTION_LOAD,
                null,
                context,
                Audioplayer_1601281319_9176de3b02_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed, and sets
     * status to record which one. If the read was cancelled without an exception, status is left
     * unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Kept in the field so that onStartCommand and onDestroy can mark the read as cancelled
        // from another thread.
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                // The time is taken before the read, so time spent reading does not count toward
                // the file's age.
                long now = System.currentTimeMillis();

                playlistFile.read(this, filename);
                if (! playlistFile.isCancelled() && ! playlistFile.isFailed()) {
                    long age = now - playlistFile.timestamp;
                    // Example with maxAge 86400000 and a timestamp two hours old: age is 7200000,
                    // so the file is fresh. A timestamp in the future gives a negative age, which
                    // is treated as stale.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends ACTION_PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status from preferences, so it needs no running service instance and returns
     * UNKNOWN when the key has never been written. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(
                    prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * The returned string ends with an extra dot, so it differs from the name that readStatus and
     * saveStatus pass to getSharedPreferences.
     */
    public static String getPrefsName() {
        return SHARED_PREFS_NAME + ".";
    }
    private static final String SHARED_PREFS_NAME =
        "com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager";



    // Intent actions
    public static final String ACTION_LOAD =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.action.LOAD";

    public static final String ACTION_EXPAND =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.action.EXPAND";

    public static final String ACTION_SAVE =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.action.SAVE";

    public static final String ACTION_CANCEL =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.action.CANCEL";


    // Intent extras
    public static final String EXTRA_STATUS =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS";

    public static final String EXTRA_FILENAME =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_MAX_AGE =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


    // Intent action broadcasts
    public static final String ACTION_PLAYLIST_LOADED =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String ACTION_PLAYLIST_EXPANDED =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String ACTION_PLAYLIST_SAVED =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String ACTION_ERROR =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.ERROR";


    /**
     * Static, so it is shared by all instances and by callers of the static accessors. Load and
     * expand replace it, expand starts from it, and save writes it.
     */
    private static Playlist currentPlaylist;

    private static final String KEY_STATUS = "STATUS";


    /**
     * The name passed to super names the worker thread.
     */
    public Audioplayer_1601281319_9176de3b02_PlaylistManager() {
        super("Audioplayer_1601281319_9176de3b02_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded first so that isLoadingOrExpanding reports true for the
                // whole read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms, one day, applies only when the extra is absent.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);

                // A null or empty filename is never read and is reported as ERROR_LOADING.
                if (filename != null && ! "".equals(filename)) {
                    final Playlist loaded = loadPlaylist(filename, maxAge);

                    // Cancellation is tested first because loadPlaylist returns null on a
                    // cancelled read without changing status. A cancel also flags the expander, so
                    // any of the three shows it.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loaded != null) {
                        if (loaded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before sending, so receivers that
                            // call getCurrentPlaylist see the loaded one.
                            setCurrentPlaylist(loaded);
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                    else {
                        // The status extra carries whatever loadPlaylist recorded, such as
                        // NOT_FOUND, STALE or ERROR_LOADING.
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // A local copy of the static field, read once so the whole expansion works on the
                // same playlist.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;

                    // Each id must name a string-array resource. getStringArray throws
                    // Resources.NotFoundException for 0 or an unknown id, and nothing here catches
                    // it.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    boolean save = (! "".equals(filename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expanded = null;
                    // The flag is captured once so the cancellation checks before and after the
                    // build agree on its value.
                    boolean cancelledBeforeBuild = cancelled;

                    if (cancelledBeforeBuild) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlist.id);
                    }

                    else if (playlist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Stored in the field so that a cancel arriving through onStartCommand
                            // can reach the running builder.
                            expander = new Playlist.PlaylistBuilder(
                                    playlist.id,
                                    playlist.title);

                            if (expander != null) {
                                String[] filesArray = resources.getStringArray(filesId);
                                String[] titlesArray = resources.getStringArray(titlesId);
                                String[] descriptionsArray =
                                        resources.getStringArray(descriptionsId);
                                String[] trackTypesArray = resources.getStringArray(trackTypesId);

                                // Metadata is copied from the current playlist, so the expanded
                                // one keeps its author, artwork, description and category.
                                expander.author = playlist.author;
                                expander.artwork = playlist.artwork;
                                expander.description = playlist.description;
                                expander.category = playlist.category;

                                expanded = expander.addTracks(
                                        filesArray, titlesArray, descriptionsArray,
                                        trackTypesArray).build();
                            }
                        }
                    }

                    if (cancelledBeforeBuild) {
                        // Already reported as CANCELLED_EXPANDING above.
                    } else if (expander != null && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);

                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the expanded broadcast is sent and the
                        // current playlist is replaced.
                        AudioService.onPlaylistExpanded(expanded);

                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expanded);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        // Saving comes after the expanded broadcast, so receivers get
                        // PLAYLIST_EXPANDED first, then PLAYLIST_SAVED or ERROR.
                        if (save) {
                            savePlaylist(expanded, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                }
                else {
                    // There is no current playlist to expand, so the error broadcast carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            }

            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // savePlaylist handles a null current playlist or a missing filename by reporting
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }

            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Any failure ends in ERROR_SAVING and an error broadcast: null playlist, null or empty
     * filename, an IOException, or a write left cancelled or failed.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean isSaved = false;

        if (playlist != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Kept in the field so a cancel can mark the write as cancelled while it runs.
            playlistFile = new Playlist.PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filename);

                    if (! playlistFile.isCancelled() && ! playlistFile.isFailed()) {
                        setStatus(PlaylistStatus.SAVED);
                        broadcastPlaylistSaved(filename);
                        isSaved = true;
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (! isSaved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, (String) null);
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued, so a cancel reaches
     * running work at once instead of waiting behind it. The cancel intent is still passed to
     * super and queued, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (playlistFile != null) {
                playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            // Asks the service to stop once the queue drains, which leads to onDestroy.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The file is not marked cancelled while the status is SAVING, so a save in progress is left
     * to finish.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING
                && playlistFile != null && (playlistFile.isReading() || playlistFile.isWriting())) {
            playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The field and preferences are updated together, so the status broadcasts carry matches what
     * readStatus returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(KEY_STATUS, newStatus);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * This and the two helpers below read preferences, not the field, so they report the last
     * status written by any instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the next step runs
                // on this thread.
                editor.commit();
            }
        }
    }

    /**
     * The status extra is read at send time, and null filename or id extras are left out of the
     * intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }
    /**
     * Sent only after a write that ended neither cancelled nor failed.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);

    }

}
