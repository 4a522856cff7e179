package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService handles one intent at a time on a worker thread, while onStartCommand runs on the
 * main thread. That is why CANCEL can act during a load. The status is kept in shared preferences
 * so the static checks below can read it without a service instance.
 */
public class Audioplayer_1601272722_4d2d9419a2_PlaylistManager extends IntentService {

	// Class constants
	private static final String PREFIX = "com.ixlerel.dev648196.app837821.Audioplayer_1601272722_4d2d9419a2.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev648196.app837821.PlaylistManager.";
	private static final String PREFS_NAME = "com.ixlerel.dev648196.app837821.Audioplayer_1601272722_4d2d9419a2.PlaylistManager";
	private static final String PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ERROR = PREFIX + "broadcast.ERROR";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * 24 × 60 × 60 × 1000 = 86400000. Used only when a LOAD intent carries no max-age extra.
	 */
	private static final int DEFAULT_MAX_AGE = 86400000;  // 1 day

	/**
	 * Volatile because the worker thread writes these and onStartCommand and onDestroy read them
	 * on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistBuilder expander;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives this service instance and stays readable through getLoadedPlaylist
	 * after the service stops.
	 */
	private static Playlist loadedPlaylist;
	private volatile boolean cancelled;

	/** Returns the prefix used for this service's actions and broadcasts. */
	public static String getPrefix() {
		return PREFIX;
	}

	/** Static method to create an intent that asks this service to load the given
	  * playlist file without any limit on its age.
	  */
	static Intent buildLoadIntent(Context context, String filename) {

		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601272722_4d2d9419a2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist.
		intent.putExtra(EXTRA_MAX_AGE, (long)0);
		return intent;
	}

