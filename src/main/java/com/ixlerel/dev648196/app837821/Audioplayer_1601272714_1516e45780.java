/*
 * Drives an audio playlist screen: it binds to AudioService for playback, keeps its own Playlist
 * in step with the one the service holds, and mirrors playback state into a seek bar, time labels,
 * play/pause buttons and shuffle/repeat indicators. Playlists are either built straight from four
 * resource arrays or, when Playlist.isExpandable says so, obtained from the playlist manager
 * service. The manager is sent LOAD, EXPAND and SAVE intents and answers with local broadcasts
 * handled by PlaylistManagerReceiver. Playback changes arrive the same way through
 * AudioServiceReceiver, which acts only while the service's playlist isSame with this one. onStart
 * binds and registers the receivers and onStop undoes both, so service-dependent code checks
 * audioService for null. Per-track context actions open a metadata dialog, set a track as a
 * ringtone, notification or alarm sound after permission round-trips, share text, or drive the
 * audio cache service.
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

/**
 * onCreate registers this class as the click listener for the control buttons. refreshPlaylistView
 * passes it as both the click and context-menu listener when it creates the PlaylistAdapter, so
 * user input funnels into onClick, onTrackClick and onTrackContextMenu here.
 */
public class Audioplayer_1601272714_1516e45780 extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackContextMenuListener {

    private static boolean defaultEnabled = true;
    /**
     * Shared by every instance; isParentReachable asks it whether a parent screen can be reached.
     */
    private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();

