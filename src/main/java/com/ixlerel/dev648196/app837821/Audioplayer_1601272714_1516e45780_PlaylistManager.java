/*
 * Loads, expands and saves playlists on the IntentService worker thread, choosing the job from the
 * intent's action string and reporting results through local broadcasts. Every step records a
 * PlaylistStatus both in the in-memory field and in private SharedPreferences, so the static
 * helpers can report progress to other components without reaching this instance. The playlist
 * that was last loaded or expanded is held in a static field: EXPAND uses it as the template and
 * SAVE writes it out. Cancel intents are caught in onStartCommand on the main thread, which marks
 * the loader or expander that is running so the worker thread can stop the current job.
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

public class Audioplayer_1601272714_1516e45780_PlaylistManager extends IntentService {

    /**
     * Action strings that onHandleIntent dispatches on, and that onStartCommand checks for
     * cancellation.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.action.CANCEL";
    /**
     * Extra keys. The resource-id extras must each name a string-array resource that EXPAND reads.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS";
    /**
     * Local broadcast actions. Error and not-loaded broadcasts also carry the status name under
     * EXTRA_STATUS.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.ERROR";
    /**
     * Name of the SharedPreferences file that holds the persisted status under STATUS_KEY.
     */
    private static final String STATUS_PREFS = "com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * The prefix is the preferences file name followed by a '.'.
     */
    public static String getPreferencePrefix() {
        return STATUS_PREFS + ".";
    }

    /**
     * An IntentService must always have a constructor that calls the super constructor. The
     * string supplied to the super constructor is used to give a name to the IntentService's
     * background thread.
     */
    public Audioplayer_1601272714_1516e45780_PlaylistManager() {
        super("Audioplayer_1601272714_1516e45780_PlaylistManager");
    }

    /**
     * Set to true on the main thread by onStartCommand and read on the worker thread, hence
     * volatile. No code here sets it back to false.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status written by setStatus. sendErrorBroadcast reads it, so the
     * status must be set before an error is broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared by every instance and by callers of setCurrentPlaylist and
     * getCurrentPlaylist. It is replaced only after a successful load or expand.
     */
    private static Playlist currentPlaylist;
    /**
     * Reused for both loading and saving. It is kept in a field so that onStartCommand and
     * onDestroy can mark it cancelled while it runs.
     */
    private volatile Playlist.PlaylistFile playlistLoader;
    /**
     * Kept in a field so that a cancel can reach it, and so that later LOAD checks can see whether
     * it was cancelled.
     */
    private volatile Playlist.PlaylistBuilder playlistExpander;

    /**
     * Set in onCreate. Every broadcast goes through it.
     */
    private LocalBroadcastManager localBroadcaster;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, because that check needs
     * maxAge > 0. An intent without this extra gets the 86400000 ms (24 hour) default in
     * onHandleIntent instead.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601272714_1516e45780_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Returns null if the load is cancelled (status left as the caller set it), if the file is
     * stale (STALE), missing (NOT_FOUND), or unreadable or the load fails (ERROR_LOADING).
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        PlaylistStatus newStatus;

        playlistLoader = new Playlist.PlaylistFile();
        if (playlistLoader != null) {
            try {
                // The time is captured before the load, so the age is measured from the moment the
                // load began.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A cancelled load returns null without changing the status. onHandleIntent then
                // sees the cancellation and sets CANCELLED_LOADING.
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    if (!playlistLoader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                long age = now - playlistLoader.timestamp;
                // For example, with timestamp 1000, now 5000 and maxAge 3000, the age is 4000, so
                // the result is STALE. A timestamp later than now gives a negative age, which is
                // also treated as stale.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                // FRESH is set only after the file has been converted, so readers never see FRESH
                // for a playlist that failed to convert.
                playlist = playlistLoader.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                // notify audio service about current loaded playlist
                AudioService.onPlaylistLoaded(playlist);

                return playlist;

            } catch (FileNotFoundException fnf) {
                newStatus = PlaylistStatus.NOT_FOUND;

            } catch (IOException ioe) {
                ioe.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }
            // Both catch paths end here, so the method returns null with the new status set.
            setStatus(newStatus);
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored. Enum valueOf throws IllegalArgumentException
     * if the stored text is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            String s = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(s);
        }
        return status;
    }

    /**
     * The playlist given here is the one a later SAVE writes and a later EXPAND uses as its
     * template.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Both a cancelled save and a failed save are reported as ERROR_SAVING. A load, by contrast,
     * leaves cancellation to onHandleIntent.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        playlistLoader = new Playlist.PlaylistFile(playlist);
        if (playlistLoader == null) {
            return;
        }

        try {
            playlistLoader.save(this, filename);
            if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(filename, null);
                return;
            }
            setStatus(PlaylistStatus.SAVED);
            sendPlaylistSavedBroadcast(filename);

        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);

        }
    }

    /**
     * Writing to the preferences keeps readStatus, called from other components, in step with the
     * field.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void sendPlaylistSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so the status is on disk before the next step runs.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Which failure happened is carried by the status set just before the call. The filename and
     * playlist id are added only when they are non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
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
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Returns the static playlist. It stays null until a load or expand succeeds, or until
     * setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status, not the field, so they work from any component that
     * has a ContextWrapper.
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

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is not cancelled while the status is SAVING, so a save in progress when the
        // service is destroyed is left to run.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.state = Playlist.PlaylistFile.FileState.CANCELLED;
        }
        // An expansion that has started or is still building is told to stop.
        if (playlistExpander != null && (playlistExpander.isStarted() || playlistExpander.isBuilding())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // If the intent has no max-age extra, the limit is 86400000 ms (24 hours).
            // newLoadIntent sets 0, which turns the limit off.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAge);

            // The expander is checked as well, so a cancelled expander left from an earlier EXPAND
            // also makes this load count as cancelled. This check overrides whatever status
            // loadPlaylist set.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }

            // The playlist is null here when loadPlaylist set STALE, NOT_FOUND or ERROR_LOADING.
            // That status is sent so receivers can tell which case occurred.
            if (playlist == null) {
                final Intent bi = new Intent();
                bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                bi.addCategory(Intent.CATEGORY_DEFAULT);
                bi.putExtra(EXTRA_STATUS, status.name());
                bi.putExtra(EXTRA_FILENAME, filename);
                localBroadcaster.sendBroadcast(bi);
                return;
            }

            if (playlist != null) {
                final Intent bi = new Intent();
                bi.setAction(BROADCAST_PLAYLIST_LOADED);
                bi.addCategory(Intent.CATEGORY_DEFAULT);
                // The shared playlist is replaced only on success, so a failed load keeps the
                // previous one.
                currentPlaylist = playlist;
                bi.putExtra(EXTRA_FILENAME, filename);
                bi.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                localBroadcaster.sendBroadcast(bi);
            }

        } else

        if (ACTION_EXPAND.equals(action)) {
            // EXPAND builds a new playlist from the current one plus the tracks read from the four
            // string-array resources.
            setStatus(PlaylistStatus.EXPANDING);

            // With no current playlist there is nothing to expand from, so the error broadcast
            // carries neither a filename nor a playlist id.
            final Playlist baseTemplate = currentPlaylist;
            if (baseTemplate == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            }
            final String baseTemplatePlaylistId = baseTemplate.id;

            // Each id defaults to 0. getStringArray throws Resources.NotFoundException for an id
            // that does not resolve, so callers must supply all four.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A filename of "" turns saving off. A null filename still passes this test, and
            // savePlaylist then rejects it with ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist playlist = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, baseTemplate.id);
                return;
            } else if (baseTemplate != null) {

                Resources resources = getResources();
                if (resources != null) {
                    // The builder takes the template's id and title. Its author, info, description
                    // and image are copied next, and then the tracks are added.
                    playlistExpander = new Playlist.PlaylistBuilder(
                            baseTemplate.id, baseTemplate.title);

                    if (playlistExpander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        playlistExpander.author = baseTemplate.author;
                        playlistExpander.info = baseTemplate.info;
                        playlistExpander.description = baseTemplate.description;
                        playlistExpander.image = baseTemplate.image;
                        playlist = playlistExpander
                                .addTracks(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }
            }

            // Cancellation can arrive from onStartCommand while build() is running, so the
            // expander is checked again after it returns.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, baseTemplatePlaylistId);
                return;
            }

            if (playlist != null) {
                // The order is: set EXPANDED, notify AudioService, broadcast, then optionally
                // save. A save afterwards overwrites the status with SAVING and then SAVED or
                // ERROR_SAVING.
                setStatus(PlaylistStatus.EXPANDED);

                // notify audio service about current updated playlist
                AudioService.onPlaylistExpanded(playlist);

                if (playlist != null) {
                    final Intent bi = new Intent();
                    bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    bi.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    bi.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcaster.sendBroadcast(bi);
                }

                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
            } else {
                // The playlist is null here if getResources() returned null.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, baseTemplatePlaylistId);
            }

        } else

        if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again on the normal path. For a null playlist or filename
            // it sets ERROR_SAVING instead.
            setStatus(PlaylistStatus.SAVING);

            savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

        } else

        if (ACTION_CANCEL.equals(action)) {

            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel can
        // reach the job running on the worker. The intent is still passed to super, which queues
        // it for onHandleIntent, where the cancel branch does nothing.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistFile.FileState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
