/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast whose action is ACTION_PREFIX plus a broadcast
 * name. onHandleIntent dispatches on the action: LOAD reads a file through Playlist.PlaylistFile,
 * EXPAND rebuilds the static loadedPlaylist with tracks from string-array resources through
 * Playlist.PlaylistBuilder, and SAVE writes loadedPlaylist back to a file. Every step goes through
 * setStatus, which keeps the volatile status field and the STATUS preference in step, so other
 * components can poll progress with readStatus and the is...() helpers. CANCEL is caught in
 * onStartCommand on the main thread, which sets flags on the running loader or expander instead of
 * waiting behind them in the queue.
 */
package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1601272694_80934062ad_PlaylistManager extends IntentService {
    /**
     * Prefixes both the request actions and every outgoing broadcast, so a receiver must match,
     * for example, ACTION_PREFIX + "broadcast.ERROR"; getActionPrefix exposes it for that.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev648196.app837821.Audioplayer_1601272694_80934062ad.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * These broadcast names are only suffixes and are always sent with ACTION_PREFIX in front.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_ERROR = "broadcast.ERROR";
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
    /**
     * The extra keys are shared by request intents and result broadcasts; EXTRA_FILENAME, for
     * instance, is read from LOAD and SAVE requests and echoed back in the loaded, saved and error
     * broadcasts.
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
     * Preferences file that holds the single PREF_STATUS key, stored as a PlaylistStatus name.
     */
    private static final String PREFS = "com.ixlerel.dev648196.app837821.Audioplayer_1601272694_80934062ad.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private LocalBroadcastManager broadcaster;
    /**
     * Mirrors the last status written to preferences; it is volatile because onStartCommand and
     * onDestroy read it on the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance; EXPAND and SAVE act on whatever it holds,
     * whether set by a load, by an expansion or through setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;
    /**
     * Holds the most recent reader or writer, so cancelling from onStartCommand or onDestroy
     * reaches whichever file operation is in progress.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by a CANCEL intent and never cleared within this instance, so later LOAD and EXPAND
     * requests handled by the same instance also report cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1601272694_80934062ad_PlaylistManager() {
        super("Audioplayer_1601272694_80934062ad_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so the file is accepted
     * whatever its timestamp; without this extra, onHandleIntent would default to one day.
     */
    static Intent createLoadIntent(final Context context, final String filePath) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601272694_80934062ad_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filePath);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only when the read is neither cancelled nor failed and passes the age
     * check; otherwise it returns null with the reason in status. A cancelled read leaves status
     * at LOADING, and onHandleIntent detects the cancellation itself.
     */
    private Playlist loadPlaylist(final String filePath, final long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // Taken before the read, so the age is measured from when loading began.
                long now = System.currentTimeMillis();
                loader.read(this, filePath);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long age = now - loader.timestamp;
                    // A zero or negative maxAge accepts any age. With maxAge 86,400,000 (one day)
                    // and a file written two days earlier, age is 172,800,000 and the result is
                    // STALE; a timestamp in the future gives a negative age and is also STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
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
     * Reads the persisted status rather than the field, so callers need no service instance;
     * returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String referrer = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(referrer);
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other code supply the playlist that later EXPAND and SAVE requests work on.
     */
    static void setLoadedPlaylist(final Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty path skips the write and goes straight to ERROR_SAVING.
     * On success it sets SAVED, broadcasts and returns early.
     */
    private void savePlaylist(final Playlist playlist, final String filePath) {
        if (playlist != null && filePath != null && !"".equals(filePath)) {
            // Set here as well as in the SAVE branch because the expand-then-save path arrives
            // with status EXPANDED; onDestroy checks for SAVING to let the write finish.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistFile(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.write(this, filePath);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filePath);
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Also reached after a cancelled or failed write, or an IOException from it.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filePath, null);
    }

    /**
     * The field is updated first, then the preference; commit writes synchronously, so readStatus
     * sees the new value once this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void broadcastPlaylistSaved(final String filePath) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filePath);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS carries the current status, so each caller calls setStatus before this. The
     * file path and playlist id are optional and are added only when non-null.
     */
    private void broadcastError(final String filePath, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filePath != null) {
            intent.putExtra(EXTRA_FILENAME, filePath);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Like the other is...() helpers, this reads the stored preference, so it reflects the last
     * status written by any instance.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast method depends on it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running read is cancelled by setting its state directly, but not while
        // status is SAVING, so a write in progress is left to complete. A pending or running
        // expansion is always cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the path is checked, so an empty path goes from LOADING to
                // ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day when the extra is absent; createLoadIntent passes 0 to turn
                // the check off.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filePath != null && !"".equals(filePath)) {
                    Playlist playlist = loadPlaylist(filePath, maxAge);
                    // Cancellation overrides the result: even a successfully read playlist is
                    // reported as CANCELLED_LOADING with an error broadcast. A cancelled expander
                    // from an earlier request in this instance also counts.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filePath, null);
                        return;
                    }

                    if (playlist != null) {
                        if (playlist != null) {
                            Intent eventIntent = new Intent();
                            eventIntent.setAction(ACTION_PREFIX + BROADCAST_ACTION_PLAYLIST_LOADED);
                            eventIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers that call
                            // getLoadedPlaylist see the new playlist.
                            loadedPlaylist = playlist;
                            eventIntent.putExtra(EXTRA_FILENAME, filePath);
                            eventIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(eventIntent);
                        }
                    } else {
                        // Sent for STALE, NOT_FOUND and ERROR_LOADING results; EXTRA_STATUS tells
                        // receivers which one applies.
                        Intent eventIntent = new Intent();
                        eventIntent.setAction(ACTION_PREFIX + BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        eventIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        eventIntent.putExtra(EXTRA_STATUS, status.name());
                        eventIntent.putExtra(EXTRA_FILENAME, filePath);
                        broadcaster.sendBroadcast(eventIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist current = loadedPlaylist;
                if (current != null) {
                    final String loadedPlaylistId = current.id;
                    // The extras are string-array resource ids. Files, titles, descriptions and
                    // track types are passed to addTracks in that order.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs both the flag and a path that is not empty.
                    final boolean saveAfterExpanding = !"".equals(filePath) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;

                    if (!cancelled) {
                        if (current != null) {
                            final Resources res = getResources();

                            if (res != null) {
                                // The builder starts from the current id and title, and the next
                                // lines copy the remaining metadata, so the expanded playlist
                                // keeps the loaded one's details.
                                expander = new Playlist.PlaylistBuilder(current.id, current.title);

                                if (expander != null) {
                                    String[] files = res.getStringArray(filesId);
                                    String[] titles = res.getStringArray(titlesId);
                                    String[] descriptions = res.getStringArray(descriptionsId);
                                    String[] trackTypes = res.getStringArray(trackTypesId);
                                    expander.description = current.description;
                                    expander.imageUrl = current.imageUrl;
                                    expander.author = current.author;
                                    expander.link = current.link;
                                    playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    } else {
                        // Cancelled before the build started: nothing is built, and the error
                        // carries the current playlist's id.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    }

                    // A cancel that arrives during the build sets the expander's cancelled state
                    // and leads to CANCELLED_EXPANDING below.
                    if (expander == null || !expander.isCancelled()) {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told first, then listeners are notified with the new
                            // playlist already stored in loadedPlaylist.
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent eventIntent = new Intent();
                                eventIntent.setAction(ACTION_PREFIX + BROADCAST_ACTION_PLAYLIST_EXPANDED);
                                eventIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedPlaylist = playlist;
                                eventIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(eventIntent);
                            }
                            // Runs on the same worker thread after the broadcast, so status moves
                            // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filePath);
                            }
                            return;
                        }
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, loadedPlaylistId);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylistId);
                } else {
                    // With no loaded playlist there is nothing to expand, so the error carries
                    // neither a file nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever loadedPlaylist holds when this request is handled, which may be
                // an expansion finished by an earlier request.
                savePlaylist(loadedPlaylist, filePath);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued, so CANCEL takes effect
     * while another request is running. The CANCEL intent is still passed to super and reaches
     * onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                // Unlike onDestroy, this also cancels a writer, so a save in progress is affected
                // too.
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