	/** Private method to open the file and load the Playlist. */
	private Playlist loadPlaylist(String filename, long max_age_millisecs) {

		Playlist playlist = null;
		loader = new Playlist.PlaylistFile();
		if(loader == null)
			return null;
		try {
			// The time is taken before reading, so the read's own duration does not count toward
			// the file's age.
			long now_timestamp = System.currentTimeMillis();
			loader.read(this, filename);
			// If the read was cancelled, no status is set here and null is returned. The caller
			// then decides what to report. An interrupted read sets ERROR_LOADING.
			if(!loader.isCancelled() && !loader.isInterrupted()) {
				long age_millisecs = now_timestamp - loader.timestamp;
				// A negative age (file timestamp ahead of the clock) counts as stale unless the
				// check is off. For example, with a max of 86400000 and a file written 90000000 ms
				// ago, the status becomes STALE and null is returned.
				if(max_age_millisecs <= 0 || (age_millisecs >= 0 && age_millisecs <= max_age_millisecs)) {
					playlist = loader.decode(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told before onHandleIntent sends the PLAYLIST_LOADED
					// broadcast.
					AudioService.onPlaylistLoaded(playlist);
				}
				else
					setStatus(PlaylistStatus.STALE);
			}
			else if(!loader.isCancelled())
				setStatus(PlaylistStatus.ERROR_LOADING);
		}
		catch(FileNotFoundException exception) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/** Static method to read the status from the shared preferences and return it to the caller. */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {

		PlaylistStatus plist_status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = wrapper.getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
		if(preferences != null && preferences.contains(PREF_STATUS)) {
			String s = preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			// The stored string must be a PlaylistStatus constant name, otherwise valueOf throws
			// IllegalArgumentException.
			plist_status = PlaylistStatus.valueOf(s);
		}
		return plist_status;
	}

	/** Default constructor required for the service. */
	public Audioplayer_1601272722_4d2d9419a2_PlaylistManager() {
		super("Audioplayer_1601272722_4d2d9419a2_PlaylistManager");
	}

	/** Method to set a reference back to a loaded Playlist. */
	static void setLoadedPlaylist(Playlist playlist) {
		
		loadedPlaylist = playlist;
	}

	/** Private method to save a current Playlist as filename and report the result. */
	private void savePlaylist(Playlist current, String filename) {

		// A null playlist or a null or empty filename skips the write and ends in ERROR_SAVING
		// plus an error broadcast.
		if(current != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistFile(current);
			if(loader == null)
				return;
			try {
				loader.write(this, filename);
				if(!loader.isCancelled() && !loader.isInterrupted()) {
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				}
			}
			catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		// Reached for bad input, a cancelled or interrupted write and after an IOException. Only
		// success returns early.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/** Private method to set the internal state and write it to the shared preferences. */
	private void setStatus(PlaylistStatus plist_status) {
		status = plist_status;
		saveStatus(PREF_STATUS, plist_status);
	}

	/** Private method to broadcast a Playlist-saved broadcast. */
	private void broadcastSaved(String filename) {

		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/** Private method to write the status to the shared preferences. */
	private void saveStatus(String key, PlaylistStatus plist_status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString(key, plist_status.name());
				// commit() writes synchronously, so the status is stored before the next step
				// runs.
				editor.commit();
			}
		}
	}

	/** Private method to broadcast an error broadcast. */
	private void broadcastError(String filename, String playlist_id) {
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the current status, so callers set the status before calling this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if(playlist_id != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		broadcastManager.sendBroadcast(intent);
	}

	/** Static method to return the most recently loaded Playlist. */
	static Playlist getLoadedPlaylist() {
		
		return loadedPlaylist;
	}
	
	/** Static method to return whether the stored status says a Playlist is
	  * currently being expanded. */
	static boolean isExpanding(ContextWrapper wrapper) {

		return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
	}

	/** Static method to return whether the stored status says a Playlist is
	  * currently being loaded or expanded. */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {

		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/** Static method to return whether the stored status says a Playlist is
	  * currently being saved or expanded. */
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {

		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {

		super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/** Override onDestroy to cancel reading or writing the file (unless saving)
	  * and any expansion of the playlist still in progress. */
	@Override
	public void onDestroy() {

		// While the status is SAVING, the file operation is left to run.
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isReading() || loader.isWriting()))
				loader.state = Playlist.PlaylistFile.State.CANCELLED;
		}
		if(expander != null && (expander.isExpanding() || expander.isSorting()))
			expander.cancel();
		super.onDestroy();
	}

	/** Override onHandleIntent to handle LOAD, EXPAND, and SAVE actions.
	  * The status is recorded as it changes and the results are broadcast.
	  */
	@Override
	protected void onHandleIntent(Intent intent) {

		if(intent != null) {
			String action = intent.getAction();
			if(ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Check to see if the file is too old and therefore stale
				long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_MAX_AGE);
				if(filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, max_age_millisecs);
					// Cancellation is checked before the result, so a playlist decoded just before
					// a cancel is discarded and never stored.
					if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
						setStatus(PlaylistStatus.CANCELLED_LOADING);
					else if(playlist != null) {
						if(playlist != null) {
							Intent bcast_intent = new Intent();
							bcast_intent.setAction(PLAYLIST_LOADED);
							bcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before broadcasting, so receivers calling getLoadedPlaylist
							// see the new playlist.
							loadedPlaylist = playlist;
							bcast_intent.putExtra(EXTRA_FILENAME, filename);
							bcast_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(bcast_intent);
						}
						return;
					}
					else {
						Intent bcast_intent = new Intent();
						bcast_intent.setAction(PLAYLIST_NOT_LOADED);
						bcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why loading failed, for example STALE,
						// NOT_FOUND or ERROR_LOADING.
						bcast_intent.putExtra(EXTRA_STATUS, status.name());
						bcast_intent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(bcast_intent);
						return;
					}
				}
				else
					setStatus(PlaylistStatus.ERROR_LOADING);
				// Reached only for a null or empty filename and for the cancelled case. Every
				// other branch returns.
				broadcastError(filename, null);
			}
			else if(ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist current = loadedPlaylist;
				if(current != null) {
					String playlist_id = current.id;
					
				// Missing extras give resource id 0, and getStringArray(0) throws
				// Resources.NotFoundException.
				int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);

				// A null filename passes this test. savePlaylist then rejects it and reports
				// ERROR_SAVING.
				boolean save_after_expanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				Playlist expanded = null;
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
					return;
				}
				else if(current != null) {
					Resources resources = getResources();
					if(resources != null) {
						
						expander = new Playlist.PlaylistBuilder(current.id, current.name);
						if(expander != null) {

                    String[] files = resources.getStringArray(files_res_id);
                    String[] titles = resources.getStringArray(titles_res_id);
                    String[] descriptions = resources.getStringArray(descriptions_res_id);
                    String[] track_types = resources.getStringArray(track_types_res_id);
					
                    // Carry the playlist's settings over to the builder
                    expander.sortMode = current.sortMode;
                    expander.sortDescending = current.sortDescending;
                    expander.sortKey = current.sortKey;
                    expander.groupMode = current.groupMode;
					expanded = expander.addAudioItems(files, titles, descriptions, track_types).build();
						}
					}
				}

				// A cancelled expander takes precedence over any playlist it managed to build.
				if(expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist_id);
				}
				else if(expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expanded);
					if(expanded != null) {
						Intent bcast_intent = new Intent();
						bcast_intent.setAction(PLAYLIST_EXPANDED);
						bcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before the broadcast, so receivers of PLAYLIST_EXPANDED get the
						// expanded playlist.
						loadedPlaylist = expanded;
						bcast_intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
						broadcastManager.sendBroadcast(bcast_intent);
					}

					// The save runs after the EXPANDED broadcast, so receivers see EXPANDED first
					// and then SAVED or ERROR.
					if(save_after_expanding)
						savePlaylist(expanded, filename);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist_id);
				}
				}
				else {
					// There was no loaded playlist to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if(ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if(ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/** Override onStartCommand to handle CANCEL at once: the service is flagged as
	  * cancelled and any load, save or expansion in progress is stopped. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// This runs on the main thread before the intent is queued, so CANCEL takes effect while a
		// job is running. The CANCEL intent itself is still queued and does nothing in
		// onHandleIntent. The cancelled flag stays set for the rest of this instance.
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if(loader != null)
				loader.state = Playlist.PlaylistFile.State.CANCELLED;
			if(expander != null)
				expander.cancel();
			// stopSelf() with no start id stops the service even if other intents are still
			// queued.
			stopSelf();
		}
		// The super call queues the intent. Without it, onHandleIntent never runs.
		return super.onStartCommand(intent, flags, startId);
	}
}
