/*
 * Runs playlist loading, expanding and saving as an IntentService, handling one queued intent at a
 * time on the service's worker thread. Each step records its progress in a status that is held in
 * memory and also committed to SharedPreferences, so other components can query it through the
 * static is* helpers. Outcomes are sent as local broadcasts carrying the filename, playlist id or
 * status name. A successful load or expand replaces the static current playlist, which later
 * EXPAND and SAVE intents read. CANCEL is handled on the main thread in onStartCommand, where it
 * raises flags that the worker checks after each step.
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

public class Audioplayer_1601272673_2feebdce51_PlaylistManager extends IntentService {
    private static final String PKG_PREFIX = "com.ixlerel.dev648196.app837821.Audioplayer_1601272673_2feebdce51.";

    private static final String ACTION_PREFIX = PKG_PREFIX + "PlaylistManager" + ".";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast" + ".";

    private static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";

    private static final String EXTRA_PREFIX = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * Receivers can match every action and broadcast this service uses by this prefix, since all
     * of them are built from it.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    private static final String PREFS_NAME = PKG_PREFIX + "PlaylistManager";

    private static final String PREF_STATUS = "STATUS";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, used only when a LOAD intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file from this intent
     * loads no matter how old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601272673_2feebdce51_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * This field is volatile because the worker thread writes it and onDestroy reads it on the
     * main thread.
     */
    private volatile PlaylistStatus	status = PlaylistStatus.UNKNOWN;

    /**
     * The worker creates these objects and onStartCommand or onDestroy cancels them from the main
     * thread. The loader is reused for both reading and writing. Once cancelled is set it stays
     * true for the rest of this instance's life.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistBuilder expander;
    private volatile boolean cancelled;

    /**
     * This is set in onCreate, which runs before any intent is handled, so every broadcast method
     * can rely on it.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Reads the committed preference rather than the instance field, so any component with a
     * context sees the last stored step. If the key is absent the result is UNKNOWN. Enum.valueOf
     * throws IllegalArgumentException for a stored string that is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                String statusStr = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                ret = PlaylistStatus.valueOf(statusStr);
            }
        }

        return ret;
    }

    /**
     * The field is set before the preference so that broadcasts built right after this call carry
     * the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref(PREF_STATUS, status);
    }

    private void saveStatusPref(String key, PlaylistStatus status) {
        SharedPreferences prefs;
        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored status is in place before the next
                // step or broadcast.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra is the in-memory value at send time, which the caller has just set to
        // the failure reason.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    // =================================================
    // Currently loaded playlist

    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1601272673_2feebdce51_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    // =================================================
	// Playlist loading

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Returns null on an open error, an empty file, a stale file, a missing file or an I/O
        // failure. The first leaves the status at LOADING.
        loader = new Playlist.PlaylistFile();
        if (loader == null) {
            return null;
        }
        try {
            // The time is taken before opening the file. Example with the 86,400,000 ms default: a
            // file modified 90,000,000 ms earlier has age > max, so it is STALE. A future
            // modification time gives a negative age and is also STALE.
            long timestamp = System.currentTimeMillis();
            loader.open(this, filename);
            if (loader.hasError()) {
                return null;
            }
            if (loader.isEmpty()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
            long age = timestamp - loader.lastModified;
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            Playlist playlist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            // The audio service gets the playlist before the caller broadcasts it.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current playlist is set before the broadcast is sent, so receivers that call
        // getCurrentPlaylist see the new one.
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    // =================================================
    // Playlist expanding

    private Playlist expandPlaylist(Playlist playlist, int filesId, int titlesId, int descriptionsId, int trackTypesId) {
        Playlist expandedPlaylist = null;
        // A CANCEL that arrived before expansion started stops it here, before any resources are
        // read.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return null;
        } else {
            if (playlist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    expander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                    if (expander != null) {
                        String[] files;
                        String[] titles;
                        String[] descriptions;
                        String[] trackTypes;

                        // Each id must name a string-array resource, because getStringArray throws
                        // Resources.NotFoundException otherwise.
                        files = resources.getStringArray(filesId);
                        titles = resources.getStringArray(titlesId);
                        descriptions = resources.getStringArray(descriptionsId);
                        trackTypes = resources.getStringArray(trackTypesId);

                        // Playlist-level fields are copied from the source, so the expanded
                        // playlist keeps the same id, name, description, images and color, and
                        // only its tracks come from the arrays.
                        Playlist.PlaylistBuilder builder = expander;
                        builder.description = playlist.description;
                        builder.imageUrl = playlist.imageUrl;
                        builder.iconUrl = playlist.iconUrl;
                        builder.color = playlist.color;
                        expandedPlaylist = builder.withTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
        }

        // A cancel from onStartCommand or onDestroy during the build is detected only after build
        // returns. In that case the result is dropped and null is returned.
        if (expander != null) {
            if (expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return null;
            }
        }

        // Every failure path returns null, so the caller sends no expanded broadcast or save.
        if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlist.id);
        }
        return expandedPlaylist;
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The expanded playlist replaces the loaded one as current, so a later SAVE writes the
        // expanded version.
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    // =================================================
    // Playlist saving

    private void savePlaylist(Playlist playlist, String filename) {
        // ERROR_SAVING is set before the error broadcast so that its STATUS extra names the
        // failure.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The writer is kept in the loader field so that a CANCEL can mark it CANCELLED while it
        // writes.
        loader = new Playlist.PlaylistFile(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.write(this, filename);
            // write can return normally after a cancel, so the state is checked too. A cancelled
            // save reports ERROR_SAVING, not a cancelled status.
            if (loader.state == Playlist.PlaylistFile.State.CANCELLED || loader.hasError()) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
                return;
            }
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    // =================================================
    // Utility state checking functions

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING  || status == PlaylistStatus.EXPANDING);
    }

    // =================================================
    // Service implementation functions

    public Audioplayer_1601272673_2feebdce51_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1601272673_2feebdce51_PlaylistManager.class.getSimpleName());
    }

    @Override
	public void onCreate() {
		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
        // A save in progress is not marked cancelled here, but a load in progress is.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistFile.State.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent == null)
			return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) { // LOAD
            // LOADING is stored first, so isLoadingOrExpanding reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra gives the 24-hour default, and createLoadIntent passes 0 instead.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

            if (filename != null && !"".equals(filename)) {
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // Any cancel or loader error overrides the result, even a loaded playlist. An open
                // error leaves loader.hasError() true, so it ends here as CANCELLED_LOADING rather
                // than as a not-loaded broadcast.
                if (cancelled || (loader != null && loader.hasError()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, filename);
                } else {
                    // The STATUS extra tells why: STALE, NOT_FOUND or ERROR_LOADING.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(notLoadedIntent);
                }
            } else {
                // A null or empty filename is rejected without touching any file.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) { // EXPAND
            setStatus(PlaylistStatus.EXPANDING);

            // EXPAND needs a playlist already made current by an earlier load or expand broadcast.
            final Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // A missing id extra defaults to 0, which names no resource.
            final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes the emptiness test. If the flag is set, savePlaylist then
            // rejects it with ERROR_SAVING after the expanded broadcast has already gone out.
            final boolean shouldSaveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist expanded = expandPlaylist(playlist, filesId, titlesId, descriptionsId, trackTypesId);

            if (expanded != null) {
                broadcastPlaylistExpanded(expanded);
                if (shouldSaveAfterExpanding) {
                    savePlaylist(expanded, filename);
                }
            }
        } else if (ACTION_SAVE.equals(action)) { // SAVE
            // SAVE writes whatever playlist is current under the given filename, and savePlaylist
            // reports null for either one as ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final Playlist playlist = currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) { // CANCEL is handled in onStartCommand
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread when the intent arrives, so a cancel takes effect while
            // the worker is still busy with an earlier intent.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistFile.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf stops the service even with intents still queued, and onDestroy then
                // cancels any loader or expander still running.
                stopSelf();
            }
		}
		// The super call still queues the CANCEL intent, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
