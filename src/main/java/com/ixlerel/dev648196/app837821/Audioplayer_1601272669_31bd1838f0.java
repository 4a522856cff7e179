/*
 * Runs an audio player screen that lists a playlist in a RecyclerView and drives playback through
 * a bound AudioService, while a bound AudioCacheService tracks the download and cache state of
 * each track. The playlist comes from one of two places. The companion PlaylistManager service
 * loads, expands and saves it as a JSON file and reports back through local broadcasts. When no
 * expandable files exist, it is built directly from resource arrays. onStart binds both services
 * and registers three local receivers, and onStop saves the list, unbinds and unregisters, so the
 * service fields are only usable between those calls and may still be null right after onStart.
 * Shuffle and repeat choices persist in shared preferences and are copied onto both the screen's
 * playlist and the service's playlist. Player buttons and context menu entries become intents or
 * calls to the services, and track info is fetched by background tasks behind a progress dialog
 * before the info dialog is shown.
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
import android.graphics.drawable.Drawable;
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
 * Serves as the click listener for every player button and as the row click and row context menu
 * listener for the PlaylistAdapter that refreshList creates. The adapter receives this instance
 * twice, once for each listener interface, so row events come straight back into onTrackClick and
 * onCreateTrackContextMenu.
 */
public class Audioplayer_1601272669_31bd1838f0 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener,
        PlaylistAdapter.OnTrackContextMenuListener {

    /**
     * Ids of the two managed dialogs. onCreateDialog builds them and onPrepareDialog fills them on
     * every show. The progress dialog appears first, while a lookup runs, and is removed and
     * replaced by the info dialog when the lookup reports back.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS_TRACK_INFO = 3;
    /**
     * Request code for the system write settings screen. onActivityResult matches on it to resume
     * a ringtone, notification or alarm assignment that was waiting for that permission.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Context menu group ids. onCreateTrackContextMenu stores the track index as the item id, and
     * onContextItemSelected switches on the group to choose the action. The ringtone, notification
     * and alarm groups are turned into the type codes 1, 2 and 3 that the permission flow carries
     * through pendingType.
     */
    private static final int GROUP_ID_RINGTONE = 1;
    private static final int GROUP_ID_NOTIFICATION_SOUND = 2;
    private static final int GROUP_ID_ALARM_SOUND = 3;
    private static final int GROUP_ID_SHARE_LINK = 4;
    private static final int GROUP_ID_TRACK_INFO = 6;
    private static final int GROUP_ID_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_ID_DOWNLOAD = 12;
    private static final int GROUP_ID_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_ID_PLAY_CONTROL = 14;
    private static final int GROUP_ID_PLAY_STREAM = 15;
    private static final int GROUP_ID_PAUSE_CURRENT_TRACK = 16;
    private static final int GROUP_ID_STOP_CURRENT_TRACK = 17;
    private static final int GROUP_ID_CURRENT_TRACK_TO_START = 18;
    private static final int GROUP_ID_DELETE = 19;

    private static boolean enabled = true;
    /**
     * Shared by every instance of this screen. isParentReachable asks it whether the parent screen
     * can be reached with the "material" argument.
     */
    private static ParentResolver parentResolver = new ParentResolver();
    /**
     * True when the resource arrays list files that the PlaylistManager can expand. It gates the
     * load path in onCreate, the save in onStop and the reload in onRestart, and it is kept across
     * recreation through the saved state bundle.
     */
    private boolean playlistExpandable;
    /**
     * Set to true in onRetainCustomNonConfigurationInstance and cleared in onPause, so it is true
     * only from a configuration change retain until the next pause.
     */
    private boolean configChanging;
    /**
     * Requests that track 0 be played once both the playlist and the service are available.
     * onCreate sets it only for a fresh launch that did not come from the notification. It is
     * cleared by the first check in onServiceConnected or refreshList, whichever finds both pieces
     * first.
     */
    private boolean autoPlayFirst;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true whenever the playlist
     * can be expanded, and it is restored from the bundle after recreation.
     */
    private boolean refreshNeeded;
    /**
     * Remembers that the refresh spinner was requested while the menu item did not exist yet.
     * onCreateOptionsMenu starts the spinner once it finds the item, and the flag is saved across
     * recreation.
     */
    private boolean refreshSpinning;
    /**
     * Holds the last live stream uri whose metadata lookup returned no data. isNewBadHtml compares
     * against it so that an info request for the same uri skips the network lookup and shows the
     * dialog at once. Being volatile, a write is visible to any thread that reads it.
     */
    volatile String lastBadHtml;
    /**
     * The playlist this screen shows. It is replaced whenever the PlaylistManager broadcasts a
     * loaded or expanded list. After onServiceConnected adopts the service's list, it can be the
     * same object the service plays.
     */
    private Playlist currentPlaylist;
    /**
     * The refresh menu item, or null when the menu has none. startRefresh and stopRefresh swap its
     * action view between a progress layout and nothing.
     */
    private MenuItem refreshItem;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * True while the track info dialog is on screen. The dialog's OK button and cancel clear it,
     * onSaveInstanceState stores it, and in onCreate it forces a playlist load with an age limit
     * of 0.
     */
    boolean showingTrackInfo;

    // Track info data members
    AudioItem pendingItem;
    /**
     * The inflated body of the info dialog. It is kept so that onPrepareDialog can fill its fields
     * and onSaveInstanceState can read the scroll offset of its ScrollView.
     */
    private View trackInfoView;
    /**
     * Text fields shown by the info dialog. They are filled by showTrackInfo for live streams or
     * by the audio info callback for files, and all of them are saved in the instance state so the
     * dialog can be rebuilt after recreation.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Scroll offset of the info dialog's ScrollView. onSaveInstanceState captures it, and
     * onPrepareDialog reapplies it in a posted runnable after the description text is set.
     */
    int trackInfoScrollY;
    /**
     * The lookup task currently running for the progress dialog. Cancelling the progress dialog or
     * destroying the activity cancels it, and showTrackInfo or the info callback clears it when
     * the lookup finishes.
     */
    ActivityTask infoTask;

    /**
     * The last text passed to setTrackTitle. refreshPlaybackUi and AudioServiceReceiver compare it
     * with the no_track string to decide whether the title may be overwritten, and it is saved
     * across recreation.
     */
    private String statusText;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * A value of -1 means the default color has not been read yet. onCreate fills it from
     * AppUtils, and the share actions turn it into a color name for the fallback share text.
     */
    int defaultColor = -1;
    private CacheSession cacheSession;
    /**
     * Type code (1 ringtone, 2 notification, 3 alarm) and track index of a sound assignment that
     * is waiting on a permission dialog or the settings screen. A value of -1 in both means
     * nothing is pending. Every path that ends the request resets both fields together.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    private int toolbarColor;
    /**
     * Read from PodcastPreferences in onStart. The play intents built in this class still pass
     * player type 0.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private Toast toast = null;
    /**
     * Starting tints for the player icons. applyToolbarColors replaces both colors from the theme
     * or the toolbar swatch before it tints the controls.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBinding is set before each bindService call, and serviceBound is set when the
     * connection arrives. onStart binds only when neither flag is set, and onStop unbinds when
     * either is set and then clears both, which keeps binds and unbinds paired.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheBound;
    /**
     * Feature switches for the context menu entries. All four start true. onCreateTrackContextMenu
     * uses them to add entries, and onContextItemSelected checks the same flag again before it
     * acts.
     */
    private boolean canSetRingtone = true;
    private boolean canSetNotification = true;
    private boolean canSetAlarm = true;
    private boolean canShare = true;
    /**
     * When true, the share item is shown in the action bar. When false, it is removed from the
     * options menu.
     */
    private boolean showShare = true;
    /**
     * The visibility the blink runnable applies on its next tick. It is flipped after every tick
     * and is not reset when blinking stops.
     */
    private boolean blinkVisible = false;
    /**
     * Started each time the cache service connects, and cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Created with the activity, so it is bound to the looper of the thread that builds the
     * activity. Task callbacks post through it before they touch dialogs or fields that the
     * dialogs read.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    /**
     * Local broadcast manager used to register and unregister the three receivers in onStart and
     * onStop.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Track index taken from the launch intent's AutoPlayTrack extra, or -1 for none. It is
     * consumed once by onServiceConnected or refreshList, whichever has both the playlist and the
     * service first.
     */
    private int autoPlayIndex = -1;
    /**
     * Adopts the bound AudioService, reconciles its playlist with the one shown here, and then
     * carries out any auto play requested at launch.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName,
                                             IBinder service) {

            // The service comes from a reference held by the binder, and the steps below still
            // null-check audioService before every use.
            audioService = (AudioService)
                    ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            // The controls are refreshed first, so the seek bar, buttons and title show the
            // service's state before any playlist swap below.
            refreshPlaybackUi();

            // When the service is paused on this list, the blinking time display is restarted,
            // because onStop stopped it when the screen went away.
            if (audioService != null && isPlayingThisList()) {
                AudioService.PlaybackState playbackState =
                        audioService.getPlaybackState();
                if (playbackState == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }

            // If the service already holds a non-empty list that matches, the screen switches to
            // the service's instance so both share one object and its current index. If the
            // service has no list or an empty one, it receives the screen's list. In those two
            // cases startIndex is reset and auto play is turned off, so the service does not start
            // on its own. A non-empty list that does not match is left alone.
            if (currentPlaylist != null && audioService != null) {
                Playlist playlist = audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    if (currentPlaylist.matches(playlist)) {
                        currentPlaylist = playlist;
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter)
                                recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                }

                // Auto play is skipped when this list is already playing, so reconnecting after a
                // rotation does not restart the current track. An explicit index takes priority
                // over autoPlayFirst, and both requests are cleared after this check whether or
                // not a track was started.
                boolean playingThisList = audioService.isPlaying() && isPlayingThisList();
                if (autoPlayIndex >= 0) {
                    if (!playingThisList) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (!playingThisList) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }

            // The icons come from getShuffleMode and getRepeatMode, which read the saved
            // preferences before they fall back to the playlist or the service.
            showShuffleIcon(getShuffleMode());
            showRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared here. audioService keeps its last reference until onDestroy
            // sets it to null.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(
                ComponentName componentName, IBinder service) {

            // Sets the cache service's current file and asks it to load this screen's own cache
            // file. It then starts a CacheSyncTask that reconciles the cache state of each track
            // with the playlist.
            cacheService = (AudioCacheService)
                    ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.requestLoad("Audioplayer_1601272669_31bd1838f0_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // cacheService keeps its reference after a disconnect. Only the bound flag and
            // cacheSession are cleared.
            cacheBound = false;
            cacheSession = null;
        }
    };
    // Toggles the current time text on every tick while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        // Does nothing until currentTimeView has been looked up. The first tick after blinkVisible
        // becomes false hides the time, and the next tick shows it again.
        @Override
        public void run() {
            if (currentTimeView != null) {
                int visibility = blinkVisible
                        ? View.VISIBLE
                        : View.INVISIBLE;
                currentTimeView.setVisibility(visibility);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Polls the service position once a second. Each run posts itself again only while the service
     * is still playing, so pausing or stopping ends the loop without an explicit cancel.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                // A position of -1 means the service has no position. The bar is still given -1,
                // which ProgressBar clamps to its minimum, and the time text shows 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Builds the share text for a track: the title, then the non-empty artist, album and year in
     * parentheses, then the uri when the item has one, all passed into the listening_to string.
     * For example, title Song, artist A, no album, year 1999 and uri u give "Song (A, 1999) u".
     * With no title, only the uri is used, and with neither or a null item, the format receives an
     * empty label.
     */
    private String getTrackLabel(AudioItem item) {
        String label = "";
        if (item != null) {
            String itemTitle = item.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                String itemArtist = item.artist;
                String itemAlbum = item.album;
                String itemYear = item.year;

                boolean hasArtist =
                        (itemArtist != null && itemArtist.length() > 0);
                boolean hasAlbum =
                        (itemAlbum != null && itemAlbum.length() > 0);
                boolean hasYear =
                        (itemYear != null && itemYear.length() > 0);

                // The parentheses are added only when at least one of artist, album or year is
                // present. The order is always artist, then album, then year, with a comma and
                // space between the parts present.
                if (hasArtist || hasAlbum || hasYear) {
                    StringBuilder labelBuffer = new StringBuilder();
                    labelBuffer.append(itemTitle);
                    labelBuffer.append(" (");
                    if (hasArtist) {
                        labelBuffer.append(itemArtist);
                        if (hasAlbum) {
                            labelBuffer.append(", ").append(itemAlbum);
                        }
                        if (hasYear) {
                            labelBuffer.append(", ").append(itemYear);
                        }
                    } else if (hasAlbum) {
                        labelBuffer.append(itemAlbum);
                        if (hasYear) {
                            labelBuffer.append(", ").append(itemYear);
                        }
                    } else if (hasYear) {
                        labelBuffer.append(itemYear);
                    }
                    labelBuffer.append(")");
                    itemTitle = labelBuffer.toString();
                }

                // The uri is appended after any metadata with a single space separator. Items
                // without a uri keep the title alone.
                if (item.hasUri()) {
                    if (itemTitle.length() > 0) {
                        itemTitle += " ";
                    }
                    itemTitle += item.uri;
                }

                label = itemTitle;
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    label = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, label);
    }

    /**
     * Records the request, then either asks for WRITE_EXTERNAL_STORAGE or, when it is already
     * granted, assigns the sound at once. The type code also serves as the permission request
     * code, so cases 1, 2 and 3 in onRequestPermissionsResult map back to ringtone, notification
     * and alarm.
     */
    private void setAudioWithPermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            boolean showReason = ActivityCompat
                    .shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // When the system asks for a rationale, a confirm dialog explains the request first.
            // OK requests the permission with pendingType as the request code. Cancel, any other
            // button, or dismissing the dialog clears the pending pair so that a later result
            // cannot act on it.
            if (showReason) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog,
                                                      int which) {

                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat
                                                .requestPermissions(
                                                        Audioplayer_1601272669_31bd1838f0.this,
                                                new String[]{Manifest
                                                        .permission
                                                        .WRITE_EXTERNAL_STORAGE},
                                                pendingType);
                                    } break;
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingType = -1;
                                        pendingIndex = -1;
                                    } break;
                                    default: {
                                        pendingType = -1;
                                        pendingIndex = -1;
                                    } break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(
                                    DialogInterface dialogInterface) {

                                pendingType = -1;
                                pendingIndex = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission
                                .WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Codes 1, 2 and 3 become the RingtoneManager type constants. Any other code does
            // nothing, and the pending pair is cleared in every case.
            switch (type) {
                case 1: setAudioAs(index, RingtoneManager.TYPE_RINGTONE); break;
                case 2: setAudioAs(index, RingtoneManager.TYPE_NOTIFICATION); break;
                case 3: setAudioAs(index, RingtoneManager.TYPE_ALARM); break;
            }
            pendingType = -1;
            pendingIndex = -1;
        }
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist JSON, passing a maximum age in
     * milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * which PlaylistManagerReceiver handles. A not-loaded answer leads to an expansion from
     * resources.
     */
    private void startPlaylistLoad(long currentTimeout) {
        Intent intent = new Intent(
                "com.ixlerel.dev648196.app837821." +
                        "Audioplayer_1601272669_31bd1838f0.PlaylistManager" +
                        ".action.LOAD",
                null, this, Audioplayer_1601272669_31bd1838f0_PlaylistManager.class);
        intent.putExtra(
                "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME",
                "Audioplayer_1601272669_31bd1838f0_playlist.json"
        );
        intent.putExtra(
                "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS",
                currentTimeout
        );
        startService(intent);
    }

    /**
     * Fills the info fields for a live stream and swaps the progress dialog for the info dialog.
     * All of the work is posted to the handler, so it runs after the current call returns. This
     * matters because onPrepareDialog calls this method directly, while the progress dialog is
     * still being prepared, when a uri has already failed.
     */
    private void showTrackInfo(final AudioItem item,
                               final StreamMetadata metadata) {

        // Clearing infoTask and pendingItem marks the lookup as finished. After this, cancelling
        // the progress dialog does nothing, and a saved state will not restart the lookup.
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_PROGRESS_TRACK_INFO);
                    String infoText;
                    // StreamMetadata.none() is compared by identity as the no-data marker, so only
                    // a real result produces a status block. A non-empty now playing text is
                    // placed under the title after a blank line.
                    if (metadata != null && metadata != StreamMetadata.none()) {
                        final String newline =
                                System.getProperty("line.separator");
                        if (metadata.getNowPlaying().length() > 0) {
                            trackTitle = item.title + newline + newline
                                    + metadata.getNowPlaying();
                        } else {
                            trackTitle = item.title;
                        }

                        // A status of 0 reads as offline and any other value as online. The
                        // status, listener counts and bitrate lines are joined with the platform
                        // line separator.
                        infoText =
                            getString(metadata.status != 0
                                    ? R.string.metadata_status_online
                                    : R.string.metadata_status_offline) +
                            newline +
                            getString(R.string.metadata_current_listeners,
                                metadata.currentListeners, metadata
                                        .uniqueListeners) +
                            newline +
                            getString(R.string.metadata_peak_listeners,
                                    metadata.peakListeners) +
                            newline +
                            getString(R.string.metadata_max_listeners,
                                    metadata.maxListeners) +
                            newline +
                            getString(R.string.metadata_bitrate,
                                    metadata.bitrate);
                    } else {
                        trackTitle = item.title;
                        infoText = "";
                    }
                    // Artist, album and year are blanked, so onPrepareDialog hides those rows for
                    // live streams. The description comes from the playlist item.
                    trackShoutcast = infoText;
                    trackArtist = "";
                    trackAlbum = "";
                    trackYear = "";
                    trackDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    // A uri is remembered only when it produced no metadata and differs from the
                    // stored one, so the next info request for it goes straight to the dialog.
                    if (isNewBadHtml(item.uri)
                            && (metadata == null || metadata == StreamMetadata.none())) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * SEQUENTIAL and any unexpected mode reload the shuffle drawable and tint it with
     * secondaryColor. SHUFFLE keeps whatever drawable is present and only switches the tint to
     * primaryColor.
     */
    private void showShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        final ImageButton shuffleIndicator =
                findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor,
                            PorterDuff.Mode.SRC_IN);
                } break;

                case SHUFFLE: {
                    shuffleIndicator.setColorFilter(primaryColor,
                            PorterDuff.Mode.SRC_IN);
                } break;

                default: {
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor,
                            PorterDuff.Mode.SRC_IN);
                } break;
            }
        }
    }

    /**
     * Applies the mode to the screen's playlist and to the service's playlist, shuffling each when
     * the mode is SHUFFLE. It then updates the icon, saves the mode name under PLAYLIST_MODE and
     * shows the toast if one is given. The options menu passes a null message, so its changes are
     * silent.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode,
                                String toastMessage) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }

        Playlist playlist = (audioService != null)
                ? audioService.getPlaylist()
                : null;
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // If the service's list has the same content as the screen's list, which was just
                // shuffled, it is not shuffled again. Without a screen playlist, the service's
                // list is always shuffled.
                boolean different = currentPlaylist != null
                        ? !playlist.sameContent(currentPlaylist) : true;
                if (different) {
                    playlist.shuffle();
                }
            }
        }
        showShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes the value before returning, so the next getShuffleMode call
                // already sees the new mode.
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF uses the plain repeat icon tinted with secondaryColor. ONE_TRACK uses the repeat-one
     * icon with primaryColor, and ALL_TRACKS uses the plain icon with primaryColor. The chosen
     * drawable and tint are applied together after the switch.
     */
    private void showRepeatIcon(Playlist.RepeatMode repeatMode) {
        final ImageView repeatIndicator =
                findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            Drawable icon;
            int color = 0;
            switch (repeatMode) {
                case OFF: {
                    icon = getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp);
                    color = secondaryColor;
                } break;

                case ONE_TRACK: {
                    icon = getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp);
                    color = primaryColor;
                } break;

                case ALL_TRACKS: {
                    icon = getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp);
                    repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(this,
                            R.attr.colorPrimary));
                    color = primaryColor;
                } break;

                // Any other value gets the OFF look and returns early, because both the drawable
                // and the tint have already been set in this branch.
                default: {
                    icon = getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp);
                    repeatIndicator.setImageDrawable(icon);
                    repeatIndicator.setColorFilter(secondaryColor,
                            PorterDuff.Mode.SRC_IN);
                    return;
                }
            }

            repeatIndicator.setImageDrawable(icon);
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the mode on the service through its setter and on the screen's playlist directly. It
     * then updates the icon, saves the name under REPEAT_MODE and shows the toast if one is given.
     * Unlike setShuffleMode, it does not touch the service's playlist object.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode,
                               String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = repeatMode;
        }

        showRepeatIcon(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE). Dismissing the dialog with back or an outside touch
     * calls the cancel listener instead.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Shows exactly one of play and pause. Pause is shown only when the caller reports playing and
     * the service holds this screen's list; play is shown in every other case. Both buttons are
     * looked up on first use and cached in their fields.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisList();
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false when the cache service is not bound or the path is empty. Otherwise it asks
     * the service for the full cache path and checks that the file exists on disk.
     */
    private boolean cacheFileExists(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getCacheFilePath(path)).exists();
    }

    /**
     * True for a non-null string that differs from lastBadHtml. For example, a stream uri whose
     * previous lookup returned nothing yields false, and the info dialog then skips the network
     * call.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Used when the app may not write system settings. It records the request and asks for
     * confirmation before opening this package's write settings screen. The result returns to
     * onActivityResult under REQUEST_WRITE_SETTINGS, which continues with setAudioWithPermission.
     * Cancel or dismiss clears the pending pair.
     */
    private void setAudioWithSettings(int type, int index) {
        pendingType = type;
        pendingIndex = index;

        showConfirmDialog(getString(
                R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog,
                                              int which) {

                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings
                                        .ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse(
                                        "package:com.ixlerel.dev648196.app837821"));
                                startActivityForResult(intent,
                                        REQUEST_WRITE_SETTINGS);
                            } break;
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingType = -1;
                                pendingIndex = -1;
                            } break;
                            default: {
                                pendingType = -1;
                                pendingIndex = -1;
                            } break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                }
        );
    }

    // Hands the loaded playlist to the service, keeping the service's current track where the lists match
    private void syncServicePlaylist(Playlist playlist) {
        // Does nothing without a bound service or a playlist.
        if (audioService != null && playlist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.reset();
                // When the service's list is not the screen's current list, the new list must
                // match it, or the method returns without touching the service. The current index
                // is taken from the service's list. If that index is -1 or no longer points at the
                // service's current item, the item is looked up in the new list, first by item and
                // then by uri.
                if (!current.isSameAs(currentPlaylist)) {
                    if (!current.matches(playlist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.sameItem(
                            current.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem audioItem =
                                audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = playlist.indexOf(audioItem);
                            if (index == -1) {
                                index = playlist.indexOf(audioItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // The carried-over index is applied only when isValidIndex accepts it.
                    // Otherwise the new list keeps its own current index.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied from the service in both branches, including when
                // the service's list is the screen's current list.
                playlist.playbackState = audioService.getPlaybackState();
            }
            // Reached when the service had no list, or its list was the current list, or it
            // matched the new one. The service then plays from the new instance with startIndex
            // reset to 0.
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Reuses one Toast instance, so a new message replaces the text of the one already shown. Null
     * or empty messages are ignored.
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

    /**
     * A paletteColor of -1 means the primary color of the toolbar theme is used. Any other value
     * becomes primaryColor directly, and when the theme attribute is missing the current
     * primaryColor is kept. secondaryColor starts equal to primaryColor and is replaced by a
     * secondary color derived from the theme when one exists. Play, pause, previous, next, the
     * title and both times get the primary tint. Shuffle and repeat get the secondary tint.
     */
    private void applyToolbarColors(int paletteColor) {
        if (paletteColor == -1) {
            int themeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                Context themeContext = ThemeUtils.getThemedContext(this, themeRes);
                paletteColor = ThemeUtils.getPrimaryColor(themeContext);
                primaryColor = paletteColor;
            }
        } else {
            primaryColor = paletteColor;
        }

        secondaryColor = primaryColor;
        int themeRes = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeRes != 0) {
            Context themeContext = ThemeUtils.getThemedContext(this, themeRes);
            secondaryColor = ThemeUtils.getSecondaryColor(themeContext,
                    primaryColor);
        }

        ImageView playButton = findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        TextView currentTime = findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(primaryColor);
        }
        ImageView prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator =
                findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(secondaryColor,
                    PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator =
                findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(secondaryColor,
                    PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(primaryColor);
        }
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index
     * holds an item, that the item is not live, and for ringtones that a phone radio exists. The
     * first check that fails shows a long toast and stops. When all pass, it starts
     * SetRingtoneService with the item, the playlist folder and the RingtoneManager type.
     */
    private void setAudioAs(int index, int type) {
        if (isStorageMounted()) {
            if (currentPlaylist != null) {
                AudioItem item = null;
                if (currentPlaylist.isValidIndex(index)) {
                    item = currentPlaylist.getItem(index);
                }

                if (item != null) {
                    // Live items have no fixed file, so they are refused for every sound type. The
                    // toast names the type through getTypeName.
                    if (item.source.isLive()) {
                        String typeName = getTypeName(type);
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream, typeName),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService()
                            && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string
                                        .unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra(
                                "com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_FOLDER",
                                currentPlaylist.folder);
                        intent.putExtra(
                                "com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string
                            .error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getTypeName(type);
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage, typeName),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Marks the index as current on the screen's playlist, hands that list to the service and
     * starts the service's play action with the index. Nothing is sent unless the adapter has an
     * item at that index and the service is set.
     */
    private void playTrack(int index) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter =
                (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null
                ? adapter.getItem(index)
                : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(currentPlaylist);
            audioService.startIndex = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(
                    audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes refreshPlaybackUi treat the title as unset and
            // load the service's current title.
            trackTitleView = null;
            // If the connection has not arrived yet, binding makes onServiceConnected refresh the
            // controls. Otherwise they are refreshed here at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display string. Any other value throws
     * IllegalArgumentException, so callers must pass only the three sound types.
     */
    private String getTypeName(int type) {
        int res;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                res = R.string.ringtone; break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                res = R.string.notification_sound; break;
            }
            case RingtoneManager.TYPE_ALARM: {
                res = R.string.alarm_sound; break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return getString(res);
    }

    /**
     * Stores the text in statusText even when the view cannot be found, so it can still be saved
     * and compared later.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Publishes a playlist built from this screen's id, saved modes and owner as the manager's
     * current playlist. It then asks the manager to expand the four track resource arrays into it
     * and save the result to the JSON file. The spinner starts at once and stops on
     * PLAYLIST_EXPANDED or on an ERROR broadcast with status ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev648196.app837821." +
                        "Audioplayer_1601272669_31bd1838f0.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1601272669_31bd1838f0_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1601272669_31bd1838f0/playlist_1";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerName = getClass().getName();
        Audioplayer_1601272669_31bd1838f0_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1601272669_31bd1838f0_track_files);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1601272669_31bd1838f0_track_titles);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1601272669_31bd1838f0_track_descriptions);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1601272669_31bd1838f0_track_types);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME",
                "Audioplayer_1601272669_31bd1838f0_playlist.json");
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefresh();
    }

    /**
     * Creates the adapter on the first call and afterwards swaps the playlist into it, then
     * restores the saved scroll position. When the service is set, a pending auto play starts only
     * while the service is loading or while it is paused on a different list. In the index branch
     * both requests are cleared; in the first-track branch autoPlayFirst is cleared. With nothing
     * pending, the method returns.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this,
                            currentPlaylist, R.layout.audio_list_row_audioplayer_1601272669_31bd1838f0));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)
                    recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }
        restoreListPosition();
        if (currentPlaylist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean matches = currentPlaylist.matches(
                        audioService.getPlaylist());
                if (audioService.isLoading()
                        || (audioService.isPaused() && matches == false)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else if (autoPlayFirst) {
                boolean matches =
                        currentPlaylist.matches(audioService.getPlaylist());
                if (audioService.isLoading()
                        || (audioService.isPaused() && matches == false)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayFirst = false;
        }
    }

    /**
     * A named preferences file that holds the shuffle and repeat modes. It is separate from the
     * activity-private preferences used by the list position helpers.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev648196.app837821.AudioActivity", MODE_PRIVATE);
    }

    /**
     * getSavedRepeatMode falls back to OFF when nothing is stored, so it returns a mode whenever
     * getPrefs does. The playlist and service fallbacks are reached only when getPrefs returns
     * null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode != null) {
            return repeatMode;
        }

        if (currentPlaylist != null) {
            return currentPlaylist.repeatMode;
        }
        if (audioService != null) {
            return audioService.getRepeatMode();
        }
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Same order as getRepeatMode: the saved value, which defaults to SEQUENTIAL, then the
     * playlist, then the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode != null) {
            return shuffleMode;
        }

        if (currentPlaylist != null) {
            return currentPlaylist.shuffleMode;
        }
        if (audioService != null) {
            return audioService.getShuffleMode();
        }
        return Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name. In this
     * class only setRepeatMode writes the key, using name().
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        final SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                                Playlist.RepeatMode.OFF.name()))
                : null;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a ShuffleMode name. In
     * this class only setShuffleMode writes the key, using name().
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        final SharedPreferences prefs = getPrefs();
        return prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Scrolls to the row saved by saveListPosition in this activity's own preferences, or to row 0
     * when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Records the first fully visible row, with -1 turned into 0 when no row is fully visible.
     * With a playlist, it also stores the playlist's playback state name under playerState and its
     * current index under currentTrack.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (currentPlaylist != null) {
                        editor.putString("playerState",
                                currentPlaylist.playbackState.name());
                        editor.putInt("currentTrack",
                                currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Compares lists with matches, not identity, so a reloaded copy of the same list still counts.
     * Returns false whenever the service or the playlist is missing.
     */
    private boolean isPlayingThisList() {
        return audioService != null
                && currentPlaylist != null
                && currentPlaylist.matches(audioService.getPlaylist());
    }

    /**
     * Settings.System.canWrite exists from API 23 (M). Earlier versions are treated as allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this)
                : true;
    }

    /**
     * A missing TelephonyManager counts as having phone service. Only a reported PHONE_TYPE_NONE
     * returns false, which hides the ringtone menu entry and blocks ringtone assignment in
     * setAudioAs.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null
                || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED, which means it can be read and
     * written.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    /**
     * Sets refreshSpinning first, so that when the menu item does not exist yet,
     * onCreateOptionsMenu starts the spinner after inflating the menu. When the item exists, the
     * progress layout is applied now and the flag is cleared.
     */
    private void startRefresh() {
        refreshSpinning = true;
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
            refreshSpinning = false;
        }
    }

    /**
     * Clears the flag even without a menu item, so a later menu creation does not start a stale
     * spinner.
     */
    private void stopRefresh() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, null);
        }
        refreshSpinning = false;
    }

    /**
     * Rebuilds the player controls from the service. When the service holds this screen's list,
     * the bar is enabled, a seek listener is attached and the buttons follow isPlaying. The loaded
     * case also sets the maximum, title and times. Otherwise everything resets to a disabled bar,
     * 0:00 times, the no_track title and no blinking, and the rows are redrawn.
     */
    private void refreshPlaybackUi() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean playing = (audioService != null && isPlayingThisList());
            if (playing) {
                seekBar.setEnabled(true);
                // Until the service reports the track as loaded, only the progress is zeroed. The
                // duration, title and times keep their previous values.
                if (audioService.isLoaded()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);

                    // The title is replaced with the service's title only when no title view is
                    // cached, no text was set, or the text is still no_track. This keeps error or
                    // now playing text that has already been shown.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getCurrentTitle());
                    }
                    int position = audioService.getPosition();
                    String text;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        text = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                        text = "0:00";
                    }
                    setCurrentTimeText(text);
                    duration = audioService.getDuration();
                    text = duration != -1 ? TimeFormatter.format(duration)
                            : "0:00";
                    setTotalTimeText(text);

                    // The updater is posted only while the service plays. Each call of this method
                    // posts another run, and every run stops itself once playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A seek is sent only for user drags and only while the service still holds this
                // list. The time text follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        if (fromUser && audioService != null) {
                            if (isPlayingThisList()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The manager reads the list from its static current playlist, so that list is set before the
     * SAVE intent is sent. The file name matches the one used for loading.
     */
    private void savePlaylistState() {
        final Intent intent = new Intent(
                "com.ixlerel.dev648196.app837821." +
                        "Audioplayer_1601272669_31bd1838f0.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1601272669_31bd1838f0_PlaylistManager.class);
        intent.putExtra(
                "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME",
                "Audioplayer_1601272669_31bd1838f0_playlist.json"
        );
        Audioplayer_1601272669_31bd1838f0_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * The time text is made visible after the timer stops, because the timer may have stopped on a
     * tick that hid it. Both the timer and the view must exist for anything to happen.
     */
    private void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onTrackClick(int index) {
        // Negative indices are ignored. Any other index goes through playTrack, which checks it
        // against the adapter.
        if (index < 0) {
            return;
        }

        playTrack(index);
    }

    /**
     * Each entry stores the track index as its item id, so onContextItemSelected can find the
     * track. The track info entry is added only when the item exists. The ringtone entry also
     * needs a phone radio. An invalid index or a missing playlist adds no entries at all.
     */
    @Override
    public final void onCreateTrackContextMenu(final ContextMenu contextMenu,
                                               final int index) {

        if (currentPlaylist != null && currentPlaylist.isValidIndex(index)) {
            AudioItem item = currentPlaylist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(GROUP_ID_TRACK_INFO, index, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (canSetRingtone && hasPhoneService()) {
                contextMenu.add(GROUP_ID_RINGTONE, index, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (canSetNotification) {
                contextMenu.add(GROUP_ID_NOTIFICATION_SOUND, index, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarm) {
                contextMenu.add(GROUP_ID_ALARM_SOUND, index, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                contextMenu.add(GROUP_ID_SHARE_LINK, index, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Both analytics values are fixed for this screen: its title string and the type "Audio".
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1601272669_31bd1838f0_activity_title);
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
        return parentResolver.canReach(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Only the write settings result is handled here. When writing is now allowed and a request is
     * pending, it continues into the storage permission step. Otherwise the pending request is
     * dropped. Every result, including this one, is also passed to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingIndex != -1) {
                    setAudioWithPermission(pendingType, pendingIndex);
                }
            } else {
                pendingType = -1;
                pendingIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play hands the list to the service and starts its play action at the playlist's current
     * index, or 0 with no playlist. Pause and stop send the matching service action. Shuffle
     * toggles between SEQUENTIAL and SHUFFLE with a toast, and repeat cycles OFF, ONE_TRACK,
     * ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());

                    int currentTrack = (currentPlaylist != null
                            ? currentPlaylist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it holds this list. Otherwise they
                // just move the playlist's current index without playing and redraw the rows, so
                // the highlighted row changes.
                if (isPlayingThisList()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.previous();
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisList()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // The current mode comes from getShuffleMode, so the toggle follows the saved
                // preference rather than the service's value.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(
                                R.string.repeating_current_song));
                    } break;
                    case ONE_TRACK: {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(
                                R.string.repeating_all_songs));
                    } break;
                    case ALL_TRACKS: {
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(
                                R.string.repeat_is_off));
                    } break;
                }
            }
        }
    }

    /**
     * The item id is the track index set in onCreateTrackContextMenu, and -1 marks items that were
     * not created there. The group id selects the action. Handled groups return true, and unknown
     * groups fall through to the base class.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        final int groupId = item.getGroupId();
        switch (groupId) {
            // Only pendingItem is set here. The progress dialog's onPrepareDialog reads it and
            // starts the matching lookup task.
            case GROUP_ID_TRACK_INFO: {
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(index);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(DIALOG_PROGRESS_TRACK_INFO);
                    }
                }
            } break;

            // When system settings cannot be written, the settings screen comes first. The type
            // code 1, 2 or 3 travels with the request through the settings screen and the
            // permission dialog.
            case GROUP_ID_RINGTONE: {
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        setAudioWithPermission(1, index);
                    } else {
                        setAudioWithSettings(1, index);
                    }
                }
            } break;

            case GROUP_ID_NOTIFICATION_SOUND: {
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        setAudioWithPermission(2, index);
                    } else {
                        setAudioWithSettings(2, index);
                    }
                }
            } break;

            case GROUP_ID_ALARM_SOUND: {
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        setAudioWithPermission(3, index);
                    } else {
                        setAudioWithSettings(3, index);
                    }
                }
            } break;

            // Sends the track label as plain text through ACTION_SEND. A missing playlist or item
            // shows an error toast and sends nothing. The fallback built from the color name
            // applies only when the label comes back empty.
            case GROUP_ID_SHARE_LINK: {
                if (canShare) {
                    int errorRes = 0;
                    Intent intent = null;
                    if (currentPlaylist != null) {
                        AudioItem audioItem = currentPlaylist.getItem(index);
                        if (audioItem != null) {
                            StringBuffer linkBuffer =
                                    new StringBuffer(getTrackLabel(audioItem));
                            if (linkBuffer.length() == 0) {
                                String colorName =
                                        AppUtils.getColorName(this, defaultColor);
                                linkBuffer.append(getString(R.string.listening_to,
                                        colorName));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                    linkBuffer.toString());
                        } else {
                            errorRes = R.string.error_could_not_get_selected_item;
                        }
                    } else {
                        errorRes = R.string.error_no_playlist;
                    }
                    if (errorRes != 0) {
                        Toast.makeText(this, errorRes, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            } break;

            // Builds a pending intent that starts AudioService's play action for this index, with
            // the playlist id, manager prefix, title and a nested pending intent wrapping the
            // manager's load intent for the playlist file. It hands this to the cache service's
            // download as the autoplay intent. Without a bound cache service, the same request
            // goes out as a DOWNLOAD intent with the autoplay extras. Live or non-downloadable
            // items are ignored.
            case GROUP_ID_DOWNLOAD_AND_PLAY: {
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(index);
                    if (audioItem != null
                            && audioItem.isDownloadable()
                            && !audioItem.source.isLive()) {

                        // Each pending intent gets its own request code from IdGenerator, so it is
                        // not merged with pending intents created earlier for the same service.
                        int requestId = IdGenerator.next();

                        Playlist targetPlaylist = currentPlaylist;
                        String targetTitle = audioItem.title;

                        Intent playIntent = new Intent(
                                "com.ixlerel.dev648196.app837821." +
                                        "audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev648196.app837821" +
                                        ".extra.TRACK_INDEX",
                                index);
                        playIntent.putExtra("com.ixlerel.dev648196.app837821" +
                                        ".extra.PLAYER_TYPE",
                                0);
                        if (targetPlaylist != null) {
                            playIntent.putExtra(
                                    "com.ixlerel.dev648196.app837821" +
                                    ".extra.PLAYLIST_ID",
                                    targetPlaylist.ownerName
                            );
                        }
                        playIntent.putExtra(
                                "com.ixlerel.dev648196.app837821" +
                                ".extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1601272669_31bd1838f0_PlaylistManager.getPrefix()
                        );
                        if (targetTitle != null && !targetTitle.isEmpty()) {
                            playIntent.putExtra(
                                    "com.ixlerel.dev648196.app837821" +
                                    ".extra.TITLE",
                                    targetTitle
                            );
                        }

                        Intent loadIntent =
                                Audioplayer_1601272669_31bd1838f0_PlaylistManager.createLoadIntent(
                                        this, "Audioplayer_1601272669_31bd1838f0_playlist.json");
                        PendingIntent loadPendingIntent =
                                PendingIntent.getService(this,
                                        IdGenerator.next(), loadIntent, 0);
                        playIntent.putExtra(
                                "com.ixlerel.dev648196.app837821" +
                                        ".extra.PLAYLIST_LOAD_INTENT",
                                loadPendingIntent);

                        PendingIntent pendingIntent =
                                PendingIntent.getService(this, requestId,
                                        playIntent, 0);

                        if (pendingIntent != null) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false,
                                        true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.ixlerel.dev648196.app837821." +
                                                "AudioCache.action" +
                                                ".DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.ixlerel.dev648196.app837821." +
                                        "extra.FROM_URI",
                                        audioItem.uri
                                );
                                downloadIntent.putExtra(
                                        "com.ixlerel.dev648196.app837821." +
                                        "extra.AUTOPLAY",
                                        true
                                );
                                downloadIntent.putExtra(
                                        "com.ixlerel.dev648196.app837821." +
                                        "extra.AUTOPLAY_INTENT",
                                        pendingIntent
                                );
                                startService(downloadIntent);
                            }
                        } else {
                            Toast.makeText(this, R.string
                                            .error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } break;

            // Starts a download without autoplay, either by calling the bound cache service or by
            // sending a DOWNLOAD intent when it is not bound. Live and non-downloadable items are
            // skipped.
            case GROUP_ID_DOWNLOAD: {
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(index);
                    if (audioItem != null
                            && audioItem.isDownloadable()
                            && !audioItem.source.isLive()) {
                        if (cacheService == null) {
                            Intent downloadIntent = new Intent(
                                    "com.ixlerel.dev648196.app837821." +
                                            "AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.ixlerel.dev648196.app837821.extra." +
                                            "FROM_URI",
                                    audioItem.uri
                            );
                            downloadIntent.putExtra(
                                    "com.ixlerel.dev648196.app837821.extra." +
                                            "AUTOPLAY",
                                    false
                            );
                            startService(downloadIntent);
                        } else {
                            cacheService.downloadFile(audioItem.uri);
                        }
                    }
                }
            } break;

            // Cancellation needs the bound cache service; without it the selection does nothing.
            case GROUP_ID_CANCEL_DOWNLOAD: {
                if (currentPlaylist != null && cacheService != null) {
                    AudioItem audioItem = currentPlaylist.getItem(index);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
            } break;

            // Both play groups start the selected track in the same way as a row click.
            case GROUP_ID_PLAY_CONTROL:
            case GROUP_ID_PLAY_STREAM: {
                playTrack(index);
            } break;

            // Pause, stop and rewind act on the service only when it holds this list and the index
            // is playable. Pause and stop send no index, so they apply to whatever track the
            // service currently has.
            case GROUP_ID_PAUSE_CURRENT_TRACK: {
                boolean playable = (audioService != null
                        && currentPlaylist != null
                        && currentPlaylist.matches(audioService.getPlaylist())
                        && currentPlaylist.isPlayable(index));
                if (playable) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(
                            audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } break;

            case GROUP_ID_STOP_CURRENT_TRACK: {
                boolean playable = (audioService != null
                        && currentPlaylist != null
                        && currentPlaylist.matches(audioService.getPlaylist())
                        && currentPlaylist.isPlayable(index));
                if (playable) {
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } break;

            // When the service holds this list and the track is playable, playback is sought to 0.
            // In every case, a bound cache service sets the int stored for the track's uri to 0.
            // The rows are redrawn when either of these happened.
            case GROUP_ID_CURRENT_TRACK_TO_START: {
                boolean changed = false;
                if (audioService != null && currentPlaylist != null) {
                    boolean playable = (currentPlaylist.matches(
                            audioService.getPlaylist())
                            && currentPlaylist.isPlayable(index));
                    if (playable) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemInt(
                                    currentPlaylist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setItemInt(
                                currentPlaylist.getUri(index), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } break;

            // Deletes the cached copy of the track, either through the bound cache service or with
            // a DELETE intent naming the uri.
            case GROUP_ID_DELETE: {
                if (currentPlaylist != null) {
                    AudioItem audioItem = currentPlaylist.getItem(index);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(audioItem.uri);
                        } else {
                            Intent deleteIntent = new Intent(
                                    "com.ixlerel.dev648196.app837821." +
                                            "AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra(
                                    "com.ixlerel.dev648196.app837821.extra." +
                                            "FROM_URI",
                                    audioItem.uri
                            );
                            startService(deleteIntent);
                        }
                    }
                }
            } break;

            default: {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    /**
     * Inflates the controls stub, wires the buttons, sets up the list and restores the track info
     * fields and menu flags from saved state. The playlist then comes from one of three paths: a
     * load request to the PlaylistManager when files can be expanded, a list built from the
     * resource arrays otherwise, or, while the manager is already loading or expanding, no request
     * at all, waiting for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1601272669_31bd1838f0_activity_title);

        ViewStub controlsStub =
                findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID as the inflated id, the inflated layout keeps its own root id instead of
            // taking the stub's id.
            controlsStub.setInflatedId(View.NO_ID);

            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIndicator =
                findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator
                = findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultColor == -1) {
            defaultColor = AppUtils.getDefaultColor(this);
        }
        // showingInfo marks a track info lookup that was still in progress when the state was
        // saved. Together with showingTrackInfo, it makes the playlist load below use an age limit
        // of 0.
        boolean showingInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showingInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification",
                    false);
        }
        // Auto play of the first track applies only to a fresh start that did not come from the
        // notification. A recreated screen or a notification tap leaves playback as it is.
        autoPlayFirst = savedInstanceState == null && !fromNotification;

        if (!Audioplayer_1601272669_31bd1838f0_PlaylistManager
                .isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.hasFiles(this,
                    R.array.Audioplayer_1601272669_31bd1838f0_track_types,
                    R.array.Audioplayer_1601272669_31bd1838f0_track_files);
            // Expandable lists are always loaded through the manager, which keeps the refresh menu
            // item. The result arrives later through PlaylistManagerReceiver.
            if (playlistExpandable) {
                refreshNeeded = true;
                // The age limit is 0 while a track info dialog is open or pending. Otherwise it is
                // the manager's default of one day.
                long timeout = showingTrackInfo || showingInfo
                        ? 0
                        : Audioplayer_1601272669_31bd1838f0_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS;
                startPlaylistLoad(timeout);
            } else {
                // Without expandable files, the list is built at once from the four resource
                // arrays with the saved modes and is shown right away. An auto play request then
                // waits only for the service connection.
                Playlist.PlaylistBuilder builder =
                        new Playlist.PlaylistBuilder(this);
                builder.id = "Audioplayer_1601272669_31bd1838f0/playlist_1";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(this,
                        R.array.Audioplayer_1601272669_31bd1838f0_track_files,
                        R.array.Audioplayer_1601272669_31bd1838f0_track_titles,
                        R.array.Audioplayer_1601272669_31bd1838f0_track_descriptions,
                        R.array.Audioplayer_1601272669_31bd1838f0_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerName = getClass().getName();
                currentPlaylist = resourceBuilder.build();
                refreshList();
            }
        } else {
            // After recreation, playlistExpandable and refreshNeeded were already restored from
            // the bundle, so they are computed only for a fresh start. A running expansion
            // restarts the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasFiles(this,
                        R.array.Audioplayer_1601272669_31bd1838f0_track_types,
                        R.array.Audioplayer_1601272669_31bd1838f0_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Audioplayer_1601272669_31bd1838f0_PlaylistManager
                    .isExpanding(this)) {
                startRefresh();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadInto(this,
                findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }

        // The -1 argument means the toolbar theme's colors are used until onToolbarSwatchReady
        // supplies a swatch color.
        applyToolbarColors(-1);
    }

    /**
     * Builds the info dialog around a newly inflated view kept in trackInfoView, and an
     * indeterminate progress dialog whose cancel stops the running lookup. Both are managed
     * dialogs, so onPrepareDialog fills them every time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface,
                                                      int which) {

                                // Closing the info dialog by OK or cancel clears showingTrackInfo,
                                // so it will not be saved as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            } break;
            case DIALOG_PROGRESS_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling acts only while a task is running. removeDialog discards the cached
                // dialog, so the next request builds a new one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_PROGRESS_TRACK_INFO);
                        }
                    }
                });
            } break;
            default: {
                dialog = super.onCreateDialog(id);
            } break;
        }

        return dialog;
    }

    /**
     * Shows the share action in the bar when showShare is set and removes it otherwise. The
     * refresh item is kept only when refreshNeeded is set, and its spinner starts if one was
     * requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShare) {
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

        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefresh();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadInto(this,
                findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any lookup that is still pending and drops the service reference. Unbinding has
     * already happened in onStop.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Any item not marked handled, including the shuffle entries, which run but leave handled
     * false, is also passed to the base class. The repeat entries count as handled only when a
     * playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        final int menuItemId = item.getItemId();
        switch (menuItemId) {
            // Scrolls to the playlist's current track, or shows a toast when there is no playlist
            // or no current index.
            case R.id.goto_current_track: {
                if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                    layoutManager.scrollToPosition(currentPlaylist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
            } break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            // The scroll position is saved before expanding, so refreshList can scroll back to it
            // once the expanded list arrives.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();

                handled = true;
            } break;

            // Share prefers the service's loaded track: the listening_to text with its title
            // unless the title is no_track, followed by the item's uri. Without a loaded track, it
            // uses the label of the playlist's current item. When all of these are empty, it falls
            // back to the color name text.
            case R.id.share: {
                StringBuilder linkBuffer = new StringBuilder();
                if (audioService != null && audioService.isLoaded()) {
                    String title = audioService.getCurrentTitle();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        linkBuffer.append(getString(R.string.listening_to, title));
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasUri()) {
                        if (linkBuffer.length() > 0) {
                            linkBuffer.append(" ");
                        }
                        linkBuffer.append(audioItem.uri);
                    }
                } else if (currentPlaylist != null) {
                    int index = currentPlaylist.getCurrentIndex();
                    if (index != -1) {
                        AudioItem currentItem = currentPlaylist.getCurrentItem();
                        linkBuffer.append(getTrackLabel(currentItem));
                    }
                }
                if (linkBuffer.length() == 0) {
                    String colorName = AppUtils.getColorName(this, defaultColor);
                    linkBuffer.append(getString(R.string.listening_to, colorName));
                }

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        linkBuffer.toString());
                startActivity(intent);

                handled = true;
            } break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and playlist state on every pause and clears configChanging.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    /**
     * Fills the info dialog from the track fields, hiding each heading, divider and text group
     * whose value is empty. When the progress dialog is shown, it starts the lookup that fits the
     * pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Skipped when the info dialog is shown without an active info display, or before
                // its view exists.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }
                TextView titleTextView =
                        trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty or missing title shows the track_has_no_title string instead of a
                    // blank line.
                    String text = (trackTitle != null
                            && trackTitle.length() > 0)
                            ? trackTitle
                            : getString(R.string.track_has_no_title);
                    titleTextView.setText(text);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View
                                .VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackArtist);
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
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View
                                .VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackAlbum);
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
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackYear);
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
                final View shoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastText = trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackShoutcast);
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

                View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionText = trackInfoView
                        .findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The scroll offset is restored only when a description is shown. It runs
                        // in a posted runnable, so it applies after the new text is laid out.
                        final ScrollView scrollView =
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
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
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            } break;
            case DIALOG_PROGRESS_TRACK_INFO: {
                // With no pending item there is nothing to look up, so the progress dialog is
                // removed on the next handler message instead of during its own preparation.
                if (pendingItem == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                Audioplayer_1601272669_31bd1838f0.this.removeDialog(
                                        DIALOG_PROGRESS_TRACK_INFO);
                            }
                        });
                    }
                    break;
                }
                final AudioItem item = pendingItem;
                // Live streams get metadata from StreamMetadataTask, unless their uri already
                // failed before. In that case the info dialog is shown at once with no status
                // block.
                if (item.source.isLive()) {
                    if (!isNewBadHtml(item.uri)) {
                        showTrackInfo(item, StreamMetadata.none());
                        break;
                    } else {
                        pendingItem = item;
                        StreamMetadataTask.StreamMetadataCallback
                                metadataCallback =
                                new StreamMetadataTask.StreamMetadataCallback() {
                            @Override
                            public final void postExecute(final StreamMetadata metadata) {
                                showTrackInfo(item, metadata);
                            }
                        };
                        StreamMetadataTask metadataTask = new StreamMetadataTask(metadataCallback);
                        infoTask = metadataTask;
                        metadataTask.execute(new String[]{item.uri});
                        break;
                    }
                } else {
                    // Files get their tags from AssetInfoTask for packaged assets and from
                    // StreamLoadTask for anything else. Both report through the same callback,
                    // which posts to the handler, copies the tags with empty strings in place of
                    // nulls, and shows the info dialog.
                    pendingItem = item;
                    AudioInfoTask.AudioInfoCallback audioInfoCallback =
                            new AudioInfoTask.AudioInfoCallback() {
                        @Override
                        public final void onInfoLoaded(final AudioInfo info) {
                            // The playlist title overrides the tag title, so the dialog shows the
                            // item title, or an empty string when the item has none.
                            if (info != null) {
                                info.title = item.title;
                            }
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        infoTask = null;
                                        pendingItem = null;
                                        removeDialog(DIALOG_PROGRESS_TRACK_INFO);
                                        // A null info only closes the progress dialog, and no info
                                        // dialog follows.
                                        if (info != null) {
                                            trackTitle = info.title;
                                            if (trackTitle == null || trackTitle.length() == 0) {
                                                trackTitle = item.title;
                                            }
                                            if (trackTitle == null) {
                                                trackTitle = "";
                                            }
                                            trackArtist = info.artist;
                                            if (trackArtist == null) {
                                                trackArtist = "";
                                            }
                                            trackAlbum = info.album;
                                            if (trackAlbum == null) {
                                                trackAlbum = "";
                                            }
                                            trackYear = info.year;
                                            if (trackYear == null) {
                                                trackYear = "";
                                            }
                                            trackShoutcast = "";
                                            trackDescription = item.description;
                                            if (trackDescription == null) {
                                                trackDescription = "";
                                            }
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(audioInfoCallback);
                        infoTask = assetTask;
                        try {
                            String filename = item.uri;
                            // Asset paths are relative to the playlist folder when one is set. For
                            // example, folder music and uri a.mp3 open music/a.mp3.
                            String folder = currentPlaylist.folder;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(filename);
                            assetTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(DIALOG_PROGRESS_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    } else {
                        StreamLoadTask streamTask = new StreamLoadTask(audioInfoCallback);
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    }
                }
            } break;
        }
    }

    /**
     * Checks the submenu entry that matches the current modes each time the menu is about to show.
     * Any repeat value other than ONE_TRACK and ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int resId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem item = shuffleSubMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem item = repeatSubMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes 1, 2 and 3 are the type codes from setAudioWithPermission, and a grant assigns
     * the sound to pendingIndex. The pending pair is cleared after every result, whether granted
     * or not, including codes handed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
            } break;
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            } break;
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
            } break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } break;
        }
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * When the screen comes back with an expandable list, an EXPANDED status starts a new
     * expansion and a SAVED status reloads the file with the default age limit. Any other status
     * leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.resume();
            PlaylistStatus status =
                    Audioplayer_1601272669_31bd1838f0_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(Audioplayer_1601272669_31bd1838f0_PlaylistManager.DEFAULT_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs when the activity is kept across a configuration change, so configChanging stays true
     * from here until the next onPause.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back: the pending lookup item, the info dialog fields, the
     * refresh flags and the title text. The scroll offset is written only while the dialog is
     * showing and its view exists; otherwise no value is saved and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService with a START action unless a binding already exists or is in progress. It
     * binds AudioCacheService every time, registers each of the three local receivers once, and
     * refreshes the controls. The service fields may still be unset on return, and the connections
     * fill them later.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent(
                    "com.ixlerel.dev648196.app837821.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra(
                    "com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE",
                    0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache binding has no guard here. onStop unbinds it without a guard as well, so each
        // start and stop pair binds and unbinds once.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        if (audioReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter(
                            "com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.ixlerel.dev648196.app837821." +
                            "broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.ixlerel.dev648196.app837821." +
                            "broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.ixlerel.dev648196.app837821." +
                            "broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.ixlerel.dev648196.app837821." +
                            "broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the cache sync and unbinds both services. It unregisters the receivers so no broadcast
     * reaches a stopped screen. The cached title view and seek bar are dropped, so the next
     * refresh looks them up again.
     */
    @Override
    public void onStop() {
        super.onStop();
        boolean savingOrExpanding =
                Audioplayer_1601272669_31bd1838f0_PlaylistManager.isSavingOrExpanding(this);
        if (playlistExpandable && !savingOrExpanding) {
            savePlaylistState();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        unbindService(cacheConnection);
        cacheBound = false;
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        // onServiceConnected starts the blink timer again when the track is still paused.
        stopBlinking();
        stopRefresh();
    }

    /**
     * A primaryColor of -1 means no swatch color; any other value becomes the controls'
     * background. The title color then drives the icon tints, and -1 falls back to the theme
     * colors.
     */
    @Override
    protected void onToolbarSwatchReady(int primaryColor, int swatchTitleColor) {
        if (primaryColor != -1) {
            toolbarColor = primaryColor;
            final LinearLayout controlsContainer =
                    findViewById(R.id.music_controls);
            if (controlsContainer != null) {
                controlsContainer.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(swatchTitleColor);
    }

    @Override
    protected void onUserLeaveHint() {}

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Ignores every broadcast while the service holds another list. STATE_CHANGED sets the
     * buttons, blinking, bar and title according to the state and then redraws the rows.
     * POSITION_CHANGED moves the bar and the time. NOW_PLAYING_TEXT_CHANGED updates the title, and
     * ERROR shows its message as the title. TRACK_CHANGED needs no work here.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisList()) {
                return;
            }

            if ("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra(
                        "com.ixlerel.dev648196.app837821.extra.STATE");

                // The sender must put a PlaybackState name in the STATE extra, because valueOf
                // throws on a missing or unknown name.
                AudioService.PlaybackState playbackState =
                        AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    case Playing: {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                    } break;
                    // Paused starts the blink, so the time flashes until playback resumes or
                    // stops.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    } break;
                    // Preparing already shows the pause button and resets the bar and time to zero
                    // for the coming track.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getCurrentTitle());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                    } break;
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar =
                                    findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // On stop, the title is blanked unless it already shows no_track.
                        if (statusText != null && !statusText.equals(
                                getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    } break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int progress = intent.getIntExtra(
                            "com.ixlerel.dev648196.app837821" +
                                    ".extra.SEEK_POSITION",
                            0);
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.format(progress));
                }
            } else if ("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.ixlerel.dev648196.app837821.extra." +
                                "NOW_PLAYING_TEXT");
                // An empty text shows no_track. A real text becomes empty while the service is
                // stopped and the title is not already no_track, so a stopped player shows no old
                // title.
                if (nowPlayingText == null
                        || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getPlaybackState()
                            == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(
                                getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev648196.app837821.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra(
                        "com.ixlerel.dev648196.app837821.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Takes the manager's current playlist after a load or an expansion, applies the screen's
     * saved modes to it, syncs it to the service and redraws. A failed load starts an expansion
     * from resources. An ERROR broadcast with status ERROR_EXPANDING stops the spinner, and
     * PLAYLIST_SAVED needs no work.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // newList is computed against the old screen list before it is replaced. It is
                // true when the service has no list or its list matches that old one.
                boolean newList = false;
                if (audioService != null) {
                    newList = audioService.getPlaylist() == null
                            || audioService.getPlaylist()
                            .matches(currentPlaylist);
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist =
                        Audioplayer_1601272669_31bd1838f0_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;

                    syncServicePlaylist(currentPlaylist);

                    refreshList();
                    showShuffleIcon(getShuffleMode());
                    showRepeatIcon(getRepeatMode());
                    // A loaded list is saved straight back through the manager after the screen
                    // has updated.
                    savePlaylistState();

                    // In that case the service switches to the new instance even when
                    // syncServicePlaylist returned early.
                    if (newList) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }
                    refreshPlaybackUi();
                    // A paused track of this list resumes the blinking time, as it does in
                    // onServiceConnected.
                    if (audioService != null && isPlayingThisList()) {
                        AudioService.PlaybackState playbackState =
                                audioService.getPlaybackState();
                        if (playbackState == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean newList = false;
                if (audioService != null) {
                    newList = audioService.getPlaylist() == null
                            || audioService.getPlaylist()
                            .matches(currentPlaylist);
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist =
                        Audioplayer_1601272669_31bd1838f0_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;

                    syncServicePlaylist(currentPlaylist);

                    refreshList();
                    showShuffleIcon(getShuffleMode());
                    showRepeatIcon(getRepeatMode());

                    if (newList) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startIndex = 0;
                    }
                }
                // The spinner stops after an expansion even when no playlist was delivered.
                stopRefresh();
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0.PlaylistManager.broadcast.ERROR"
                            .equals(action)) {
                final String statusString = intent.getStringExtra(
                        "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException on a status text that is not a
                    // PlaylistStatus name. Statuses other than ERROR_EXPANDING need no work.
                    PlaylistStatus status =
                            PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefresh();
                        } break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Reconciles the cache entry of each playlist track with the network rules, the files on disk
     * and the current play state. It runs off the main thread and redraws the rows if anything
     * changed. It runs once per cache service connection and checks for cancellation before each
     * track.
     */
    final class CacheSyncTask
        extends AsyncTask<Object, Boolean, Object> {

        @Override
        protected final Object doInBackground(final Object... objects) {
            boolean changed = false;
            // Without a playlist or a cache service, the task reports no change.
            if (currentPlaylist != null && cacheService != null) {
                boolean cacheAllowed = NetworkState
                        .isCacheAllowed();
                boolean downloadAllowed = NetworkState
                        .isDownloadAllowed();
                if (audioService != null) {
                    boolean listIsLoaded =
                            currentPlaylist.matches(
                                    audioService.getPlaylist()
                            );
                    // When the service holds another list, the current item is AudioItem.empty(),
                    // and isCurrentItem only counts together with listIsLoaded below.
                    AudioItem currentItem = listIsLoaded
                            ? audioService.getCurrentItem()
                            : AudioItem.empty();

                    int itemCount = currentPlaylist.size();
                    for (int i = 0; i < itemCount
                            && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isCurrentItem =
                                    item.isSameAs(currentItem);
                            boolean inCache = cacheService.hasItem(uri);
                            if (inCache) {
                                CacheItem cacheItem = cacheService
                                        .getCacheItem(uri);
                                // A pinned entry is unpinned when caching is not allowed or its
                                // file is gone. An unpinned DOWNLOADED entry is pinned when both
                                // conditions hold, and otherwise is reset to NONE.
                                if (cacheItem.pinned) {
                                    boolean shouldPin =
                                            cacheAllowed
                                                    && cacheFileExists(cacheItem.filePath);
                                    if (!shouldPin) {
                                        cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state
                                        == CacheItem.CacheState.DOWNLOADED) {

                                    boolean shouldPin = cacheAllowed
                                            && cacheFileExists(cacheItem.filePath);
                                    if (!shouldPin) {
                                        cacheService.setItemStatus(uri,
                                                CacheItem.CacheState.NONE);
                                    } else {
                                        cacheService.setItemFlag(uri, true);
                                    }
                                    changed = true;
                                }
                                // QUEUED entries start downloading only when the network allows
                                // downloads and the track is a non-live downloadable file. A
                                // PLAYING or STREAMING entry that is not the current track of this
                                // list is set to STOPPED.
                                CacheItem.CacheState cacheState =
                                        cacheItem.state;
                                if (downloadAllowed && cacheState
                                        == CacheItem.CacheState
                                        .QUEUED) {
                                    if (item.isDownloadable() && !item.source.isLive()) {
                                        cacheService.downloadFile(item.uri);
                                    }
                                } else if ((cacheState
                                        == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem
                                        .CacheState.STREAMING)
                                        && (!listIsLoaded
                                        || !isCurrentItem)) {

                                    cacheService.setItemStatus(uri,
                                            CacheItem.CacheState
                                                    .STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track of this list gets STREAMING or PLAYING while the
                            // service plays and PAUSED while it is paused, whether or not it
                            // already had a cache entry.
                            if (listIsLoaded && isCurrentItem) {
                                if (audioService.isPlaying()) {
                                    cacheService.setItemStatus(uri,
                                            audioService.isStreaming()
                                                    ? CacheItem.CacheState
                                                    .STREAMING
                                                    : CacheItem.CacheState
                                                    .PLAYING
                                    );
                                    changed = true;
                                } else if (audioService.isPaused()) {
                                    cacheService.setItemStatus(uri,
                                            CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service, only the pin and downloaded checks run. Queued
                    // downloads and play states are left untouched.
                    int itemCount = currentPlaylist.size();
                    for (int i = 0; i < itemCount
                            && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            boolean inCache = cacheService.hasItem(uri);
                            if (inCache) {
                                CacheItem cacheItem = cacheService
                                        .getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    boolean shouldPin = cacheAllowed
                                            && cacheFileExists(cacheItem.filePath);
                                    if (!shouldPin) {
                                        cacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state
                                        == CacheItem.CacheState.DOWNLOADED) {

                                    boolean shouldPin = cacheAllowed
                                            && cacheFileExists(cacheItem.filePath);
                                    if (!shouldPin) {
                                        cacheService.setItemStatus(uri,
                                                CacheItem.CacheState.NONE);
                                    } else {
                                        cacheService.setItemFlag(uri, true);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return changed;
        }
        @Override
        protected final void onPostExecute(final Object result) {
            // Redraws the rows only when a run that was not cancelled changed something, and only
            // while the list view exists.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
