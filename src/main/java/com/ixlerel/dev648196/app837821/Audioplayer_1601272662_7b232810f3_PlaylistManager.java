/*
 * Runs playlist work on a background worker as an IntentService: loading a playlist file,
 * expanding the held playlist from string-array resources, and saving it, each requested by an
 * action intent. Each step records its progress through setStatus, which writes a PlaylistStatus
 * both to a field and to SharedPreferences. Because the status is persisted, static helpers such
 * as readStatus and isLoadingOrExpanding can query it from a ContextWrapper with no service
 * instance. Results go out as LocalBroadcastManager broadcasts carrying filename, playlist id or
 * status extras. A loaded or expanded playlist is kept in a static field that later expand and
 * save requests read. A cancel intent is caught in onStartCommand on the main thread and sets
 * flags that the worker checks between steps.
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

public class Audioplayer_1601272662_7b232810f3_PlaylistManager extends IntentService {

    /**
     * Namespace for the action and broadcast names, exposed to other code through getPrefix.
     */
    private static final String PREFIX = "com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.";
    /**
     * Name of the SharedPreferences file that holds the persisted status under KEY_STATUS.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager";
    /**
     * Extra keys use their own prefix, without the class segment used by PREFIX, so senders and
     * receivers must use these exact constants.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.";
    private static final String ACTION_CANCEL         = PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND         = PREFIX + "action.EXPAND";
    private static final String ACTION_LOAD           = PREFIX + "action.LOAD";
    private static final String ACTION_SAVE           = PREFIX + "action.SAVE";
    private static final String BROADCAST_ERROR            = PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED    = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED   = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED   = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED       = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_DESCRIPTIONS_RES_ID     = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME                = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID            = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS       = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID             = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS                = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_TITLES_RES_ID           = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID      = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String KEY_STATUS                  = "STATUS";    // for SharedPreferences

    // static: survive instances
    private static Playlist loadedPlaylist;

    // volatile access from several threads:
    private LocalBroadcastManager broadcaster;
    /**
     * Held in a field so that onStartCommand and onDestroy, which run on the main thread, can
     * cancel an expansion running in onHandleIntent on the worker thread.
     */
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    /**
     * Replaced on every load or save, so a cancel reaches only the file operation currently in
     * progress.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    /**
     * Last status set by this instance; broadcastError and the not-loaded broadcast read it, so
     * callers must set it before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent on the main thread; checked after loading and before expanding.
     */
    private volatile boolean cancelled;

    /**
     * The name given to the superclass names the IntentService worker thread.
     */
    public Audioplayer_1601272662_7b232810f3_PlaylistManager() {
        super("Audioplayer_1601272662_7b232810f3_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check, since loadPlaylistFile compares the age only
     * when the limit is above 0. The file is therefore read however old it is, and the one-day
     * default in onHandleIntent does not apply.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601272662_7b232810f3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. Status is set
     * here for the stale, missing, failed and I/O cases. The caller detects a cancel by checking the flags
     * afterwards.
     */
    private Playlist loadPlaylistFile(String filename, long aMaxAgeMilliseconds) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile == null) {
            return null;
        }
        try {
            // The time is taken before opening, so the age is measured from when the request
            // started.
            long now = System.currentTimeMillis();
            playlistFile.open(this, filename);
            // A failed open that was not cancelled is recorded as ERROR_LOADING. A cancelled open
            // leaves the status at LOADING, and the caller changes it to CANCELLED_LOADING.
            if (playlistFile.isFailed() && !playlistFile.isCancelled())
                setStatus(PlaylistStatus.ERROR_LOADING);
            if (playlistFile.isCancelled() || playlistFile.isFailed())
                return null;
            // Example: with lastModified 1 000 ms before now and a limit of 86 400 000, the age is
            // 1 000 and the file is read. A negative age, meaning a modification time in the
            // future, also counts as stale.
            long playlistFileAge = now - playlistFile.lastModified;
            if ((aMaxAgeMilliseconds > 0)
                    && (playlistFileAge < 0 || playlistFileAge > aMaxAgeMilliseconds)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                // FRESH is also set when the limit is 0, because the age check is skipped
                // entirely.
                playlist = playlistFile.readPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        }
        catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this handler must stay before
            // the general one to record NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing is stored. Values are written with name() by saveStatus, so
     * valueOf maps them back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = null;
        sharedPref =
            context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            if (sharedPref.contains(KEY_STATUS))
                result = PlaylistStatus.valueOf(
                    sharedPref.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Lets other code supply the playlist that ACTION_EXPAND expands and ACTION_SAVE writes.
     */
    static void setLoadedPlaylist(Playlist aLoadedPlaylist) {
        loadedPlaylist = aLoadedPlaylist;
    }

    /**
     * A null playlist, null filename or empty filename fails at once with ERROR_SAVING and an
     * error broadcast. Otherwise the playlist is written through a new PlaylistFile. While the
     * status is SAVING, onDestroy leaves that file alone.
     */
    private void savePlaylist(Playlist aPlaylist, String filename) {
        if (aPlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistFile(aPlaylist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                // The save can return without throwing but leave the file cancelled or failed.
                // Both are reported as ERROR_SAVING, not as a separate cancel status.
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                    return;
                }
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The field is updated before persisting, so a broadcast sent right after a setStatus call
     * carries the new value.
     */
    private void setStatus(PlaylistStatus aPlaylistStatus) {
        status = aPlaylistStatus;
        saveStatus(KEY_STATUS, aPlaylistStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so a readStatus from another component right afterwards sees
     * the new value.
     */
    private void saveStatus(String aKey, PlaylistStatus aStatus) {
        SharedPreferences sharedPref = null;
        sharedPref = getSharedPreferences(
            PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = null;
            editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(aKey, aStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The current status is always attached; filename and playlist id are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These helpers read the persisted status rather than the field, so they work without a
     * running service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (
            status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (
            status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast helpers depend on this; the framework calls onCreate before any intent is
        // delivered.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish. Otherwise a started or running file operation is
        // marked cancelled, and a running expansion is cancelled.
        if (status != PlaylistStatus.SAVING
            && playlistFile != null && (playlistFile.isStarted() || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;  // stop file processing
        }
        if (playlistBuilder != null
                && (playlistBuilder.isStarted() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();  // stop expanding
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        // load Playlist
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the filename is checked, so isLoadingOrExpanding reports
            // true for the whole load.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The one-day default (86 400 000 ms) applies only when the extra is absent;
            // createLoadIntent always supplies 0.
            final long aMaxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1 * 24 * 60 * 60 * 1000);  // 1 day default
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist playlist = loadPlaylistFile(filename, aMaxAgeMilliseconds);
                // Any cancellation signal takes priority over a playlist that was read
                // successfully.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        // AudioService is told about the new playlist before the static field is
                        // replaced and the broadcast goes out.
                        AudioService.onPlaylistLoaded(playlist);
                        final Intent intent2 = new Intent();
                        intent2.setAction(BROADCAST_PLAYLIST_LOADED);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = playlist;
                        intent2.putExtra(EXTRA_FILENAME, filename);
                        intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(intent2);
                    }
                } else {
                    // The status attached here is whatever loadPlaylistFile left behind, for
                    // example STALE or NOT_FOUND, so receivers can tell why nothing was loaded.
                    final Intent intent2 = new Intent();
                    intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    intent2.addCategory(Intent.CATEGORY_DEFAULT);
                    intent2.putExtra(EXTRA_STATUS, status.name());
                    intent2.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(intent2);
                }
            }
        } else

        // expand smart playlist (load audioItemList from resources)
        if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the playlist held in the static field; without one it fails at
            // once with ERROR_EXPANDING.
            Playlist smartPlaylist = loadedPlaylist;
            if (smartPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String smartPlaylistId = smartPlaylist.id;
            // Each of the four string-array ids falls back to 0 when its extra is missing. All
            // four arrays are read from resources before the items are added.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            String expandedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename disables saving whatever the flag says. A null filename passes
            // this check, and savePlaylist then rejects it with ERROR_SAVING.
            boolean saveExpandedPlaylist =
                (!"".equals(expandedPlaylistFilename)
                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

            // expand Playlist
            Playlist playlist = null;
            // A cancel that arrived before expansion starts ends the request here, before any
            // resources are read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, smartPlaylist.id);
                return;
            } else if (smartPlaylist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The builder takes the smart playlist's id and title, and the following lines
                    // copy its description, image, creator and options. The expanded playlist
                    // therefore replaces it under the same id.
                    playlistBuilder = new Playlist.PlaylistBuilder(smartPlaylist.id, smartPlaylist.title);
                    if (playlistBuilder != null) {
                        // get resources
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        playlistBuilder.description = smartPlaylist.description;
                        playlistBuilder.imageUrl = smartPlaylist.imageUrl;
                        playlistBuilder.creator = smartPlaylist.creator;
                        playlistBuilder.options = smartPlaylist.options;

                        // expand Playlist by creating and adding individual AudioItems
                        playlist =
                            playlistBuilder.addItems(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // A cancel during building is seen through the builder's own state rather than the
            // cancelled flag.
            if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, smartPlaylistId);
            } else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService is notified first. The static field then takes the expanded
                // playlist, so a later ACTION_SAVE writes the expanded version.
                AudioService.onPlaylistExpanded(playlist);

                if (playlist != null) {
                    final Intent intent2 = new Intent();
                    intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    intent2.addCategory(Intent.CATEGORY_DEFAULT);
                    // Any requested save runs after the EXPANDED broadcast, so listeners see
                    // EXPANDED before SAVING and SAVED or ERROR_SAVING.
                    loadedPlaylist = playlist;
                    intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(intent2);
                }

                // possibly save expanded playlist
                if (saveExpandedPlaylist)
                    savePlaylist(playlist, expandedPlaylistFilename);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, smartPlaylistId);
            }
        } else

        // save Playlist
        if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again, or ERROR_SAVING if the held playlist is null or the
            // filename is empty.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else

        // cancel action is handled in onStartCommand
        if (ACTION_CANCEL.equals(action)) {
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued. Without this, a cancel
     * would wait behind the running work on the single worker thread.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // cancel action
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;  // flag checked by the worker thread

                // ask running work to stop
                if (playlistFile != null)
                    playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
                if (playlistBuilder != null)
                    playlistBuilder.cancel();

                // Stopping the service leads to onDestroy, which repeats the cancellation for any
                // work still started or running.
                stopSelf();
            }
        }
        // The superclass still queues every intent, including the cancel, which onHandleIntent
        // then passes over.
        return super.onStartCommand(intent, flags, startId);
    }
}
