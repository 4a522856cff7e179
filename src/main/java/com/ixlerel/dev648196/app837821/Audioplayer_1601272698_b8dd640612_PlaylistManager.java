/*
 * Loads a playlist file, expands the shared current playlist from string-array resources, and
 * saves a playlist, reporting each outcome as an intent passed to broadcastManager. Requests are
 * handled one at a time on the IntentService worker thread by onHandleIntent, while onStartCommand
 * and onDestroy run on the main thread and stop work in progress through the volatile cancelled
 * flag, playlistLoader and playlistExpander. Each stage change goes through setStatus, which keeps
 * the status in a field and in shared preferences so the static getStatus helpers can read it from
 * other components. The static currentPlaylist is set when a load or expansion succeeds and is the
 * input to the expand and save actions, so one of those, or setCurrentPlaylist, must come first.
 */
package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1601272698_b8dd640612_PlaylistManager extends IntentService {
	/**
	 * Extras read from incoming request intents and written to outgoing broadcasts; FILENAME and
	 * ID appear on both sides, while STATUS is only written, on error and not-loaded broadcasts.
	 */
	public static final String PLAYLIST_FILENAME_EXTRA = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
	public static final String PLAYLIST_ID_EXTRA = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID";
	public static final String PLAYLIST_SAVE_AFTER_EXPAND_EXTRA = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String PLAYLIST_STATUS_EXTRA = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS";
	/**
	 * Resource ids of four string arrays that are read together and passed to addTracks in the
	 * order files, titles, descriptions, track types.
	 */
	public static final String PLAYLIST_FILES_RES_ID_EXTRA = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID";
	public static final String PLAYLIST_TITLES_RES_ID_EXTRA = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID";
	public static final String PLAYLIST_DESCRIPTIONS_RES_ID_EXTRA = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String PLAYLIST_TRACK_TYPES_RES_ID_EXTRA = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Maximum playlist age in milliseconds; a value of 0 or less turns off the staleness check in
	 * loadPlaylist.
	 */
	public static final String PLAYLIST_MAX_AGE_EXTRA = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	static final String ACTION_PREFIX = "com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.";
	
	static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_CANCEL_PLAYLIST_LOADING = ACTION_PREFIX + "action.CANCEL";
	static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";
	
	/**
	 * NOT_LOADED covers a load that found no file, failed or was stale; ERROR covers a bad
	 * filename, cancellation, and expand or save failures.
	 */
	static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * The status is stored as the enum constant's name under this key, so renaming a
	 * PlaylistStatus constant makes getStatus unable to read values already stored.
	 */
	static final String KEY_PLAYLIST_STATUS = "STATUS";
	static final String PLAYLIST_STATUS_PREFS = "com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager";
	
	/**
	 * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
	 * onHandleIntent uses them on the worker thread; playlistLoader is reused for both loading and
	 * saving.
	 */
	private volatile Playlist.PlaylistFile playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set in onCreate; every broadcast method relies on it.
	 */
	private android.support.v4.content.c broadcastManager;
	
	/**
	 * Shared with other callers through getCurrentPlaylist and setCurrentPlaylist; it is replaced
	 * just before the loaded and expanded broadcasts go out, so receivers reading it see the new
	 * playlist.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1601272698_b8dd640612_PlaylistManager() {
		super(Audioplayer_1601272698_b8dd640612_PlaylistManager.class.getSimpleName());
	}
	
	/**
	 * Sets max age 0, so a playlist loaded through this intent is never rejected as stale.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1601272698_b8dd640612_PlaylistManager.class);
		intent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
		intent.putExtra(PLAYLIST_MAX_AGE_EXTRA, 0L);
		return intent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = android.support.v4.content.c.a(this);
	}
	
	/**
	 * A save reuses playlistLoader, so the SAVING check keeps a save in progress from being
	 * cancelled, while an expansion is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		// Don't stop loading if saving the file
		if (status != PlaylistStatus.SAVING) {
			// Stop loading & unpacking if we're about to be destroyed
			if (playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isUnpacking())) {
				playlistLoader.state = Playlist.PlaylistFile.FileState.CANCELLED;
			}
		}
		
		// Stop expanding if we're about to be destroyed
		if (playlistExpander != null && (playlistExpander.isLoading() || playlistExpander.isExpanding())) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * Each branch first records its stage with setStatus, so the static helpers see LOADING,
	 * EXPANDING or SAVING while the work runs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
				// Default maximum age: 24 hours
				long maxAgeMillis = intent.getLongExtra(PLAYLIST_MAX_AGE_EXTRA, 86400000L);
				
				// Validate filename before loading
				if (filename == null || "".equals(filename)) {
					// A null filename goes out without the FILENAME extra, because broadcastError
					// skips null values.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// Returns null for cancellation, errors, a missing file or a stale one, having
					// already set the matching status; the checks below pick the broadcast.
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// If cancelled or either loader or expander has been stopped
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						// Cancellation is tested before the result, so a playlist that finished
						// loading just as a cancel arrived is still reported as cancelled, not
						// loaded.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					// If playlist loaded successfuly
					} else if (playlist != null) {
						// The status is already FRESH from loadPlaylist; this stores
						// currentPlaylist and broadcasts the filename and id.
						broadcastPlaylistLoaded(filename, playlist);
						
					} else {
						// Carries the status loadPlaylist set, such as NOT_FOUND, STALE or
						// ERROR_LOADING, so receivers can tell why no playlist came back.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist expandedPlaylist = null;
				String playlistId = null;
				
				// With no current playlist the branch goes straight to ERROR_EXPANDING with no
				// playlist id in the broadcast.
				Playlist originalPlaylist = Audioplayer_1601272698_b8dd640612_PlaylistManager.currentPlaylist;
				
				if (originalPlaylist != null) {
					playlistId = originalPlaylist.id;
					int filesResId = intent.getIntExtra(PLAYLIST_FILES_RES_ID_EXTRA, 0);
					int titlesResId = intent.getIntExtra(PLAYLIST_TITLES_RES_ID_EXTRA, 0);
					int descriptionsResId = intent.getIntExtra(PLAYLIST_DESCRIPTIONS_RES_ID_EXTRA, 0);
					int trackTypesResId = intent.getIntExtra(PLAYLIST_TRACK_TYPES_RES_ID_EXTRA, 0);
					String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
					// A null filename passes the empty-string test, but savePlaylist then ends
					// with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(PLAYLIST_SAVE_AFTER_EXPAND_EXTRA, false);

					// If playlist was already cancelled, don't expand it
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;

					// Expand the playlist
					} else if (originalPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder keeps the original id and title and copies description,
							// artwork, author and homepage; the tracks come from the four resource
							// arrays.
							playlistExpander = new Playlist.PlaylistBuilder(originalPlaylist.id, originalPlaylist.title);
							if (playlistExpander != null) {
								String[] urls = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								playlistExpander.description = originalPlaylist.description;
								playlistExpander.artwork = originalPlaylist.artwork;
								playlistExpander.author = originalPlaylist.author;
								playlistExpander.homepage = originalPlaylist.homepage;
								
								expandedPlaylist = playlistExpander.addTracks(urls, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// If expander has been stopped
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

					// If playlist expanded successfully
					} else if (expandedPlaylist != null) {
						// If a save follows, the status then moves to SAVING and SAVED or
						// ERROR_SAVING, so getStatus may stop showing EXPANDED soon after this
						// broadcast.
						setStatus(PlaylistStatus.EXPANDED);

						// Notify the audio service about the expanded playlist
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						// Set current playlist & Broadcast
						broadcastPlaylistExpanded(expandedPlaylist);
						
						// If should save the expanded playlist
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				// Setting SAVING here also keeps onDestroy from cancelling the loader the save
				// uses; with no current playlist savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(Audioplayer_1601272698_b8dd640612_PlaylistManager.currentPlaylist, intent.getStringExtra(PLAYLIST_FILENAME_EXTRA));

			} else if (ACTION_CANCEL_PLAYLIST_LOADING.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread when each intent arrives, before super queues it, so a cancel takes
	 * effect while an earlier intent is still being handled; the cancel intent is still queued and
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL_PLAYLIST_LOADING.equals(action)) {
				cancelled = true;
				// Stop loading & unpacking
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistFile.FileState.CANCELLED;
				}
				// Stop expanding
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Updates both the field used by the broadcasts and the stored copy read by getStatus; commit
	 * writes synchronously on the calling thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_PLAYLIST_STATUS, status);
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Set the loaded playlist
			Audioplayer_1601272698_b8dd640612_PlaylistManager.currentPlaylist = playlist;
			
			// Provide the playlist ID for easier processing
			intent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
			intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
			
			broadcastManager.a(intent);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
		broadcastManager.a(intent);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PLAYLIST_STATUS_EXTRA, status.name());
		intent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
		broadcastManager.a(intent);
	}
	
	/**
	 * Load and save failures pass the filename, expand failures the playlist id; STATUS tells
	 * which failure it was.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PLAYLIST_STATUS_EXTRA, status.name());
		if (filename != null) {
			intent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
		}
		if (playlistId != null) {
			intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}
		broadcastManager.a(intent);
	}

	/**
	 * Reads the stored value rather than the field, so it works from any component; returns
	 * UNKNOWN when nothing has been saved yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_STATUS_PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_PLAYLIST_STATUS)) {
			String name = prefs.getString(KEY_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		}
		return status;
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_STATUS_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * A new loader is stored in the field on each call, so a cancel from onStartCommand reaches
	 * the load now running.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		playlistLoader = new Playlist.PlaylistFile();
		
		if (playlistLoader != null) {
			try {
				long current = System.currentTimeMillis();
				
				// Load playlist from file
				playlistLoader.load(this, filename);
				
				// Skip if cancelled or failed
				if (playlistLoader.isCancelled() || playlistLoader.hasError()) {
					// A cancelled load without an error leaves the status at LOADING and returns
					// null, and onHandleIntent then sets CANCELLED_LOADING.
					if (playlistLoader.hasError()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					;					
				} else {
					boolean isStale = false;
					long loaded = playlistLoader.timestamp;
					long age = current - loaded;
					
					// If we care about timestamps and playlist is stale
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						isStale = true;
						setStatus(PlaylistStatus.STALE);
					}
					
					// If we don't care about timestamps or it's not stale
					if (!isStale) {
						// Create the playlist instance
						loadedPlaylist = playlistLoader.createPlaylist(this);
						// AudioService receives the playlist here, before onHandleIntent
						// broadcasts it.
						setStatus(PlaylistStatus.FRESH);
						// Hand the loaded playlist to the audio service
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to yield NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return loadedPlaylist;
	}
	
	/**
	 * Replaces playlistLoader with one wrapping the playlist. A null playlist, a null or empty
	 * filename, a cancelled or failed save and an IOException all end in ERROR_SAVING with an
	 * error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		
		if (playlist != null && !(filename == null || "".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			
			playlistLoader = new Playlist.PlaylistFile(playlist);
			if (playlistLoader != null) {
				try {
					playlistLoader.save(this, filename);
					if (playlistLoader.isCancelled() || playlistLoader.hasError()) {
						error = true;
					} else {
						setStatus(PlaylistStatus.SAVED);
						broadcastPlaylistSaved(filename);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				}
			} else {
				return;
			}
		} else {
			error = true;
		}
		
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * These read the stored status, so any status set after a stage ends, such as FRESH or SAVED,
	 * makes them false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1601272698_b8dd640612_PlaylistManager.currentPlaylist = playlist;
	}
	
	static public String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Works like broadcastPlaylistLoaded but sends only the playlist id, no filename.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Set the expanded playlist
			Audioplayer_1601272698_b8dd640612_PlaylistManager.currentPlaylist = playlist;
			
			// Provide the playlist ID for easier processing
			intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
			
			broadcastManager.a(intent);
		}
	}
	
}
