/*
 * Runs playlist load, expand and save requests on the IntentService worker thread. Each stage is
 * written to shared preferences as a status, and each outcome is announced by a local broadcast. A
 * load reads a file and rejects it if it is too old. An expand builds a new playlist from four
 * string-array resources, copying settings from the current playlist. A save writes the current
 * playlist. The static currentPlaylist is the hand-off between callers and requests: expand and
 * save read it, and a successful load or expand replaces it.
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

public class Audioplayer_1601272738_a2c89c795a_PlaylistManager extends IntentService {
	
	/**
	 * Preferences file that holds only the STATUS key, so the static readers can see the status
	 * from any context without a service instance.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev648196.app837821.Audioplayer_1601272738_a2c89c795a.PlaylistManager";
	private static final String PREFS_STATUS_KEY = "STATUS";
	private static final String PACKAGE_PREFIX = "com.ixlerel.dev648196.app837821.Audioplayer_1601272738_a2c89c795a.PlaylistManager.";
	// extras use a shorter prefix than actions and broadcasts
	private static final String EXTRAS_PREFIX = "com.ixlerel.dev648196.app837821.PlaylistManager.";
	private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
	private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
	private static final String EXTRAS_PLAYLIST_ID = EXTRAS_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRAS_FILES_RES_ID = EXTRAS_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRAS_TITLES_RES_ID = EXTRAS_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRAS_DESCRIPTIONS_RES_ID = EXTRAS_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRAS_TRACK_TYPES_RES_ID = EXTRAS_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRAS_FILENAME = EXTRAS_PREFIX + "extra.FILENAME";
	private static final String EXTRAS_MAX_AGE_MILLISECS = EXTRAS_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRAS_STATUS = EXTRAS_PREFIX + "extra.STATUS";
	private static final String EXTRAS_SAVE_AFTER_EXPANDING = EXTRAS_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";

	/**
	 * Actions and broadcasts share this prefix, so receivers can use it to build filter names;
	 * extras use EXTRAS_PREFIX instead.
	 */
	public static String getPackagePrefix() {
		return PACKAGE_PREFIX;
	}

	/**
	 * Set this before sending ACTION_EXPAND or ACTION_SAVE, because both read the static field
	 * when they are handled.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Static, so it outlives each service instance; broadcastLoaded, broadcastExpanded and
	 * setCurrentPlaylist all write it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistFile playlistFile;
	private volatile Playlist.PlaylistBuilder playlistBuilder;
	private LocalBroadcastManager broadcastManager;
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRAS_FILENAME);
				// With no extra, the maximum age defaults to 86400000 ms (24 hours);
				// createLoadIntent passes 0, which turns the age check off.
				final long maxAgeMillisec = intent.getLongExtra(EXTRAS_MAX_AGE_MILLISECS, 86400000L);
				if ((filename != null) && (!"".equals(filename))) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisec);
					// A cancel can arrive after loadPlaylist returns, so all three cancel sources
					// are checked before any result is reported.
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (playlistBuilder == null || !playlistBuilder.isCancelled())) {
						if (playlist != null) {
							broadcastLoaded(playlist, filename);
							return;
						}
						// The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
						broadcastNotLoaded(filename);
						return;
					}
					// A cancelled load is reported as an error broadcast whose status extra is
					// CANCELLED_LOADING.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Reached when the filename is null or empty.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a snapshot of the static field, so a concurrent setCurrentPlaylist cannot
				// change the source partway through.
				final Playlist sourcePlaylist = currentPlaylist;
				final String sourcePlaylistId;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				sourcePlaylistId = sourcePlaylist.id;			
				final Resources res;
				// Every id defaults to 0, which is not a valid resource id, so callers must supply
				// all four for getStringArray to succeed.
				final int namesResId = intent.getIntExtra(EXTRAS_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRAS_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRAS_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRAS_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRAS_FILENAME);
				// A null filename passes this check. savePlaylist then rejects it with
				// ERROR_SAVING once the expand has already been broadcast.
				final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRAS_SAVE_AFTER_EXPANDING, false);
				Playlist playlist = null;
				// Cancellation is checked once before building; a cancel during the build is
				// caught by the builder check after this block.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					return;
	            } else if (sourcePlaylist == null || null == (res = getResources())) {
	            	// do nothing here
	            } else {
					// The builder is stored in the field so that onStartCommand and onDestroy can
					// cancel it while it is building.
					playlistBuilder = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.name);
	                if (playlistBuilder != null) {
	                    String[] tempNames = res.getStringArray(namesResId);
	                    String[] tempTitles = res.getStringArray(titlesResId);
	                    String[] tempDescriptions = res.getStringArray(descriptionsResId);
	                    String[] tempTrackTypes = res.getStringArray(trackTypesResId);
	                    playlistBuilder.userAgent = sourcePlaylist.userAgent;
	                    playlistBuilder.alias = sourcePlaylist.alias;
	                    playlistBuilder.version = sourcePlaylist.version;
	                    playlistBuilder.playRandomized = sourcePlaylist.playRandomized;
	                    playlist = playlistBuilder
	                                .setTracks(tempNames, tempTitles, tempDescriptions, tempTrackTypes)
	                                .build();
	                }
				}
				if ((playlistBuilder != null) && (playlistBuilder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylistId);
					return;
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist. broadcastExpanded then makes the
					// expanded one current, before any save.
					AudioService.onPlaylistExpanded(playlist);
					broadcastExpanded(playlist);
					// A save runs on the same worker call, so the status moves from EXPANDED
					// through SAVING to SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
						return;
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, sourcePlaylistId);
					return;
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// If no playlist has been made current, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRAS_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches work already
     * running on the worker. The CANCEL intent itself later does nothing in onHandleIntent.
     */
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
				// Stopping the service leads to onDestroy, which cancels any builder that is still
				// preparing or building.
				stopSelf();
			}
		}
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
    	// A file write in progress is left alone so that a save can finish; only reads and writes
    	// from other stages are marked cancelled.
    	if (status != PlaylistStatus.SAVING) {
    		if ((playlistFile != null) && (playlistFile.isReading() || playlistFile.isWriting())) {
    			playlistFile.state = Playlist.PlaylistFile.State.CANCELLED;
    		}
    	}
    	if ((playlistBuilder != null) && (playlistBuilder.isPreparing() || playlistBuilder.isBuilding())) {
    		playlistBuilder.cancel();
    	}
    	super.onDestroy();
    }
	
	public Audioplayer_1601272738_a2c89c795a_PlaylistManager() {
		super("Audioplayer_1601272738_a2c89c795a_PlaylistManager");
	}
	
	/**
	 * A maximum age of 0 skips the staleness test in loadPlaylist, so a saved file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601272738_a2c89c795a_PlaylistManager.class);
		intent.putExtra(EXTRAS_FILENAME, filename);
		intent.putExtra(EXTRAS_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * These helpers read the persisted status rather than the instance field, so they work without
	 * a bound service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * valueOf throws IllegalArgumentException if the stored string is not the name of a
	 * PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREFS_STATUS_KEY)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	} 

	/**
	 * Returns null for a cancelled, failed, stale, missing or unreadable file, leaving the
	 * matching status set.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
		// Kept in the field so that a cancel can mark the file CANCELLED while open or read is
		// running.
		playlistFile = new Playlist.PlaylistFile();
		if (playlistFile != null) {
			try {
				final long nowMillisec = System.currentTimeMillis();
				long ageMillisec;
		    	playlistFile.open(this, filename);
				// A cancelled open leaves the status at LOADING; onHandleIntent then sees the
				// cancel and sets CANCELLED_LOADING.
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
		        	if (playlistFile.hasFailed()) {
		        		setStatus(PlaylistStatus.ERROR_LOADING);
		        	}
		        } else {
		        	// Example: timestamp = now − 90000 and maxAge = 60000 gives age 90000 > 60000,
		        	// so STALE. A timestamp in the future gives a negative age, which is also
		        	// STALE.
		        	ageMillisec = nowMillisec - playlistFile.timestamp;
		    		if ((maxAgeMillisec > 0) && ((ageMillisec < 0) || (ageMillisec > maxAgeMillisec))) {
		    			setStatus(PlaylistStatus.STALE);
		    		} else {
		            	Playlist playlist = playlistFile.read(this); 
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before broadcastLoaded makes it
						// current.
						AudioService.onPlaylistLoaded(playlist);
		            	return playlist;
		    		}
		        }
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Writes the playlist and reports SAVED, or reports ERROR_SAVING for bad input, a cancelled
	 * write, a failed write or an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new Playlist.PlaylistFile(playlist);
		if (playlistFile == null) return;
		try {
			playlistFile.write(this, filename);
			// A cancelled or failed write falls through to the ERROR_SAVING path below.
			if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Keeps the in-memory copy for broadcasts and onDestroy, and the persisted copy for the static
	 * readers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFS_STATUS_KEY, this.status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor manager = prefs.edit();
			if (manager != null) {
				manager.putString(key, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as this
				// returns.
				manager.commit();
			}
		}
	}
	
	private void broadcastLoaded(Playlist playlist, String filename) {
		if (playlist == null) return;
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The playlist is made current before sending, so receivers that call getCurrentPlaylist
		// get the one just loaded.
		currentPlaylist = playlist;
		i.putExtra(EXTRAS_FILENAME, filename);
		i.putExtra(EXTRAS_PLAYLIST_ID, playlist.id);
		broadcastManager.a(i);
	}
	
	private void broadcastNotLoaded(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the reason left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
		i.putExtra(EXTRAS_STATUS, status.name());
		i.putExtra(EXTRAS_FILENAME, filename);
		broadcastManager.a(i);
	}
	
	private void broadcastExpanded(Playlist playlist) {
		if (playlist == null) return;
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_EXPANDED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		i.putExtra(EXTRAS_PLAYLIST_ID, playlist.id);
		broadcastManager.a(i);
	}
	
	private void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRAS_FILENAME, filename);
		broadcastManager.a(i);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is always included; the filename and playlist id are added only when they are
		// non-null.
		i.putExtra(EXTRAS_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRAS_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRAS_PLAYLIST_ID, playlistId);
		}
		broadcastManager.a(i);
	}
}
