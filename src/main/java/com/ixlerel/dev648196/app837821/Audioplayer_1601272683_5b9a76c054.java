/*
 * Shows one playlist of audio tracks in a RecyclerView and drives playback by sending action
 * intents to AudioService, which the activity binds in onStart and unbinds in onStop. The playlist
 * is either built at once from string-array resources or obtained through the PlaylistManager
 * service, which loads a saved JSON file or expands the resources and answers by local broadcast;
 * PlaylistManagerReceiver then swaps the new playlist in and syncs it with the service.
 * AudioServiceReceiver keeps the seek bar, times, title and play/pause buttons current, but only
 * while the service holds the playlist shown here. Shuffle and repeat modes are kept in
 * SharedPreferences and copied onto both the local and the service playlist. A per-track context
 * menu opens a track info dialog, sets ringtone, notification or alarm sounds through a permission
 * flow that carries the request in pendingRequest and pendingPosition, shares the track, and sends
 * cache download commands.
 */
package com.ixlerel.dev648196.app837821;

import android.Manifest;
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
import android.support.v4.content.ContextCompat;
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

/**
 * The activity is its own listener for button clicks and for track clicks and context menus;
 * refreshList passes this three times when it creates the PlaylistAdapter.
 */
public class Audioplayer_1601272683_5b9a76c054
	extends AndromoActivity
	implements PlaylistAdapter.OnTrackClickListener,
    PlaylistAdapter.OnTrackContextMenuListener,
    View.OnClickListener {

    /**
     * Set when startRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
     * checks it so the progress starts once refreshItem is found. It is saved in instance state
     * under StartProgressWhenActionReady.
     */
    private boolean startProgressWhenReady;
    /**
     * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item;
     * playlistExpandable marks a playlist that goes through PlaylistManager and so is saved in
     * onStop and reloaded in onRestart; retaining is set in onRetainCustomNonConfigurationInstance
     * and cleared in onPause.
     */
    private boolean needRefreshAction, playlistExpandable, retaining;

    @Override
    public void onClick(final View view) {
        // Every action below needs either the bound service or the local playlist; a null view is
        // ignored.
        if (view == null) return;

        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // The service gets this playlist before the play intent, so the TRACK_INDEX
                    // extra indexes into this list; the index is 0 when no playlist has been built
                    // yet.
                    audioService.setPlaylist(currentPlaylist);
                    // retryCount is reset for each user-started play.
                    audioService.retryCount = 0;
                    Intent intent = new Intent(audioService.getActionPlay(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX",
                        currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    String eventName = Audioplayer_1601272683_5b9a76c054.getEventName();
                    String contentName = getActivityTitleForAnalytics();

                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    // Pause and stop do nothing while the service is not bound, since the intent
                    // is built from the service instance.
                    Intent intent = new Intent(audioService.getActionPause(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getActionStop(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.prev:
                // While the service holds this playlist the service itself moves back and keeps
                // playing; otherwise only the local index moves and the list redraws so the
                // highlighted row follows, without starting playback.
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getActionPrevious(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.moveToPrevious();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.next:
                // Same split as previous: the service advances while it holds this playlist,
                // otherwise the local index moves with reason MANUAL and the list is redrawn.
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getActionNext(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.moveToNext(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.indicator_shuffle:
                // A two-way toggle: SEQUENTIAL turns shuffle on, and any other mode turns it back
                // to SEQUENTIAL, each with a toast.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(
                        R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(
                        R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat:
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for the
                // new mode.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
                break;

            default:break;

        }
    }

    @Override
    public void onTrackClick(final int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) return;

        playTrack(position);

        String eventName = Audioplayer_1601272683_5b9a76c054.getEventName();
        String contentName = getActivityTitleForAnalytics();

    }

    @Override
    public void onTrackContextMenu(final ContextMenu menu, final int position) {
        // Each added menu item stores the track position as its item id and the action as its
        // group id; onContextItemSelected reads both back.
        if (currentPlaylist == null || currentPlaylist.isValidIndex(position) == false) {
            return;
        }

        final AudioItem currentItem = currentPlaylist.getItem(position);
        if (currentItem != null) {
            menu.setHeaderTitle(currentItem.title);
            // The info entry is only offered when the row has an item; otherwise the menu gets a
            // generic header.
            menu.add(MENU_GROUP_INFO, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry is hidden on devices without a phone radio, matching the check
        // setRingtone makes again.
        if (ringtoneEnabled && hasTelephony()) {
            menu.add(MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(MENU_GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(MENU_GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(MENU_GROUP_SHARE_TRACK, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item id -1 marks items that did not come from the per-track menu, so they go to the
        // superclass.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch(item.getGroupId()) {
            // Each sound group first needs WRITE_SETTINGS: if it is already allowed the storage
            // permission step runs, otherwise the user is asked to open the system settings page
            // and the flow resumes in onActivityResult. The MENU_GROUP values 1, 2 and 3 equal the
            // PERMISSION_REQUEST codes, which is what lets setSoundWithPermission and
            // onRequestPermissionsResult accept either.
            case MENU_GROUP_RINGTONE:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, position);
                    } else {
                        setRingtoneOrSoundWithPermissionDenied(MENU_GROUP_RINGTONE, position);
                    }
                }
                break;

            case MENU_GROUP_NOTIFICATION:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(PERMISSION_REQUEST_WRITE_EXTERNAL_NOTIFICATION, position);
                    } else {
                        setRingtoneOrSoundWithPermissionDenied(MENU_GROUP_NOTIFICATION, position);
                    }
                }
                break;

            case MENU_GROUP_ALARM:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(PERMISSION_REQUEST_WRITE_EXTERNAL_ALARM, position);
                    } else {
                        setRingtoneOrSoundWithPermissionDenied(MENU_GROUP_ALARM, position);
                    }
                }
                break;

            case MENU_GROUP_SHARE_TRACK:
                if (shareEnabled) {
                    // The text defaults to empty and the intent to null so that only a found item
                    // leads to startActivity; the two error cases only toast.
                    String text = "";
                    int err;
                    Intent intent = null;

                    if (currentPlaylist != null) {
                        AudioItem item1 = currentPlaylist.getItem(position);
                        if (item1 != null) {
                            text = buildNowPlayingText(item1);

                            // Falls back to a sentence built from the app name when the
                            // now-playing text is empty.
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, Utils.getAppName(this, defaultColor));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            err = R.string.error_could_not_get_selected_item;
                            Toast.makeText(this, err, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        err = R.string.error_no_playlist;
                        Toast.makeText(this, err, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                break;

            case MENU_GROUP_CACHE_DOWNLOAD_AUTOPLAY:
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(position);
                    // Live streams and items that are not downloadable get no download.
                    if (audioItem != null && audioItem.isDownloadable() && audioItem.type.isLiveStream() == false) {
                        // Each PendingIntent gets its own request code from IdGenerator.next(), so
                        // a later download's PendingIntent does not match and reuse an earlier
                        // one.
                        int requestCode = IdGenerator.next();
                        Playlist playlist = currentPlaylist;
                        String title = audioItem.title;
                        // The autoplay intent is fired by the cache service when the download
                        // finishes; it plays this track from this playlist, identified by id and
                        // by the PlaylistManager prefix.
                        Intent autoPlayIntent = new Intent(
                            "com.ixlerel.dev648196.app837821.audio.action.PLAY",
                            null,
                            this,
                            AudioService.class);

                        autoPlayIntent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", position);
                        autoPlayIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            autoPlayIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_ID", playlist.id);
                        }
                        autoPlayIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1601272683_5b9a76c054_PlaylistManager.getPrefix());
                        if (title != null && title.isEmpty() == false) {
                            autoPlayIntent.putExtra("com.ixlerel.dev648196.app837821.extra.TITLE", title);
                        }
                        // A second PendingIntent lets the service reload the saved playlist file
                        // before playing, in case this activity and its playlist are gone by then.
                        Intent loadIntent = Audioplayer_1601272683_5b9a76c054_PlaylistManager
                            .createLoadIntent(this, ADDRESSBOOK_PLAYLIST_FILENAME);
                        autoPlayIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                        PendingIntent intent = PendingIntent.getService(this, requestCode, autoPlayIntent, 0);
                        if (intent != null) {
                            // With the cache service bound the download is requested directly;
                            // otherwise the same request is sent as a DOWNLOAD intent that starts
                            // the service.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, intent);
                            } else {
                                Intent downloadIntent = new Intent(
                                    "com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY_INTENT", intent);

                                startService(downloadIntent);
                            }

                            String eventName = getEventName();
                            String contentName = getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }

                    }
                }
                break;

            case MENU_GROUP_CACHE_DOWNLOAD:
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(position);
                    // A plain download with AUTOPLAY false, under the same downloadable and
                    // not-live rule as above.
                    if (audioItem != null && audioItem.isDownloadable() && audioItem.type.isLiveStream() == false) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadFile(audioItem.uri);
                        } else {
                            Intent intent = new Intent(
                                "com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case MENU_GROUP_CACHE_ABORT:
                // Aborting needs the bound cache service; there is no intent fallback for it.
                if (currentPlaylist != null && audioCacheService != null) {
                    AudioItem audioItem = currentPlaylist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.abortDownload(audioItem.uri);
                    }
                }
                break;

            case MENU_GROUP_CACHE_DELETE:
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(position);
                    if (audioItem != null) {
                        // Deleting the cached file also works while unbound, through a DELETE
                        // intent that starts the cache service.
                        if (audioCacheService != null) {
                            audioCacheService.deleteFile(audioItem.uri);
                        } else {
                            Intent intent = new Intent(
                                "com.ixlerel.dev648196.app837821.AudioCache.action.DELETE",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            case MENU_GROUP_INFO:
                if (currentPlaylist != null) {
                    AudioItem currentItem = currentPlaylist.getItem(position);
                    if (currentItem != null) {
                        // Stores the item and shows the progress dialog; onPrepareDialog for
                        // DIALOG_GETTING_TRACK_INFO starts the fetch.
                        trackInfoItem = currentItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case MENU_GROUP_PAUSE:
                // Pause only applies to the row that is the service's current track of this same
                // playlist; autoResume is turned off so the service does not resume on its own.
                if (audioService != null && currentPlaylist != null
                    && currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position)) {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getActionPause(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case MENU_GROUP_PLAY:
            case MENU_GROUP_RESUME: {
                // Play and resume share playTrack, which restarts the service on the chosen index.
                playTrack(position);

                String eventName = getEventName();
                String contentName = getActivityTitleForAnalytics();
                break;
            }

            case MENU_GROUP_STOP:
                // Stop follows the same current-track rule as pause.
                if (audioService != null && currentPlaylist != null
                    && currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position)) {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getActionStop(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case MENU_GROUP_RESTART:
                if (audioService != null && currentPlaylist != null) {
                    boolean needUpdate = false;
                    // For the current track the service seeks to 0 and the saved cache position is
                    // reset; for another track only the saved position is reset, which needs the
                    // bound cache service. The list redraws only when one of these happened.
                    if (currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position)) {
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(currentPlaylist.getItemKey(position), 0);
                        }
                        needUpdate = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(currentPlaylist.getItemKey(position), 0);
                        needUpdate = true;
                    }

                    if (needUpdate) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Every branch that did not return to the superclass counts as handled.
        return true;
    }

	/**
	 * Stays -1 until onCreate replaces it with Utils.getAppNameId(this); it is then passed to
	 * Utils.getAppName for the fallback share text.
	 */
	int defaultColor = -1;

    /**
     * Scroll offset of the track info dialog; captured in onSaveInstanceState and reapplied by a
     * posted scrollTo in onPrepareDialog.
     */
    int infoScrollY;

    private View infoView;
    /**
     * Texts shown by the track info dialog; filled by showTrackInfo or the local file loader, read
     * in onPrepareDialog and kept across recreation in instance state.
     */
    String infoTitle, infoAlbum, infoArtist, infoYear, infoShoutcast, infoDescription;

    /**
     * The running info loader; cancelled when the progress dialog is cancelled and in onDestroy.
     */
    ActivityTask infoTask;
    /**
     * The track whose info is being fetched; non-null means a fetch is pending, and it is saved so
     * a recreated activity fetches again.
     */
    AudioItem trackInfoItem;
    boolean showingTrackInfo;

    /**
     * URI of the last live stream whose metadata came back empty; isNewHtml makes later requests
     * for that URI skip the network task. It is written from a posted runnable, and volatile makes
     * each write visible to other threads.
     */
    volatile String lastBadHtml;

    private LocalBroadcastManager localBroadcastManager;

	/**
	 * Shared by all instances of this activity.
	 */
	private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();

	private ImageButton pauseButton, playButton;

	private AudioService audioService;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

    protected RecyclerView recyclerView;

	private Playlist currentPlaylist;

    protected LinearLayoutManager layoutManager;

    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView, titleView;
	private String statusText;
	private int swatchColor;

	private MenuItem refreshItem;

	/**
	 * Carry the sound group (1 to 3) and track position across the confirm dialog, the settings
	 * screen and the permission callback; -1 means nothing is pending.
	 */
	private int pendingRequest = -1, pendingPosition = -1;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

	/**
	 * Defaults until applyTheme replaces them; activeColor tints the controls and inactiveColor
	 * the shuffle and repeat icons when off.
	 */
	private int activeColor = 0xDFFFFFFF, inactiveColor = 0xDFFFFFFF;

    /**
     * Name of the SharedPreferences file that holds REPEAT_MODE and PLAYLIST_MODE.
     */
    private static final String AUDIOACTIVITY_TAG = "com.ixlerel.dev648196.app837821.AudioActivity";

    /**
     * These request codes equal MENU_GROUP_RINGTONE, MENU_GROUP_NOTIFICATION and MENU_GROUP_ALARM,
     * so a group id can be passed where a request code is expected.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;

    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_NOTIFICATION = 2;

    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_ALARM = 3;

    private static final int REQUEST_CODE_SYSTEM_SETTINGS_AUDIO = 50;

    private static final int MENU_GROUP_INFO = 6;

    private static final int MENU_GROUP_RINGTONE = 1;

    private static final int MENU_GROUP_NOTIFICATION = 2;

    private static final int MENU_GROUP_ALARM = 3;

    private static final int MENU_GROUP_SHARE_TRACK = 4;

    private static final int MENU_GROUP_CACHE_DOWNLOAD_AUTOPLAY = 11;

    private static final int MENU_GROUP_CACHE_DOWNLOAD = 12;

    private static final int MENU_GROUP_CACHE_ABORT = 13;

    private static final int MENU_GROUP_CACHE_DELETE = 19;

    private static final int MENU_GROUP_RESTART = 18;

    private static final int MENU_GROUP_PLAY = 14;

    private static final int MENU_GROUP_RESUME = 15;

    private static final int MENU_GROUP_PAUSE = 16;

    private static final int MENU_GROUP_STOP = 17;

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;

    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Playlist JSON file passed to PlaylistManager for load, expand and save.
     */
    private static final String ADDRESSBOOK_PLAYLIST_FILENAME
        = "Audioplayer_1601272683_5b9a76c054_playlist.json";
    /**
     * Cache file set on the cache service when it connects, together with the load request name
     * below.
     */
    private static final String ADDRESSBOOK_CACHE_FILENAME
        = "audio_cache.dat";
    private static final String ADDRESSBOOK_PLAYLIST_LOAD_REQUEST
        = "Audioplayer_1601272683_5b9a76c054_cache.dat";

    /**
     * True only for a fresh creation without the fromNotification extra; cleared after the first
     * autoplay attempt in refreshList or onServiceConnected.
     */
    private boolean autoPlayOnStart;
    /**
     * Set while a bindService call is outstanding so onStart and playTrack do not bind twice;
     * onStop clears it together with serviceBound.
     */
    private boolean bindPending = false;
	private boolean serviceBound = false;
	private boolean ringtoneEnabled = true, notificationEnabled = true,
        alarmEnabled = true, shareEnabled = true;
    private boolean shareAsAction = true;
	private AudioCacheService audioCacheService;
	private CacheSession cacheSession;
	private boolean cacheBound;
    private CacheSyncTask cacheSyncTask;

	/**
	 * Toggled on each blink tick so the current time alternates between visible and invisible.
	 */
	private boolean blinkOn = false;

	/**
	 * Created with the activity on the main thread, so posted runnables run there and may touch
	 * views.
	 */
	private final Handler handler = new Handler();

    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;

	/**
	 * Each tick flips the current-time view's visibility, which makes it flash while playback is
	 * paused; startBlinking stops it and leaves the view visible.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkOn ? 
					TextView.VISIBLE : TextView.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	});

	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// stop updating if service has been unbound
			if (audioService == null) return;

			// stop updating if seekbar has been released
			if (seekBar == null) return;

			// Position in milliseconds; -1 is shown as 0:00.
			int progress = audioService.getCurrentPosition();
			String text = "0:00";
			if (progress != -1) {
				text = TimeFormatter.format(progress);
			}

			seekBar.setProgress(progress);
			setCurrentTime(text);

			// Reschedules itself every 1000 ms only while playing; it stops on pause, after onStop
			// clears seekBar, or once the service is gone.
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000);
            }
		}
	};

	private static String getEventName() {
		// Evaluates to "audio_event".
		String eventName = "Audio".toLowerCase() + "_event";
		return eventName;
	}

    private void expandPlaylist() {
		// Expansion runs in PlaylistManager: it receives the resource array ids and builds the
		// track list, saves it to the JSON file because of SAVE_AFTER_EXPANDING, and answers with
		// PLAYLIST_EXPANDED or ERROR.
		Intent intent = new Intent(
			"com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Audioplayer_1601272683_5b9a76c054_PlaylistManager.class);
        // A playlist with this path, the current modes and the class name as id is installed as
        // PlaylistManager's current playlist before the service starts, so the service works on
        // it.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.path = "Audioplayer_1601272683_5b9a76c054/playlist_5";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        Audioplayer_1601272683_5b9a76c054_PlaylistManager.setCurrentPlaylist(
            builder.build());

		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1601272683_5b9a76c054_track_files);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1601272683_5b9a76c054_track_titles);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1601272683_5b9a76c054_track_descriptions);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1601272683_5b9a76c054_track_types);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", ADDRESSBOOK_PLAYLIST_FILENAME);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);

		// The spinner runs until the PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast stops it.
		startRefreshProgress();
	}

	private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		// Clears the pending fetch at once, so a later save or cancel no longer treats it as in
		// progress.
		infoTask = null;
		trackInfoItem = null;

		// Called from background task callbacks, so the dialog work is posted to the main thread.
		if (handler != null) {handler.post(new Runnable() {
			@Override public void run() {
				removeDialog(DIALOG_GETTING_TRACK_INFO);

				String title = "", status = "", listeners = "", peakListeners = "", maxListeners = "", bitrate = "";
				if (metadata != null && metadata != StreamMetadata.empty()) {
					String lineSeparator = System.getProperty("line.separator");
					// With a song title "Live Set" on item "Radio", the title becomes "Radio", two
					// line separators, then "Live Set".
					if (metadata.getSongTitle().length() > 0) {
						title = item.title + lineSeparator + lineSeparator + metadata.getSongTitle();
					} else {
						title = item.title;
					}
					// A non-zero streamStatus counts as online; the five stream lines are joined
					// with the platform line separator into infoShoutcast.
					status = getString(metadata.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
					listeners = getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
					peakListeners = getString(R.string.metadata_peak_listeners, metadata.peakListeners);
					maxListeners = getString(R.string.metadata_max_listeners, metadata.maxListeners);
					bitrate = getString(R.string.metadata_bitrate, metadata.bitrate);

					infoTitle = title;
					infoShoutcast = status + lineSeparator + listeners + lineSeparator +
						peakListeners + lineSeparator + maxListeners + lineSeparator + bitrate;
					infoArtist = "";
					infoAlbum = "";
					infoYear = "";
					infoDescription = item.description;
				} else {
					infoTitle = item.title;
					infoShoutcast = "";
					infoArtist = "";
					infoAlbum = "";
					infoYear = "";
					infoDescription = item.description;
				}
				infoScrollY = 0;

				showingTrackInfo = true;
				showDialog(DIALOG_TRACK_INFO);

				// Only a URI that gave no metadata is remembered, so the next info request for it
				// skips the network and shows the plain info.
				if (isNewHtml(item.uri) && (metadata == null || metadata == StreamMetadata.empty())) {
					lastBadHtml = item.uri;
				}
			}
		});}
	}

	private boolean isNewHtml(final String html) {
		// A null URI counts as not new, so it goes straight to the empty-metadata path.
		return html != null && html.equals(lastBadHtml) == false;
	}

	private boolean cachedFileExists(final String fileName) {
		// False while the cache service is unbound or the name is null or empty; otherwise it
		// checks the file on disk at the service's path.
		return audioCacheService != null && fileName != null && fileName.length() > 0
			&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	private void updatePlayPauseButtons(final boolean isPlaying) {
		// Exactly one of play and pause is visible; pause shows only when playback is on and the
		// service holds this playlist. The buttons are looked up lazily and cached.
		boolean enabled = isPlaying && isCurrentPlaylistPlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (enabled) {
				playButton.setVisibility(ImageButton.GONE);
			} else {
				playButton.setVisibility(ImageButton.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (enabled) {
				pauseButton.setVisibility(ImageButton.VISIBLE);
			} else {
				pauseButton.setVisibility(ImageButton.GONE);
			}
		}
	}

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
		if (prefs != null) {
            // Defaults to OFF when nothing is saved; Enum.valueOf throws on a stored name that is
            // not a RepeatMode constant.
            return Playlist.RepeatMode.valueOf(prefs.getString(
                "REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
		// null only when no preferences object is available, which sends getRepeatMode to its
		// fallbacks.
		return null;
	}

    private Playlist.ShuffleMode getSavedShuffleMode() {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
            // Defaults to SEQUENTIAL when nothing is saved; an unknown stored name throws.
            return Playlist.ShuffleMode.valueOf(prefs.getString(
                "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
		return null;
	}

	private Playlist.RepeatMode getRepeatMode() {
		// Precedence: saved preference, then the local playlist, then the service, then OFF.
		Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (currentPlaylist != null) {
                repeatMode = currentPlaylist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
		return repeatMode;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// Same precedence as getRepeatMode, ending with SEQUENTIAL.
		Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (currentPlaylist != null) {
                shuffleMode = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
		return shuffleMode;
	}

    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            // One Toast is reused and its text replaced, so quick toggles replace the message
            // instead of queueing toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
            int color = activeColor;

			// SHUFFLE keeps the current drawable and takes the active color; SEQUENTIAL and any
			// other mode set the shuffle drawable in the inactive color.
			switch (shuffleMode) {
				case SHUFFLE:
					break;
				case SEQUENTIAL:
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = inactiveColor;
                    break;
			}

            shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			int drawableId = R.drawable.ic_repeat_black_24dp;
            int color = activeColor;

			// ONE_TRACK uses the repeat-one drawable and ALL_TRACKS the repeat drawable, both in
			// the active color; OFF uses the repeat drawable in the inactive color.
			switch (repeatMode) {
				case ONE_TRACK:
					drawableId = R.drawable.ic_repeat_one_black_24dp;
					break;
				case ALL_TRACKS:
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					break;
				case OFF:
				default:
					color = inactiveColor;
                    break;
			}

            repeatIndicator.setImageDrawable(getResources().getDrawable(drawableId));
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        // The local playlist is updated first and reshuffled when shuffle turns on.
        if (currentPlaylist != null) {
			// Update the current playlist.
			currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
		}

        Playlist pl = audioService != null ? audioService.getPlaylist() : null;
        if (pl != null) {
			// Update the audio service playlist.
			pl.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (currentPlaylist != null) {
                    // The service playlist is reshuffled only when its order differs from the
                    // local one; when both are the same object the order just made is kept.
                    if (pl.hasSameOrder(currentPlaylist) == false) {
                        pl.shuffle();
                    }
                } else {
                    pl.shuffle();
                }
            }
		}

		updateShuffleIcon(shuffleMode);

		// Update saved shuffle state.
        SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
				// commit writes synchronously, so the mode is stored before the toast shows.
				editor.commit();
			}
		}

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
			// The service is set through its setter and the local playlist through the field, so
			// both play with the same mode.
			audioService.setRepeatMode(repeatMode);
        }

		if (currentPlaylist != null) {
			// Update the current playlist.
			currentPlaylist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

		// Update saved repeat mode.
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

	private void refreshList() {
		if (this.recyclerView == null) return;

		// Setup adapter.
		if (this.recyclerView.getAdapter() == null) {
			this.recyclerView.setAdapter(new PlaylistAdapter(
				this,
				this,
				this,
				currentPlaylist,
                R.layout.audio_list_row_audioplayer_1601272683_5b9a76c054));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
			if (adapter != null) {adapter.setPlaylist(currentPlaylist);}
		}
		restoreListPosition();

        // Autoplay needs both a playlist and a bound service; if the service binds later,
        // onServiceConnected applies the same rules.
        if (currentPlaylist == null || audioService == null) {
            return;
        }

        // A track index from the launch intent wins over autoPlayOnStart. Playback starts only
        // when the service is stopped, or paused on another playlist, so a paused track of this
        // playlist is left alone; both flags are cleared after one attempt.
        if (autoPlayTrack >= 0) {
            Playlist toPlay = audioService.getPlaylist();
            boolean isPlaylist = currentPlaylist.isSamePlaylist(toPlay);

            if (audioService.isStopped() || (audioService.isPaused() && isPlaylist == false)) {
                playTrack(autoPlayTrack);
            }

            autoPlayTrack = -1;
            autoPlayOnStart = false;
        } else if (autoPlayOnStart) {
            Playlist toPlay = audioService.getPlaylist();
            boolean isPlaylist = currentPlaylist.isSamePlaylist(toPlay);

            if (audioService.isStopped() || (audioService.isPaused() && isPlaylist == false)) {
                playTrack(0);
            }

            autoPlayOnStart = false;
        }
    }

    private void playTrack(int position) {
		// The local index is set even when the adapter has no item there; the item lookup below
		// decides whether playback starts.
		if (currentPlaylist != null) {currentPlaylist.setCurrentIndex(position);}
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(currentPlaylist);
				audioService.retryCount = 0;
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getActionPlay(), null, 
                    this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", position);
				// startService delivers the play action; when the service is not yet bound the
				// same intent is also used to bind, and the UI refresh waits for
				// onServiceConnected.
				startService(intent);

				// Clearing the cached title view makes refreshPlaybackUi rewrite the title from
				// the service's now-playing text.
				titleView = null;

				if (serviceBound == false) {
					bindPending = true;
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
        }
    }

	/**
	 * Save the list view position.
	 */
	private void saveListPosition() {
		// Saves the first fully visible row (0 when no row is fully visible), plus the playlist's
		// player state and current index, in this activity's private preferences.
		if (layoutManager == null) {
			return;
		}

        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == RecyclerView.NO_POSITION) {
            index = 0;
        }

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);

				if (currentPlaylist != null) {
					editor.putString("playerState", currentPlaylist.playerState.name());
					editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Restore the list view position.
	 */
    private void restoreListPosition() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Scrolls back to the saved row; 0 when nothing was saved.
			int index = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
		}
	}

    private boolean isCurrentPlaylistPlaying() {
		// True whenever the service holds the same playlist as shown here, whether it is playing,
		// paused or stopped.
		return audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
	}

    private boolean canWriteSettings() {
        // Before API 23 WRITE_SETTINGS needs no runtime grant, so the check passes.
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

	private boolean hasTelephony() {
		TelephonyManager telephonyManager
			= (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE, as on
		// devices without a phone radio, returns false.
		if (telephonyManager == null) return true;

		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean hasExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void startRefreshProgress() {
		// Without the menu item yet, the request is remembered and onCreateOptionsMenu starts the
		// progress when it creates the item.
		if (refreshItem != null) {
            android.support.v4.view.g.b(refreshItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void setTitleText(final String text) {
		// statusText is stored even when the view is missing; it is saved in instance state and
		// compared with no_track elsewhere.
		statusText = text;

		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}

		if (titleView != null) {
			titleView.setText(text);
		}
	}

	private void stopRefreshProgress() {
		if (refreshItem != null) {
            android.support.v4.view.g.a(refreshItem);
		}
		// Also drops a remembered start request, so a later onCreateOptionsMenu does not start the
		// progress.
		startProgressWhenReady = false;
	}

	private void refreshPlaybackUi() {
		// The seek bar is looked up again on each call, since onStop clears the reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Playback controls are live only while the service holds this playlist; otherwise the
			// else branch resets them.
			if (audioService != null && isCurrentPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());

					// The title is taken from the service only when no title view is cached or the
					// status still reads no_track, so an error or status text already shown stays
					// in place.
					if (titleView == null 
						|| statusText == null
						|| statusText.equals(getString(R.string.no_track))) {
						setTitleText(audioService.getNowPlayingText());
					}

					int progress = audioService.getCurrentPosition();
					String text = "0:00";
					// A position of -1 is shown as 0:00 with the bar at 0.
					if (progress != -1) {
						text = TimeFormatter.format(progress);
					} else {
						progress = 0;
					}

					seekBar.setProgress(progress);
					setCurrentTime(text);

					int duration = audioService.getDuration();
					text = "0:00";
					if (duration != -1) {
						text = TimeFormatter.format(duration);
					}
					setTotalTime(text);

					// Restarts the once-a-second progress updater while playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(
					new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(
							final SeekBar seekBar,
							final int progress,
							final boolean fromUser) {
							// Only user drags act; the service seeks only while it holds this
							// playlist, but the time label follows the thumb either way.
							if (fromUser == true && audioService != null) {
								if (isCurrentPlaylistPlaying()) {
									audioService.seekTo(progress);
								}
								setCurrentTime(TimeFormatter.format(progress));
							}
						}

						@Override
						public void onStartTrackingTouch(final SeekBar seekBar) {;}

						@Override
						public void onStopTrackingTouch(final SeekBar seekBar) {;}
					});

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// No playback of this playlist: bar disabled and zeroed, times reset, title set to
				// no_track, blinking stopped and the list redrawn.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
                setTotalTime("0:00");
				setTitleText(getString(R.string.no_track));

				startBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
			}
		}
	}

	private void setCurrentTime(final String text) {
		// Looked up lazily and cached; onStop does not clear this reference.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

    private void setTotalTime(final String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

	private void startBlinking() {
		// Stops the blink timer and leaves the time visible; it does nothing until currentTimeView
		// has been looked up.
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.stop();
			currentTimeView.setVisibility(TextView.VISIBLE);
		}
	}

    private void setRingtoneOrSoundWithPermissionDenied(
            final int group, final int position) {
        // The request is stored before the dialog, since the settings screen returns through
        // onActivityResult, which needs the group and position.
        pendingRequest = group;
        pendingPosition = position;
        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    switch (which) {
                        // The positive button opens this package's system write-settings page with
                        // request code 50; any other button or a cancel drops the pending request.
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.ixlerel.dev648196.app837821"));
                            startActivityForResult(intent, REQUEST_CODE_SYSTEM_SETTINGS_AUDIO);
                            break;

                        default:
                            pendingRequest = -1;
                            pendingPosition = -1;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingRequest = -1;
                    pendingPosition = -1;
                }
            });
    }

    private void setSoundWithPermission(final int group, final int position) {
        final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;

        // The group is kept in pendingRequest and used as the permission request code, so
        // onRequestPermissionsResult maps it back to the sound type.
        pendingRequest = group;
        pendingPosition = position;
        int permissionCheck = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PERMISSION_GRANTED) {
            // When the system wants a rationale, a confirm dialog comes first; its positive button
            // requests the permission, anything else clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(
                    message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Audioplayer_1601272683_5b9a76c054.this,
                                            new String[] { WRITE_EXTERNAL_STORAGE },
                                            pendingRequest);
                                    // onRequestPermissionsResult will be called with the result.
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRequest = -1;
                                    pendingPosition = -1;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRequest = -1;
                            pendingPosition = -1;
                        }
                    });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { WRITE_EXTERNAL_STORAGE },
                        group);
                // onRequestPermissionsResult will be called with the result.
            }
        } else {
            // Permission already granted: group 1, 2 or 3 selects ringtone, notification or alarm,
            // any other value does nothing, and the pending request is cleared.
            switch (group) {
                default:break;

                case 1:
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRequest = -1;
            pendingPosition = -1;
        }
    }

    private void setRingtone(int position, int soundType) {
        // The sound is written to external storage, so nothing is done without mounted storage
        // beyond a toast naming the sound type.
        if (hasExternalStorage()) {
            Intent intent = null;

            if (currentPlaylist != null) {
                AudioItem item = null;
                // An invalid index gives a null item and the could-not-get-item toast.
                if (currentPlaylist.isValidIndex(position)) {
                    item = currentPlaylist.getItem(position);
                }

                if (item != null) {
                    // Live streams cannot become sounds; the toast names the sound type, for
                    // example the alarm sound.
                    if (item.type.isLiveStream()) {
                        String actionType = getSoundTypeName(soundType);
                        Toast toast = Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, actionType),
                            Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // A ringtone needs telephony; notification and alarm sounds are allowed
                        // without it.
                        if (hasTelephony() || soundType != RingtoneManager.TYPE_RINGTONE) {
                            // SetRingtoneService receives the item, the playlist's audio folder
                            // and the sound type; its outcome comes back as a broadcast to
                            // SetRingtoneReceiver.
                            intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.audioFolder);
                            intent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_TYPE", soundType);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            if (intent != null) {
                startService(intent);
            }
        } else {
            String actionType = getSoundTypeName(soundType);
            Toast toast = Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, actionType),
                Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";

        // A null item, or one with neither title nor URI, leaves nowPlaying empty; the result is
        // still wrapped in the listening_to string.
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Present fields go in brackets in the order artist, album, year: title "Song",
                // artist "A", no album and year "1999" give "Song (A, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                            if (hasYear) {
                                title += ", " + year;
                            }
                        } else if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                // Remote items get their URI appended after a space, so shared text includes the
                // link.
                if (item.isRemote()) {
                    nowPlaying = (title.length() > 0) ? title + " " : title;
                    nowPlaying += item.uri;
                } else {
                    nowPlaying = title;
                }
            }else {
                // Without a title the URI alone is used.
                String mediaUrl = item.uri;
                if (mediaUrl != null && mediaUrl.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    private String getSoundTypeName(int type) {
        int resId;
        // Only the three RingtoneManager types have names; callers pass only those, and any other
        // value throws.
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resId);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(
			final ComponentName className,
			final IBinder service) {
            // The service instance is read from the binder's serviceRef; the UI is refreshed at
            // once and blinking starts if this playlist is paused.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();

            if (audioService != null && isCurrentPlaylistPlaying()) {
                AudioService.PlaybackState state = audioService.getState();
                if (state == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }

            if (currentPlaylist != null && audioService != null) {
                Playlist svcPlaylist = audioService.getPlaylist();
                // A service without a playlist, or with an empty one, takes this one. When it
                // holds the same playlist, the activity adopts the service's instance instead, so
                // both share the current index and state and the adapter shows it.
                if (svcPlaylist == null || svcPlaylist.size() == 0) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.retryCount = 0;
					audioService.setAutoResume(false);
                } else {
					if (currentPlaylist.isSamePlaylist(svcPlaylist)) {
						currentPlaylist = svcPlaylist;
						audioService.retryCount = 0;
						audioService.setAutoResume(false);

						RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            ((PlaylistAdapter) adapter).setPlaylist(svcPlaylist);
                        }
                    }
                }

                // Autoplay is allowed only when the service is stopped, or paused on a different
                // playlist; the flags are consumed as in refreshList.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && currentPlaylist.isSamePlaylist(audioService.getPlaylist()) == false);
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else {
					// Use the autoplay setting from the intent if available;
					// otherwise, autoplay when Activity is created fresh.
					if (autoPlayOnStart) {
						if (canAutoPlay) {
							playTrack(0);
						}
						autoPlayOnStart = false;
					}
                }
            }

            // Icons are refreshed last, after the modes may have changed by adopting the service's
            // playlist.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(final ComponentName arg0) {
            // Only the bound flag is cleared here.
            serviceBound = false;
        }
    };

    private SharedPreferences getPrefs() {
        // A private preferences file shared by every activity that uses this tag, separate from
        // the per-activity preferences used for the list position.
        return getSharedPreferences(AUDIOACTIVITY_TAG,
        		Context.MODE_PRIVATE);
    }

	/**
     * Show confirm dialog, call <code>onClick</code> with <code>DialogInterface.BUTTON_POSITIVE</code>
     * to confirm, call with <code>DialogInterface.BUTTON_NEGATIVE</code> to cancel.
	 */
    private void showConfirmDialog(
            String message,
            DialogInterface.OnClickListener onClick,
            DialogInterface.OnCancelListener onCancel) {
        new android.support.v7.app.c.a_2(this)
            .b(message)
            .a(onClick)
            .b(onClick)
            .a(onCancel)
            .b()
            .show();
    }

	/**
	 * Save the playlist.
	 */
	private void savePlaylistState() {
		// PlaylistManager saves its static current playlist, so currentPlaylist is installed
		// before the SAVE intent starts the service.
		Intent intent = new Intent(
			"com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.action.SAVE",
			null,
			this,
			Audioplayer_1601272683_5b9a76c054_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", ADDRESSBOOK_PLAYLIST_FILENAME);
		Audioplayer_1601272683_5b9a76c054_PlaylistManager.setCurrentPlaylist(currentPlaylist);
		startService(intent);
	}

	/* If the playlists are still the same make sure we
	 * are using the right index.
	 */
	private void syncServicePlaylist(final Playlist playlist) {
		// Without a bound service or a playlist there is nothing to sync.
		if (audioService == null || playlist == null) {
			return;
		}

		Playlist svcPlaylist = audioService.getPlaylist();
		if (svcPlaylist != null) {
			Playlist.checkConsistency();

			// Callers pass currentPlaylist itself. When the service holds a different instance of
			// the same playlist, the new instance is pointed at the track the service is playing;
			// a different playlist leaves the service untouched.
			if (svcPlaylist.isIdenticalTo(currentPlaylist) == false) {
				if (svcPlaylist.isSamePlaylist(playlist) == false) {
					return;
				}

				int index = svcPlaylist.getCurrentIndex();

				// If the track currently playing is not the same,
				// find the index of the track currently playing
				// in the new playlist.
				if (index == -1
					|| AudioItem.areSame(
						svcPlaylist.getItem(index),
						audioService.getCurrentItem()) == false) {
					AudioItem playingItem = audioService.getCurrentItem();
					if (playingItem != null) {
						index = playlist.indexOf(playingItem);
						if (index == -1) {
							index = playlist.indexOf(playingItem.uri);
						}
					} else {
						index = -1;
					}
				}

				// An index not found leaves the new playlist's own current index unchanged.
				if (playlist.isValidIndex(index)) {
					playlist.setCurrentIndex(index);
				}
			}

			// The player state is copied before the service receives the playlist; when the
			// service had no playlist, it takes this one as is.
			playlist.playerState = audioService.getState();
		}
		audioService.setPlaylist(playlist);
		audioService.retryCount = 0;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE: {
                // An empty result array, as when the request is interrupted, counts as denied;
                // denial shows nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case PERMISSION_REQUEST_WRITE_EXTERNAL_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case PERMISSION_REQUEST_WRITE_EXTERNAL_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(
                    requestCode, permissions, grantResults);
            }
        }

        // The pending request is cleared after every result, including codes handled by the
        // superclass.
        pendingRequest = -1;
        pendingPosition = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen's result code is not used; canWriteSettings is checked again
        // instead, and if it now passes, the stored request continues into the storage permission
        // step.
        if (requestCode == REQUEST_CODE_SYSTEM_SETTINGS_AUDIO) {
            if (canWriteSettings()) {
                if (pendingRequest != -1 && pendingPosition != -1) {
                    setSoundWithPermission(pendingRequest, pendingPosition);
                }
            } else {
                pendingRequest = -1;
                pendingPosition = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1601272683_5b9a76c054_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

	@Override
    protected boolean isParentReachable() {
    	// Checks whether the parent activity can be reached, using the "material" key.
    	return parentResolver.isReachable(this, "material");
    }

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Track index from the launch intent's AutoPlayTrack extra; -1 means none, and it is consumed
     * once.
     */
    private int autoPlayTrack = -1;

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onToolbarSwatchReady(int primaryColor, int secondaryColor) {
        // A primary color of -1 leaves the controls background unchanged; the secondary color goes
        // to applyTheme, where -1 means using the toolbar theme's foreground color.
        if (primaryColor != -1) {
            this.swatchColor = primaryColor;

            LinearLayout musicControls
                    = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(this.swatchColor);
            }
        }

        applyTheme(secondaryColor);
    }

    private void applyTheme(final int color) {
        // With no swatch color the active color comes from the toolbar theme when that attribute
        // resolves; otherwise the previous activeColor is kept.
        if (color == -1) {
            int id = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (id != 0) {
                activeColor = ThemeUtils.getForegroundColor(ThemeUtils.getThemedContext(this, id));
            }
        } else {
            activeColor = color;
        }
        // inactiveColor equals activeColor unless the toolbar theme resolves, in which case it is
        // derived from activeColor.
        inactiveColor = activeColor;
        int theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, theme), activeColor);
        }

        ImageView paly = (ImageView) findViewById(R.id.play);
        if (paly != null) {
            paly.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(activeColor);
        }

        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(activeColor);
        }

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat start in the inactive color; updateShuffleIcon and updateRepeatIcon
        // switch them to active when their mode is on.
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        TextView durationTime = (TextView) findViewById(R.id.time_total);
        if (durationTime != null) {
            durationTime.setTextColor(activeColor);
        }
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1601272683_5b9a76c054_activity_title);

        // The controls are inflated from a ViewStub before any button lookup, because the buttons
        // live in that layout; an inflated id of -1 (View.NO_ID) leaves the root with the id from
        // its own layout.
        ViewStub stubControls = (ViewStub) findViewById(R.id.music_controls);
        if (stubControls != null) {
            stubControls.setLayoutResource(R.layout.music_controls);
            stubControls.setInflatedId(-1);
            if (stubControls.inflate() == null) {
                stubControls.setVisibility(View.GONE);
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
		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}
		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}
		ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		// setHasFixedSize lets RecyclerView skip relayout of the list's own size when the adapter
		// data changes.
		this.recyclerView
            = (RecyclerView) findViewById(R.id.recycler);

        this.recyclerView.setHasFixedSize(true);

		this.layoutManager = new LinearLayoutManager(this);
		this.recyclerView.setLayoutManager(this.layoutManager);

		// defaultColor is set once, before the share fallback can need it.
		if (this.defaultColor == -1) {
			this.defaultColor = Utils.getAppNameId(this);
		}

		// Set when the track info dialog is shown or being fetched.
		boolean restored = false;

		// Restore saved instance state?
		if (savedInstanceState != null) {
			// The keys read here must match those written in onSaveInstanceState, including
			// LastBad7Html.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// restored becomes true when the info dialog was showing or a fetch was pending; that
			// choice changes the max age passed to loadPlaylistFile below.
			restored = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				restored = true;
			}

			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // A saved title is put back straight away, before the service binds.
            if (statusText != null) {
                setTitleText(statusText);
            }

			this.startProgressWhenReady
				= savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction
				= savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean(
				"PlaylistIsExpandable");
		}
		boolean requestAutoplay = false;
		if (getIntent() != null) {
			autoPlayTrack = getIntent().getIntExtra("AutoPlayTrack", -1);
			requestAutoplay = getIntent().getBooleanExtra("fromNotification", false);
		}
		// Autoplay on start applies to a fresh launch only, and not when the activity was opened
		// from the playback notification.
		this.autoPlayOnStart = savedInstanceState == null && requestAutoplay == false;

		// While PlaylistManager is not busy, an expandable playlist is loaded from its file with a
		// max age of 86,400,000 ms (24 hours), or 0 when a dialog is being restored; the result
		// arrives by broadcast.
		if (Audioplayer_1601272683_5b9a76c054_PlaylistManager.isLoading(this) == false) {
			playlistExpandable = Playlist.isExpandable(
                this, R.array.Audioplayer_1601272683_5b9a76c054_track_types,
                R.array.Audioplayer_1601272683_5b9a76c054_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylistFile(
					!showingTrackInfo && !restored ? 
						24 * 60 * 60 * 1000L : 0L);
			} else {
                // A non-expandable playlist is built at once from the four resource arrays with
                // the current modes and the class name as id, and shown.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.path = "Audioplayer_1601272683_5b9a76c054/playlist_5";
                Playlist.PlaylistBuilder resourceBuilder = builder
                    .fromResources(this,
                       R.array.Audioplayer_1601272683_5b9a76c054_track_files,
                       R.array.Audioplayer_1601272683_5b9a76c054_track_titles,
                       R.array.Audioplayer_1601272683_5b9a76c054_track_descriptions,
                       R.array.Audioplayer_1601272683_5b9a76c054_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.id = getClass().getName();
                currentPlaylist = resourceBuilder.build();
                refreshList();
            }
        } else {
			// While PlaylistManager is still loading, only a fresh creation recomputes
			// expandability, and the spinner runs if it is expanding; the pending broadcast
			// delivers the playlist.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
	                this, R.array.Audioplayer_1601272683_5b9a76c054_track_types,
	                R.array.Audioplayer_1601272683_5b9a76c054_track_files);
				this.needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1601272683_5b9a76c054_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		// Volume keys change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			lastRotation = defaultDisplay.getRotation();
		}

		// Theme-derived colors apply until onToolbarSwatchReady supplies swatch colors.
		applyTheme(-1);
    }

	private void loadPlaylistFile(long maxAge) {
		// PlaylistManager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes
		// the receiver expand the resources.
		Intent intent = new Intent(
			"com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.action.LOAD",
			null, this, Audioplayer_1601272683_5b9a76c054_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", ADDRESSBOOK_PLAYLIST_FILENAME);
		intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy() {
		// Cancels a running info fetch so its callback cannot show a dialog on a destroyed
		// activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
		// Marks a configuration-change teardown; onPause clears it again.
		this.retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// A pending fetch is saved so the recreated activity can restart it; the scroll offset is
		// read from the live dialog only while it is showing.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && infoView != null) {
			View scrollView = infoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", infoTitle);
		savedInstanceState.putString("TrackInfoAlbum", infoAlbum);
		savedInstanceState.putString("TrackInfoArtist", infoArtist);
		savedInstanceState.putString("TrackInfoYear", infoYear);
		savedInstanceState.putString("TrackInfoShoutcast", infoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", infoDescription);

		savedInstanceState.putBoolean(
			"StartProgressWhenActionReady",
			this.startProgressWhenReady);
		savedInstanceState.putBoolean(
			"NeedRefreshAction",
			this.needRefreshAction);
		savedInstanceState.putBoolean(
			"PlaylistIsExpandable",
			this.playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Share is pinned as an action with its icon, or removed when shareAsAction is off.
        if (shareAsAction) {
			MenuItem showCurrent = menu.findItem(R.id.share);
			if (showCurrent != null) {
				showCurrent.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (showCurrent != null) {
                    showCurrent.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    showCurrent.setIcon(R.drawable.ic_share_black_24dp);
                }
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only for expandable playlists; keeping refreshItem lets start
		// and stop of the progress reach it, and a start remembered earlier is applied now.
		if (this.needRefreshAction == true) {
			refreshItem = menu.findItem(R.id.refresh);
			if (this.startProgressWhenReady == true) {
				startRefreshProgress();
			}
        } else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, the submenu entries are checked to match the current shuffle
        // and repeat modes.
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu subMenu = shuffleMenu.getSubMenu();
            if (subMenu != null) {
                MenuItem subMenuItem = subMenu.findItem(
                    getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu subMenu = repeatMenu.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatMenuId = R.id.repeat_mode_off;

                switch (repeatMode) {
                case ONE_TRACK:
                    repeatMenuId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    repeatMenuId = R.id.repeat_mode_all;
                    break;

                default:
                    break;
                }

                MenuItem menuItem = subMenu.findItem(repeatMenuId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();

		switch (itemId) {
            case R.id.refresh:
				// The scroll position is saved before expanding so the list can return to it once
				// the new playlist arrives.
				saveListPosition();
				expandPlaylist();

				String eventName = getEventName();
				String contentName = getActivityTitleForAnalytics();

				handled = true;
				break;

			case R.id.goto_current_track:
				// This entry only shows the no-current-track toast.
				Toast.makeText(
					Audioplayer_1601272683_5b9a76c054.this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
				handled = true;
				break;

			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(
						audioService.getActionStop(), null, this,
						audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			case R.id.shuffle_mode_off:
                // The shuffle entries leave handled false, so the item is also passed to the
                // superclass.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			case R.id.repeat_mode_off:
				// The repeat entries act only when a playlist exists; otherwise the item goes to
				// the superclass.
				if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);

				    handled = true;
                }
				break;

			case R.id.share: {
				String text = "";

				// With a prepared service the text comes from its now-playing text, unless that is
				// the no_track placeholder, plus the URI of a remote current item; otherwise it
				// comes from the local current item, and the app name is the last fallback.
				if (audioService != null && audioService.isPrepared()) {
					String trackTitle = audioService.getNowPlayingText();
					if (trackTitle != null && trackTitle.length() > 0
						&& trackTitle.equals(getString(R.string.no_track)) == false) {
						text = getString(R.string.listening_to, trackTitle);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						text += text.length() > 0 ? " " : "";
						text += currentItem.uri;
					}
				} else if (currentPlaylist != null 
					&& currentPlaylist.getCurrentIndex() != -1) {
					text = buildNowPlayingText(currentPlaylist.getCurrentItem());
				}

				if (text.length() == 0) {
					text = getString(R.string.listening_to, 
						Utils.getAppName(this, defaultColor));
				}

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);

				startActivity(intent);

                handled = true;
				break;
			}

			default:
				break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

		// The list position is saved each time the activity leaves the foreground, not only on
		// refresh.
		saveListPosition();

		this.retaining = false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_TRACK_INFO:
                // infoView is kept so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll offset; both dialog listeners clear showingTrackInfo.
                infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.c.a_2(this)
                    .a()
                    .a(infoView)
                    .a(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .a(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .b();
				break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running fetch, clears the pending
                // item and removes the dialog so it is rebuilt fresh.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                dialog = progress;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

		// Each optional section (artist, album, year, stream stats, description) shows its
		// heading, separator and text only when its text is non-empty; a missing title shows
		// track_has_no_title.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && infoView != null) {
				TextView title = (TextView) infoView.findViewById(R.id.title_text);
				if (title != null) {
					title.setText(
						infoTitle != null && infoTitle.length() > 0 ? infoTitle
							: getString(R.string.track_has_no_title));
				}

				View artistHeading = infoView.findViewById(R.id.artist_heading);
				View artistLine = infoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) infoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(infoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				View albumHeading = infoView.findViewById(R.id.album_heading);
				View albumLine = infoView.findViewById(R.id.album_line);
				TextView album = (TextView) infoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(infoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}

				View yearHeading = infoView.findViewById(R.id.year_heading);
				View yearLine = infoView.findViewById(R.id.year_line);
				TextView year = (TextView) infoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(infoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = infoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = infoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) infoView.findViewById(R.id.shoutcast_text);
				if (infoShoutcast != null && infoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(infoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = infoView.findViewById(R.id.description_heading);
				View descriptionLine = infoView.findViewById(R.id.description_line);
				TextView description = (TextView) infoView.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(infoDescription);
						description.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after the dialog has laid out the
						// description text.
						final ScrollView scrollView = (ScrollView) infoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
                						scrollView.scrollTo(0, infoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The fetch starts when the progress dialog is prepared, so showing it again after
			// recreation, with trackInfoItem restored, starts it again.
			final AudioItem item = trackInfoItem;

			if (item != null) {
				if (item.type.isLiveStream()) {
					// internet stream
					if (isNewHtml(item.uri)) {
						trackInfoItem = item;

						StreamMetadataTask.OnStreamLoadListener onStreamLoad
							= new StreamMetadataTask.OnStreamLoadListener() {
								@Override
								public void onStreamLoaded(final StreamMetadata metadata) {
									showTrackInfo(item, metadata);
								}
							};

						StreamMetadataTask metadataTask = new StreamMetadataTask(onStreamLoad);
						infoTask = metadataTask;
						metadataTask.execute(new String[] { item.uri });
					} else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					trackInfoItem = item;

					// Shared callback for local files: it ends the fetch, fills the dialog fields
					// from the file's tags and shows the info dialog.
					LocalAudioFileTask.OnLoadListener onLoad = new LocalAudioFileTask.OnLoadListener() {
						@Override
						public void onLoaded(final String title, final String album,
								final String artist, final String year) {
							infoTask = null;
							trackInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);

							infoTitle = title;
							infoAlbum = album;
							infoArtist = artist;
							infoYear = year;
							infoShoutcast = "";
							infoDescription = item.description;
							infoScrollY = 0;

							showingTrackInfo = true;
							showDialog(DIALOG_TRACK_INFO);
						}
					};

					if (item.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(onLoad);
						infoTask = assetInfoTask;

						try {
							// Asset tracks are opened from the playlist's audio folder: folder
							// "audio" and file "a.mp3" open "audio/a.mp3"; with no folder the file
							// name is used alone.
							String trackFileName = item.uri;
							String audioFolder = currentPlaylist.audioFolder;

							if (audioFolder != null && !"".equals(audioFolder)) {
								trackFileName = audioFolder + "/" + trackFileName;
							}

							assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(trackFileName) });
						} catch (IOException e) {
							e.printStackTrace();

							// When the asset cannot be opened, the info is shown without tags via
							// the empty-metadata path.
							infoTask = null;
							trackInfoItem = null;

							if (handler != null) {handler.post(new Runnable() {
								@Override
								public void run() {
									showTrackInfo(item, StreamMetadata.empty());
								}
							});}
						}
					} else {
						// Other non-live tracks are read through StreamLoadTask from their URI.
						StreamLoadTask streamLoadTask = new StreamLoadTask(onLoad);
						infoTask = streamLoadTask;
						streamLoadTask.execute(new String[] { item.uri });
					}
				}
			} else if (handler != null) {
				// With no item to fetch, the progress dialog is removed in a posted runnable,
				// after the current showDialog call has returned.
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				});
			}
		}
	}

    @Override
    protected void onRestart() {
        super.onRestart();

		// Only expandable playlists are refreshed when the activity returns: an EXPANDED status
		// expands again, and a SAVED status reloads the file with a 24-hour max age.
		if (playlistExpandable) {
			AdManager.reset();
            PlaylistStatus status
                = Audioplayer_1601272683_5b9a76c054_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFile(24 * 60 * 60 * 1000L);
			}
		}
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is re-read each time the activity becomes visible.
        playerType = PodcastPreferences.getPlayerType(this);

		// Bind the background music service.
		if (serviceBound == false && bindPending == false) {
			bindPending = true;
			Intent intent = new Intent("com.ixlerel.dev648196.app837821.audio.action.START", null, 
				this, AudioService.class);
			intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Create the audio service broadcast receiver.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev648196.app837821.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(
					playlistManagerReceiver, filter);
            }
        }

		// Brings the controls up to date even before the service connects.
		refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

		// An expandable playlist is saved on stop unless a save is already running.
		if (playlistExpandable) {
			if (!Audioplayer_1601272683_5b9a76c054_PlaylistManager.isSaving(this)) {
				savePlaylistState();
			}
		}
		// The cache sync task is cancelled so it cannot act on stale activity state.
		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}
		// An active or pending binding is released; bindPending is cleared so the next onStart
		// binds again.
		if (serviceBound || bindPending) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindPending = false;
		}

		if (audioServiceReceiver != null) {
			{
                localBroadcastManager.unregisterReceiver(audioServiceReceiver);
				audioServiceReceiver = null;
			}
		}

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// View references are dropped so they are looked up again; this also stops the progress
		// updater, which checks seekBar.
		titleView = null;
		seekBar = null;

		// startBlinking stops the blink timer and shows the time; onServiceConnected starts the
		// timer again if the track is still paused.
		startBlinking();
        
		// The refresh spinner and any remembered start are cleared; loading state is picked up
		// again in onCreate or onRestart.
		stopRefreshProgress();
    }

	/**
	 * Reconciles cache entries for every track of the playlist with the files on disk and the
	 * playback state, off the main thread; the Boolean result tells whether the list must redraw.
	 * It reads all its state through the activity field.
	 */
	final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        Audioplayer_1601272683_5b9a76c054 activity;

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Object doInBackground(Object[] params) {
			boolean needUpdate = false;
			if (activity.currentPlaylist == null || activity.audioCacheService == null) {
				return needUpdate;
			}

			// Network state is sampled once for the whole pass.
			boolean canOnWifi = NetworkState.isWifiConnected();
			boolean canOnActiveNetwork = NetworkState.isConnected();

			if (activity.audioService != null) {
				boolean isCurrentPlaylist = activity.currentPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
				// When the service plays another playlist, isCurrent is never acted on, because
				// each use below also needs isCurrentPlaylist.
				AudioItem currentTrack = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int count = activity.currentPlaylist.size();

				for (int i = 0; i < count; i++) {
					if (isCancelled()) break;

					AudioItem trackItem = activity.currentPlaylist.getItem(i);
					if (trackItem != null) {
						String itemUrl = trackItem.uri;
						boolean isCurrent = trackItem.isSameAs(currentTrack);

						if (activity.audioCacheService.hasItem(itemUrl)) {
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemUrl);
							// A cached flag survives only on Wi-Fi with the file present. A
							// DOWNLOADED entry without the flag gets it back under the same test,
							// and otherwise drops to NONE.
							if (cacheItem.cached) {
								if (!(canOnWifi && activity.cachedFileExists(cacheItem.fileName))) {
									activity.audioCacheService.setItemFlag(itemUrl, false);
									needUpdate = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (canOnWifi && activity.cachedFileExists(cacheItem.fileName)) {
									activity.audioCacheService.setItemFlag(itemUrl, true);
								} else {
									activity.audioCacheService.setItemStatus(itemUrl, CacheItem.CacheState.NONE);
								}
								needUpdate = true;
							}

							CacheItem.CacheState cacheState = cacheItem.state;
							// A QUEUED downloadable, non-live item is resumed when any network is
							// up; a PLAYING or STREAMING mark on a track other than the current
							// one becomes STOPPED.
							if (canOnActiveNetwork && cacheState == CacheItem.CacheState.QUEUED) {
								if (trackItem.isDownloadable() && trackItem.type.isLiveStream() == false) {
									activity.audioCacheService.downloadFile(trackItem.uri);
								}
							} else if ((cacheState == CacheItem.CacheState.PLAYING
								|| cacheState == CacheItem.CacheState.STREAMING)
								&& (!isCurrentPlaylist || !isCurrent)) {
								activity.audioCacheService.setItemStatus(itemUrl, CacheItem.CacheState.STOPPED);
								needUpdate = true;
							}
						}

                        // The current track is marked STREAMING, PLAYING or PAUSED from the
                        // service state; a stopped service leaves its mark unchanged.
                        if (isCurrentPlaylist && isCurrent) {
                            // Set to Playing, Streaming or Paused.
                            if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setItemStatus(itemUrl, CacheItem.CacheState.STREAMING);
								} else {
									activity.audioCacheService.setItemStatus(itemUrl, CacheItem.CacheState.PLAYING);
								}
								needUpdate = true;
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setItemStatus(itemUrl, CacheItem.CacheState.PAUSED);
								needUpdate = true;
							}
                        }
                    }
                }
            } else {
                // Without the service only the cached flag and DOWNLOADED rules apply; entries
                // that already pass are skipped with continue, and only changed entries request a
                // redraw.
                int count = activity.currentPlaylist.size();

                for (int i = 0; i < count; i++) {
                    if (isCancelled()) break;

                    AudioItem trackItem = activity.currentPlaylist.getItem(i);
                    if (trackItem != null) {
                        String itemUrl = trackItem.uri;
                        if (activity.audioCacheService.hasItem(itemUrl)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(itemUrl);
                            if (cacheItem.cached) {
                                if (canOnWifi && activity.cachedFileExists(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.audioCacheService.setItemFlag(itemUrl, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (canOnWifi && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setItemFlag(itemUrl, true);
                                } else {
                                    activity.audioCacheService.setItemStatus(itemUrl, CacheItem.CacheState.NONE);
                                }
                            }
                            needUpdate = true;
                        }
                    }
                }
            }
			return needUpdate;
        }
		@Override
		protected void onPostExecute(Object result) {
			// A cancelled task, or one with no changes, leaves the list as it is.
			if (!isCancelled() && (Boolean) result 
				&& activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
			}
		}
    }

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // On connect the service is told which cache file to use and asked to load the named
            // request, before any cache call from this activity.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile(ADDRESSBOOK_CACHE_FILENAME);
            audioCacheService.requestLoad(ADDRESSBOOK_PLAYLIST_LOAD_REQUEST);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // The session is dropped with the binding.
            cacheBound = false;
            cacheSession = null;
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Whether the service should take the loaded list is decided before
				// currentPlaylist is replaced: only when it has no playlist or holds this same
				// one.
				boolean startPlaying = false;
				if (audioService != null) {
                    if (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(currentPlaylist)) {
						startPlaying = true;
					}
				}

                // Get current state of shuffle and repeat mode.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// Replace the current playlist.
                Playlist playlist = Audioplayer_1601272683_5b9a76c054_PlaylistManager
					.getCurrentPlaylist();
				if (playlist != null) {
					currentPlaylist = playlist;

					// Restore previous state of shuffle and repeat mode.
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;

					// Order matters: sync the service first, then rebuild the list and icons, save
					// the result back to the file, hand it to a service that may take it, then
					// refresh the controls.
					syncServicePlaylist(currentPlaylist);

                    refreshList();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

					savePlaylistState();

					if (startPlaying == true && audioService != null) {
						audioService.setPlaylist(currentPlaylist);
						Audioplayer_1601272683_5b9a76c054.this.audioService.retryCount = 0;
					}

                    refreshPlaybackUi();

                    if (audioService != null && isCurrentPlaylistPlaying()) {
                        AudioService.PlaybackState state = audioService.getState();
                        if (state == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
			} else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Not loaded yet or does not exist; expand it from the resources.
				expandPlaylist();
			} else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean startPlaying = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(currentPlaylist)) {
						startPlaying = true;
					}
				}

                // Get current state of shuffle and repeat mode.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

				// Replace the current playlist.
                Playlist playlist = Audioplayer_1601272683_5b9a76c054_PlaylistManager
					.getCurrentPlaylist();
				// Same replacement as for a loaded playlist, without the save, since expansion
				// already saved with SAVE_AFTER_EXPANDING; the spinner stops in any case.
				if (playlist != null) {
					currentPlaylist = playlist;

					// Restore previous state of shuffle and repeat mode.
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.shuffleMode = shuffleMode;

					syncServicePlaylist(currentPlaylist);

                    refreshList();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

					if (startPlaying == true && audioService != null) {
						audioService.setPlaylist(currentPlaylist);
						Audioplayer_1601272683_5b9a76c054.this.audioService.retryCount = 0;
					}
                }
				stopRefreshProgress();
			} else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272683_5b9a76c054.PlaylistManager.broadcast.ERROR".equals(action)) {
				String value = intent.getStringExtra(
					"com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS");
				if (value != null) {
					// Enum.valueOf throws on an unknown status name; only ERROR_EXPANDING is
					// handled, by stopping the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(value);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshProgress();
							break;

						default:break;
					}
				}
			}
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored while the service holds a different playlist, so another
            // activity's playback does not change these controls.
            if (isCurrentPlaylistPlaying() == false) {
                return;
            }

            if ("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);

                // A missing or unknown STATE extra makes valueOf throw.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateValue);
                switch (state) {
                    // Paused keeps the pause state on screen and makes the time blink.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    case Playing:
						// Playing refreshes the whole UI, which restarts the progress updater, and
						// stops the blinking.
						refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        startBlinking();
                        break;

                    case Preparing:
                        if (audioService != null) {
							// Preparing shows the new track's text and the pause button, and
							// resets the bar and time while the track loads.
							setTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        startBlinking();

						if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
						setCurrentTime("0:00");
                        break;

                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        startBlinking();

                        // Stopped blanks the title unless it already reads no_track.
                        if (statusText != null && statusText.equals(getString(R.string.no_track)) == false) {
                            setTitleText("");
                        }
                        break;

                    default:break;
                }

                // The list is redrawn after any state change so each row shows its track's state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions are applied only while the seek bar reference is set, between
                // refreshPlaybackUi and onStop.
                if (seekBar != null) {
                    int newPosition = intent.getIntExtra(
                            "com.ixlerel.dev648196.app837821.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newPosition);

                    setCurrentTime(TimeFormatter.format(newPosition));
                }
            } else if ("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra(
                        "com.ixlerel.dev648196.app837821.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; while the service is stopped and a title other than
                // no_track is showing, the text is blanked instead.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null 
					&& audioService.getState() == AudioService.PlaybackState.Stopped
					&& statusText != null
					&& statusText.equals(getString(R.string.no_track)) == false) {
					text = "";
				}

                setTitleText(text);
            } else if ("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.ixlerel.dev648196.app837821.broadcast.ERROR".equals(action)) {
				// Service errors replace the title text; a missing message leaves the title
				// unchanged.
				String message = intent.getStringExtra(
					"com.ixlerel.dev648196.app837821.extra.ERROR_MESSAGE");
				if (message != null) {
					setTitleText(message);
				}
			}
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }
}
