/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, while
 * a cancel request is acted on at once in onStartCommand on the calling thread. A load reads a
 * PlaylistFile, keeps it only if its timestamp is within the allowed age, and stores it as the
 * static current playlist. An expand rebuilds that current playlist with tracks from four
 * string-array resources and may then save it to a file. Each job records its progress as a
 * PlaylistStatus, both in a volatile field and in SharedPreferences, so the static query helpers
 * can read it from other components. Outcomes are built as intents with BROADCAST_ actions
 * carrying the file name, playlist id or status name, and are handed to the LocalBroadcastManager.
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

public class Audioplayer_1601272702_130ecfc4de_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance and by the static accessors: load and expand replace it, and
	 * ACTION_SAVE writes whatever it holds.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Last status set by this instance, read by the error and not-loaded intents and by onDestroy;
	 * volatile because onDestroy runs on the main thread while jobs run on the worker.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private static final String ACTION_LOAD = "com.ixlerel.dev648196.app837821.Audioplayer_1601272702_130ecfc4de.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.ixlerel.dev648196.app837821.Audioplayer_1601272702_130ecfc4de.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.ixlerel.dev648196.app837821.Audioplayer_1601272702_130ecfc4de.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.ixlerel.dev648196.app837821.Audioplayer_1601272702_130ecfc4de.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272702_130ecfc4de.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272702_130ecfc4de.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272702_130ecfc4de.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272702_130ecfc4de.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.Audioplayer_1601272702_130ecfc4de.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String PREFERENCES = "com.ixlerel.dev648196.app837821.Audioplayer_1601272702_130ecfc4de.PlaylistManager";

	private static final String STATUS = "STATUS";

	/**
	 * Age limit used when a load intent carries no age extra.
	 */
	private static final long MAX_AGE_MILLISECS = 86400000L; // 24 hours

	/**
	 * Holds the PlaylistFile of the latest load or save, so cancel and onDestroy can mark it
	 * CANCELLED from the main thread while the worker is using it.
	 */
	private volatile Playlist.PlaylistFile playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistExpander;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Set by a cancel intent; nothing in the class clears it, so every later load and expand
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Creates an intent that makes this service load a playlist from the file with the given name,
	 * regardless of the file's age.
	 * If the service is already performing a task this action will be queued.
	 *
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1601272702_130ecfc4de_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// 0 turns off the age test in loadPlaylist, which accepts any age when maxAgeMilliSecs <=
		// 0; an intent without this extra gets the 24-hour default instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Audioplayer_1601272702_130ecfc4de_PlaylistManager() {
		super("Audioplayer_1601272702_130ecfc4de_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here, before IntentService queues the intent, because queued intents
		// run only after the current job returns; flagging the loader and expander lets the
		// running job stop early.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistFile.State.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to 24 hours, so a file written 25 hours earlier is
				// treated as STALE.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);

				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}

				Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);

				// A read that was cancelled makes loadPlaylist return null while leaving the
				// status at LOADING; this check turns that into CANCELLED_LOADING and an error
				// intent instead of the not-loaded intent.
				if (cancelled
						|| (playlistLoader != null && playlistLoader.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}

				if (playlist != null) {
					if (playlist != null) {
						Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_LOADED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						// The static field is set before the intent is handed over, so a receiver
						// calling getCurrentPlaylist sees the new playlist.
						currentPlaylist = playlist;
						intent2.putExtra(EXTRA_FILENAME, fileName);
						intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.a(intent2);
					}
				} else {
					// Reached when loadPlaylist returned null; the status name in the extra tells
					// why, such as STALE, NOT_FOUND or ERROR_LOADING.
					Intent intent2 = new Intent();
					intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					intent2.addCategory(Intent.CATEGORY_DEFAULT);
					intent2.putExtra(EXTRA_STATUS, status.name());
					intent2.putExtra(EXTRA_FILENAME, fileName);
					localBroadcastManager.a(intent2);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// Local snapshot that shadows the static field, so a setCurrentPlaylist call
				// during the job does not change the playlist being expanded.
				Playlist currentPlaylist = Audioplayer_1601272702_130ecfc4de_PlaylistManager.currentPlaylist;

				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String playlistId = currentPlaylist.id;

				// Callers must supply all four array ids; a missing one defaults to 0, and
				// Resources.getStringArray throws Resources.NotFoundException for it.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptorsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// "".equals(null) is false, so a null file name with the flag set still attempts a
				// save, which savePlaylist then reports as ERROR_SAVING.
				final boolean saveAfterExpanding = !("".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (!cancelled) {
					if (currentPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The builder starts from the current playlist's id and provider, and
							// its title, description, link and published values are copied next so
							// the expanded playlist keeps them.
							playlistExpander = new Playlist.PlaylistBuilder(currentPlaylist.id,
									currentPlaylist.provider);
							if (playlistExpander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptors = resources.getStringArray(descriptorsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlistExpander.title = currentPlaylist.title;
								playlistExpander.description = currentPlaylist.description;
								playlistExpander.link = currentPlaylist.link;
								playlistExpander.published = currentPlaylist.published;
								playlist = playlistExpander.addTracks(files, titles, descriptors, trackTypes)
										.build();
							}
						}
					}
				} else {
					// Cancelled before expansion began: the error intent carries the playlist id
					// but no file name.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				}

				// Catches a cancel that arrived through playlistExpander.cancel() while the tracks
				// were being built.
				if ((playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// This passes the expanded playlist. The static field is
					// replaced only on the next lines.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// As with a load, the static field is replaced before the intent is handed
						// over.
						Audioplayer_1601272702_130ecfc4de_PlaylistManager.currentPlaylist = playlist;
						i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.a(i);
					}

					// The save runs after the EXPANDED intent, so the status moves on to SAVING
					// and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, fileName);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				return;

			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Writes the static playlist; if it is null or the name is null or empty,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				return;
			} else if (ACTION_CANCEL.equals(action)) {
				/* handled in onStartCommand */
				return;
			}
		}
	}

	/**
	 * Returns null unless the read completes and the file is young enough, leaving the reason in
	 * the status; a cancelled read leaves LOADING for the caller to replace.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeMilliSecs) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistFile();
		if (playlistLoader != null) {
			try {
				final long startTime = System.currentTimeMillis();
				playlistLoader.read(this, fileName);
				if (playlistLoader.isCancelled() || playlistLoader.isStopped()) {
					/* canceled loading */
					if (!playlistLoader.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				// Age of the stored playlist at the start of the read: with the 86400000 limit, a
				// timestamp 3600000 ms earlier gives 3600000 and is FRESH, 90000000 ms earlier is
				// STALE, and a future timestamp gives a negative value, which is STALE unless the
				// limit is 0 or less.
				final long duration = startTime - playlistLoader.timestamp;
				if (maxAgeMilliSecs <= 0
						|| (duration >= 0 && duration <= maxAgeMilliSecs)) {
					playlist = playlistLoader.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService gets the playlist before onHandleIntent stores it in the static
					// field.
					AudioService.onPlaylistLoaded(playlist);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e1) {
				e1.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Invalid arguments, an IOException, or a write that ends cancelled or stopped all end at
	 * ERROR_SAVING with an error intent.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistFile(playlist);
			if (playlistLoader == null)
				return;

			try {
				playlistLoader.write(this, fileName);
				if (!playlistLoader.isCancelled() && !playlistLoader.isStopped()) {
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
					return;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Updates the field for this instance's intents and persists the name for the static getters;
	 * commit writes synchronously, so a getStatus call right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS, status);
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(STATUS)) {
			// PlaylistStatus.valueOf throws IllegalArgumentException if the stored string is not a
			// constant name.
			playlistStatus = PlaylistStatus.valueOf(preferences.getString(STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	public static String getPrefix() {
		// The preferences name followed by a dot.
		return PREFERENCES + ".";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status, which outlives the service instance, so they report
	 * the last value written even after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = getStatus(context);
		return playlistStatus == PlaylistStatus.LOADING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = getStatus(context);
		return playlistStatus == PlaylistStatus.SAVING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		localBroadcastManager.a(intent);
	}

	/**
	 * Always carries the current status name; the file name and playlist id are added only when
	 * non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.a(intent);
	}

	@Override
	public void onDestroy() {
		// While SAVING, the loader is left alone so a write in progress is not marked cancelled;
		// otherwise a pending or running loader is flagged CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistFile.State.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

}
