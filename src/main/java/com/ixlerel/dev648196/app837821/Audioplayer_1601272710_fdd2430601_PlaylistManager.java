/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. onHandleIntent picks the job by action,
 * and loadPlaylist and savePlaylist wrap the file work. Each step records a PlaylistStatus through
 * setStatus, which keeps it in a field and in shared preferences, so the static readStatus helpers
 * can query it from any ContextWrapper. A CANCEL intent is caught in onStartCommand on the main
 * thread, so it can flag the volatile playlistFile and playlistBuilder while the worker is still
 * using them.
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

public class Audioplayer_1601272710_fdd2430601_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by the static accessors. LOAD and EXPAND replace it on success,
     * and EXPAND and SAVE read it, so SAVE with nothing loaded ends in ERROR_SAVING.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     * broadcastError and the PLAYLIST_NOT_LOADED broadcast copy its name, so it must be set before
     * those broadcasts go out.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The file currently being loaded or saved. Each load and save replaces it, and CANCEL or
     * onDestroy mark it CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    /**
     * Assigned only by EXPAND, but LOAD also checks it for cancellation.
     */
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    /**
     * Set by a CANCEL intent in onStartCommand, and checked by onHandleIntent after loading and
     * before building an expanded playlist.
     */
    private volatile boolean cancelled;
    /**
     * Obtained in onCreate, which the service lifecycle runs before any intent is handled, so
     * every broadcast helper can use it.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1601272710_fdd2430601_PlaylistManager() {
        super("Audioplayer_1601272710_fdd2430601_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when the preferences are unavailable or no status has been written yet.
     * Otherwise it parses the name that saveStatus stored with status.name(), so both must use the
     * same preferences file and the "STATUS" key.
     */
    static PlaylistStatus readStatus(ContextWrapper base) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = base.getSharedPreferences("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager",
                                                            Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusString);
        }

        return result;
    }

    public static String getPrefsName() {
        return "com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager.";
    }

    /**
     * Replaces the shared playlist that SAVE writes out and EXPAND builds from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs after stopSelf, including the stop that a CANCEL triggers. Under any status but SAVING,
     * a file load or save still in progress is cancelled, and a started or pending build is
     * cancelled in every case.
     */
    @Override
    public void onDestroy() {
        // Note: When saving, we let the file finish.
        if (status != PlaylistStatus.SAVING && playlistFile != null &&
            (playlistFile.isLoading() || playlistFile.isSaving())) {
            // Cancel loading or saving the file.
            playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isStarted() || playlistBuilder.isPending())) {
            // Cancel building the playlist.
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Puts a max age of 0, which makes loadPlaylist skip the staleness check, so a file of any age
     * loads. An intent without this extra would get a limit of 86,400,000 ms (24 hours) instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent result = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager.action.LOAD", null,
                                   context, Audioplayer_1601272710_fdd2430601_PlaylistManager.class);
        result.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", fileName);
        result.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return result;
    }

    static boolean isExpanding(ContextWrapper base) {
        return readStatus(base) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper base) {
        PlaylistStatus status = readStatus(base);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper base) {
        PlaylistStatus status = readStatus(base);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Runs on the single worker thread, so jobs are handled one after another. Each branch sets
     * its in-progress status first, so readStatus callers see LOADING, EXPANDING or SAVING while
     * the job runs.
     */
    @SuppressWarnings("unused")
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager.action.LOAD".equals(action)) {
                // Load the playlist from a file.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME");
                long maxAgeMilliSecs = intent.getLongExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                           86400000L);
                // A null or empty name fails at once with ERROR_LOADING. broadcastError reads the
                // status field, so setStatus has to come first.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, /*playlistId=*/ null);
                    return;
                }
                // loadPlaylist leaves FRESH, STALE, NOT_FOUND or ERROR_LOADING in status, or
                // leaves LOADING when the file was cancelled. It returns null for every outcome
                // except FRESH.
                Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
                // A cancel that arrived during the load takes precedence over its result: even a
                // loaded playlist is not made current and not reported as loaded, and the outcome
                // is CANCELLED_LOADING.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                    (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, /*playlistId=*/ null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        // Broadcast a message the playlist was loaded.
                        Intent result = new Intent();
                        result.setAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist becomes current before the broadcast is sent, so a receiver
                        // that calls getCurrentPlaylist sees it.
                        currentPlaylist = playlist;
                        result.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", fileName);
                        result.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID",
                                        playlist.playlistId);
                        broadcastManager.sendBroadcast(result);
                    }
                } else {
                    // Reached for STALE, NOT_FOUND and ERROR_LOADING. The STATUS extra tells
                    // receivers which of these it was.
                    Intent result = new Intent();
                    result.setAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    result.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS", status.name());
                    result.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", fileName);
                    broadcastManager.sendBroadcast(result);
                }
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager.action.EXPAND".equals(action)) {
                // Expand the current playlist with the tracks from the given resource arrays.
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND builds on the shared current playlist. With none loaded, it goes straight
                // to ERROR_EXPANDING with no file name or id in the broadcast.
                Playlist playlistToExpand = currentPlaylist;
                Playlist playlist = null;
                if (playlistToExpand != null) {
                    String playlistId = playlistToExpand.playlistId;
                    // The caller must put all four array ids in the intent; each falls back to 0
                    // when absent.
                    int filesResId = intent.getIntExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME");
                    // Only a non-empty name with the flag set asks for a save. A null name still
                    // passes the empty check, and savePlaylist then ends that save in
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName)
                            && intent.getBooleanExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(/*fileName=*/ null, playlistToExpand.playlistId);
                        return;
                    } else if (playlistToExpand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder keeps the current playlist's id and name, and the lines
                            // below copy its folder, type, tracks path and artwork, while the
                            // track data comes from the four arrays.
                            playlistBuilder = new Playlist.PlaylistBuilder(playlistToExpand.playlistId, playlistToExpand.name);
                            if (playlistBuilder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                playlistBuilder.folder = playlistToExpand.folder;
                                playlistBuilder.type = playlistToExpand.type;
                                playlistBuilder.tracksPath = playlistToExpand.tracksPath;
                                playlistBuilder.artwork = playlistToExpand.artwork;

                                playlist = playlistBuilder.setTrackData(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A CANCEL that reached the builder during the build takes precedence over any
                    // playlist it returned.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(/*fileName=*/ null, playlistId);
                        return;
                    }
                    // On success the audio service gets the new playlist first; then it becomes
                    // current and PLAYLIST_EXPANDED is sent. Only after that does the optional
                    // save run, so a failed save leaves the expansion in place and is reported
                    // separately as ERROR_SAVING.
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Notify the audio service.
                        AudioService.updatePlaylist(playlist);
                        if (playlist != null) {
                            // Broadcast a message the playlist was expanded.
                            Intent result = new Intent();
                            result.setAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            result.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID", playlist.playlistId);
                            broadcastManager.sendBroadcast(result);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(/*fileName=*/ null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(/*fileName=*/ null, /*playlistId=*/ null);
                }
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager.action.SAVE".equals(action)) {
                // Save the current playlist.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME");
                // With no current playlist or no file name, this ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued for the worker, which is
     * why CANCEL can reach a job the worker is still running. The CANCEL intent is still passed to
     * super, so it later reaches onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    // Cancel loading or saving the file.
                    playlistFile.state = Playlist.PlaylistFile.FileState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    // Cancel building the playlist.
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        // Loads the playlist file and return the playlist object.
        Playlist result = null;
        playlistFile = new Playlist.PlaylistFile();
        if (playlistFile != null) {
            try {
                // Taken before the load, so the time spent reading does not add to the age.
                long timestamp = System.currentTimeMillis();
                playlistFile.load(this, fileName);
                if (!playlistFile.isCancelled() && playlistFile.isLoaded()) {
                    long age = timestamp - playlistFile.timestamp;
                    // With a limit of 86,400,000 ms, a file stamped 90,000,000 ms earlier is
                    // STALE. So is one whose timestamp lies in the future, which gives a negative
                    // age. A limit of 0 or less accepts any age.
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return result;
                    }
                    // Only a fresh file is converted, and the result is also handed to
                    // AudioService's cache before it is returned.
                    result = playlistFile.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.setPlaylistCache(result);
                } else if (!playlistFile.isCancelled()) {
                    // Reached when the load neither finished nor was cancelled. A cancelled load
                    // keeps LOADING here, and onHandleIntent turns that into CANCEL_LOADING's
                    // status, CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }  catch (FileNotFoundException ex) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file gets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
                result = null;
            }  catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                result = null;
            }
        }
        return result;
    }

    /**
     * A null playlist, a null or empty name, a cancelled write or an IOException ends in
     * ERROR_SAVING and an ERROR broadcast. Success ends in SAVED and a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean saved = false;
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            // Sets SAVING again because EXPAND calls this directly while its status is EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field before writing so that CANCEL can mark it. onDestroy leaves it
            // running while the status is SAVING.
            playlistFile = new Playlist.PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, fileName);
                if (!playlistFile.isCancelled()) {
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(fileName);
                    saved = true;
                }
            }  catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, /*playlistId=*/ null);
        }
    }

    /**
     * Every status change goes through here, which keeps the field (read by broadcasts and
     * onDestroy) and the stored copy (read by readStatus) in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String name, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager",
                                                       Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // commit writes synchronously, so a readStatus call made after setStatus returns
                // already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status name. The file name and playlist id are added only when
     * non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent result = new Intent();
        result.setAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            result.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            result.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(result);
    }

    private void broadcastSaved(String fileName) {
        Intent result = new Intent();
        result.setAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272710_fdd2430601.PlaylistManager.broadcast.PLAYLIST_SAVED");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(result);
    }
}
