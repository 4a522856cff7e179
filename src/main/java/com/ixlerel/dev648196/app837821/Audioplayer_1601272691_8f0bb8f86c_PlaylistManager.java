/*
 * Runs playlist loading, expansion from string-array resources and saving on the IntentService
 * worker thread, one queued intent at a time, and reports each outcome through local broadcasts.
 * Each step records a PlaylistStatus both in a volatile field and in private SharedPreferences,
 * and the static helpers read the stored value so other components can ask whether work is under
 * way. The current playlist lives in a static field. The loaded and expanded broadcasts replace it
 * before they are sent, and saving without a given playlist reads it as its source. Cancel
 * requests arrive through onStartCommand on the main thread and mark the shared reader and builder
 * so the running worker step can stop.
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

public class Audioplayer_1601272691_8f0bb8f86c_PlaylistManager extends IntentService {

	/**
	 * Request actions handled by onHandleIntent. The cancel action is acted on in onStartCommand
	 * instead.
	 */
	private static final String ACTION_LOAD_PLAYLIST = "com.ixlerel.dev648196.app837821.Audioplayer_1601272691_8f0bb8f86c.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND_PLAYLIST = "com.ixlerel.dev648196.app837821.Audioplayer_1601272691_8f0bb8f86c.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = "com.ixlerel.dev648196.app837821.Audioplayer_1601272691_8f0bb8f86c.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev648196.app837821.Audioplayer_1601272691_8f0bb8f86c.PlaylistManager.action.CANCEL";
	/**
	 * Broadcast actions for local receivers. The error and not-loaded broadcasts carry the status
	 * name in EXTRA_STATUS.
	 */
	private static final String ACTION_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272691_8f0bb8f86c.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_NOT_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272691_8f0bb8f86c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_EXPANDED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272691_8f0bb8f86c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_SAVED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272691_8f0bb8f86c.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.ixlerel.dev648196.app837821.Audioplayer_1601272691_8f0bb8f86c.PlaylistManager.broadcast.ERROR";

	/**
	 * These extra keys use a prefix without the numbered class part, so getActionPrefix does not
	 * match them.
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

	// Prefix of the names of this service's actions and broadcasts.
	public static String getActionPrefix() {
		return "com.ixlerel.dev648196.app837821.Audioplayer_1601272691_8f0bb8f86c.PlaylistManager.";
	}

	/**
	 * Shared by every instance and by static callers, and replaced only through
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a load started this way
	 * reads the file however old it is. An intent without the extra gets the 86400000 ms default
	 * in onHandleIntent instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1601272691_8f0bb8f86c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * These are written on the worker thread and read on the main thread by onStartCommand and
	 * onDestroy, hence volatile. The loader field is reused for both reading and saving.
	 */
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistBuilder expander;

	/**
	 * Set by a cancel request and never cleared in this class, so every later intent this instance
	 * handles sees it.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Mirrors the value last written to preferences. The broadcasts read it for EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1601272691_8f0bb8f86c_PlaylistManager() {
		super("Audioplayer_1601272691_8f0bb8f86c_PlaylistManager");
	}

	/**
	 * Returns null when the file is missing, stale, unreadable, cancelled or failed. A cancelled
	 * header read returns without changing the status, which stays LOADING; a failed one sets
	 * ERROR_LOADING. Example:
	 * with maxAgeMillis 86400000, a file stamped 90000000 ms ago is STALE. A timestamp in the
	 * future also gives a negative age and counts as STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistFile();
		if (loader != null) {
			try {
				// The time is taken before the header is read, so time spent reading does not add
				// to the file's age.
				long now = System.currentTimeMillis();
				loader.readHeader(this, filename);
				if (loader.isCancelled() || loader.isFailed()) {
					if (!loader.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				long age = now - loader.timestamp;
				// A maxAgeMillis of zero or below skips this check entirely.
				if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = loader.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService receives the playlist here. The static current playlist is set
				// later, in broadcastPlaylistLoaded.
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private static final String STATUS_PREFS_FILENAME = "com.ixlerel.dev648196.app837821.Audioplayer_1601272691_8f0bb8f86c.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	/**
	 * Returns UNKNOWN when nothing has been stored. valueOf throws IllegalArgumentException if the
	 * stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(STATUS_PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			String keyStr = prefs.getString(KEY_STATUS, status.name());
			status = PlaylistStatus.valueOf(keyStr);
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Runs on the main thread even while onHandleIntent is busy, which lets a cancel reach work
	 * already in progress instead of waiting in the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stop right away instead of after the queued intents are handled
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save under SAVING status is left unmarked. A load or save under any other status is
		// marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
		}
		if (expander != null && (expander.isAddingTracks() || expander.isBuilding())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/*
	 * Gets called on a worker (!) thread when startService(intent) is called.
	 * When multiple requests are made to start the service, the intents are
	 * queued and this method is called for each of them.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				// Written before the filename check, so isLoadingOrExpanding reports true for the
				// whole load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename gives ERROR_LOADING and an error broadcast without
				// touching the file.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename,maxAgeMillis);
					// A cancel during the load is reported as CANCELLED_LOADING even if a playlist
					// was read, and that playlist is not broadcast.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							broadcastPlaylistLoaded(playlist, filename);
						} else {
							// Reached for missing, stale or unreadable files. Receivers tell these
							// apart by EXTRA_STATUS.
							broadcastPlaylistNotLoaded(filename);
						}
					}
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;
				Playlist playlist = null;
				// Expansion needs a current playlist. Without one it goes straight to
				// ERROR_EXPANDING.
				Playlist source = getCurrentPlaylist();
				if (source != null) {
					playlistId = source.id;
					// All four ids must name string-array resources. getStringArray throws
					// Resources.NotFoundException for the default 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving is requested only when the filename is not empty. A null filename
					// still passes here, and savePlaylist then turns it away as ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
					} else if (source != null) {
						// prepare the resources
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistBuilder(source.id, source.title);
							if (expander != null) {
								String[] resFiles = resources.getStringArray(filesResId);
								String[] resTitles = resources.getStringArray(titlesResId);
								String[] resDescriptions = resources.getStringArray(descriptionsResId);
								String[] resTrackTypes = resources.getStringArray(trackTypesResId);

								// expand the playlist
								expander.creator = source.creator;
								expander.info = source.info;
								expander.annotation = source.annotation;
								expander.image = source.image;
								playlist = expander.addTracks(resFiles, resTitles, resDescriptions, resTrackTypes)
										.build();
							}
						}
					}
					// The status check stops a second error broadcast when the early cancelled
					// branch has already sent one.
					if (cancelled || (this.expander != null && this.expander.isCancelled())) {
						if (status != PlaylistStatus.CANCELLED_EXPANDING) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						}
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the expanded playlist. The broadcast then makes
						// the expanded playlist current.
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);
						// Saving follows the expanded broadcast, so the new playlist is already
						// current before the saved or error broadcast arrives.
						if (saveAfterExpanding) {
							// broadcast will be sent when done saving
							savePlaylist(playlist, filename);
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
				// Saves whatever getCurrentPlaylist returns when this intent is handled, not when
				// it was queued.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancel requests are handled in onStartCommand
			}
		}
	}

	/**
	 * Writes through a new PlaylistFile held in loader so a cancel can reach it. Here a cancel and
	 * a failure both end as ERROR_SAVING, whereas a cancelled header read in loadPlaylist leaves
	 * the status unchanged.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistFile(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					if (loader.isCancelled() || loader.isFailed()) {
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
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,null);
		}
	}

	/**
	 * The field is updated first, then preferences via commit. commit writes synchronously, so a
	 * readStatus call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(KEY_STATUS, this.status);
	}

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(STATUS_PREFS_FILENAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Either identifier may be null and is then left out. EXTRA_STATUS carries the status set just
	 * before this call.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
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

	/**
	 * The current playlist is set before sending, so receivers calling getCurrentPlaylist see the
	 * loaded one.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Audioplayer_1601272691_8f0bb8f86c_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * As with loading, the current playlist is replaced before the broadcast goes out.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Audioplayer_1601272691_8f0bb8f86c_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

}
