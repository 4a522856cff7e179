/*
 * Loads, expands and saves playlists on the service's worker thread, one intent at a time, and
 * reports each outcome through local broadcasts. onHandleIntent dispatches on the action: LOAD
 * reads a file with Playlist.PlaylistLoader and checks its age, EXPAND builds a new playlist from
 * four resource string arrays with Playlist.PlaylistExpander, and SAVE writes the static current
 * playlist. Each step records a PlaylistStatus both in a volatile field and in a private
 * preferences file, so the static status helpers can answer from any context. CANCEL is acted on
 * in onStartCommand on the main thread, which flags the running loader or expander. The static
 * currentPlaylist is shared between actions: a successful load or expand replaces it, while EXPAND
 * and SAVE read it.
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

public class Audioplayer_1601272669_31bd1838f0_PlaylistManager extends IntentService {

    /**
     * Key in the preferences file under which the name of the last status is stored.
     */
    private static final String PREF_STATUS = "STATUS"; //$NON-NLS-1$

    /**
     * Preferences file written by saveStatus and read by getStatus; both must use the same name or
     * getStatus falls back to UNKNOWN.
     */
    private static final String PREF_FILE =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager"; //$NON-NLS-1$

    /**
     * Actions accepted by onHandleIntent; CANCEL does its work in onStartCommand instead and is a
     * no-op once it reaches the queue.
     */
    private static final String ACTION_LOAD =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.action.LOAD"; //$NON-NLS-1$
    private static final String ACTION_EXPAND =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.action.EXPAND"; //$NON-NLS-1$
    private static final String ACTION_SAVE =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.action.SAVE"; //$NON-NLS-1$
    private static final String ACTION_CANCEL =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.action.CANCEL"; //$NON-NLS-1$

    /**
     * Actions of the broadcasts sent through LocalBroadcastManager, so only receivers registered
     * with the local manager in this process get them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.PLAYLIST_SAVED"; //$NON-NLS-1$
    private static final String BROADCAST_ERROR =
            "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.ERROR"; //$NON-NLS-1$

    /* default 24h in millisecs */
    static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    /**
     * Extra keys use a shorter prefix than the actions, so getPrefix matches the actions and
     * broadcasts but not these keys.
     */
    private static final String EXTRA_FILENAME =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME"; //$NON-NLS-1$
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$
    private static final String EXTRA_STATUS =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS"; //$NON-NLS-1$
    private static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID"; //$NON-NLS-1$
    private static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID"; //$NON-NLS-1$
    private static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID"; //$NON-NLS-1$
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$

    /**
     * Static so it outlives a single service instance within the process; set by a successful load
     * or expand and by setCurrentPlaylist, read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Written by CANCEL on the main thread and read on the worker thread, hence volatile; it is
     * only ever set to true, so later LOAD or EXPAND intents on this instance take their cancelled
     * branch.
     */
    private volatile boolean cancelled;
    /**
     * Loader and expander are replaced on the worker thread and read by onStartCommand and
     * onDestroy on the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;

    /**
     * Mirrors the last persisted status; broadcasts copy its name into EXTRA_STATUS, and onDestroy
     * checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1601272669_31bd1838f0_PlaylistManager() {
        // The name given to super names the worker thread.
        super(Audioplayer_1601272669_31bd1838f0_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 makes loadPlaylist accept a playlist of any age; an intent without this extra
     * would get DEFAULT_MAX_AGE_MILLISECS instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601272669_31bd1838f0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the read playlist only when the file opened, was not cancelled or failed, and is
     * fresh enough; otherwise null, with the status telling why, or left at LOADING when the
     * loader was cancelled or failed. Example: max age 86_400_000 and a file modified 90_000_000
     * ms ago give STALE and null; a lastModified in the future makes the difference negative,
     * which also counts as stale unless the max age is non-positive.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist retVal = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before opening so the time spent opening does not add to the
                // file's age.
                long currentTimeMillis = System.currentTimeMillis();
                playlistLoader.open(this, filename);
                if (!(playlistLoader.isCancelled() || playlistLoader.hasFailed())) {
                    long dtModified = currentTimeMillis-playlistLoader.lastModified;
                    // a non-positive max age accepts a playlist of any age
                    if (maxAgeMilliSecs <= 0 || (dtModified >= 0 && dtModified <= maxAgeMilliSecs)) {
                        retVal = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent sends the
                        // LOADED broadcast.
                        AudioService.onPlaylistLoaded(retVal);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return retVal;
    }
    /**
     * Reads the persisted status rather than the instance field, so callers can ask without
     * holding the service; a missing key gives UNKNOWN, and a stored name that is no enum constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (pref != null) {
            if (pref.contains(PREF_STATUS)) {
                String statusName = pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                retVal = PlaylistStatus.valueOf(statusName);
            }
        }
        return retVal;
    }
    public static String getPrefix() {
        return "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager."; //$NON-NLS-1$
    }
    
    /**
     * Sets the playlist that later EXPAND and SAVE intents work on.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1601272669_31bd1838f0_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    /**
     * The three helpers below all derive from getStatus, so they reflect the last status written
     * to preferences.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is delivered, so every broadcast method finds the
        // manager set.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // A save in progress is left to finish, while a pending or running load is marked
        // cancelled; a running or pending expander is always cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            if (playlistLoader.isRunning() || playlistLoader.isPending()) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }
    /**
     * Runs on the worker thread for queued intents in arrival order, so a LOAD queued after an
     * EXPAND sees the expander that EXPAND left behind.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding is true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) { //$NON-NLS-1$
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked before the result, in order: the service flag, then
                    // the loader, then any expander left from an earlier EXPAND; each gives
                    // CANCELLED_LOADING. A null playlist without cancellation (stale, missing,
                    // failed) sends NOT_LOADED, whose EXTRA_STATUS tells which.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlistLoader != null && playlistLoader.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    }
                    else {
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
                else {
                    // A null or empty filename never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                String id = null;
                if (playlist != null) {
                    id = playlist.id;
                    // Missing resource IDs default to 0 and are passed unchanged to
                    // getStringArray.
                    int playlistFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int playlistTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int playlistDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int playlistTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a non-empty filename; a null filename passes this
                    // test but savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); //$NON-NLS-1$
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    }
                    else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander takes the playlist's id and name, and the metadata
                            // copied below, so the expanded playlist keeps them; expand receives
                            // the four arrays read from the given resources.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(playlistFilesResId);
                                String[] titles = res.getStringArray(playlistTitlesResId);
                                String[] descriptions = res.getStringArray(playlistDescriptionsResId);
                                String[] trackTypes = res.getStringArray(playlistTrackTypesResId);
                                playlistExpander.description = playlist.description;
                                playlistExpander.sourceType = playlist.sourceType;
                                playlistExpander.mediaLibraryType = playlist.mediaLibraryType;
                                playlistExpander.fromQueue = playlist.fromQueue;
                                expandedPlaylist = playlistExpander
                                        .expand(files, titles, descriptions, trackTypes)
                                        .getPlaylist();
                            }
                        }
                    }
                    // A cancel arriving during expand wins over any result it produced.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                    else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told first, then the broadcast replaces
                            // currentPlaylist, then the optional save runs, so SAVED or its error
                            // follows the EXPANDED broadcast.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            broadcastPlaylistExpanded(id, expandedPlaylist);
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds when this intent is handled.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    /**
     * Runs on the main thread as each intent arrives, ahead of queued work, which is how CANCEL
     * reaches a load or expand already in progress; stopSelf then also triggers onDestroy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // super queues every intent for onHandleIntent, CANCEL included.
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * A null playlist, a null or empty filename or a cancelled write ends in ERROR_SAVING. Every
     * path sends exactly one broadcast, and the return after success skips the error tail.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) { //$NON-NLS-1$
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so CANCEL can mark this write cancelled; onDestroy skips it while
            // the status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.write(this, filename);
                    // A write cancelled without an exception falls through to the error tail
                    // below.
                    if (!playlistLoader.isCancelled()) {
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
     * Field and preference change together so the instance and the static getStatus helpers agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }
    /**
     * EXTRA_STATUS carries the status set just before the call, such as CANCELLED_LOADING or
     * ERROR_EXPANDING.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }
    private void broadcastPlaylistExpanded(String id, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is replaced before sending so a receiver calling getCurrentPlaylist
            // gets the expanded playlist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Same ordering as the expanded broadcast: currentPlaylist is updated before receivers
            // are told.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so a getStatus call made after
                // setStatus returns sees the new value.
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
