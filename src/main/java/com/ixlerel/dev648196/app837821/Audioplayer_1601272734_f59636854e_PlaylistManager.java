/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * picking the job from the intent action and reporting each outcome through local broadcasts.
 * Every step records a PlaylistStatus both in a volatile field and in private shared preferences,
 * so other components can poll progress through readStatus and its helpers without binding. A
 * loaded or expanded playlist becomes the static current playlist, which later expand and save
 * jobs read, so they act on whatever an earlier load or expand stored. Cancel requests arrive on
 * the main thread in onStartCommand and flag the running file or builder, and the worker checks
 * those flags after each long step.
 */
package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1601272734_f59636854e_PlaylistManager extends IntentService {

    /**
     * Action names choose the branch in onHandleIntent. The broadcast names below go out through
     * LocalBroadcastManager, so only receivers in this process get them.
     */
    public static final String ACTION_LOAD = "com.ixlerel.dev648196.app837821.Audioplayer_1601272734_f59636854e.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixlerel.dev648196.app837821.Audioplayer_1601272734_f59636854e.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev648196.app837821.Audioplayer_1601272734_f59636854e.PlaylistManager.action.SAVE";
    /**
     * Handled in onStartCommand before the intent is queued, so a cancel request takes effect
     * while an earlier job is still running on the worker thread.
     */
    private static final String ACTION_CANCEL = "com.ixlerel.dev648196.app837821.Audioplayer_1601272734_f59636854e.PlaylistManager.action.CANCEL";
    public static final String PLAYLIST_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272734_f59636854e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272734_f59636854e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_EXPANDED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272734_f59636854e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_SAVED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272734_f59636854e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ERROR = "com.ixlerel.dev648196.app837821.Audioplayer_1601272734_f59636854e.PlaylistManager.broadcast.ERROR";

    /**
     * The extra keys use a shorter prefix than the action and broadcast names, so getPrefix does
     * not match them.
     */
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Name of the preferences file whose single STATUS key holds the last status name written by
     * putStatus.
     */
    private static final String PREFList = "com.ixlerel.dev648196.app837821.Audioplayer_1601272734_f59636854e.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, or one day. It applies only when a load intent carries
     * no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = (long) 24 * 60 * 60 * 1000;

    /**
     * Static, so the playlist outlives the service instance, which IntentService stops once its
     * queue is empty.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1601272734_f59636854e_PlaylistManager() {
        super("Audioplayer_1601272734_f59636854e_PlaylistManager");
    }

    public static String getPrefix() {
        return "com.ixlerel.dev648196.app837821.Audioplayer_1601272734_f59636854e.PlaylistManager.";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when the preferences or the key are absent. Otherwise it parses the enum
     * name that putStatus stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = contextWrapper.getSharedPreferences(PREFList, Context.MODE_PRIVATE);
        if (pref == null) {
            return status;
        }

        if (pref.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audioplayer_1601272734_f59636854e_PlaylistManager.readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audioplayer_1601272734_f59636854e_PlaylistManager.readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Audioplayer_1601272734_f59636854e_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age loads.
     * The one-day default applies only when the extra is missing.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(Audioplayer_1601272734_f59636854e_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1601272734_f59636854e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
                }

                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }

                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While a save is writing, the file is left to finish. Load work is marked cancelled, and
        // a running or pending builder is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
                playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
            }
        }
        if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
        	setStatus(PlaylistStatus.LOADING);
        	
    		String filename = intent.getStringExtra(EXTRA_FILENAME);
    		long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

            // A missing or empty filename ends the load with ERROR_LOADING. A null filename is
            // left out of the error broadcast.
            if (filename == null || "".equals(filename)) {
            	setStatus(PlaylistStatus.ERROR_LOADING);
            	broadcastError(filename, null);
                return;
            }

            final Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
            // loadPlaylist also returns null when cancelled, so cancellation is checked first and
            // reported as CANCELLED_LOADING through ERROR instead of PLAYLIST_NOT_LOADED.
            if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Here loadPlaylist has already set NOT_FOUND, STALE or ERROR_LOADING, and the status
            // extra lets receivers tell these apart. For example, a day-old file with the default
            // max age arrives with STATUS "STALE".
            if (playlist == null) {
                final Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(notLoadedIntent);
                return;
            }

            if (playlist != null) {
                final Intent loadedIntent = new Intent();
                loadedIntent.setAction(PLAYLIST_LOADED);
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The playlist is stored before the broadcast is sent, so a receiver handling
                // PLAYLIST_LOADED can fetch it through getCurrentPlaylist.
                currentPlaylist = playlist;
                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(loadedIntent);
            }

        } else if (ACTION_EXPAND.equals(action)) {
        	setStatus(PlaylistStatus.EXPANDING);
        	
            // Expansion works on the playlist left by an earlier load or expand. If there is none,
            // the job ends with ERROR_EXPANDING and no filename or id.
            final Playlist playlist = Audioplayer_1601272734_f59636854e_PlaylistManager.getCurrentPlaylist();
            if (playlist == null) {
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, null);
                return;
            }

            // Each resource id defaults to 0, which is never a valid resource, so getStringArray
            // needs all four extras to be set.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The save runs only when the flag is set and the filename is not empty. A null
            // filename passes this test, and savePlaylist then ends with ERROR_SAVING.
            final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

            Playlist expandedPlaylist = null;

            if (cancelled) {
            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlist.id);
            	return;
            } else if (playlist != null) {
                final Resources resources = this.getResources();
                if (resources != null) {
                    // The builder is held in a field so that onStartCommand and onDestroy can
                    // cancel it while addTracks runs.
                    playlistBuilder = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                    if (playlistBuilder != null) {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] types = resources.getStringArray(trackTypesResId);

                        // copy playlist attributes
                        playlistBuilder.description = playlist.description;
                        playlistBuilder.artwork = playlist.artwork;
                        playlistBuilder.author = playlist.author;
                        playlistBuilder.category = playlist.category;

                        expandedPlaylist = playlistBuilder.addTracks(files, titles, descriptions, types).build();
                    }
                }
            }

            // A cancelled builder takes precedence over a built result, so a cancel during
            // expansion reports CANCELLED_EXPANDING even if build returned a playlist.
            if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
            } else if (expandedPlaylist != null) {
            	// EXPANDED is set before the optional save, which then moves the status through
            	// SAVING to SAVED or ERROR_SAVING.
            	setStatus(PlaylistStatus.EXPANDED);
            	// AudioService is passed the expanded playlist, and this happens
            	// before currentPlaylist is replaced.
            	AudioService.onPlaylistExpanded(expandedPlaylist);
            	
                if (expandedPlaylist != null) {
                    final Intent expandedIntent = new Intent();
                    expandedIntent.setAction(PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The current playlist is replaced, so a later ACTION_SAVE writes the expanded
                    // playlist.
                    currentPlaylist = expandedPlaylist;
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                }

                if (saveAfterExpanding) {
                     savePlaylist(expandedPlaylist, filename);
                }
            } else {
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, playlist.id);
            }
        } else if (ACTION_SAVE.equals(action)) {
        	setStatus(PlaylistStatus.SAVING);
        	
        	// savePlaylist handles a null current playlist or a null or empty filename by
        	// broadcasting ERROR_SAVING.
        	final Playlist playlist = Audioplayer_1601272734_f59636854e_PlaylistManager.getCurrentPlaylist();
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand
        }
    }

    /**
     * Returns null on every failure, and the status tells why. A failed open gives ERROR_LOADING,
     * an old file gives STALE, FileNotFoundException gives NOT_FOUND and any other IOException
     * gives ERROR_LOADING. A cancelled open leaves LOADING for the caller to replace. Success sets
     * FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
    	Playlist playlist = null;

    	playlistFile = new Playlist.PlaylistFile();
    	if (playlistFile == null) {
    		return playlist;
    	}
    	
    	try {
    		// The time is taken before the file is opened, so the age is measured from the start
    		// of the load.
    		final long now = System.currentTimeMillis();

			playlistFile.open(this, filename);

			if (playlistFile.isCancelled() || playlistFile.isFailed()) {
				if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}

			long lastModified = playlistFile.lastModified;
			long differenceTimeMilliseconds = (now - lastModified);
			// With maxAge 86,400,000 ms, a file modified 90,000,000 ms ago is STALE. A future
			// lastModified gives a negative difference and is also stale. A maxAge of 0 or less
			// skips the check.
			if (maxAgeMilliseconds > 0 && (differenceTimeMilliseconds < 0 || differenceTimeMilliseconds > maxAgeMilliseconds)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}

			playlist = playlistFile.read(this);
			setStatus(PlaylistStatus.FRESH);
    		// AudioService receives the playlist before onHandleIntent stores it and broadcasts
    		// PLAYLIST_LOADED.
    		AudioService.onPlaylistLoaded(playlist);

    	} catch (final FileNotFoundException fnfe) {
    		// If there is no file, then return null from this method
    		setStatus(PlaylistStatus.NOT_FOUND);
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_LOADING);
    	}
        return playlist;
    }

    /**
     * A save succeeds only when write returns without an exception and the file is neither
     * cancelled nor failed. Every other path falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
        	setStatus(PlaylistStatus.SAVING);
        	
        	playlistFile = new Playlist.PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }

            boolean saved = false;

            try {
                playlistFile.write(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            if (saved) {
                return;
            }
        }

        // Reached for a null playlist, a null or empty filename, an IOException, or a cancelled or
        // failed write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        
        // Invalid arguments or a failed write end here and broadcast an error
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so once this returns, readStatus on any thread sees the new
     * status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(PREF_STATUS, status);
    }

    private void broadcastSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status name is always included. The filename and playlist id are added only when they
     * are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(PREFList, Context.MODE_PRIVATE);
        if (pref == null) {
            return;
        }
        Editor editor = pref.edit();
        if (editor == null) {
            return;
        }
        editor.putString(key, status.name());
        editor.commit();
    }
}