    /**
     * Background colour last received in onToolbarSwatchReady and applied to the music_controls
     * layout.
     */
    private int controlsBackgroundColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing.
     * refreshPlaybackUi and AudioServiceReceiver compare it with the no_track string to decide
     * whether to overwrite the title, and it is saved and restored across recreation.
     */
    private String statusText;
    /**
     * Service instance taken from the binder in onServiceConnected. It is null before the first
     * connection and after onDestroy. onStop and onServiceDisconnected leave it set, so it can
     * outlive the binding.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    /**
     * Set together with cacheServiceBound by cacheConnection. When it is null, the context actions
     * send intents to AudioCacheService instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * onStop cancels and drops it, so a background pass does not keep running against a stopped
     * screen.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * onCreateDialog inflates it for dialog 2 and onPrepareDialog fills it. onSaveInstanceState
     * also reads it to capture the dialog's scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog. It is saved in onSaveInstanceState, reapplied in
     * onPrepareDialog, and reset to 0 whenever fresh info is shown.
     */
    int trackInfoScrollY;
    /**
     * These strings hold the contents of the track info dialog. fillTrackInfo writes them,
     * onSaveInstanceState saves them and onCreate restores them, so the dialog can be rebuilt
     * after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched for the track info dialog. It is set before
     * showDialog(3) and cleared once the result is shown or the lookup is cancelled. It is also
     * parcelled into saved state so onCreate can tell that a lookup was in progress.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata task, kept so onDestroy and the progress dialog's cancel listener can
     * cancel it.
     */
    ActivityTask trackInfoTask;
    /**
     * Uri of the last track shown with empty metadata. isNewBadHtml compares against it, so a
     * repeat request for that same live stream skips the network lookup and opens the dialog at
     * once.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a playlist that the playlist manager must expand. In
     * onCreate it decides between loading through the manager and building from resources; it also
     * gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set in onCreate only for a fresh launch that did not come from a notification. Whichever of
     * onServiceConnected or refreshPlaylistView first has both a playlist and a service tries to
     * play track 0 and clears it.
     */
    private boolean startPlaybackOnLoad;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean configurationRetained;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action item, present only after onCreateOptionsMenu keeps it. The spinner helpers
     * need it and defer their work while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner start requested before the menu existed. onCreateOptionsMenu replays it,
     * and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean refreshActionNeeded;
    /**
     * True while the track info dialog (id 2) should be showing. The dialog's click and cancel
     * listeners clear it, and onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * The playlist this screen shows. onServiceConnected may swap it for the service's own
     * instance when the two are isSame, after which both sides share one object.
     */
    private Playlist playlist;
    private CacheSession cacheSession;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Starts at -1 and is replaced in onCreate by AppInfo.getLabelResId(this). It is later handed
     * to AppInfo.getLabel to build the fallback share text.
     */
    int fallbackColor = -1;
    /**
     * Together with pendingTrackIndex, this remembers a ringtone request across the
     * storage-permission and write-settings round-trips; -1 means nothing is pending. The type (1
     * ringtone, 2 notification, 3 alarm) doubles as the permission request code.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a rapid series of mode changes replaces the message
     * instead of queueing several.
     */
    private Toast toast = null;
    /**
     * applyThemeColors overwrites both tints in onCreate. The shuffle and repeat indicators use
     * inactiveTintColor when off and tintColor when on.
     */
    private int tintColor = -536870913;
    private int inactiveTintColor = -536870913;
    /**
     * serviceBound is true only between onServiceConnected and unbindService. serviceBindPending
     * blocks a second bindService while one is in flight. onServiceConnected never clears it;
     * onStop clears it.
     */
    private boolean serviceBound = false;
    private boolean serviceBindPending = false;
    /**
     * These flags gate which entries onTrackContextMenu adds, whether onContextItemSelected acts
     * on them, and whether the share action stays in the options menu.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Flipped on every blink tick, so the current time label alternates between visible and
     * invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so its posts run on the UI thread; metadata task callbacks use it
     * to swap dialogs.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1 when absent. Like
     * startPlaybackOnLoad it is consumed once, but it takes priority and plays that track instead
     * of track 0.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Playback binding. On connect it refreshes the controls, then reconciles the screen's
     * playlist with the service's before attempting any pending auto-play.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries a reference to the service. get() may yield null, which the later
            // null checks on audioService tolerate.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Runs before reconciliation, so the controls reflect whatever the service is already
            // doing.
            refreshPlaybackUi();
            // onStop stops the blink, so a track left paused on this playlist starts blinking
            // again after rebinding.
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with a non-empty playlist keeps it. If that playlist isSame with ours,
                // the screen adopts the service's instance so the current index and playback state
                // are shared. An empty or missing service playlist is replaced by ours.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSame(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Both adoption and hand-over zero the service's seek position and switch
                        // off its position restore.
                        audioService.seekPosition = 0;
                        audioService.setRestorePosition(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.seekPosition = 0;
                    audioService.setRestorePosition(false);
                }
                if (autoPlayTrackIndex >= 0) {
                    // Because && binds tighter than ||, playback starts when the service is
                    // stopped, or when it is paused on a different playlist. Example: with the
                    // service paused on this same playlist, isPaused is true but isSame is also
                    // true, so nothing restarts and the paused track stays.
                    if (audioService.isStopped() || audioService.isPaused() && !playlist.isSame(audioService.getPlaylist())) {
                        playTrack(autoPlayTrackIndex);
                    }
                    // Cleared whether or not playback started, so a later rebind after rotation or
                    // onStart does not auto-play again.
                    autoPlayTrackIndex = -1;
                    startPlaybackOnLoad = false;
                } else if (startPlaybackOnLoad) {
                    if (audioService.isStopped() || audioService.isPaused() && !playlist.isSame(audioService.getPlaylist())) {
                        playTrack(0);
                    }
                    startPlaybackOnLoad = false;
                }
            }
            // The indicators follow the saved modes, which may differ from what the service
            // playlist carries.
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps pointing at the old instance.
            serviceBound = false;
        }
    };

    /**
     * Cache binding. Once connected, it names the cache files and asks the cache service to load
     * this screen's cache data.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.requestLoad("Audioplayer_1601272714_1516e45780_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // The session is tied to the connection and dropped with it.
            cacheSession = null;
        }
    };

    // Toggles the current time label to make it blink while paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                // Shows the label when blinkVisible is set and hides it otherwise, then flips the
                // flag, so successive ticks alternate.
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    // Refreshes the seek bar once a second while playing.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    // -1 means no position is available; the label then shows 0:00.
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // Reposts itself only while the service reports playing, so pausing or
                    // stopping ends the loop. refreshPlaybackUi starts it again.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Builds the share sentence for a track. A non-empty title is followed by whichever of artist,
     * album and year are present, comma separated in parentheses. Items with a web link then get a
     * space and their uri appended. Example: title "Song", artist "A", no album and year "1999"
     * give "Song (A, 1999)". An item without a title uses its uri alone. A null item, or one with
     * neither title nor uri, yields an empty string, which is still wrapped by listening_to.
     */
    private String buildListeningText(AudioItem trackPlaying) {
        String s = "";
        if (trackPlaying != null) {
            String title = trackPlaying.title;
            if (title != null && title.length() > 0) {
                String artist = trackPlaying.artist;
                String album = trackPlaying.album;
                String year = trackPlaying.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String techInfo = title + " (";
                    if (hasArtist) {
                        techInfo = techInfo + artist;

                        if (hasAlbum) {
                            techInfo = techInfo + ", " + album;
                        }

                        if (hasYear) {
                            techInfo = techInfo + ", " + year;
                        }
                    } else if (hasAlbum) {
                        techInfo = techInfo + album;

                        if (hasYear) {
                            techInfo = techInfo + ", " + year;
                        }
                    } else if (hasYear) {
                        techInfo = techInfo + year;
                    }
                    techInfo = techInfo + ")";
                    title = techInfo;
                }
                if (trackPlaying.hasWebLink()) {
                    String aLink = title;
                    if (title.length() > 0) {
                        aLink = title + " ";
                    }
                    aLink = aLink + trackPlaying.uri;
                    title = aLink;
                }
                s = title;
            } else {
                String link = trackPlaying.uri;
                if (link != null && link.length() > 0) {
                    s = trackPlaying.uri;
                }
            }
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * Stores the request as pending, then checks WRITE_EXTERNAL_STORAGE. Without that permission
     * it either shows a rationale dialog or requests the permission directly, and returns with the
     * request still pending for onRequestPermissionsResult to finish. With it, the type is mapped
     * to a RingtoneManager constant (1 ringtone, 2 notification, 3 alarm, matching the context
     * menu group ids) and the pending state is cleared.
     */
    private void setRingtoneWhenPermitted(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;

        int permissionStatus = android.support.v4.content.a_2.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog's positive button (-1, DialogInterface.BUTTON_POSITIVE)
            // requests the permission, using the pending type as the request code. The negative
            // button (-2), any other button and cancelling all drop the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case -1:
                                ActivityCompat.requestPermissions(Audioplayer_1601272714_1516e45780.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                return;
                            case -2:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // The request code is the ringtone type, so onRequestPermissionsResult can tell from
            // codes 1 to 3 which sound to set.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            return;
        }
        switch (ringtoneType) {
            case 1:
                setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            // Any other type sets nothing, but the pending state is still cleared below.
            default:
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxMillis as the
     * maximum-age extra. onRestart passes 86,400,000 ms (24 hours); onCreate passes that or 0. The
     * outcome returns as PLAYLIST_LOADED, which installs the playlist, or PLAYLIST_NOT_LOADED,
     * which falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxMillis) {
        Intent i = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1601272714_1516e45780_PlaylistManager.class);
        String extra = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
        String json = "Audioplayer_1601272714_1516e45780_playlist.json";
        i.putExtra(extra, json);
        String maxAge = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS";
        i.putExtra(maxAge, maxMillis);
        startService(i);
    }

    /**
     * Called from metadata task callbacks. The task and item are cleared at once, so
     * onSaveInstanceState no longer records a lookup in progress. The dialog swap is posted to the
     * UI handler and replaces the progress dialog (3) with the info dialog (2).
     */
    private void showTrackInfoDialog(final AudioItem trackItem, final StreamMetadata metadata) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillTrackInfo(trackItem, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // Records the uri when the lookup produced no metadata, so the next request
                    // for the same live stream skips the fetch in onPrepareDialog. File tracks
                    // also reach here with empty metadata and get recorded, but only the
                    // live-stream branch consults the value.
                    if (isNewBadHtml(trackItem.uri) && (metadata == null || metadata == StreamMetadata.empty())) {
                        lastBadHtml = trackItem.uri;
                    }
                }
            });
        }
    }

    /**
     * Fills the dialog fields from the item and, when present, from stream metadata. Metadata
     * counts as absent when it is null or is the very object StreamMetadata.empty() returns (a
     * reference comparison). With metadata, a non-empty song title is appended after two line
     * separators, e.g. "Station", a blank line, then "Song". The shoutcast block lists, one per
     * line: online/offline status (non-zero status means online), current and total listeners,
     * peak, maximum and bitrate. Artist, album and year are reset to empty, so onPrepareDialog
     * hides those sections.
     */
    private void fillTrackInfo(AudioItem trackItem, StreamMetadata metadata) {
        String shoutcast;
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? trackItem.title + lineSeparator + lineSeparator + metadata.getSongTitle() : trackItem.title;
            shoutcast = new StringBuilder()
                    .append(getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.totalListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate)))
                    .toString();
        } else {
            trackInfoTitle = trackItem.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = trackItem.description;
    }

    /**
     * Selects the indicator look for a shuffle mode. SEQUENTIAL and unknown modes set the shuffle
     * icon with the inactive tint. SHUFFLE only switches to the active tint and keeps whatever
     * drawable is already set.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    Drawable firstDrawable = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
                    shuffleIndicator.setImageDrawable(firstDrawable);
                    shuffleIndicator.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    Drawable genericDrawable = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
                    shuffleIndicator.setImageDrawable(genericDrawable);
                    shuffleIndicator.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, reshuffling each when
     * shuffle is turned on. It then updates the indicator, persists the mode and shows the toast
     * if one is given; options-menu callers pass null to stay silent.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastString) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean same;
                if (playlist != null) {
                    // The service's list is reshuffled only when its order differs from the local
                    // one just produced. When both references point at the one adopted instance,
                    // the local shuffle has already reordered it.
                    same = servicePlaylist.hasSameOrder(playlist);
                } else {
                    same = false;
                }
                if (!same) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name so getSavedShuffleMode can read it back with valueOf. commit
                // writes synchronously, before the toast appears.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * OFF shows the plain repeat icon with the inactive tint. ONE_TRACK shows the repeat-one icon
     * and ALL_TRACKS the plain icon, both with the active tint. Unknown modes look like OFF.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    Drawable firstDrawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatIndicator.setImageDrawable(firstDrawable);
                    repeatIndicator.setColorFilter(this.inactiveTintColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ONE_TRACK:
                    Drawable secondDrawable = getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp);
                    repeatIndicator.setImageDrawable(secondDrawable);
                    repeatIndicator.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    Drawable thirdDrawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatIndicator.setImageDrawable(thirdDrawable);
                    int colorPrimary = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                    repeatIndicator.setColorFilter(colorPrimary);
                    repeatIndicator.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    Drawable genericDrawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatIndicator.setImageDrawable(genericDrawable);
                    repeatIndicator.setColorFilter(this.inactiveTintColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
        }
    }

    /**
     * Pushes the mode to the service first, then to the local playlist, redraws the indicator and
     * persists the mode under REPEAT_MODE. A null or empty message skips the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String playlistToastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (playlistToastMsg != null && playlistToastMsg.length() > 0) {
            showToast(playlistToastMsg);
        }
    }

    /**
     * Shared by both permission flows. Each caller's click listener branches on the button code it
     * receives, and its cancel listener treats dismissal like a refusal.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a_2(this).b(message).a(onClickListener).b(onClickListener).a(cancelListener).b().show();
    }

    /**
     * The pause button shows only when playback is reported and the service's playlist is this
     * screen's; otherwise play shows. Example: if the service is playing another screen's
     * playlist, callers pass true but isCurrentPlaylistPlaying is false, so play stays visible.
     * The views are looked up lazily and cached.
     */
    private void updatePlayPauseButtons(boolean paramBoolean) {
        boolean showPause = paramBoolean && isCurrentPlaylistPlaying();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * A cache entry's file counts as valid only with a connected cache service, a non-empty file
     * name, and an existing file at the path the service resolves.
     */
    private boolean isCachedFileValid(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * True for a non-null uri other than the one last recorded. A null uri returns false, so no
     * lookup starts for it.
     */
    private boolean isNewBadHtml(String html) {
        return (html != null) && (!html.equals(this.lastBadHtml));
    }

    /**
     * Stores the request as pending and explains why write-settings access is needed. The positive
     * button opens the system screen for granting that access to this package, with request code
     * 50; onActivityResult then resumes through setRingtoneWhenPermitted. Any other button, or
     * cancelling, drops the request.
     */
    private void requestWriteSettings(int ringtoneType, int trackIndex) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIndex;

        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case -1:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev648196.app837821"));
                        startActivityForResult(intent, 50);
                        return;
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Hands a freshly loaded playlist to the service while carrying over where the service is.
     * When the service's playlist matches ours, only the playback state is copied. Otherwise, if
     * the loaded list isn't isSame with the service's, the method returns early and hands nothing
     * over. If the service's current index is missing or stale, its current item is looked up in
     * the loaded list, first by identity and then by uri. Example: indexOf gives -1, indexOfUri
     * finds the uri at 3, so the loaded playlist's current index becomes 3.
     */
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.syncState();
                if (!servicePlaylist.matches((Object) this.playlist)) {
                    if (!servicePlaylist.isSame(loadedPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                loadedPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.seekPosition = 0;
        }
    }

    /**
     * Empty or null text shows nothing. Otherwise the one cached Toast gets the new text, so a
     * message already showing is replaced.
     */
    private void showToast(String toastString) {
        if ((toastString != null) && (toastString.length() > 0)) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(toastString);
                this.toast.show();
            }
        }
    }

    /**
     * Sets the control tints. An argument of -1 means the tint is derived from the toolbar theme's
     * text colour; any other value is used as is. Because opaque white is -1 as an ARGB int,
     * passing white also triggers the derivation. If the toolbar theme resolves to 0, the previous
     * tint is kept. The inactive tint is a muted version of the active one and goes to the shuffle
     * and repeat indicators; their update methods switch to the active tint when a mode is on.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                this.tintColor = ThemeUtils.textColor(ThemeUtils.themedContext(this, toolbarTheme));
            }
        } else {
            this.tintColor = color;
        }
        this.inactiveTintColor = this.tintColor;
        int toolbarTheme = ThemeUtils.resolveThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.inactiveTintColor = ThemeUtils.mutedColor(ThemeUtils.themedContext(this, toolbarTheme), this.tintColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.tintColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.tintColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(this.inactiveTintColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(this.inactiveTintColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.tintColor);
        }
    }

    /**
     * Checks, in order: mounted external storage, a playlist, a valid index, a non-live track and,
     * for ringtones, a device with telephony. Each failure shows a long toast. On success,
     * SetRingtoneService is started with the item, the playlist folder and the RingtoneManager
     * type.
     */
    private void setAsRingtoneOrSound(int selectedItemIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(selectedItemIndex)) {
                    item = playlist.getItem(selectedItemIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // getRingtoneTypeName throws for anything but the three RingtoneManager
                        // types, and those are the only ones passed here.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent localIntent = new Intent(this, SetRingtoneService.class);
                    localIntent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_ITEM", item);
                    localIntent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    localIntent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(localIntent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    private void setTotalTimeText(String paramString) {
        if (totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(paramString);
        }
    }

    /**
     * Moves the local playlist to the track, then looks the item up through the adapter. Nothing
     * plays if the adapter has no item at that index or no service is connected. Otherwise the
     * playlist goes to the service, the position is zeroed, and a play action with the track index
     * is started.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(trackIndex);
        }
        if ((item != null) && (audioService != null)) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.seekPosition = 0;
            this.audioService.setRestorePosition(false);
            Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            String extra = "com.ixlerel.dev648196.app837821.extra.TRACK_INDEX";
            i.putExtra(extra, trackIndex);
            startService(i);
            // Dropping the cached title view makes refreshPlaybackUi treat the title as unset and
            // rewrite it with the service's now-playing text for the new track.
            this.trackTitleView = null;
            // audioService can outlive the binding. When unbound, the same play intent is bound,
            // and the UI refresh waits for onServiceConnected.
            if (!this.serviceBound) {
                this.serviceBindPending = true;
                bindService(i, this.playbackConnection, BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    private void setCurrentTimeText(String paramString) {
        if (currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(paramString);
        }
    }

    /**
     * Yields "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
    }

    /**
     * Records the text in statusText even when the view can't be found.
     */
    private void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(trackTitle);
        }
    }

    /**
     * First publishes a placeholder playlist to the manager: the same id onCreate builds, the
     * current modes and this class as owner. It then sends EXPAND, built with the application
     * context, carrying the resource ids of the four track arrays, the JSON file name and a flag
     * to save afterwards. The spinner starts here and stops on PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent i = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1601272714_1516e45780_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

        String playlistId = "Audioplayer_1601272714_1516e45780/playlist_13";
        builder.id = playlistId;

        Playlist.PlaylistSource source = Playlist.PlaylistSource.AUTOMATIC;
        builder.source = source;

        Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
        builder.shuffleMode = shuffleMode;

        Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
        builder.repeatMode = repeatMode;

        String className = getClass().getName();
        builder.ownerClassName = className;

        Audioplayer_1601272714_1516e45780_PlaylistManager.setCurrentPlaylist(builder.build());

        String extra = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID";
        int filesRes = R.array.Audioplayer_1601272714_1516e45780_track_files;
        i.putExtra(extra, filesRes);
        String extra2 = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID";
        int titlesRes = R.array.Audioplayer_1601272714_1516e45780_track_titles;
        i.putExtra(extra2, titlesRes);
        String extra3 = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        int descriptionsRes = R.array.Audioplayer_1601272714_1516e45780_track_descriptions;
        i.putExtra(extra3, descriptionsRes);
        String extra4 = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        int trackTypesRes = R.array.Audioplayer_1601272714_1516e45780_track_types;
        i.putExtra(extra4, trackTypesRes);
        String extra5 = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
        String filename = "Audioplayer_1601272714_1516e45780_playlist.json";
        i.putExtra(extra5, filename);
        String extra6 = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        boolean save = true;
        i.putExtra(extra6, save);
        startService(i);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use, otherwise swaps in the new playlist, then restores the
     * saved scroll position. The auto-play block mirrors onServiceConnected, so whichever of the
     * two runs second has both a playlist and a service and makes the attempt.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1601272714_1516e45780);
            recyclerView.setAdapter(playlistAdapter);
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        restoreListScrollPosition();
        if ((playlist != null) && (audioService != null)) {
            // An explicit track from the launching intent takes priority over startPlaybackOnLoad.
            // Both flags are cleared after an attempt.
            if (autoPlayTrackIndex >= 0) {
                boolean isSamePlaylist = playlist.isSame(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSamePlaylist) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else {
                // With no pending auto-play, nothing more is done.
                if (!startPlaybackOnLoad) {
                    return;
                }
                boolean sameAsService = playlist.isSame(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameAsService) {
                    playTrack(0);
                }
            }
            startPlaybackOnLoad = false;
        }
    }

    /**
     * The modes live in a named preferences file, separate from the per-activity file that
     * getPreferences returns for scroll and player state.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.ixlerel.dev648196.app837821.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The saved preference wins. A missing key already yields OFF, so the playlist and service
     * fallbacks apply only if no preferences object is returned; shuffle below works the same way
     * with SEQUENTIAL.
     */
    private Playlist.RepeatMode getCurrentRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getCurrentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name;
     * setRepeatMode stores name().
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getAppPreferences();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getAppPreferences();
        return prefs != null
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls the list to the index savePlayerState wrote, or to 0 when none was saved.
     */
    private void restoreListScrollPosition() {
        SharedPreferences stateStore = getPreferences(MODE_PRIVATE);
        if (stateStore != null) {
            int listIndex = stateStore.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when findFirstCompletelyVisibleItemPosition
     * returns -1 because no row is fully visible. It also saves the playlist's playback state and
     * current index. Nothing is written before the layout manager exists.
     */
    private void savePlayerState() {
        if (layoutManager != null) {
            int scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollPosition == -1) {
                scrollPosition = 0;
            }
            SharedPreferences stateStore = getPreferences(MODE_PRIVATE);
            if (stateStore != null) {
                SharedPreferences.Editor editor = stateStore.edit();
                if (editor != null) {
                    editor.putInt("listIndex", scrollPosition);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Zeroes the seek bar and the current time label, looking up the seek bar lazily.
     */
    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * True when a service is connected and its playlist isSame with ours, whether it is playing,
     * paused or stopped. Most service-driven UI updates are gated on it.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSame(this.audioService.getPlaylist()));
    }

    /**
     * From API 23, writing system settings needs the user's grant; older versions allow it without
     * asking.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * A missing TelephonyManager counts as having telephony. PHONE_TYPE_NONE, as on devices
     * without a phone radio, hides the ringtone entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager localTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private void startBlinking() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With the refresh item present, it is acted on at once and the deferred flag is cleared.
     * Without it, the flag is set so onCreateOptionsMenu calls this again once the item exists.
     */
    private void startRefreshSpinner() {
        boolean pending;
        if (this.refreshMenuItem != null) {
            android.support.v4.view.g.b(this.refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        this.startProgressWhenReady = pending;
    }

    /**
     * Also clears the deferred flag, so a later menu creation does not restart the spinner.
     */
    private void stopRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.g.a(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Re-syncs every control with the service, looking up the seek bar again because onStop drops
     * it. When the service holds our playlist and a track is loaded: the bar's maximum becomes the
     * duration, the position and both time labels are set (-1 shows as 0:00), and the progress
     * loop starts while playing. The title is replaced only when unset or showing no_track, so
     * now-playing text from broadcasts is kept. Otherwise every control returns to the idle
     * no_track state and the list is redrawn.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if ((this.audioService != null) && (isCurrentPlaylistPlaying())) {
                this.seekBar.setEnabled(true);
                if (this.audioService.isTrackLoaded()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if ((this.trackTitleView == null) || (this.statusText == null) || (this.statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int currentTimeMillis = this.audioService.getCurrentPosition();
                    String currentTime;
                    if (currentTimeMillis != -1) {
                        this.seekBar.setProgress(currentTimeMillis);
                        currentTime = TimeFormatter.format(currentTimeMillis);
                    } else {
                        this.seekBar.setProgress(0);
                        currentTime = "0:00";
                    }
                    setCurrentTimeText(currentTime);
                    int duration = this.audioService.getDuration();
                    setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // A user drag seeks the service only while it plays our playlist, but the label
                // follows the thumb in either case. Programmatic progress changes are ignored.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();
            // Redrawn so the rows reflect the idle state.
            RecyclerView.Adapter recyclerViewAdapter = this.recyclerView.getAdapter();
            if (recyclerViewAdapter != null) {
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Publishes the current playlist to the manager before asking it to save the JSON file.
     */
    private void savePlaylist() {
        Intent i = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1601272714_1516e45780_PlaylistManager.class);
        String extra = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
        String filename = "Audioplayer_1601272714_1516e45780_playlist.json";
        i.putExtra(extra, filename);
        Audioplayer_1601272714_1516e45780_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(i);
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getCurrentShuffleMode());
        updateRepeatIndicator(getCurrentRepeatMode());
    }

    /**
     * Does nothing until the label has been found. Otherwise it stops the timer and forces the
     * label visible, so the blink cannot leave it hidden.
     */
    private void stopBlinking() {
        if (blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative indexes, such as a row without an adapter position, are ignored.
     */
    @Override
    public final void onTrackClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }
        playTrack(trackIndex);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's group id names the action and its item id carries the track index;
     * onContextItemSelected decodes both. The groups are 6 info, 1 ringtone, 2 notification, 3
     * alarm and 4 share. An invalid index adds no entries, and the ringtone entry also requires
     * telephony.
     */
    @Override
    public final void onTrackContextMenu(ContextMenu contextMenu, int trackIndex) {
        if ((this.playlist != null) && (this.playlist.isValidIndex(trackIndex))) {
            AudioItem localAudioItem = this.playlist.getItem(trackIndex);
            if (localAudioItem != null) {
                contextMenu.setHeaderTitle(localAudioItem.title);
                contextMenu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneMenuEnabled && hasTelephony()) {
                contextMenu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                contextMenu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                contextMenu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                contextMenu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1601272714_1516e45780_activity_title);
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
        // Uses the shared resolver with the "material" key.
        return parentResolver.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 comes from requestWriteSettings. If access is now granted and a request is
     * pending, it resumes through setRingtoneWhenPermitted, which goes on to the
     * storage-permission step. If access is still missing, the pending request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((this.pendingRingtoneType != -1) && (this.pendingTrackIndex != -1)) {
                    setRingtoneWhenPermitted(this.pendingRingtoneType, this.pendingTrackIndex);
                }
            } else {
                this.pendingRingtoneType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the control bar. Play hands our playlist to the service and starts the current index,
     * or 0 without a playlist; unlike playTrack, it does not bind. Pause and stop go straight to
     * the service. Prev and next drive the service when it holds our playlist; otherwise they only
     * move the local selection and redraw the list. The shuffle indicator toggles, and the repeat
     * indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.seekPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                if (this.playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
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
                if (this.playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                if (getCurrentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = getCurrentRepeatMode();
                switch (mode) {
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
    }

    /**
     * Item id -1 goes to the superclass. Otherwise the group id selects the action and the item id
     * is the track index. Groups 1 to 3 first check write-settings access and, without it, detour
     * through requestWriteSettings. Unknown groups fall through to the superclass, and recognised
     * ones return true even when nothing was done.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        boolean trackAnalytics = false;
        switch (groupId) {
            case 6:
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        trackInfoItem = item;
                        // onPrepareDialog for id 3 starts the lookup for trackInfoItem, so the
                        // item must be set before showDialog.
                        showDialog(3);
                    }
                }
                break;

            case 1:
                if (this.ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWhenPermitted(1, itemId);
                        break;
                    }
                    requestWriteSettings(1, itemId);
                }
                break;

            case 2:
                if (this.notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWhenPermitted(2, itemId);
                        break;
                    }
                    requestWriteSettings(2, itemId);
                }
                break;

            case 3:
                if (this.alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWhenPermitted(3, itemId);
                        break;
                    }
                    requestWriteSettings(3, itemId);
                }
                break;

            case 4:
                if (this.shareMenuEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            String str = buildListeningText(item);
                            // Falls back to the app label when buildListeningText produced
                            // nothing.
                            if (str.length() == 0) {
                                str = getString(R.string.listening_to, AppInfo.getLabel(this, this.fallbackColor));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", str);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 11:
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    // Group 11 downloads a file track and plays it afterwards. The play intent
                    // carries the track index, playlist id, manager preference prefix, title and a
                    // PendingIntent that reloads the playlist, so the service can start playback
                    // after the download without this screen. Fresh IdGenerator request codes keep
                    // these PendingIntents distinct, because intents that differ only in extras
                    // would otherwise resolve to one. The download goes to the bound cache service
                    // or, when none is connected, out as a DOWNLOAD intent with autoplay.
                    if ((item != null) && (item.isDownloadable()) && (!item.type.isLiveStream())) {
                        int requestCode = IdGenerator.nextId();
                        Playlist currentPlaylist = this.playlist;
                        String title = item.title;
                        Intent playIntent = new Intent("com.ixlerel.dev648196.app837821.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1601272714_1516e45780_PlaylistManager.getPreferencePrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1601272714_1516e45780_PlaylistManager.newLoadIntent(this,
                                "Audioplayer_1601272714_1516e45780_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.nextId(), loadIntent, 0));
                        PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingPlayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.uri, false, true, pendingPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", item.uri);
                                downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                startService(downloadIntent);
                            }
                            trackAnalytics = true;
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12:
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    // Group 12 downloads without playing, either directly or through a DOWNLOAD
                    // intent with autoplay false.
                    if ((item != null) && (item.isDownloadable()) && (!item.type.isLiveStream())) {
                        if (audioCacheService == null) {
                            Intent downloadIntent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", item.uri);
                            downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        } else {
                            audioCacheService.downloadFile(item.uri);
                        }
                    }
                }
                break;

            case 13:
                // Group 13 cancels a download, and only through a connected cache service.
                if ((this.playlist != null) && (audioCacheService != null)) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;

            // Groups 14 and 15 both play the track.
            case 14:
            case 15:
                playTrack(itemId);
                trackAnalytics = true;
                break;

            case 16:
                // Groups 16 and 17 pause or stop only when the track is the current one of our
                // playlist in the service. The position is zeroed and restore switched off first.
                if ((this.audioService != null) && (this.playlist != null)
                        && this.playlist.isSame(audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    audioService.seekPosition = 0;
                    audioService.setRestorePosition(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if ((this.audioService != null) && (this.playlist != null)
                        && this.playlist.isSame(audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                    audioService.seekPosition = 0;
                    audioService.setRestorePosition(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18:
                // Group 18 rewinds. The current track of our playlist is sought to 0 and its
                // cached position reset. Any other track only has its cache value reset, which
                // needs the cache service. The list is redrawn when something changed.
                if ((this.audioService != null) && (this.playlist != null)) {
                    boolean changed = false;
                    if (this.playlist.isSame(audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                        audioService.seekPosition = 0;
                        audioService.setRestorePosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemInt(this.playlist.getUri(itemId), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemInt(this.playlist.getUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                // Group 19 deletes the cached copy, directly or through a DELETE intent.
                if (this.playlist != null) {
                    AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        if (audioCacheService == null) {
                            Intent deleteIntent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", item.uri);
                            startService(deleteIntent);
                        } else {
                            audioCacheService.deleteCachedItem(item.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(menuItem);
        }
        if (trackAnalytics) {
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
        }
        return true;
    }

    /**
     * Builds the controls from the music_controls stub, wires the buttons and list, and restores
     * saved dialog and menu state. It then obtains a playlist in one of three ways: built at once
     * from the four resource arrays; requested from the playlist manager when expandable; or, when
     * the manager is already busy, left for the broadcast that onStart's receiver will get. Volume
     * keys, the content ad, display rotation and theme tints are set up afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1601272714_1516e45780_activity_title);

        ViewStub playerViewStub = (ViewStub) findViewById(R.id.music_controls);
        if (playerViewStub != null) {
            playerViewStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id.
            playerViewStub.setInflatedId(-1);
            if (playerViewStub.inflate() == null) {
                playerViewStub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // recyclerView is used without a null check, so the layout must contain R.id.recycler.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.fallbackColor == -1) {
            this.fallbackColor = AppInfo.getLabelResId(this);
        }

        boolean restoringTrackInfo;
        // restoringTrackInfo ends up true when the dialog was showing or a lookup was in progress.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            // These keys must match those written in onSaveInstanceState.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                restoringTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent extraAutoPlayIntent = getIntent();
        boolean fromNotification = false;
        if (extraAutoPlayIntent != null) {
            this.autoPlayTrackIndex = extraAutoPlayIntent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = extraAutoPlayIntent.getBooleanExtra("fromNotification", false);
        }
        // Auto-play on load is only for a fresh launch; a recreation or a launch from the
        // notification keeps current playback.
        this.startPlaybackOnLoad = savedInstanceState == null && !fromNotification;

        if (!Audioplayer_1601272714_1516e45780_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1601272714_1516e45780_track_types,
                    R.array.Audioplayer_1601272714_1516e45780_track_files);
            if (this.playlistExpandable) {
                this.refreshActionNeeded = true;
                // Normally a saved playlist up to 86,400,000 ms (24 hours) old may be used. While
                // track info is being restored, the maximum age passed is 0.
                loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A non-expandable playlist needs no manager round-trip and is shown at once.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);

                String playlistId = "Audioplayer_1601272714_1516e45780/playlist_13";
                builder.id = playlistId;

                int trackFilesRef = R.array.Audioplayer_1601272714_1516e45780_track_files;
                int trackTitlesRef = R.array.Audioplayer_1601272714_1516e45780_track_titles;
                int trackDescRef = R.array.Audioplayer_1601272714_1516e45780_track_descriptions;
                int trackTypesRef = R.array.Audioplayer_1601272714_1516e45780_track_types;
                Playlist.PlaylistBuilder builder2 = builder.fromResources(this, trackFilesRef, trackTitlesRef, trackDescRef, trackTypesRef);

                builder2.source = Playlist.PlaylistSource.AUTOMATIC;
                builder2.shuffleMode = getCurrentShuffleMode();
                builder2.repeatMode = getCurrentRepeatMode();
                builder2.ownerClassName = getClass().getName();

                this.playlist = builder2.build();

                refreshPlaylistView();
            }
        } else {
            // During a manager operation the flags are recomputed only on a fresh start, since
            // restored state already holds them.
            if (savedInstanceState == null) {
                boolean expandable = Playlist.isExpandable(this, R.array.Audioplayer_1601272714_1516e45780_track_types, R.array.Audioplayer_1601272714_1516e45780_track_files);
                this.playlistExpandable = expandable;
                this.refreshActionNeeded = expandable;
            }

            if (Audioplayer_1601272714_1516e45780_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
        setVolumeControlStream(3);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }

        // -1 derives the tints from the toolbar theme; onToolbarSwatchReady may re-tint later.
        applyThemeColors(-1);
    }

    /**
     * Managed dialogs. Id 2 is the track info dialog, whose button and cancel listeners clear
     * showingTrackInfo. Id 3 is an indeterminate progress dialog whose cancel aborts the metadata
     * task. onPrepareDialog fills the content on each show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.c.a_2(this).a().a(this.trackInfoView)
                        .a(new AudioPlayerDialogOnClickListener())
                        .a(new AudioPlayerDialogOnCancelListener())
                        .b();

            case 3:
                ProgressDialog localProgressDialog = new ProgressDialog(this);
                localProgressDialog.setMessage(getString(R.string.getting_track_info));
                localProgressDialog.setIndeterminate(true);
                localProgressDialog.setOnCancelListener(new AudioPlayerDialogOnInfoCancelListener());
                return localProgressDialog;

            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * When enabled, the share action is forced into the bar with its icon; otherwise it is
     * removed. The refresh item is kept only when refreshActionNeeded, and a spinner request made
     * before the menu existed is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem showShare = menu.findItem(R.id.share);
            if (showShare != null) {
                showShare.setShowAsAction(2);
                if (showShare != null) {
                    showShare.setShowAsAction(2);
                    showShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (refreshActionNeeded) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any running metadata task and drops the item and service references.
     */
    @Override
    public void onDestroy() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Refresh saves the list position and re-expands the playlist. Share prefers the service's
     * now-playing text, plus the track's link, when a track is loaded; otherwise the local current
     * item's text, and finally the app label. The shuffle entries leave handled false, so the
     * superclass also sees them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        switch (id) {
            // No navigation to the current track happens; the entry only shows a toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh: {
                savePlayerState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.share: {
                String metadataMsg = "";
                if (audioService != null && audioService.isTrackLoaded()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if ((nowPlayingText != null) && (nowPlayingText.length() > 0) && (!nowPlayingText.equals(getString(R.string.no_track)))) {
                        metadataMsg = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && (currentItem.hasWebLink())) {
                        if (metadataMsg.length() > 0) {
                            metadataMsg = metadataMsg + " ";
                        }
                        metadataMsg = metadataMsg + currentItem.uri;
                    }
                } else if ((playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
                    metadataMsg = buildListeningText(this.playlist.getCurrentItem());
                }

                if (metadataMsg.length() == 0) {
                    metadataMsg = getString(R.string.listening_to, AppInfo.getLabel(this, this.fallbackColor));
                }

                Intent share = new Intent("android.intent.action.SEND");
                share.setType("text/plain");
                share.putExtra("android.intent.extra.TEXT", metadataMsg);
                startActivity(share);

                handled = true;
                break;
            }

            case R.id.shuffle_mode_off:
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position and player state are saved at every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlayerState();
        this.configurationRetained = false;
    }

    /**
     * For id 2, each section (title, artist, album, year, shoutcast, description) shows its text,
     * or is hidden with its heading and divider when empty. A missing title shows
     * track_has_no_title. For id 3, the metadata lookup starts, and its callback swaps the
     * progress dialog for dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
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

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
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

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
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

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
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

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView localScrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (localScrollView != null) {
                            // Posted so the scroll is applied after the dialog has laid out its
                            // content. The restore happens only when a description is shown.
                            localScrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    localScrollView.scrollTo(0, trackInfoScrollY);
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
            }
        } else if (id == 3) {
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                // A live stream already recorded as giving no metadata is shown at once with empty
                // metadata; otherwise its metadata is fetched.
                if (item.type.isLiveStream()) {
                    if (isNewBadHtml(item.uri)) {
                        this.trackInfoItem = item;
                        StreamMetadataTask streamMetadataTask = new StreamMetadataTask(new ActivityTask.Callback() {
                            @Override
                            public void onComplete(Object result) {
                                showTrackInfoDialog(item, (StreamMetadata) result);
                            }
                        });
                        this.trackInfoTask = streamMetadataTask;
                        streamMetadataTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfoDialog(item, StreamMetadata.empty());
                    return;
                }
                this.trackInfoItem = item;
                // File lookups ignore the task's result, so the dialog gets only the title and
                // description.
                ActivityTask.Callback fileInfoCallback = new ActivityTask.Callback() {
                    @Override
                    public void onComplete(Object result) {
                        showTrackInfoDialog(item, StreamMetadata.empty());
                    }
                };
                if (item.isAsset()) {
                    AssetMetadataTask assetMetadataTask = new AssetMetadataTask(fileInfoCallback);
                    this.trackInfoTask = assetMetadataTask;
                    try {
                        String fileName = item.uri;
                        String folder = this.playlist.folder;
                        // The asset path joins the playlist folder and the item uri; for example,
                        // folder "audio" and "a.mp3" give "audio/a.mp3". A null or empty folder
                        // leaves the uri alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                        assetMetadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        this.trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    fillTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                UriMetadataTask uriMetadataTask = new UriMetadataTask(fileInfoCallback);
                this.trackInfoTask = uriMetadataTask;
                uriMetadataTask.execute(new String[]{item.uri});
                return;
            }
            // With no item, the progress dialog is removed on the next handler turn and an error
            // toast is shown.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                        Toast.makeText(Audioplayer_1601272714_1516e45780.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the current shuffle and repeat modes before the menu
     * shows.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getCurrentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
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
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeatMode) {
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
     * Request codes 1 to 3 are the ringtone types used by setRingtoneWhenPermitted. On grant, the
     * pending track is set with the matching RingtoneManager type; on denial, nothing is set.
     * Other codes go to the superclass. The pending request is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingRingtoneType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Only expandable playlists are refreshed. An EXPANDED manager status triggers a fresh
     * expansion and a SAVED status a load with the 24-hour maximum age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.resetAdState();
            PlaylistStatus status = Audioplayer_1601272714_1516e45780_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.configurationRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track info and menu state under the keys onCreate reads. The dialog's scroll
     * offset is read from its view only while the dialog shows; otherwise no offset is saved and
     * onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the playback service unless a binding exists or is in flight, and registers the three
     * local receivers. Each receiver is created only when its field is null and onStop nulls them,
     * so repeated starts don't register twice. refreshPlaybackUi then runs with whatever service
     * reference is current; onServiceConnected refreshes again once bound.
     */
    @Override
    public void onStart() {
        super.onStart();

        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound && !this.serviceBindPending) {
            this.serviceBindPending = true;
            Intent intent = new Intent("com.ixlerel.dev648196.app837821.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
            bindService(intent, this.playbackConnection, BIND_AUTO_CREATE);
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev648196.app837821.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache sync, releases the binding and receivers, drops cached views so they are
     * looked up again, and stops the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();
        if ((this.playlistExpandable) &&
                (!Audioplayer_1601272714_1516e45780_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // An established binding or a bind still in flight is released; serviceBindPending is
        // cleared so the next onStart binds again.
        if (this.serviceBound || this.serviceBindPending) {
            unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.serviceBindPending = false;
        }

        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // onStart and refreshPlaybackUi look these views up again.
        this.trackTitleView = null;
        this.seekBar = null;
        // onServiceConnected starts the blink timer again when the track is still paused.
        stopBlinking();
        stopRefreshSpinner();
    }

    /**
     * A background of -1 is skipped, leaving the controls' background unchanged. The foreground
     * colour goes to applyThemeColors, where -1 again means derive from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
        if (backgroundColor != -1) {
            this.controlsBackgroundColor = backgroundColor;
            LinearLayout localLinearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (localLinearLayout != null) {
                localLinearLayout.setBackgroundColor(this.controlsBackgroundColor);
            }
        }
        applyThemeColors(foregroundColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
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
     * Handles playlist manager results. LOADED and EXPANDED install the new playlist, and
     * NOT_LOADED falls back to expanding. An ERROR with status ERROR_EXPANDING stops the spinner;
     * SAVED and other errors change nothing.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced. It is true when a service is connected
                // and holds either no playlist or one isSame with the old local playlist. Example:
                // a service playing another screen's list gives false, so that playback is left
                // alone.
                boolean updateService = !(audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSame(playlist));
                // The current modes are captured first, so the loaded playlist takes the user's
                // shuffle and repeat settings rather than its stored ones.
                Playlist.RepeatMode preRepeat = getCurrentRepeatMode();
                Playlist.ShuffleMode preShuffle = getCurrentShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1601272714_1516e45780_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = preRepeat;
                    playlist.shuffleMode = preShuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    // The merged result is written back to the JSON file.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.seekPosition = 0;
                    }
                    // The UI and blink are refreshed because the service may already hold this
                    // playlist paused.
                    refreshPlaybackUi();
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as for LOADED, but without saving, because the expand request already asked
                // the manager to save afterwards. The spinner stops even when no playlist arrived.
                boolean updateService = !(audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSame(playlist));
                Playlist.RepeatMode preRepeat = getCurrentRepeatMode();
                Playlist.ShuffleMode preShuffle = getCurrentShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1601272714_1516e45780_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = preRepeat;
                    playlist.shuffleMode = preShuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateModeIndicators();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.seekPosition = 0;
                    }
                }
                stopRefreshSpinner();
                return;
            }
            if (!"com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev648196.app837821.Audioplayer_1601272714_1516e45780.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusExtra = intent.getStringExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS");
                if (statusExtra != null) {
                    // valueOf throws for a status text that isn't a PlaylistStatus name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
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
        }
    }

    /**
     * Updates the controls from playback broadcasts, ignoring all of them unless the service's
     * playlist isSame with ours.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                // The state extra must hold a PlaybackState name; valueOf throws on a null or
                // unknown value.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title and the pause button and zeroes the position.
                    // Stopped resets the seek bar, shows play and blanks any real title. Playing
                    // runs a full refresh. Paused shows play and starts the blink.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                // The rows are redrawn after every state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                }
                return;
            }
            // An empty text becomes no_track. A non-empty text that arrives while stopped, with a
            // real title showing, is blanked instead, matching the Stopped case above.
            if ("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.NOW_PLAYING_TEXT");
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = getString(R.string.no_track);
                }
                setTrackTitle(nowPlaying);
                return;
            }
            // ERROR shows its message in the title. TRACK_CHANGED is matched by the filter but
            // changes nothing here.
            if (!"com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev648196.app837821.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache entries of the playlist in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask {
        /**
         * The activity whose playlist and services are inspected; doInBackground reads it from the
         * background thread.
         */
        Audioplayer_1601272714_1516e45780 owner;

        /**
         * Walks the playlist and corrects each cache entry. A flagged entry loses its flag when
         * caching is not allowed or its file is gone; an unflagged DOWNLOADED entry gains the flag
         * when the file is valid and is reset to NONE otherwise. With a service present: QUEUED
         * entries are downloaded when auto-download is allowed; PLAYING or STREAMING entries other
         * than the current track become STOPPED; and the current track is marked STREAMING,
         * PLAYING or PAUSED, or left unchanged if the service is stopped. Cancellation is checked
         * before each item, and the result says whether anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean hasItemChanged = false;
            if ((owner.playlist != null) && (owner.audioCacheService != null)) {
                boolean canCache = NetworkState.canCache();
                boolean autoDownload = NetworkState.canDownload();

                if (owner.audioService != null) {
                    boolean sameList = owner.playlist.isSame(owner.audioService.getPlaylist());
                    // When the service plays a different list, sameList is false, so the
                    // current-track marking below is skipped for every item.
                    AudioItem trackPlaying = sameList ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int count = owner.playlist.size();

                    for (int i = 0; (i < count) && (!isCancelled()); i++) {
                        AudioItem track = owner.playlist.getItem(i);
                        if (track != null) {
                            String baseUrl = track.uri;
                            boolean sameTrack = track.isSameAs(trackPlaying);
                            if (owner.audioCacheService.hasItem(baseUrl)) {
                                CacheItem item = owner.audioCacheService.getCacheItem(baseUrl);

                                if (item.cached) {
                                    if (!(canCache && owner.isCachedFileValid(item.fileName))) {
                                        owner.audioCacheService.setItemFlag(baseUrl, false);
                                        hasItemChanged = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (canCache && owner.isCachedFileValid(item.fileName)) {
                                        owner.audioCacheService.setItemFlag(baseUrl, true);
                                    } else {
                                        owner.audioCacheService.setItemStatus(baseUrl, CacheItem.CacheState.NONE);
                                    }
                                    hasItemChanged = true;
                                }

                                CacheItem.CacheState itemState = item.state;
                                if ((autoDownload) && (itemState == CacheItem.CacheState.QUEUED)) {
                                    if (track.isDownloadable() && !track.type.isLiveStream()) {
                                        owner.audioCacheService.downloadFile(track.uri);
                                    }
                                } else if (((itemState == CacheItem.CacheState.PLAYING) || (itemState == CacheItem.CacheState.STREAMING)) && ((!sameList) || (!sameTrack))) {
                                    owner.audioCacheService.setItemStatus(baseUrl, CacheItem.CacheState.STOPPED);
                                    hasItemChanged = true;
                                }
                            }

                            if (sameList && sameTrack) {
                                CacheItem.CacheState newState;
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!owner.audioService.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                owner.audioCacheService.setItemStatus(baseUrl, newState);
                                hasItemChanged = true;
                            }
                        }
                    }
                } else {
                    int count = owner.playlist.size();
                    for (int i = 0; (i < count) && (!isCancelled()); i++) {
                        AudioItem track = owner.playlist.getItem(i);
                        if (track != null) {
                            String baseUrl = track.uri;
                            if (owner.audioCacheService.hasItem(baseUrl)) {
                                CacheItem item = owner.audioCacheService.getCacheItem(baseUrl);
                                if (item.cached) {
                                    if (canCache && owner.isCachedFileValid(item.fileName)) {
                                        continue;
                                    }
                                    owner.audioCacheService.setItemFlag(baseUrl, false);
                                } else {
                                    if (item.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (canCache && owner.isCachedFileValid(item.fileName)) {
                                        owner.audioCacheService.setItemFlag(baseUrl, true);
                                    } else {
                                        owner.audioCacheService.setItemStatus(baseUrl, CacheItem.CacheState.NONE);
                                    }
                                }
                                hasItemChanged = true;
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService audioCacheService = owner.audioCacheService;
            }

            return hasItemChanged;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * The list is redrawn only after an uncancelled pass that changed something.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean hasItemChanged = (Boolean) result;
            if ((!isCancelled()) && (hasItemChanged) && (owner.recyclerView != null)) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The dialog's buttons and cancelling both clear showingTrackInfo, so onPrepareDialog and
     * saved state stop treating the dialog as open.
     */
    private class AudioPlayerDialogOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            showingTrackInfo = false;
        }
    }

    private class AudioPlayerDialogOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            showingTrackInfo = false;
        }
    }

    /**
     * Cancelling the progress dialog aborts the lookup, forgets the item and removes dialog 3 so
     * it is rebuilt next time. With no task running, nothing is cleared.
     */
    private class AudioPlayerDialogOnInfoCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (trackInfoTask != null) {
                trackInfoTask.cancel(true);
                trackInfoTask = null;
                trackInfoItem = null;

                removeDialog(3);
            }
        }
    }

}
