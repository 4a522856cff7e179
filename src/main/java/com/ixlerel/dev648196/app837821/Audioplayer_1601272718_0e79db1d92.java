/*
 * Shows an audio playlist in a RecyclerView and drives a bound AudioService through intents for
 * play, pause, stop, previous, next, seek, shuffle and repeat. During creation it either builds
 * the playlist straight from resource arrays or asks the PlaylistManager service to load or expand
 * it. Those results come back as local broadcasts, which PlaylistManagerReceiver applies to the
 * screen and hands on to the service. AudioServiceReceiver copies playback state into the seek
 * bar, time labels, title and play/pause buttons, but only while the shown list is the one the
 * service holds. Context-menu actions set a track as a system sound after permission steps, share
 * it, show its metadata through background tasks and managed dialogs, or manage the audio cache.
 * onStart binds and registers everything and onStop undoes it, so this state is rebuilt on every
 * start.
 */
package com.ixlerel.dev648196.app837821;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1601272718_0e79db1d92 extends AndromoActivity
		implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackContextMenuListener {

	private static boolean sFirstRun = true;
	/**
	 * Static, so one resolver is shared by every instance of this activity; isParentReachable
	 * queries it with the "material" key.
	 */
	private static AndromoActivity.ParentResolver parentHelper = new AndromoActivity.ParentResolver();

	/**
	 * Set only from onToolbarSwatchReady, and only when the swatch supplies a background colour
	 * other than -1; it is then painted behind the music controls.
	 */
	private int toolbarColor;
	/**
	 * The last text passed to setTrackTitle, recorded even when no title view exists yet. Other
	 * code compares it with the no_track string to decide whether the title may be overwritten. It
	 * is also saved in the bundle and re-applied in onCreate.
	 */
	private String statusText;
	/**
	 * Null until onServiceConnected runs, and set back to null in onDestroy, so every use is
	 * guarded. onStop unbinds but keeps the reference, so a restarted activity may briefly read
	 * the old instance until the connection is made again.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Tracks the cache connection. cacheService itself is what the cache code checks before
	 * calling straight into the service instead of sending it an intent.
	 */
	private boolean cacheBound;
	private AudioCacheService cacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Cancelled and cleared in onStop so a background pass cannot outlive the visible activity.
	 */
	private CacheSyncTask cacheTask;
	private View trackInfoView;

	/**
	 * These trackInfo fields are filled by the metadata callbacks before TRACK_INFO_DIALOG is
	 * shown, and read by onPrepareDialog. They are written to the bundle and restored in onCreate,
	 * so an open info dialog survives recreation with the same text and scroll position.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. onContextItemSelected sets it, onPrepareDialog reads
	 * it to start the fetch, and the callbacks clear it. A non-null value saved in the bundle
	 * makes onCreate treat the restart as restoring track info.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata task. Cancelling the progress dialog or destroying the activity cancels
	 * it, so no late callback reopens a dialog.
	 */
	ActivityTask trackInfoTask;
	/**
	 * The URI of the last live stream whose metadata came back empty. isNewHtml compares against
	 * it so the same stream is not queried again and the dialog opens at once. It is volatile
	 * because a posted runnable writes it, and the value is kept in the bundle.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the track resource arrays describe a list that PlaylistManager must expand. It
	 * gates the save in onStop, the reload in onRestart and the refresh menu action, and is kept
	 * across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only on a fresh creation that did not come from a notification. It is consumed at most
	 * once, by refreshTrackList or onServiceConnected, whichever finds both a playlist and a
	 * service.
	 */
	private boolean autoPlayPending;
	/**
	 * True between onRetainCustomNonConfigurationInstance and the next onPause.
	 */
	private boolean retainedInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Null whenever the refresh action is removed from the menu. showRefreshSpinner uses null to
	 * defer the spinner until the menu exists.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the options menu was built. onCreateOptionsMenu
	 * replays it and the bundle keeps it across rotation.
	 */
	private boolean progressStartPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh action. Set together with
	 * playlistExpandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is meant to be visible. Both dialog buttons and cancel
	 * clear it, and onPrepareDialog fills the dialog only while it is true.
	 */
	boolean showingTrackInfo;
	/**
	 * The list shown by the adapter. It may be swapped for the service's own instance, so that
	 * both sides share one current index, mode and state.
	 */
	private Playlist playlist;
	private CacheSession pendingCacheRequest;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * -1 marks "not resolved yet"; onCreate fills it from AppUtils. It is used for the app name in
	 * share text.
	 */
	int themeId = -1;
	/**
	 * The value -1 in both fields means nothing is pending. They carry a set-as-sound request
	 * across the rationale dialog, the system settings screen and the permission callback, and
	 * each exit path resets them.
	 */
	private int permissionRequestCode = -1;
	private int pendingTrackIndex = -1;
	private PlayerType streamType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * The starting values of both colours are replaced by applyCustomTheme, which onCreate calls
	 * as its last step. accentColor tints the transport controls; secondaryColor tints inactive
	 * mode indicators.
	 */
	private int accentColor = -536870913;
	private int secondaryColor = -536870913;
	/**
	 * bindRequested becomes true as soon as bindService is called, before any connection exists.
	 * This stops onStart from binding twice, and lets onStop unbind even when the connection never
	 * completed.
	 */
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Gate both the creation of the context-menu entries and the handling of their selection; no
	 * code here reassigns them.
	 */
	private boolean showRingtoneAction = true, showNotificationAction = true, showAlarmAction = true, showShareAction = true;
	private boolean showShareMenu = true;
	private boolean titleBlinkVisible = false;
	/**
	 * Created with the activity, so runnables posted to it run on the UI thread; background
	 * callbacks use it to touch dialogs and fields.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Track index from the launching intent's "AutoPlayTrack" extra, or -1. Playing it takes
	 * priority over the plain autoplay of track 0.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Bridges binding to the UI: once connected it redraws the player, reconciles the activity's
	 * list with the service's list, and fires any pending autoplay.
	 */
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder is expected to be a ServiceBinder; the instance is read through its
			// service reference.
			audioService = (AudioService) ((ServiceBinder) binder).service.get();
			serviceBound = true;
			updatePlayerUi();
			isVerbose();
			// A paused service that already holds this list makes the elapsed time blink straight
			// away, as the Paused broadcast would.
			if (audioService != null &&
					isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
				startTitleBlink();
			}
			// If the service holds a non-empty list that is the same playlist, the activity takes
			// over the service's instance and the adapter shows it. If the service holds no list,
			// or an empty one, it receives ours. If it holds a different non-empty list, neither
			// side changes.
			if (playlist != null && audioService != null) {
				Playlist runningList = audioService.getPlaylist();
				if (runningList != null && runningList.size() != 0) {
					// Adopt the service's list when it is the same playlist
					if (playlist.isSame(runningList)) {
						playlist = runningList;
						audioService.errorCount = 0;
						audioService.setAutoPlay(isAutoStart());
						isAutoStart();
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(runningList);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.errorCount = 0;
					audioService.setAutoPlay(isAutoStart());
				}
				isAutoStart();
				// An explicit "AutoPlayTrack" index from the launching intent wins over the plain
				// autoplay of track 0. Both flags are cleared so each fires only once per
				// creation. As in refreshTrackList, playback of this list is never interrupted.
				boolean sameList = playlist.isSame(audioService.getPlaylist());
				// Example: a service paused on this same list gives false, so resuming is left to
				// the user; a service paused on another list gives true, and so does one that is
				// stopped.
				boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !sameList);
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					if (canAutoPlay) {
						playTrack(0);
					}
					autoPlayPending = false;
				}
			}
			// Done last, so the indicators reflect saved preferences even when no playlist could
			// be reconciled.
			updateModeIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};

	/**
	 * When connected, points the cache service at the shared index file and asks it to load this
	 * player's cache file. When disconnected, the pending cache request is dropped.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName className, IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).service.get();
			cacheBound = true;
			cacheService.setCurrentFile(Audioplayer_1601272718_0e79db1d92_cache_index);
			cacheService.requestLoad(Audioplayer_1601272718_0e79db1d92_cache_file);
			isAutoStart();
		}

		@Override
		public final void onServiceDisconnected(ComponentName className) {
			cacheBound = false;
			pendingCacheRequest = null;
			isAutoStart();
		}
	};

	/**
	 * Each tick flips the elapsed-time label between visible and invisible. stopTitleBlink always
	 * leaves it visible.
	 */
	private BlinkTimer titleBlink = new BlinkTimer(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

	/**
	 * Reposts itself every 1000 ms only while the service reports playing, so the loop ends by
	 * itself on pause or stop. updatePlayerUi restarts it. A position of -1 means unknown and
	 * shows "0:00".
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(getPlayerTimeText(currentPosition));
					} else {
						seekBar.setProgress(currentPosition);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
					return;
				}
				isVerbose();
			}
		}
	};

	/**
	 * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". For a
	 * remote item a space and the URI are appended. With no title the URI alone is used. The
	 * result is always wrapped in the listening_to format, so a null item still gives that text
	 * with an empty argument.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String infoText = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				// The parenthesis is added only when at least one of artist, album and year is
				// non-empty, and commas go only between parts that are present.
				if (haveArtist || haveAlbum || haveYear) {
					title = title + " (";
					if (haveArtist) {
						title += artist;
						if (haveAlbum) {
							title += ", " + album;
						}
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveAlbum) {
						title += album;
						if (haveYear) {
							title += ", " + year;
						}
					} else if (haveYear) {
						title += year;
					}
					title += ")";
				}
				infoText = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
			} else {
				String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					infoText = item.uri;
				}
			}
		}
		// Callers test for an empty result as a fallback, but this format call wraps even an empty
		// infoText.
		return getString(R.string.listening_to, infoText);
	}

	/**
	 * Stores the request before checking WRITE_EXTERNAL_STORAGE. If it is already granted, the
	 * sound is set at once and the pending values are cleared. Otherwise the request code returns
	 * through onRequestPermissionsResult, which reads pendingTrackIndex, so the two fields must
	 * stay set until then.
	 */
	private void requestStoragePermissionAndSet(final int requestCode, final int trackIndex) {
		permissionRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		// The result is compared against PERMISSION_GRANTED; any other value takes the request
		// path.
		int permissionState = android.support.v4.content.a_2.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionState != PackageManager.PERMISSION_GRANTED) {
			// When the system advises a rationale, a confirm dialog is shown first. Its positive
			// button sends the stored request code, while the negative button or cancelling clears
			// the pending request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Audioplayer_1601272718_0e79db1d92.this,
												new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode
										);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										permissionRequestCode = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								permissionRequestCode = -1;
								pendingTrackIndex = -1;
							}
						});
				// Returns without clearing the pending values, because the dialog or the
				// permission result completes the request.
				return;
			}
			// No rationale is needed, so permission is asked for directly; the pending values stay
			// set for onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,
					new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					requestCode
			);
			return;
		}
		switch (requestCode) {
			case REQUEST_SET_RINGTONE:
				setAsSound(trackIndex, TYPE_RINGTONE);
				break;
			case REQUEST_SET_NOTIFICATION_SOUND:
				setAsSound(trackIndex, TYPE_NOTIFICATION);
				break;
			case REQUEST_SET_ALARM_SOUND:
				setAsSound(trackIndex, TYPE_ALARM);
				break;
			default:
				break;
		}
		// Reached only on the already-granted path; nothing is waiting for a callback.
		permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Asks PlaylistManager to load the saved playlist file, accepting a copy no older than
	 * maxAgeMillis. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1601272718_0e79db1d92_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME",
				Audioplayer_1601272718_0e79db1d92_playlist);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Called from the stream metadata callback, so all dialog work is posted to the UI handler.
	 * The task and pending item are cleared first, so a state save in between does not request the
	 * fetch again.
	 */
	private void fetchTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			// Removing the progress dialog, instead of just dismissing it, makes the next
			// showDialog(PROGRESS_DIALOG) run onPrepareDialog afresh and start a new fetch.
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(PROGRESS_DIALOG);
					applyTrackInfo(item, metadata);
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(TRACK_INFO_DIALOG);
					// An empty answer for a stream not yet recorded stores its URI. The next
					// request for that stream then skips the network task and onPrepareDialog
					// opens the dialog immediately with empty metadata.
					if (isNewHtml(item.uri) && (metadata == null || metadata == StreamMetadata.empty())) {
						lastBadHtml = item.uri;
					}
				}
			});
		}
	}

	/**
	 * With metadata, the title becomes the item title, two line separators and the current song
	 * title, provided the song title is non-empty. The stream status text is five lines: online or
	 * offline from a non-zero status, current and unique listeners, peak, maximum and bitrate.
	 * Artist, album and year are blanked, so onPrepareDialog hides those rows.
	 */
	private void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
		String shoutcastInfo;
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			trackInfoTitle = metadata.getSongTitle().length() > 0
					? item.title + lineSeparator + lineSeparator + metadata.getSongTitle() : item.title;
			shoutcastInfo = new StringBuilder()
					.append(getString(metadata.status != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.currentListeners, metadata.uniqueListeners)).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.peakListeners)).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.maxListeners)).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.bitrate)).toString();
		} else {
			trackInfoTitle = item.title;
			shoutcastInfo = "";
		}
		trackInfoShoutcast = shoutcastInfo;
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * SHUFFLE keeps whatever drawable the button already shows and uses the accent tint. Every
	 * other mode sets the shuffle icon and the dimmer secondary tint.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			int tintColor = accentColor;
			switch (shuffleMode) {
				case SEQUENTIAL:
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					tintColor = secondaryColor;
					break;
				case SHUFFLE:
					break;
				default:
					shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					tintColor = secondaryColor;
					break;
			}
			shuffleButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The local list is reshuffled first. If it is the service's own instance, hasSameOrder
	 * matches and the same list is not shuffled twice. The chosen mode is saved by its enum name,
	 * which loadSavedShuffleMode turns back into a constant with valueOf.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			// Only entering SHUFFLE changes the order; returning to SEQUENTIAL keeps the current
			// order.
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist playerList = null;
		if (audioService != null) {
			playerList = audioService.getPlaylist();
		}
		if (playerList != null) {
			playerList.shuffleMode = shuffleMode;
			// Shuffle the service's list too unless it has the same order as ours
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
					&& (playlist != null ? !playerList.hasSameOrder(playlist) : true)) {
				playerList.shuffle();
			}
		}
		updateShuffleIndicator(shuffleMode);
		// commit writes synchronously, so getShuffleMode, which reads preferences first, sees the
		// new mode at once.
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}
		// Menu callers pass null and get no toast; the indicator button passes a message.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * OFF uses the plain repeat icon with the secondary tint. ONE_TRACK uses the repeat-one icon
	 * and ALL_TRACKS the plain icon, both ending with the accent tint from the final
	 * setColorFilter.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			int tintColor = accentColor;
			switch (repeatMode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					tintColor = secondaryColor;
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					tintColor = secondaryColor;
					break;
			}
			repeatIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * The service is updated before the local list, then the mode is persisted under REPEAT_MODE.
	 * getRepeatMode prefers that stored value over either list.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void showConfirmDialog(String text, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		new android.support.v7.app.c.a_2(this).b(text).a(listener).b(listener).a(cancelListener).b().show();
	}

	/**
	 * The pause button is shown only when playing and the service's list is this playlist; in
	 * every other case only play is visible. Buttons are looked up lazily, because onStop does not
	 * clear them but they may not be inflated yet.
	 */
	private void updatePlayPauseButtons(final boolean isPlaying) {
		boolean show = (isPlaying && isCurrentPlaylistPlaying());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private static boolean shouldRefreshUi() {
		return true;
	}

	/**
	 * False while the cache service is not bound or the name is null or empty. Otherwise it
	 * resolves the path through the service and checks the file system.
	 */
	private boolean cachedFileExists(String fileName) {
		return cacheService != null && fileName != null && fileName.length() > 0
				&& new File(cacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Example: with lastBadHtml "u1", "u2" gives true and "u1" gives false; a null URI always
	 * gives false.
	 */
	private boolean isNewHtml(String html) {
		boolean isNewHtml = ((html != null) && (!html.equals(lastBadHtml)));
		return isNewHtml;
	}

	/**
	 * Delegates to TimeFormatter; callers pass the service's position and duration values
	 * unchanged.
	 */
	private static String getPlayerTimeText(int seconds) {
		return TimeFormatter.format(seconds);
	}

	/**
	 * Used where Settings.System cannot be written yet. The positive button opens the system
	 * screen that grants this, and onActivityResult with REQUEST_WRITE_SETTINGS continues into the
	 * storage-permission step using the pending values stored here.
	 */
	private void requestWriteSettingsAndSet(final int requestCode, final int trackIndex) {
		permissionRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The package URI makes the settings screen open on this app's own
								// entry.
								Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
								intent.setData(Uri.parse("package:com.ixlerel.dev648196.app837821"));
								startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								permissionRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						permissionRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
	}

	// Hands a freshly loaded playlist to the service, keeping the service's current track
	private void syncServicePlaylist(Playlist newList) {
		// With no service or no new list, nothing happens. If the service holds no list, the new
		// one is handed over with no index matching.
		if (audioService != null && newList != null) {
			Playlist runningList = audioService.getPlaylist();
			if (runningList != null) {
				Playlist.prepare();
				// A service list that is neither the previously shown list nor the same playlist
				// as the new one is left alone, so playback of an unrelated list is never
				// replaced.
				if (runningList.matches(playlist) || runningList.isSame(newList)) {
					// The service's index is kept when it still points at the item being played.
					// Otherwise the playing item is looked up in the new list, first as an item
					// and then by its URI.
					int runningTrackIndex = runningList.getCurrentIndex();
					if (runningTrackIndex == -1 ||
							!AudioItem.same(runningList.getItem(runningTrackIndex), audioService.getCurrentItem())) {
						AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null) {
							// Example: the service plays "b.mp3" but its list index is stale, and
							// the new list holds "b.mp3" at 4; the new list's current index
							// becomes 4.
							runningTrackIndex = newList.indexOf(playingItem);
							if (runningTrackIndex == -1) {
								runningTrackIndex = newList.indexOf(playingItem.uri);
							}
						} else {
							runningTrackIndex = -1;
						}
					}
					// An index of -1 or one past the end leaves the new list's own current index
					// untouched.
					if (newList.isValidIndex(runningTrackIndex)) {
						newList.setCurrentIndex(runningTrackIndex);
					}
				} else {
					return;
				}
				// Copies the playback state so code reading the list sees whether its track is
				// playing or paused.
				newList.playerState = audioService.getState();
			}
			// errorCount is reset every time a list is handed over, as in every other hand-over in
			// this file.
			audioService.setPlaylist(newList);
			audioService.errorCount = 0;
		}
	}

	/**
	 * One Toast is reused, so quick successive messages replace the shown text instead of
	 * queueing. Empty or null messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private static boolean isVerbose() {
		return false;
	}

	/**
	 * A colour of -1 takes the accent from the toolbar theme's primary text colour; if that theme
	 * attribute resolves to 0 the previous accent stays. Any other value is used as given. The
	 * secondary colour is derived from the theme relative to the accent. Transport buttons and
	 * labels get the accent, and the mode indicators get the secondary colour.
	 */
	private void applyCustomTheme(int toolbarColor) {
		if (toolbarColor == -1) {
			int themeAttr = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeAttr != 0) {
				accentColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeAttr));
			}
		} else {
			accentColor = toolbarColor;
		}
		// Starts equal to the accent, so without a toolbar theme both kinds of control share one
		// colour.
		secondaryColor = accentColor;
		int themeAttr = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (themeAttr != 0) {
			secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemedContext(this, themeAttr), accentColor);
		}
		ImageView im = (ImageView) findViewById(R.id.play);
		if (im != null) {
			im.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		im = (ImageView) findViewById(R.id.pause);
		if (im != null) {
			im.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleText = (TextView) findViewById(R.id.track_title);
		if (titleText != null) {
			titleText.setTextColor(accentColor);
		}
		TextView timeView = (TextView) findViewById(R.id.time_current);
		if (timeView != null) {
			timeView.setTextColor(accentColor);
		}
		im = (ImageView) findViewById(R.id.prev);
		if (im != null) {
			im.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		im = (ImageView) findViewById(R.id.next);
		if (im != null) {
			im.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		im = (ImageView) findViewById(R.id.indicator_shuffle);
		if (im != null) {
			im.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		im = (ImageView) findViewById(R.id.indicator_repeat);
		if (im != null) {
			im.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}
		timeView = (TextView) findViewById(R.id.time_total);
		if (timeView != null) {
			timeView.setTextColor(accentColor);
		}
	}

	/**
	 * Checks run in order: mounted external storage, a playlist, a valid index, a track that is
	 * not a live stream, and telephony when a ringtone is asked for. The first failing check shows
	 * a long toast and stops. On success SetRingtoneService receives the item, the playlist's
	 * audio folder and the RingtoneManager type.
	 */
	private void setAsSound(int trackIndex, int type) {
		if (!hasExternalStorage()) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		if (item.type.isLiveStream()) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}
		// Don't allow ringtones on Wi-Fi-only devices
		if (!hasTelephony() && (type == TYPE_RINGTONE)) {
			Toast.makeText(this,
					R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		// The outcome returns as a RINGTONE_SET or ERROR local broadcast, which
		// SetRingtoneReceiver is registered for in onStart.
		Intent serviceIntent = new Intent(this, SetRingtoneService.class);
		serviceIntent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_ITEM", item);
		serviceIntent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
		serviceIntent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_TYPE", type);
		startService(serviceIntent);
	}

	/**
	 * The view is looked up once and cached; onStop does not clear this cache.
	 */
	private void setTotalTime(String time) {
		TextView view = totalTimeView;
		if (view == null) {
			view = totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (view != null) {
			totalTimeView.setText(time);
		}
	}

	private static boolean acceptsNowPlayingText() {
		return true;
	}

	/**
	 * Moves the local current index first, then takes the item from the adapter. Nothing is sent
	 * unless both the item and the service exist. recyclerView must already be set, which onCreate
	 * does.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		// The adapter is asked for the item, not the playlist, so an index the adapter cannot
		// resolve sends no play request.
		AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.errorCount = 0;
			audioService.setAutoPlay(false);
			// Autoplay is disabled so the service plays only the chosen index; the play action and
			// TRACK_INDEX extra carry the choice.
			Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			audioIntent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", index);
			startService(audioIntent);
			// Clearing the cached title view makes updatePlayerUi take the now-playing text from
			// the service instead of keeping the old title.
			titleView = null;
			// If the service is not bound yet, binding is started with the same intent and the UI
			// update waits for onServiceConnected.
			if (!serviceBound) {
				bindRequested = true;
				bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				return;
			}
			updatePlayerUi();
		}
	}

	/**
	 * Same lazy lookup and cache as setTotalTime; the seek listener, progress loop and broadcasts
	 * all write through here.
	 */
	private void setCurrentTime(String time) {
		TextView view = currentTimeView;
		if (view == null) {
			view = currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (view != null) {
			currentTimeView.setText(time);
		}
	}

	private static boolean isAutoStart() {
		return false;
	}

	/**
	 * Gives "audio_event".
	 */
	private static String getAnalyticsEventName() {
		final String appName = "Audio".toLowerCase();
		return (appName + "_event");
	}

	/**
	 * Only the three RingtoneManager types used by this class are accepted; anything else throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
			case TYPE_ALARM:
				return getString(R.string.alarm_sound);
			case TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * statusText is updated before the view lookup, so the saved and compared text stays current
	 * even before the layout has the view.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		TextView view = titleView;
		if (view == null) {
			view = titleView = (TextView) findViewById(R.id.track_title);
		}
		if (view != null) {
			titleView.setText(title);
		}
	}

	/**
	 * First registers a newly built empty playlist, with path, current modes and owner class, as
	 * PlaylistManager's current list. Then it sends EXPAND with the four track resource arrays.
	 * The expanded list comes back through the PLAYLIST_EXPANDED broadcast, which hides the
	 * spinner shown here.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent(
				"com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audioplayer_1601272718_0e79db1d92_PlaylistManager.class
		);
		Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
		builder.path = "Audioplayer_1601272718_0e79db1d92/playlist_14";
		builder.source = Playlist.PlaylistSource.AUTOMATIC;
		builder.shuffleMode = getShuffleMode();
		builder.repeatMode = getRepeatMode();
		builder.ownerClass = getClass().getName();
		Audioplayer_1601272718_0e79db1d92_PlaylistManager.setCurrentPlaylist(builder.build());

		// The four resource arrays are read position by position to build tracks, so they must
		// stay the same length and order.
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1601272718_0e79db1d92_track_files);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1601272718_0e79db1d92_track_titles);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1601272718_0e79db1d92_track_descriptions);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1601272718_0e79db1d92_track_types);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME",
				Audioplayer_1601272718_0e79db1d92_playlist);
		// Asks the manager to write the expanded list to the playlist file, so a later LOAD can
		// find it.
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshSpinner();
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its list, then restores the saved
	 * scroll position. With a playlist and a service it fires any pending autoplay using the same
	 * stopped-or-paused-on-another-list rule as onServiceConnected.
	 */
	private void refreshTrackList() {
		if (recyclerView == null) {
			return;
		}
		// The activity is passed three times: as context and as the click and context-menu
		// listeners it implements.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
					R.layout.audio_list_row_audioplayer_1601272718_0e79db1d92));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Runs on every refresh, so a reload scrolls back to the position saved in onPause or
		// before a refresh.
		restoreListPosition();
		// Without a service nothing is consumed here; onServiceConnected applies the same autoplay
		// rules later.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean sameList = playlist.isSame(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				// With no pending autoplay this returns early. With autoPlayTrack set, the flag
				// and index are both cleared even when the service was busy and nothing played.
				if (!autoPlayPending) {
					return;
				}
				boolean sameList = playlist.isSame(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
					playTrack(0);
				}
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Shuffle and repeat modes live in this named file; the list position is kept separately
	 * through getPreferences, which is per activity class.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev648196.app837821.AudioActivity",
				Context.MODE_PRIVATE);
	}

	/**
	 * loadSavedRepeatMode substitutes OFF for a missing key, so the fallbacks to the playlist, the
	 * service or OFF apply only when getPrefs returns null.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		// A stored name that matches no constant makes valueOf throw, so stored values must stay
		// exact enum names.
		Playlist.RepeatMode mode = loadSavedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Mirrors getRepeatMode: the stored preference wins, with SEQUENTIAL as both the default value
	 * and the last fallback.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = loadSavedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Returns null only when no preferences object is available.
	 */
	private Playlist.RepeatMode loadSavedRepeatMode() {
		Playlist.RepeatMode result = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String mode = prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name());
			// Example: a stored "ALL_TRACKS" becomes RepeatMode.ALL_TRACKS; a missing key gives
			// OFF.
			result = Playlist.RepeatMode.valueOf(mode);
		}
		return result;
	}

	private Playlist.ShuffleMode loadSavedShuffleMode() {
		Playlist.ShuffleMode result = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			String mode = prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
			result = Playlist.ShuffleMode.valueOf(mode);
		}
		return result;
	}

	/**
	 * Defaults to the top row when nothing has been saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs == null) {
			return;
		}
		int index = prefs.getInt("listIndex", 0);
		if (layoutManager != null) {
			layoutManager.scrollToPosition(index);
		}
	}

	/**
	 * Saves the first fully visible row; -1, which means no row is fully visible, is stored as 0.
	 * The player state and current index of the shown list are written in the same commit.
	 */
	private void saveListPosition() {
		if (layoutManager == null) {
			return;
		}
		int index = layoutManager.findFirstCompletelyVisibleItemPosition();
		if (index == -1) {
			index = 0;
		}
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) {
			return;
		}
		editor.putInt("listIndex", index);
		if (playlist != null) {
			editor.putString("playerState", playlist.playerState.name());
			editor.putInt("currentTrack", playlist.getCurrentIndex());
		}
		editor.commit();
	}

	/**
	 * The seek bar is looked up if onStop cleared it; the time label is reset even when no seek
	 * bar exists.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * True when the service's list is this same playlist, whether or not audio is actually
	 * playing; the receivers and buttons use it to ignore other players' lists.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist());
	}

	/**
	 * Before API 23 no runtime grant exists for writing system settings, so it is treated as
	 * allowed.
	 */
	private boolean canWriteSettings() {
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = Settings.System.canWrite(this);
		}
		return result;
	}

	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE hides ringtone
	 * actions.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		// Ringtone is offered only when this returns true, both in the context menu and in
		// setAsSound.
		return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	private void startTitleBlink() {
		if (titleBlink != null) {
			titleBlink.start();
		}
	}

	private static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Without a menu item yet, the request is remembered in progressStartPending and
	 * onCreateOptionsMenu applies it once the refresh item exists.
	 */
	private void showRefreshSpinner() {
		boolean pending;
		if (refreshItem != null) {
			android.support.v4.view.g.b(refreshItem);
			pending = false;
		} else {
			pending = true;
		}
		progressStartPending = pending;
	}

	/**
	 * Always clears the pending flag, so a spinner requested before the menu existed will not
	 * start later.
	 */
	private void hideRefreshSpinner() {
		if (refreshItem != null) {
			android.support.v4.view.g.a(refreshItem);
		}
		progressStartPending = false;
	}

	/**
	 * The seek bar is looked up again on every call because onStop clears it. For this playlist it
	 * enables seeking, sets the maximum to the duration, fills the title, elapsed and total time,
	 * restarts the progress loop while playing, and sends user drags to the service. For any other
	 * list it resets every control to the idle state.
	 */
	private void updatePlayerUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The title is replaced only when no title view is cached or the status shows
			// no_track, so an error message written by a broadcast stays.
			if (audioService != null && isCurrentPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.isTrackLoaded()) {
					seekBar.setMax(audioService.getDuration());
					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					} else if (statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentSeekPos = audioService.getCurrentPosition();
					if (currentSeekPos != -1) {
						seekBar.setProgress(currentSeekPos);
						setCurrentTime(getPlayerTimeText(currentSeekPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalSeconds = audioService.getDuration();
					if (totalSeconds != -1) {
						setTotalTime(getPlayerTimeText(totalSeconds));
					} else {
						setTotalTime("0:00");
					}
					// Starts the one-second progress loop, which then keeps itself going until
					// playback stops.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// Only changes made by the user are acted on; the progress updates made by code
				// pass fromUser false and do not cause seeks.
				seekBar.setOnSeekBarChangeListener(
						new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								if (fromUser && audioService != null) {
									if (isCurrentPlaylistPlaying()) {
										audioService.seekTo(progress);
									}
									setCurrentTime(getPlayerTimeText(progress));
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}
						}
				);
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopTitleBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * The list is registered with the manager before the SAVE intent is sent, so the service
	 * writes this list and not an older one.
	 */
	private void savePlaylist() {
		Intent intent = new Intent(
				"com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.action.SAVE",
				null,
				this,
				Audioplayer_1601272718_0e79db1d92_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME",
				Audioplayer_1601272718_0e79db1d92_playlist);
		Audioplayer_1601272718_0e79db1d92_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	private void stopTitleBlink() {
		final TextView timeView = currentTimeView;
		if (titleBlink != null &&
				timeView != null) {
			titleBlink.stop();
			timeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Negative indexes are ignored; any other index is played through playTrack.
	 */
	@Override
	public final void onTrackClick(int index) {
		if (index < 0) {
			return;
		}
		playTrack(index);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Each entry stores the track index as its item id and the action as its group id;
	 * onContextItemSelected decodes both. The track-info entry appears only when the item exists.
	 */
	@Override
	public final void onCreateTrackContextMenu(ContextMenu menu, int index) {
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(TRACK_CONTEXT_MENU_GROUP, index, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, matching the check made in setAsSound.
			if (showRingtoneAction && hasTelephony()) {
				menu.add(RINGTONE_CONTEXT_MENU_GROUP, index, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (showNotificationAction) {
				menu.add(NOTIFICATION_CONTEXT_MENU_GROUP, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmAction) {
				menu.add(ALARM_CONTEXT_MENU_GROUP, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (showShareAction) {
				menu.add(SHARE_CONTEXT_MENU_GROUP, index, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1601272718_0e79db1d92_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Coming back from the write-settings screen: if the grant is now present and a request is
	 * pending, it continues with the storage-permission step. Without the grant the pending
	 * request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				// Both values must still be set; a cancelled dialog would have reset them.
				if ((permissionRequestCode != -1) && (pendingTrackIndex != -1)) {
					requestStoragePermissionAndSet(permissionRequestCode, pendingTrackIndex);
				}
			} else {
				permissionRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play sends the play action with the list's current index, or 0 without a list. Previous and
	 * next go to the service only when it plays this list; otherwise they just move the local
	 * current index and redraw rows. Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS
	 * and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// Play always hands the shown list to the service first, so pressing play switches
				// the service away from any other list.
				audioService.setPlaylist(playlist);
				audioService.errorCount = 0;
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
				startService(intent);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// When the service plays another list, prev only moves this list's current index
			// without starting audio.
			if (isCurrentPlaylistPlaying()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				return;
			}
			if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (id == R.id.next) {
			if (isCurrentPlaylistPlaying()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				return;
			}
			if (playlist != null) {
				playlist.next(Playlist.AdvanceMode.MANUAL);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (id == R.id.indicator_shuffle) {
			// Toggling reads the stored mode, so it agrees with what the indicator shows after a
			// restart.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				return;
			}
			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		} else if (id == R.id.indicator_repeat) {
			// Each press advances one step; the toast text names the new mode.
			switch (getRepeatMode()) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The track index sits in the item id and the action in the group id. An id of -1 and unknown
	 * groups go to the superclass, and every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// -1 cannot be a track index, so the item did not come from the track menu.
		if (itemId == -1) {
			return super.onContextItemSelected(menuItem);
		}
		int groupId = menuItem.getGroupId();
		// Track info: the item is stored and the progress dialog is shown; onPrepareDialog for
		// that dialog starts the actual fetch.
		if (groupId == TRACK_CONTEXT_MENU_GROUP) {
			if (playlist != null) {
				AudioItem selected = playlist.getItem(itemId);
				if (selected != null) {
					pendingItem = selected;
					showDialog(PROGRESS_DIALOG);
				}
			}
			return true;
		}
		// The three sound groups share one path: the system-settings grant first, because it needs
		// the settings screen, then the storage permission, then setAsSound.
		switch (groupId) {
			case RINGTONE_CONTEXT_MENU_GROUP:
				if (showRingtoneAction) {
					// With the settings grant already present this goes straight to the storage
					// check; otherwise the settings screen comes first and onActivityResult
					// resumes.
					if (canWriteSettings()) {
						requestStoragePermissionAndSet(REQUEST_SET_RINGTONE, itemId);
					} else {
						requestWriteSettingsAndSet(REQUEST_SET_RINGTONE, itemId);
					}
				}
				break;
			case NOTIFICATION_CONTEXT_MENU_GROUP:
				if (showNotificationAction) {
					if (canWriteSettings()) {
						requestStoragePermissionAndSet(REQUEST_SET_NOTIFICATION_SOUND, itemId);
					} else {
						requestWriteSettingsAndSet(REQUEST_SET_NOTIFICATION_SOUND, itemId);
					}
				}
				break;
			case ALARM_CONTEXT_MENU_GROUP:
				if (showAlarmAction) {
					if (canWriteSettings()) {
						requestStoragePermissionAndSet(REQUEST_SET_ALARM_SOUND, itemId);
					} else {
						requestWriteSettingsAndSet(REQUEST_SET_ALARM_SOUND, itemId);
					}
				}
				break;
			case SHARE_CONTEXT_MENU_GROUP:
				if (showShareAction) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selected = playlist.getItem(itemId);
						if (selected != null) {
							String text = buildNowPlayingText(selected);
							// buildNowPlayingText always wraps its text in listening_to, so in
							// practice the app-name fallback applies only if that format gives an
							// empty string.
							String shareText = text.length() == 0
									? getString(R.string.listening_to, AppUtils.getAppName(this, themeId)) : text;
							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT", shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 11:
				// Download into the cache, then play
				if (playlist != null) {
					AudioItem selected = playlist.getItem(itemId);
					if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
						// Each PendingIntent gets its own request code from IdGenerator.next,
						// because PendingIntents with equal intents and equal request codes are
						// shared by the system.
						int requestCode = IdGenerator.next();
						Playlist ctxPlaylist = playlist;
						String title = selected.title;
						// The play intent names the track, the player type, this playlist's id,
						// the manager's action prefix, the title when known, and a PendingIntent
						// that reloads this playlist's file.
						Intent playIntent = new Intent(PLAY_ACTION, null, this, AudioService.class);
						playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", itemId);
						playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
						if (ctxPlaylist != null) {
							playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_ID", ctxPlaylist.id);
						}
						playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_MANAGER_PREFIX",
								Audioplayer_1601272718_0e79db1d92_PlaylistManager.getActionPrefix());
						if (title != null && !title.isEmpty()) {
							playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.TITLE", title);
						}
						Intent loadIntent = Audioplayer_1601272718_0e79db1d92_PlaylistManager.createLoadIntent(this,
								Audioplayer_1601272718_0e79db1d92_playlist);
						playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
						// This PendingIntent is handed to the cache service to fire once the
						// download is finished; without it no download is started and an error
						// toast is shown.
						PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
						if (autoplayIntent != null) {
							// A bound cache service is called directly; otherwise it is started
							// with a DOWNLOAD intent carrying the same URI, autoplay flag and
							// PendingIntent.
							if (cacheService != null) {
								cacheService.download(selected.uri, false, true, autoplayIntent);
							} else {
								// getApplicationContext is used so the started service is not tied
								// to this activity instance.
								Intent downloadIntent = new Intent(
										"com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", selected.uri);
								downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY_INTENT",
										autoplayIntent);
								startService(downloadIntent);
							}
							getAnalyticsEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case 12:
				// Download into the cache
				if (playlist != null) {
					AudioItem selected = playlist.getItem(itemId);
					if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
						// Same bound-or-intent split as the download-and-play case, but with
						// autoplay false and no PendingIntent.
						if (cacheService == null) {
							Intent downloadIntent = new Intent(
									"com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", selected.uri);
							downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", false);
							startService(downloadIntent);
						} else {
							cacheService.downloadFile(selected.uri);
						}
					}
				}
				break;
			case 13:
				// This case needs a bound cache service; without one nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem selected = playlist.getItem(itemId);
					if (selected != null) {
						cacheService.clearItem(selected.uri);
					}
				}
				break;
			case 14:
			case 15:
				// Both ids play the chosen index the same way a row tap does.
				playTrack(itemId);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				break;
			case 16:
				// Pause
				if (audioService != null && playlist != null
						&& playlist.isSame(audioService.getPlaylist()) && playlist.isCurrent(itemId)) {
					// Acts only when the selected row is the current track of the list the service
					// is playing. Autoplay is switched off so the service does not move on by
					// itself.
					audioService.errorCount = 0;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				// Stop
				if (audioService != null && playlist != null
						&& playlist.isSame(audioService.getPlaylist()) && playlist.isCurrent(itemId)) {
					audioService.errorCount = 0;
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				// Rewind to the start of the track
				if (audioService != null && playlist != null) {
					// For the service's current track this also seeks playback to 0. For any other
					// row only the stored value for the item key is reset, which requires the
					// cache service. Rows are redrawn only when something changed.
					boolean cacheChanged = false;
					if (playlist.isSame(audioService.getPlaylist()) && playlist.isCurrent(itemId)) {
						audioService.errorCount = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setItemInt(playlist.getItemKey(itemId), 0);
						}
						cacheChanged = true;
					} else if (cacheService != null) {
						cacheService.setItemInt(playlist.getItemKey(itemId), 0);
						cacheChanged = true;
					}
					// The stored value is reset without a cache broadcast, so the adapter is told
					// directly.
					if (cacheChanged) {
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Remove from the cache
				if (playlist != null) {
					AudioItem selected = playlist.getItem(itemId);
					if (selected != null) {
						if (cacheService == null) {
							Intent deleteIntent = new Intent(
									"com.ixlerel.dev648196.app837821.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", selected.uri);
							startService(deleteIntent);
						} else {
							cacheService.removeItem(selected.uri);
						}
					}
				}
				break;
			default:
				// Returning here skips the shared return of true below, so unknown groups reach
				// the superclass.
				return super.onContextItemSelected(menuItem);
		}
		return true;
	}

	/**
	 * The order matters: the controls stub is inflated before the buttons are looked up, the
	 * recycler and layout manager exist before any list refresh, and saved state is restored
	 * before the playlist source is chosen. The theme is applied last, once every tinted view
	 * exists.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1601272718_0e79db1d92_activity_title);
		// Inflating the stub with an inflated id of -1 lets the controls keep their own ids, which
		// the lookups below depend on.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			// Hides the stub if inflation returns no view.
			if (stub.inflate() == null) {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		// The RecyclerView is dereferenced without a check, so the layout must contain
		// R.id.recycler.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Keeps an already set theme id; only the -1 marker causes a lookup.
		if (themeId == -1) {
			themeId = AppUtils.getThemeId(this);
		}
		boolean restoringTrackInfo;
		// Restoring from the bundle puts back the info-dialog fields, status text and menu flags,
		// so the dialog and spinner come back as they were.
		if (bundle != null) {
			restoringTrackInfo = bundle.getBoolean(SHOWING_TRACK_INFO_EXTRA);
			showingTrackInfo = restoringTrackInfo;
			lastBadHtml = bundle.getString(LAST_BAD_HTML_EXTRA);
			pendingItem = (AudioItem) bundle.getParcelable(GETTING_TRACK_INFO);
			// A fetch in progress also counts as restoring, so the playlist load below does not
			// accept a cached copy.
			if (pendingItem != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = bundle.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = bundle.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = bundle.getString(TRACK_INFO_ARTIST);
			trackInfoYear = bundle.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = bundle.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = bundle.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = bundle.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = bundle.getString(STATUS_TEXT);
			// The saved title is shown at once, before any service is bound.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressStartPending = bundle.getBoolean(PROGRESS_START_PENDING);
			needRefreshAction = bundle.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = bundle.getBoolean(PLAYLIST_IS_EXPANDABLE);
		} else {
			restoringTrackInfo = false;
		}
		// The notification flag is read here only to suppress autoplay.
		Intent intent = getIntent();
		boolean fromNotification;
		if (intent != null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		} else {
			fromNotification = false;
		}
		// Example: first launch from the launcher gives true; a launch from the notification, or
		// any recreation with a bundle, gives false.
		autoPlayPending = bundle == null && !fromNotification;
		// When the manager is idle, an expandable list is loaded from its saved file, and a plain
		// list is built straight from the resource arrays and shown. When the manager is busy, its
		// broadcast delivers the list later.
		if (!Audioplayer_1601272718_0e79db1d92_PlaylistManager.isBusy(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1601272718_0e79db1d92_track_types,
					R.array.Audioplayer_1601272718_0e79db1d92_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86,400,000 ms is 24 hours. 0 is passed instead when an info dialog is shown or
				// being restored.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// Built synchronously, so refreshTrackList shows it immediately and autoplay can
				// fire if the service is already bound.
				Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
				builder.path = "Audioplayer_1601272718_0e79db1d92/playlist_14";
				Playlist.PlaylistBuilder tracksBuilder = builder.addTracks(this,
						R.array.Audioplayer_1601272718_0e79db1d92_track_files,
						R.array.Audioplayer_1601272718_0e79db1d92_track_titles,
						R.array.Audioplayer_1601272718_0e79db1d92_track_descriptions,
						R.array.Audioplayer_1601272718_0e79db1d92_track_types);
				tracksBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
				tracksBuilder.shuffleMode = getShuffleMode();
				tracksBuilder.repeatMode = getRepeatMode();
				tracksBuilder.ownerClass = getClass().getName();
				playlist = tracksBuilder.build();
				refreshTrackList();
			}
		} else {
			// Only a fresh start recomputes expandability; after recreation the bundle values are
			// kept.
			if (bundle == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1601272718_0e79db1d92_track_types,
						R.array.Audioplayer_1601272718_0e79db1d92_track_files);
			}
			// A running expansion means a PLAYLIST_EXPANDED broadcast will come, so the spinner is
			// shown until then.
			if (Audioplayer_1601272718_0e79db1d92_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		// Volume keys on this screen control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		// Rotation is captured at creation.
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			lastRotation = defaultDisplay.getRotation();
		}
		// -1 takes colours from the toolbar theme; onToolbarSwatchReady may apply them again
		// later.
		applyCustomTheme(-1);
	}

	/**
	 * Managed dialogs: TRACK_INFO_DIALOG inflates a view that is kept in trackInfoView for
	 * onPrepareDialog to fill, and both dismissing and cancelling clear showingTrackInfo.
	 * PROGRESS_DIALOG is an indeterminate spinner whose cancel stops the running task.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case TRACK_INFO_DIALOG:
				// The view is replaced each time the dialog is created again, for instance after
				// removeDialog or recreation.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.c.a_2(this).a().a(trackInfoView).a(new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialogInterface, int which) {
						showingTrackInfo = false;
					}
				}).a(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialogInterface) {
						showingTrackInfo = false;
					}
				}).b();
				break;
			// The progress dialog's text is fixed; onPrepareDialog starts the fetch each time it
			// is shown.
			case PROGRESS_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(DialogInterface dialogInterface) {
						// The cancel listener acts only when a task is running; it clears the
						// pending item so onSaveInstanceState will not save a request that was
						// cancelled.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingItem = null;
							removeDialog(PROGRESS_DIALOG);
						}
					}
				});
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Shown share actions are pinned to the action bar with their icon; hidden ones are removed.
	 * The refresh action is kept only for expandable lists, and a spinner requested earlier is
	 * started once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// showShareMenu is true and not reassigned here, so the share item is always pinned.
		if (showShareMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// refreshItem is cleared when the action is removed, so later spinner calls only record a
		// pending flag.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressStartPending) {
				showRefreshSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		// Calls the base activity's own three-argument overload.
		return super.onCreateOptionsMenu(menuInflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Cancelling the task stops a late callback from posting dialogs to a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Refresh saves the scroll position before expanding again. Share prefers the service's loaded
	 * track, then the list's current item, then the app name. The shuffle choices report
	 * unhandled, so the superclass also receives them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			// saveListPosition comes first because refreshTrackList scrolls back to the saved row
			// once the expanded list arrives.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			// The repeat choices are handled only with a playlist loaded; otherwise the superclass
			// gets them.
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			// Share text priority: the service's now-playing text in the listening_to format,
			// unless it is empty or no_track, followed by the URI of a remote item. Without a
			// loaded track, the list's current item is used. With no text at all, the app name is
			// used.
			case R.id.share: {
				String text = "";
				if (audioService != null && audioService.isTrackLoaded()) {
					String nowPlaying = audioService.getNowPlayingText();
					if (nowPlaying != null && nowPlaying.length() > 0
							&& !nowPlaying.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, nowPlaying);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						if (text.length() > 0) {
							text = text + " ";
						}
						text = text + currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					text = buildNowPlayingText(playlist.getCurrentItem());
				}
				// The app-name fallback applies only when both sources above give nothing.
				String shareText = text.length() == 0
						? getString(R.string.listening_to, AppUtils.getAppName(this, themeId)) : text;
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", shareText);
				startActivity(intent);
				handled = true;
				break;
			}
			// Returning false after handling lets the superclass see the selection too.
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The scroll position is saved on every pause, so restoreListPosition finds the latest row.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListPosition();
		retainedInstance = false;
	}

	/**
	 * For the info dialog, each of the artist, album, year, stream status and description sections
	 * (heading, divider, text) is shown with its text when non-empty and hidden when empty. For
	 * the progress dialog it starts the fetch that fits the pending item: live stream, asset or
	 * remote file.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Filled only while showingTrackInfo is true and the view exists, so a dialog restored
			// after dismissal is not refilled.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// A null or empty title falls back to track_has_no_title.
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each section below repeats this pattern; the divider and heading follow the
				// text's visibility.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Posting the scroll waits until the text has been laid out, so the saved
						// offset can be reached.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restore the saved scroll position once laid out
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
						// Returns once the description is filled; it is the last section.
						return;
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == PROGRESS_DIALOG) {
			// Snapshot of the pending item; the callbacks and posted runnables capture this local
			// rather than the field.
			final AudioItem item = this.pendingItem;
			if (item != null) {
				// Live streams query stream metadata unless the stream is the one recorded in
				// lastBadHtml; that one gets empty metadata at once.
				if (item.type.isLiveStream()) {
					// A new stream starts StreamMetadataTask with its URI; StreamStatusCallback
					// passes the result to fetchTrackInfo.
					if (isNewHtml(item.uri)) {
						this.pendingItem = item;
						StreamStatusCallback callback = new StreamStatusCallback(item);
						StreamMetadataTask task = new StreamMetadataTask(callback);
						trackInfoTask = task;
						task.execute(new String[]{item.uri});
						return;
					}
					// A known-empty stream skips the network and goes through the same UI path as
					// a real answer.
					fetchTrackInfo(item, StreamMetadata.empty());
					return;
				}
				this.pendingItem = item;
				AssetInfoCallback callback = new AssetInfoCallback(item);
				// Assets are opened through the AssetManager, and a file descriptor is passed to
				// the task.
				if (item.isAsset()) {
					AssetInfoTask taskAsset = new AssetInfoTask(callback);
					trackInfoTask = taskAsset;
					try {
						String audioFile = item.uri;
						String audioFolder = playlist.audioFolder;
						// Example: folder "music" and URI "a.mp3" give "music/a.mp3"; a null or
						// empty folder gives "a.mp3".
						String path = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + audioFile : audioFile;
						taskAsset.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						this.pendingItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(PROGRESS_DIALOG);
									trackInfoTitle = item.title;
									trackInfoAlbum = "";
									trackInfoArtist = "";
									trackInfoYear = "";
									trackInfoShoutcast = "";
									trackInfoDescription = item.description;
									trackInfoScrollY = 0;
									showingTrackInfo = true;
									showDialog(TRACK_INFO_DIALOG);
								}
							});
						}
						return;
					}
				}
				// Non-asset, non-stream items are read from their URI by RemoteFileInfoTask, with
				// the same callback as assets.
				RemoteFileInfoTask task = new RemoteFileInfoTask(callback);
				trackInfoTask = task;
				task.execute(new String[]{item.uri});
				return;
			}
			// No pending item, for example after a cancelled fetch: the spinner is removed
			// straight away.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(PROGRESS_DIALOG);
					}
				});
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored modes each time the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				// Starts at the OFF entry; only ONE_TRACK and ALL_TRACKS move the check.
				int checkedId = R.id.repeat_mode_off;
				switch (getRepeatMode()) {
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Finishes a storage-permission request: when the first result is granted, the pending track
	 * is set as the matching sound type. Denial does nothing. The pending values are cleared in
	 * every case, including codes passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_SET_RINGTONE:
				// An empty results array, which happens when the request was interrupted, counts
				// as not granted.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, TYPE_RINGTONE);
				}
				break;
			case REQUEST_SET_NOTIFICATION_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, TYPE_NOTIFICATION);
				}
				break;
			case REQUEST_SET_ALARM_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsSound(pendingTrackIndex, TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Clearing here ensures a later settings-screen return finds nothing pending.
		permissionRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * For expandable lists, an EXPANDED status from the manager means expanding again, and SAVED
	 * means reloading the file with a 24-hour limit; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdHelper.refresh();
			PlaylistStatus status = Audioplayer_1601272718_0e79db1d92_PlaylistManager.getStatus(this);
			// Expansion also registers a new current playlist and shows the spinner.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				// 86,400,000 ms: a saved copy up to 24 hours old is accepted.
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Marks that the activity is being recreated for a configuration change; onPause resets it.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		retainedInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves the pending fetch item, the stream URI recorded as empty, the info-dialog texts, the
	 * menu flags and the status text. onCreate reads back each of these keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (pendingItem != null) {
			bundle.putParcelable(GETTING_TRACK_INFO, pendingItem);
		}
		bundle.putString(LAST_BAD_HTML_EXTRA, lastBadHtml);
		bundle.putBoolean(SHOWING_TRACK_INFO_EXTRA, showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog is shown; otherwise
		// no key is written and onCreate uses 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		bundle.putString(TRACK_INFO_TITLE, trackInfoTitle);
		bundle.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		bundle.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		bundle.putString(TRACK_INFO_YEAR, trackInfoYear);
		bundle.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		bundle.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		bundle.putBoolean(PROGRESS_START_PENDING, progressStartPending);
		bundle.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		bundle.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		bundle.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Reads the player type, binds to AudioService once per start, and registers three local
	 * receivers: playback, ringtone results and playlist results. Each receiver is created only
	 * when null, so repeated starts do not register twice. The player is then drawn with the
	 * current service reference.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Stored in streamType each start.
		streamType = PodcastPreferences.getPlayerType(this);
		// Both flags are checked so a bind already in flight from playTrack is not repeated.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.ixlerel.dev648196.app837821.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Local broadcasts are used, so only senders inside this app reach these receivers.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev648196.app837821.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localBroadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		// Draws before the connection completes; onServiceConnected redraws once the service is
		// available.
		updatePlayerUi();
	}

	/**
	 * Saves an expandable list unless the manager is already saving it, cancels the cache pass,
	 * unbinds, and unregisters every receiver. Nulling each receiver lets onStart register new
	 * ones. Cached views are dropped so they are looked up again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Skipping while a save is running avoids a second SAVE for the same file.
		if (playlistExpandable && !Audioplayer_1601272718_0e79db1d92_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		// bindRequested covers a bind that was issued but never connected; unbinding only when one
		// of the flags is set avoids unbinding a connection that was never made.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		// Receivers are removed in the same order they were added in onStart.
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cleared so the next updatePlayerUi looks both views up again and takes the now-playing
		// title from the service.
		titleView = null;
		seekBar = null;
		// onServiceConnected starts the blink timer again when the track is still paused.
		stopTitleBlink();
		hideRefreshSpinner();
	}

	/**
	 * A background of -1 leaves the controls' background as is. The text colour always goes to
	 * applyCustomTheme, where -1 again means "use the theme colours".
	 */
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
		// Only a real swatch colour is remembered and painted behind the music controls.
		if (backgroundColor != -1) {
			toolbarColor = backgroundColor;
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(toolbarColor);
			}
		}
		applyCustomTheme(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Keeps the requested item so the stream result can be shown under that item's title and
	 * description.
	 */
	private final class StreamStatusCallback implements StreamMetadataCallback {

		final AudioItem item;

		StreamStatusCallback(AudioItem item) {
			this.item = item;
		}

		@Override
		public void onDataExtracted(int status, String message, boolean isActivityReady, StreamMetadata metadata) {
			fetchTrackInfo(item, metadata);
		}
	}

	/**
	 * Shows asset or remote-file metadata. Non-empty title, album, artist and year from the
	 * metadata are used; an empty title falls back to the item's title and the other fields to
	 * blanks. Without metadata only the item's title and description appear.
	 */
	private final class AssetInfoCallback implements AssetExtractorCallback {

		final AudioItem item;

		AssetInfoCallback(AudioItem item) {
			this.item = item;
		}

		@Override
		public void onDataExtracted(int status, String message, boolean isActivityReady, final AssetMetadata metadata) {
			// Cleared before posting so a state save in between does not restart the fetch.
			trackInfoTask = null;
			pendingItem = null;
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(PROGRESS_DIALOG);
						// The empty-metadata marker is compared by reference, as in
						// applyTrackInfo.
						if (metadata != null && metadata != AssetMetadata.empty()) {
							trackInfoTitle = (metadata.title.length() > 0) ? (metadata.title) : (item.title);
							trackInfoAlbum = (metadata.album.length() > 0) ? (metadata.album) : "";
							trackInfoArtist = (metadata.artist.length() > 0) ? (metadata.artist) : "";
							trackInfoYear = (metadata.year.length() > 0) ? (metadata.year) : "";
						} else {
							trackInfoTitle = item.title;
							trackInfoAlbum = "";
							trackInfoArtist = "";
							trackInfoYear = "";
						}
						trackInfoShoutcast = "";
						trackInfoDescription = item.description;
						trackInfoScrollY = 0;
						showingTrackInfo = true;
						showDialog(TRACK_INFO_DIALOG);
					}
				});
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Applies PlaylistManager results. LOADED and EXPANDED take the manager's current list, apply
	 * the stored modes, reconcile it with the service, redraw the list, and hand it to the service
	 * when that was already playing the old list or had none. NOT_LOADED starts an expansion
	 * instead. An ERROR with status ERROR_EXPANDING stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Decided before the playlist field is replaced, because the comparison is with
				// the list shown until now.
				boolean syncAudio = false;
				if (audioService != null) {
					Playlist currentPlaylist = audioService.getPlaylist();
					if (currentPlaylist == null || currentPlaylist.isSame(playlist)) {
						syncAudio = true;
					}
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The manager keeps the loaded list as its current playlist; a null one leaves the
				// shown list in place.
				Playlist loadedList = Audioplayer_1601272718_0e79db1d92_PlaylistManager.getCurrentPlaylist();
				if (loadedList != null) {
					playlist = loadedList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshTrackList();
					updateModeIndicators();
					savePlaylist();
					// syncAudio is true only when audioService was non-null, so the call below is
					// guarded.
					if (syncAudio) {
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}
					shouldRefreshUi();
					updatePlayerUi();
					isVerbose();
					if (audioService != null && isCurrentPlaylistPlaying() &&
							audioService.getState() == AudioService.PlaybackState.Paused) {
						startTitleBlink();
					}
					isAutoStart();
				}
				return;
			}
			// No saved copy could be loaded, so the list is rebuilt from the resource arrays.
			if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				expandPlaylist();
				return;
			}
			// Same steps as LOADED, except there is no save here (the expand intent already asked
			// for one) and the spinner is hidden even when no list arrived.
			if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean syncAudio = false;
				if (audioService != null) {
					Playlist currentPlaylist = audioService.getPlaylist();
					if (currentPlaylist == null || currentPlaylist.isSame(playlist)) {
						syncAudio = true;
					}
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedList = Audioplayer_1601272718_0e79db1d92_PlaylistManager.getCurrentPlaylist();
				if (loadedList != null) {
					playlist = loadedList;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshTrackList();
					updateModeIndicators();
					if (syncAudio) {
						audioService.setPlaylist(playlist);
						audioService.errorCount = 0;
					}
					isAutoStart();
				}
				// Runs whether or not a list came back, so a finished expansion always stops the
				// spinner.
				hideRefreshSpinner();
				return;
			}
			// Only the ERROR action passes this test; SAVED broadcasts are ignored.
			if (!"com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String status = intent.getStringExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The status extra must be an exact PlaylistStatus name, otherwise valueOf
					// throws.
					PlaylistStatus statusValue = PlaylistStatus.valueOf(status);
					switch (statusValue) {
						case ERROR_EXPANDING:
							hideRefreshSpinner();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isAutoStart();
		}
	}

	/**
	 * Mirrors the service's broadcasts onto the controls, ignoring every broadcast while the
	 * service holds another list. STATE_CHANGED switches buttons, title, progress and blinking by
	 * playback state. POSITION_CHANGED moves the seek bar, NOW_PLAYING_TEXT_CHANGED sets the
	 * title, and ERROR shows its message as the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Prevents one player screen from drawing the state of another player's playlist.
			if (!isCurrentPlaylistPlaying()) {
				return;
			}
			if ("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant; a missing or unknown name
				// makes valueOf throw.
				switch (AudioService.PlaybackState.valueOf(stateName)) {
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopTitleBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					// The title is blanked only when it does not already show no_track.
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						stopTitleBlink();
						if (statusText != null &&
								!statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					// A full redraw here restarts the one-second progress loop, which ended when
					// playback paused or stopped.
					case Playing:
						shouldRefreshUi();
						updatePlayerUi();
						updatePlayPauseButtons(true);
						stopTitleBlink();
						break;
					// The play button comes back and the elapsed time blinks until another state
					// arrives.
					case Paused:
						updatePlayPauseButtons(false);
						startTitleBlink();
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so the playing row's look stays
				// current.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
			if ("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					// A missing SEEK_POSITION extra means 0.
					int position = intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(getPlayerTimeText(position));
					return;
				}
				isVerbose();
				return;
			}
			if ("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				acceptsNowPlayingText();
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. While the service is stopped and the title shows
				// something else, the title is blanked instead, matching the Stopped state
				// handling.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else if (audioService != null) {
					if (audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null &&
							!statusText.equals(getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				setTrackTitle(nowPlayingText);
				return;
			}
			// Only the ERROR action passes this test; TRACK_CHANGED is ignored here.
			if (!"com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev648196.app837821.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	// Brings the cache states of the playlist's items in line with the files and the player
	final class CacheSyncTask extends AsyncTask {

		/**
		 * Must be assigned before execute, since doInBackground reads the activity's playlist and
		 * services through it.
		 */
		Audioplayer_1601272718_0e79db1d92 activity;

		/**
		 * Runs off the UI thread and walks the list until done or cancelled. A saved flag is
		 * removed when its file cannot be confirmed, downloaded items are flagged or reset by
		 * whether the file exists, queued items are downloaded when allowed, and stale playing
		 * states are stopped. The current track then takes the service's live state. Returns
		 * whether anything changed.
		 */
		@Override
		protected final Object doInBackground(Object[] params) {
			boolean flagsChanged = false;
			if (activity.playlist != null && activity.cacheService != null) {
				boolean checkFiles = NetworkState.canCheckFiles();
				boolean autoCache = NetworkState.canAutoCache();
				// With a service, playback states are reconciled as well; without one, only the
				// file checks in the else branch run.
				if (activity.audioService != null) {
					boolean isPlaying = activity.playlist.isSame(activity.audioService.getPlaylist());
					// For another list the empty item is used, so no row counts as current.
					AudioItem currentItem = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int total = activity.playlist.size();
					// isCancelled is checked for each item, so cancelling in onStop ends the loop
					// between items.
					for (int i = 0; i < total && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							boolean isCurrentItem = item.isSameAs(currentItem);
							if (activity.cacheService.hasItem(uri)) {
								CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
								// Example: with file checks unavailable, every saved item loses
								// its flag, because the existence test is skipped and counts as a
								// failure.
								if (cacheItem.saved) {
									if (!(checkFiles && activity.cachedFileExists(cacheItem.fileName))) {
										activity.cacheService.setItemFlag(uri, false);
										flagsChanged = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (checkFiles && activity.cachedFileExists(cacheItem.fileName)) {
										activity.cacheService.setItemFlag(uri, true);
									} else {
										activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									flagsChanged = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// Queued items are downloaded only when auto-caching is allowed
								// and the item is cacheable and not a live stream. A PLAYING or
								// STREAMING item that is not the service's current track becomes
								// STOPPED.
								if (autoCache && state == CacheItem.CacheState.QUEUED) {
									if (item.isCacheable() && !item.type.isLiveStream()) {
										activity.cacheService.downloadFile(item.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING ||
										state == CacheItem.CacheState.STREAMING) && (!isPlaying || !isCurrentItem)) {
									activity.cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
									flagsChanged = true;
								}
							}
							// The current track's state comes from the service: STREAMING or
							// PLAYING while playing, PAUSED when paused. In any other state it is
							// left as it is.
							if (isPlaying && isCurrentItem) {
								CacheItem.CacheState newState;
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										newState = CacheItem.CacheState.STREAMING;
									} else {
										newState = CacheItem.CacheState.PLAYING;
									}
								} else {
									// Neither playing nor paused: the loop moves on without
									// marking a change.
									if (!activity.audioService.isPaused()) {
										continue;
									}
									newState = CacheItem.CacheState.PAUSED;
								}
								activity.cacheService.setItemStatus(uri, newState);
								flagsChanged = true;
							}
						}
					}
				} else {
					// Without a service only the file checks run, and a row that needs no change
					// is skipped with continue.
					int total = activity.playlist.size();
					for (int i = 0; i < total && !isCancelled(); i++) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (activity.cacheService.hasItem(uri)) {
								CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
								// A saved item whose file is confirmed stays as it is; any other
								// saved item loses the flag.
								if (cacheItem.saved) {
									if (checkFiles && activity.cachedFileExists(cacheItem.fileName)) {
										continue;
									}
									activity.cacheService.setItemFlag(uri, false);
								} else {
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (checkFiles && activity.cachedFileExists(cacheItem.fileName)) {
										activity.cacheService.setItemFlag(uri, true);
									} else {
										activity.cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								flagsChanged = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}
			// Boxed into a Boolean for onPostExecute.
			return flagsChanged;
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Runs on the UI thread. Rows are redrawn only when the pass finished without cancellation
		 * and changed something.
		 */
		@Override
		protected final void onPostExecute(Object result) {
			Boolean flagsChanged = (Boolean) result;
			// The result is unboxed, so doInBackground must always return a non-null Boolean,
			// which it does.
			if (!isCancelled() && flagsChanged && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate; changing a value stops state saved
	 * under the old key from being restored.
	 */
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	private static final String SHOWING_TRACK_INFO_EXTRA = "ShowingTrackInfo";

	private static final String LAST_BAD_HTML_EXTRA = "LastBad7Html";

	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";

	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";

	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";

	private static final String TRACK_INFO_YEAR = "TrackInfoYear";

	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";

	private static final String STATUS_TEXT = "StatusText";

	private static final String PROGRESS_START_PENDING = "StartProgressWhenActionReady";

	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";

	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Preference keys in the getPrefs file; the stored values are enum names read back with
	 * valueOf.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * The playlist file name sent with every LOAD, EXPAND and SAVE request and with the reload
	 * PendingIntent.
	 */
	private static final String Audioplayer_1601272718_0e79db1d92_playlist = "Audioplayer_1601272718_0e79db1d92_playlist.json";

	/**
	 * Passed to the cache service when it connects: the first as its current file, the second as
	 * the file to load.
	 */
	private static final String Audioplayer_1601272718_0e79db1d92_cache_index = "audio_cache.dat";

	private static final String Audioplayer_1601272718_0e79db1d92_cache_file = "Audioplayer_1601272718_0e79db1d92_cache.dat";

	/**
	 * Action of the play intent that the cache service fires after a download-and-play.
	 */
	private static final String PLAY_ACTION = "com.ixlerel.dev648196.app837821.audio.action.PLAY";

	/**
	 * Context-menu group ids, which encode the action while the item id holds the track index;
	 * they must stay distinct from each other and from the other group numbers handled in
	 * onContextItemSelected.
	 */
	private static final int TRACK_CONTEXT_MENU_GROUP = 6;

	private static final int RINGTONE_CONTEXT_MENU_GROUP = 1;

	private static final int NOTIFICATION_CONTEXT_MENU_GROUP = 2;

	private static final int ALARM_CONTEXT_MENU_GROUP = 3;

	private static final int SHARE_CONTEXT_MENU_GROUP = 4;

	/**
	 * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog; they only need to
	 * differ from each other.
	 */
	private static final int PROGRESS_DIALOG = 3;

	private static final int TRACK_INFO_DIALOG = 2;

	/**
	 * The same codes serve as permission request codes and as the pending request kind;
	 * REQUEST_WRITE_SETTINGS must differ from them because it comes back through onActivityResult.
	 */
	private static final int REQUEST_SET_RINGTONE = 1;

	private static final int REQUEST_SET_NOTIFICATION_SOUND = 2;

	private static final int REQUEST_SET_ALARM_SOUND = 3;

	private static final int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * RingtoneManager's sound types, passed to SetRingtoneService and mapped to display names by
	 * getSoundTypeName.
	 */
	private static final int TYPE_RINGTONE = RingtoneManager.TYPE_RINGTONE;

	private static final int TYPE_NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION;

	private static final int TYPE_ALARM = RingtoneManager.TYPE_ALARM;
}
