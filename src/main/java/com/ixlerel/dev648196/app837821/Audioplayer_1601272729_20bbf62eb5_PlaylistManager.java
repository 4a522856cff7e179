/*
 * Runs playlist load, expand and save jobs on a background worker, one intent at a time, and
 * reports each outcome through local broadcasts. Callers build intents, such as createLoadIntent
 * for loads. The service reads or writes a PlaylistFile, or assembles a PlaylistBuilder from
 * string-array resources, then publishes the result as the static currentPlaylist and passes it to
 * AudioService. Every status change is written to private SharedPreferences, so other components
 * can poll it through getStatus and the isExpanding-style helpers without a service instance. A
 * cancel intent is handled in onStartCommand, outside the queue, so it can flag the running job
 * while the worker is still busy.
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

public class Audioplayer_1601272729_20bbf62eb5_PlaylistManager extends IntentService {
    /**
     * These actions select the job in onHandleIntent; ACTION_CANCEL is acted on in onStartCommand
     * instead.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev648196.app837821.Audioplayer_1601272729_20bbf62eb5.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev648196.app837821.Audioplayer_1601272729_20bbf62eb5.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixlerel.dev648196.app837821.Audioplayer_1601272729_20bbf62eb5.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev648196.app837821.Audioplayer_1601272729_20bbf62eb5.PlaylistManager.action.CANCEL";

    /**
     * Results go out through LocalBroadcastManager, so only receivers in this app process see
     * them; every kind of failure shares BROADCAST_ERROR and is told apart by EXTRA_STATUS.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272729_20bbf62eb5.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272729_20bbf62eb5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272729_20bbf62eb5.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272729_20bbf62eb5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.Audioplayer_1601272729_20bbf62eb5.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS";

    /**
     * Resource ids of the four string arrays read by the expand job; a missing extra gives 0,
     * which is passed straight to getStringArray.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the preferences file that holds the last status under the key "STATUS".
     */
    private static final String PREFS_NAME = "com.ixlerel.dev648196.app837821.Audioplayer_1601272729_20bbf62eb5.PlaylistManager";

    /**
     * These are written on the worker thread and read on the main thread by onStartCommand and
     * onDestroy, hence volatile; they point at the job in progress so it can be cancelled.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistBuilder playlistBuilder;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Static, so it outlives service instances; the expand and save jobs read it as their input,
     * and the load and expand jobs replace it.
     */
    private static Playlist currentPlaylist;
    /**
     * Set by a cancel intent; the load and expand jobs check it before reporting a result.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the status; setStatus keeps it in step with the stored one.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1601272729_20bbf62eb5_PlaylistManager() {
        super("Audioplayer_1601272729_20bbf62eb5_PlaylistManager");

    }

    /**
     * The max age is set to 0, which loadPlaylist treats as no age limit, so the file is accepted
     * however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601272729_20bbf62eb5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the playlist only if the read neither failed nor was cancelled and the file is young
     * enough. Otherwise it returns null and leaves the reason in status: NOT_FOUND, ERROR_LOADING
     * or STALE, while a plain cancel sets none here. On success it also sets FRESH and hands the
     * playlist to AudioService.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist pl = null;
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                // The clock is read before the file, so the age is measured from when the load
                // began.
                long datetimeNow = System.currentTimeMillis();
                playlistFile.read(this, filename);
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    pl = null;
                    if (playlistFile.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Example: with maxAgeMillis 86400000 and a file modified 3600000 ms ago, diff
                    // is 3600000, which is inside the window, so the file loads. A modification
                    // time in the future makes diff negative, so the file counts as stale.
                    long diff = datetimeNow - playlistFile.lastModified;
                    if (maxAgeMillis <= 0L || (diff >= 0L && diff <= maxAgeMillis)) {
                        pl = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(pl);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught ahead of the broader IOException so that a
                // missing file is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
                pl = null;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                pl = null;
            }
        }
        return pl;
    }

    /**
     * Reads the status stored by any instance, giving UNKNOWN when nothing is stored; a stored
     * name that matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The returned string is the common prefix of the action and broadcast names, but not of the
     * extras.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev648196.app837821.Audioplayer_1601272729_20bbf62eb5.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * On success this stores SAVED and sends BROADCAST_PLAYLIST_SAVED. A null playlist, a null or
     * empty filename, an IOException, or a write that ends cancelled or failed all fall through to
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filename);
                    if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                        setStatus(PlaylistStatus.SAVED);
                        broadcastPlaylistSaved(filename);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes through here so the field and the stored copy match; commit writes
     * synchronously, so a getStatus call made afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status so receivers can tell which failure happened; the filename and
     * playlist id are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These queries read the stored status rather than the field, so they work from any component
     * without a service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A read is flagged cancelled only while it is reading or parsing and no save is under
        // way.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isReading() || playlistFile.isParsing())) {
            playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
        }

        // A builder that has started or is still running is cancelled too, so an expand job stops
        // when the service is destroyed.
        if (playlistBuilder != null && (playlistBuilder.isStarted() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents are ignored.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored first so that isLoadingOrExpanding reports true while the file is
            // read.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The 24-hour default of 86400000 ms applies only when the intent has no max-age
            // extra; createLoadIntent always sets 0.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist pl = loadPlaylist(filename, maxAgeMillis);

            // Cancellation is checked after the load returns and before any result broadcast, so a
            // cancelled load ends as CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
            if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (pl != null) {
                if (pl != null) {
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The loaded playlist becomes the input for later expand and save jobs.
                    currentPlaylist = pl;
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    localIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                    localBroadcastManager.sendBroadcast(localIntent);
                }
            } else {
                // A null result that was not cancelled (a missing, stale or unreadable file) is
                // reported with the status that loadPlaylist set.
                Intent localIntent = new Intent();
                localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra(EXTRA_STATUS, status.name());
                localIntent.putExtra(EXTRA_FILENAME, filename);
                localBroadcastManager.sendBroadcast(localIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // Expand starts from currentPlaylist; without one it fails at once with
            // ERROR_EXPANDING and no playlist id.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist pl = null;

            Playlist playlist = currentPlaylist;
            String playlistId = null;

            if (playlist != null) {
                playlistId = playlist.id;
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            boolean saveAfterExpanding = false;
            // Saving afterwards needs the save extra and a filename that is not empty; a null
            // filename still passes this test, and savePlaylist then reports ERROR_SAVING.
            if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                saveAfterExpanding = true;
            }

            // A cancel that arrived before the build starts stops the job here.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources res = getResources();
                if (res != null) {
                    // The builder is kept in a field so that a cancel intent or onDestroy can
                    // cancel it while addTracks runs.
                    playlistBuilder = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                    if (playlistBuilder != null) {
                        final String[] files = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        // Playlist-level fields are copied from the current playlist, so the built
                        // playlist keeps its id, title, description, artwork, source and options.
                        playlistBuilder.description = playlist.description;
                        playlistBuilder.artwork = playlist.artwork;
                        playlistBuilder.source = playlist.source;
                        playlistBuilder.options = playlist.options;
                        pl = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // The builder's own cancelled flag is checked after build, so a cancel during
            // addTracks discards the result.
            if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (pl != null) {
                // AudioService is told before the broadcast and before any save, and
                // currentPlaylist is replaced, so a later save writes the expanded playlist.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(pl);

                if (pl != null) {
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = pl;
                    localIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                    localBroadcastManager.sendBroadcast(localIntent);
                }

                if (saveAfterExpanding) {
                    savePlaylist(pl, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Writes whatever currentPlaylist holds when this intent reaches the front of the
            // queue.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    /**
     * This is called every time someone calls startService()
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued for onHandleIntent, so a cancel
        // takes effect while a job is still running on the worker.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistFile != null) {
                    // Flagging the file object lets a read in progress see the cancel; the builder
                    // is cancelled through its own method.
                    playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
                }

                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }

                stopSelf();
            }
        }

        // The superclass queues every intent for the worker, a cancel intent included.
        return super.onStartCommand(intent, flags, startId);
    }
}
