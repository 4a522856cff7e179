/*
 * Plays a playlist of audio tracks through a bound AudioService and shows transport controls, a
 * seek bar, time labels and the track list, with per-track actions for sharing, setting a system
 * sound, downloading and showing track info. The playlist is either built straight from resource
 * arrays or, when it can be expanded, loaded and expanded by the PlaylistManager service, which
 * answers through local broadcasts handled by PlaylistManagerReceiver. onStart binds the audio
 * service and registers three local receivers; onStop saves an unsaved playlist, cancels the cache
 * sync, unbinds and unregisters them. State from the service comes back through
 * AudioServiceReceiver and is applied only while isServiceOnCurrentPlaylist holds. Shuffle and
 * repeat modes are kept in shared preferences and copied onto both the local and the service
 * playlist.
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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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
 * Implements the button click listener and both PlaylistAdapter listener interfaces;
 * refreshPlaylistView passes this activity to the adapter as both listeners, so row taps reach
 * onTrackSelected and context menus reach addTrackContextMenu.
 */
public class Audioplayer_1601272662_7b232810f3 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackContextMenuListener {

    /**
     * Static, so one resolver serves every instance of the activity; isParentReachable asks it
     * with the "material" key.
     */
    private static AndromoActivity.ParentResolver parentReachability = new AndromoActivity.ParentResolver();
    private static boolean isFirstRun = true;
    /**
     * -1 marks the theme id as not resolved yet; onCreate fills it once from AppUtils.getThemeId,
     * and the share actions pass it to AppUtils.getAppName for their fallback text.
     */
    int themeId = -1;
    /**
     * Inflated by onCreateDialog for dialog 2; onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll offset, and both skip that work while it is null.
     */
    private View trackInfoView;
    /**
     * Holds the last text given to setTrackTitle even when the title view is missing; several
     * places compare it with R.string.no_track to decide whether a new title may replace it, and
     * it is saved under "StatusText" across recreation.
     */
    private String statusText;
    /**
     * True when the track arrays must be expanded by the PlaylistManager; onRestart then reloads
     * or re-expands, and onStop saves a playlist the manager has not saved.
     */
    private boolean playlistExpandable;
    private boolean autoPlayOnStart;
    private boolean isRetainingConfig;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists and
     * restored from instance state.
     */
    private boolean needRefreshAction;
    /**
     * Non-null only while the refresh item exists in the inflated menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh-animation request made before the options menu existed, so
     * onCreateOptionsMenu can start it once refreshMenuItem is found; saved under
     * "StartProgressWhenActionReady".
     */
    private boolean progressPending;
    /**
     * Vertical scroll of the track info dialog; captured in onSaveInstanceState, re-applied by
     * onPrepareDialog and reset to 0 whenever new info is loaded.
     */
    int trackInfoScrollY;
    /**
     * The item whose details are being fetched while progress dialog 3 is up; saved as a
     * parcelable so a recreated activity knows a fetch was underway, and cleared when a fetch
     * finishes, fails or is cancelled.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * True while dialog 2 is meant to show track info; its button and cancel listeners reset it.
     */
    boolean showingTrackInfo;
    /**
     * The background fetch started by onPrepareDialog for dialog 3; cancelled when that dialog is
     * cancelled and in onDestroy.
     */
    ActivityTask trackInfoTask;
    /**
     * Holds the uri of the last live stream whose metadata came back null or empty;
     * hasNewErrorHtml compares against it so that stream is not queried again, and it survives
     * recreation under "LastBad7Html".
     */
    volatile String lastErrorHtml;
    private LocalBroadcastManager broadcastManager;
    /**
     * -1 means no request; together with pendingTrackIndex it carries the chosen sound action
     * (request code 1, 2 or 3) and the track position across the rationale dialog, the
     * write-settings screen and the permission callback.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Re-read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    protected RecyclerView playlistView;
    protected LinearLayoutManager playlistLayoutManager;
    /**
     * The activity's own playlist; onServiceConnected may swap it for the service's instance when
     * both describe the same list, so index and mode changes are then seen by both.
     */
    private Playlist playlist;
    /**
     * Created lazily by showToast and reused, with its text replaced for each message.
     */
    private Toast toast = null;
    /**
     * Starting tint values until applyThemeColors runs from onCreate; accentColor marks active
     * controls and modes, indicatorColor the inactive shuffle and repeat indicators.
     */
    private int accentColor = -536870913;
    private int indicatorColor = -536870913;
    /**
     * Set from the binder in onServiceConnected and dropped in onDestroy; most uses check it for
     * null because buttons and broadcasts can arrive before the connection does.
     */
    private AudioService audioService;
    /**
     * serviceBound follows the connection callbacks, while bindingRequested marks a bindService
     * call not yet undone, so onStart does not bind twice and onStop unbinds even when the
     * connection never arrived.
     */
    private boolean serviceBound = false;
    private boolean bindingRequested = false;
    /**
     * These flags gate both the context menu entries and their handlers; all start true.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean showShareMenuItem = true;
    private TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Phase of the paused-state blink, flipped by each run of the blink runnable.
     */
    private boolean blinkVisible = false;
    /**
     * Created on the thread that constructs the activity, the main thread, so task callbacks post
     * their dialog changes through it.
     */
    private final Handler handler = new Handler();
    private TextView trackTitleView;
    /**
     * Rotation of the default display, read once in onCreate.
     */
    private int displayRotation = -1;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Track position from the launching intent's "AutoPlayTrack" extra, -1 when absent; consumed
     * once by onServiceConnected or refreshPlaylistView, whichever first has both a playlist and
     * the service, and then reset to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheSession cacheSession;
    /**
     * cacheBound follows the cache connection; audioCacheService comes from its binder, and
     * several cache actions fall back to starting AudioCacheService with an intent while it is
     * null.
     */
    private boolean cacheBound;
    /**
     * The running cache sync task, cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    private AudioCacheService audioCacheService;
    /**
     * Toolbar swatch colour, applied to the music controls bar in onToolbarSwatchReady.
     */
    private int toolbarColor;
    /**
     * The three receivers are created and registered in onStart and unregistered and nulled in
     * onStop; the null checks keep each registered at most once.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Reconciles the activity with the bound AudioService: it refreshes the controls, adopts or
     * hands over the playlist, runs any pending one-shot auto-play and syncs the mode indicators.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
            // The binder exposes the service through serviceRef; the null checks below cover a
            // get() that yields null.
            ServiceBinder serviceBinder = (ServiceBinder) ibinder;
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();

            if (audioService != null && isServiceOnCurrentPlaylist() && audioService.getPlayerState() == AudioService.PlaybackState.Paused && blinkController != null) {
                blinkController.start();
            }

            // Three cases follow: the service holds a non-empty list that isSameAs ours, so its
            // instance is adopted and the adapter pointed at it; it holds none or an empty one, so
            // ours is handed over; or it holds another non-empty list, which is left untouched.
            if (playlist != null && audioService != null) {
                Playlist apl = audioService.getPlaylist();
                if (apl != null && apl.size() != 0) {
                    if (playlist.isSameAs(apl)) {
                        playlist = apl;
                        // Both handover paths reset the retry counter and call
                        // setPlayWhenReady(false), the same pair that precedes the play intent in
                        // playTrackAt.
                        audioService.retryCount = 0;
                        audioService.setPlayWhenReady(false);
                        PlaylistAdapter adapter = ((PlaylistAdapter) playlistView.getAdapter());
                        if (adapter != null) {
                            adapter.setPlaylist(apl);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setPlayWhenReady(false);
                }

                // && binds tighter than ||, so auto-play is allowed when the service is stopped,
                // or when it is paused on a different playlist; for example paused on another list
                // gives true, paused on this list gives false, and playing anything gives false.
                boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist());
                // An explicit track from the launching intent wins over start-of-list auto-play;
                // both flags are cleared whether or not playback starts, so the attempt happens
                // only once.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay)
                        playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (canAutoPlay)
                        playTrackAt(0);
                    autoPlayOnStart = false;
                }
            }

            // getCurrent* reads saved preferences first, so the indicators show the stored modes
            // even after adopting the service's playlist.
            updateShuffleIndicator(getCurrentShuffleMode());
            updateRepeatIndicator(getCurrentRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentname) {
            serviceBound = false;
        }
    };
    /**
     * On connect it selects the cache working file and asks the service to load this player's
     * cache data; a disconnect clears the flag and drops the cache session.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
            ServiceBinder serviceBinder = (ServiceBinder) ibinder;
            audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.requestLoad("Audioplayer_1601272662_7b232810f3_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentname) {
            cacheBound = false;
            cacheSession = null;
        }
    };
    /**
     * Each run flips the current-time label between VISIBLE and INVISIBLE while paused; INVISIBLE
     * keeps the label's space so the controls row does not shift, and stopBlinking restores it to
     * visible.
     */
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {

        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkVisible)
                    currentTimeView.setVisibility(0);
                else
                    currentTimeView.setVisibility(4);
                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Polls the service position once a second while playing: it sets the seek bar and label, then
     * re-posts itself only if isPlaying still holds, so the loop ends by itself after a pause or
     * stop. A position of -1 means none is known and shows "0:00". After onStop nulls seekBar the
     * next run does nothing, which also ends the loop.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int i = audioService.getCurrentPosition();
                if (i != -1) {
                    seekBar.setProgress(i);
                    setCurrentTimeText(TimeFormatter.format(i));
                } else {
                    seekBar.setProgress(i);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    /**
     * <p>Clase que extiende de {@link BroadcastReceiver} y actua como punto de conexion entre el
     * {@link AudioService} y esta actividad.</p>
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        public AudioServiceReceiver() {
        }

        /**
         * Broadcasts are dropped while the service is on a different playlist, so another list's
         * playback never changes this screen; each action then updates only the widgets it
         * concerns.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isServiceOnCurrentPlaylist())
                return;

            if ("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws IllegalArgumentException for a name that is not a
                // constant and NullPointerException for a missing STATE extra, so senders must put
                // an exact constant name there.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing already shows the pause button, zero progress and "0:00", so the
                    // controls look busy before audio starts.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    // onStop nulls seekBar, so it is looked up again here; the title is blanked
                    // unless it currently reads "no track".
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // refreshPlaybackUi reloads duration, title and position and starts the
                    // progress loop again.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Paused keeps the last position on screen but blinks the elapsed time.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkController != null)
                            blinkController.start();
                        break;
                    default:
                        break;
                }
                // The rows are redrawn after every state change so the adapter can show the new
                // playback state.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            if ("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra defaults to 0 when absent, which resets bar and label.
                    int newPos = intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newPos);
                    setCurrentTimeText(TimeFormatter.format(newPos));
                }
                return;
            }
            if ("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String newTitle = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows "no track"; while the service is stopped and the
                // label holds a real title, the new text becomes an empty string so the stopped
                // player shows a blank title.
                if (newTitle == null || newTitle.length() == 0) {
                    newTitle = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlayerState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    newTitle = "";
                }
                setTrackTitle(newTitle);
                return;
            }
            if ("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED".equals(action)) {
            } else
                if ("com.ixlerel.dev648196.app837821.broadcast.ERROR".equals(action)) {
                    String errorTitle = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.ERROR_MESSAGE");
                    if (errorTitle != null)
                        setTrackTitle(errorTitle);
                }
        }
    }

    /**
     * <p>Clase que extiende de {@link BroadcastReceiver} y actua como punto de conexion entre el
     * {@link AudioCacheService} y esta actividad.</p>
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * <p>Clase que extiende de {@link BroadcastReceiver} y actua como punto de conexion entre el
     * {@link SetRingtoneService} y esta actividad.</p>
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        public SetRingtoneReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * <p>Clase que extiende de {@link BroadcastReceiver} y actua como punto de conexion entre el
     * {@link Audioplayer_1601272662_7b232810f3_PlaylistManager} y esta actividad.</p>
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        public PlaylistManagerReceiver() {

        }

        /**
         * Applies the PlaylistManager's results: a loaded or expanded playlist replaces ours while
         * keeping the current repeat and shuffle modes, a failed load starts an expansion from
         * resources, and an expansion error stops the refresh animation.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // doSync is decided before the playlist field is replaced: it stays true when the
                // service exists and holds either no playlist or one that isSameAs our old list,
                // and becomes false when the service is missing or is on another list.
                boolean doSync = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    doSync = false;
                }
                // The modes are read before the swap because getCurrent* falls back to the
                // playlist field, which is about to change.
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                Playlist newPlaylist = Audioplayer_1601272662_7b232810f3_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist keeps the service's current track selected in the new
                    // list; savePlaylistState then writes the loaded list back through the
                    // manager.
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getCurrentShuffleMode());
                    updateRepeatIndicator(getCurrentRepeatMode());
                    savePlaylistState();
                    if (doSync) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    // After the swap the playback widgets are rebuilt against the new list and the
                    // blink restarts if this list is paused.
                    refreshPlaybackUi();
                    if (audioService != null && isServiceOnCurrentPlaylist() && audioService.getPlayerState() == AudioService.PlaybackState.Paused && blinkController != null)
                        blinkController.start();
                }
                return;
            }
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No stored playlist could be loaded, so one is expanded from the track resources;
                // the result returns as PLAYLIST_EXPANDED.
                expandPlaylist();
                return;
            }
            // Same as the loaded case without the save, since expandPlaylist already asks the
            // manager to save after expanding; the refresh animation stops even when no playlist
            // came back.
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean doSync = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)) {
                    doSync = false;
                }
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                Playlist newPlaylist = Audioplayer_1601272662_7b232810f3_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getCurrentShuffleMode());
                    updateRepeatIndicator(getCurrentRepeatMode());
                    if (doSync) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.broadcast.ERROR".equals(action)) {
                // PlaylistStatus.valueOf throws for an unknown name; only ERROR_EXPANDING gets a
                // response, stopping the refresh animation.
                String statusString = intent.getStringExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Entrega la playlist al servicio de audio conservando la pista que se esta reproduciendo.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist, and hands the new list over as is when
        // the service holds none. When the service list neither matches ours nor isSameAs the new
        // one, it is left alone and nothing is handed over; when it is the same list, the
        // service's playing track is located in the new list and made current there, and the
        // service's player state is copied before the handover.
        if (audioService != null && newPlaylist != null) {
            Playlist apl = audioService.getPlaylist();
            if (apl != null) {
                Playlist.ensureInitialized();
                // The callers assign the playlist field to newPlaylist before calling, so at those
                // call sites this compares against the new list.
                if (!apl.matches(playlist)) {
                    if (!apl.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only while the item at that index is the
                    // one it is playing; otherwise the playing item is looked up by identity, then
                    // by uri. Example: index 3 holds another item while X plays, and X sits at 5
                    // in the new list, so 5 becomes current.
                    int posn = apl.getCurrentIndex();
                    if (posn == -1 || !AudioItem.areSame(apl.getItem(posn), audioService.getCurrentItem())) {
                        AudioItem servicedTrack = audioService.getCurrentItem();
                        if (servicedTrack != null) {
                            posn = newPlaylist.indexOf(servicedTrack);
                            if (posn == -1) {
                                posn = newPlaylist.indexOfUri(servicedTrack.uri);
                            }
                        } else {
                            posn = -1;
                        }
                    }
                    // A position of -1 or out of range leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(posn)) {
                        newPlaylist.setCurrentIndex(posn);
                    }
                }
                newPlaylist.playerState = audioService.getPlayerState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * False when the cache service is absent or the name is null or empty; otherwise checks that
     * the file at the cache service's path exists on disk.
     */
    private boolean cacheFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCacheFilePath(fileName)).exists();
    }

    /**
     * Builds "title (artist, album, year)" from the non-empty parts, e.g. title "Song", artist
     * "Ann", no album and year "1999" give "Song (Ann, 1999)", and a title alone stays "Song". A
     * shareable link appends a space and the uri; with no title the uri alone is used. The result
     * is formatted into R.string.listening_to.
     */
    private String buildNowPlayingText(AudioItem audioitem) {
        String s = "";
        if (audioitem != null) {
            String s1 = audioitem.title;
            if (s1 != null && s1.length() > 0) {
                String s2 = audioitem.artist;
                String s3 = audioitem.album;
                String s4 = audioitem.year;
                boolean flag = s2 != null && s2.length() > 0;
                boolean flag1 = s3 != null && s3.length() > 0;
                boolean flag2 = s4 != null && s4.length() > 0;
                if (flag || flag1 || flag2) {
                    s1 = s1 + " (";
                    if (flag) {
                        s1 = s1 + s2;
                        if (flag1) {
                            s1 = s1 + ", " + s3;
                            if (flag2)
                                s1 = s1 + ", " + s4;
                        } else if (flag2)
                            s1 = s1 + ", " + s4;
                    } else if (flag1) {
                        s1 = s1 + s3;
                        if (flag2)
                            s1 = s1 + ", " + s4;
                    } else
                        if (flag2)
                            s1 = s1 + s4;
                    s1 = s1 + ")";
                }
                s = s1;
                if (audioitem.isShareableLink()) {
                    if (s1.length() > 0)
                        s = s1 + " ";
                    s = s + audioitem.uri;
                }
            } else {
                String s5 = audioitem.uri;
                String s6 = s;
                if (s5 != null) {
                    s6 = s;
                    if (s5.length() > 0)
                        s6 = audioitem.uri;
                }
                s = s6;
            }
        }
        return getString(R.string.listening_to, new Object[] {
            s
        });
    }

    /**
     * Request codes 1, 2 and 3 stand for ringtone, notification and alarm and become sound types
     * 1, 2 and 4 below, the values getSoundTypeName accepts. Without storage permission the
     * request stays in the pending fields: a rationale dialog may come first, and the system
     * answer lands in onRequestPermissionsResult with rct as its request code.
     */
    private void setSoundWithPermission(final int rct, int pos) {
        pendingRequestCode = rct;
        pendingTrackIndex = pos;
        // 0 is PackageManager.PERMISSION_GRANTED, so this branch runs when write access to
        // external storage is missing.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DialogInterface.OnClickListener onRequestPermissionRationaleClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialoginterface, int i) {
                        // -1 is the dialog's positive button and starts the system request with
                        // the parked request code; -2, any other button and cancelling all clear
                        // the pending request.
                        switch (i) {
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            case -1:
                                ActivityCompat.requestPermissions(Audioplayer_1601272662_7b232810f3.this
                                        , new String[] {
                                            "android.permission.WRITE_EXTERNAL_STORAGE"
                                        },
                                        pendingRequestCode);
                                break;
                            case -2:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), onRequestPermissionRationaleClickListener, onCancelListener);
            } else {
                ActivityCompat.requestPermissions(this, new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                },
                        rct);
            }
        } else {
            // Permission is already granted, so the sound is applied at once and the pending
            // fields are cleared so a later callback cannot reuse them.
            switch (rct) {
                case 1:
                    setAsSystemSound(pendingTrackIndex, 1);
                    break;
                case 2:
                    setAsSystemSound(pendingTrackIndex, 2);
                    break;
                case 3:
                    setAsSystemSound(pendingTrackIndex, 4);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the PlaylistManager service to load this player's saved JSON playlist, passing l as the
     * maximum age in milliseconds; the answer arrives in PlaylistManagerReceiver as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long l) {
        Intent intent = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.action.LOAD", null, this, Audioplayer_1601272662_7b232810f3_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", "Audioplayer_1601272662_7b232810f3_playlist.json");
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Receives the result of a stream metadata fetch, clears the task references, then posts to
     * the main handler to close progress dialog 3, fill the track info fields and open dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    removeDialog(3);
                    String s;
                    // Without metadata only the item title is shown. With it, the song title
                    // follows after a blank line, and the stream section lists the status
                    // (non-zero means online), current and unique listeners, peak, maximum and
                    // bitrate, one per line.
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String s1 = System.getProperty("line.separator");
                        if (metadata.getSongTitle().length() > 0)
                            trackInfoTitle = item.title + s1 + s1 + metadata.getSongTitle();
                        else
                            trackInfoTitle = item.title;
                        if (metadata.status != 0)
                            s = getString(R.string.metadata_status_online);
                        else
                            s = getString(R.string.metadata_status_offline);
                        s = s + s1 + getString(R.string.metadata_current_listeners, new Object[] {
                            Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)
                        }) + s1 + getString(R.string.metadata_peak_listeners, new Object[] {
                            Integer.valueOf(metadata.peakListeners)
                        }) + s1 + getString(R.string.metadata_max_listeners, new Object[] {
                            Integer.valueOf(metadata.maxListeners)
                        }) + s1 + getString(R.string.metadata_bitrate, new Object[] {
                            Integer.valueOf(metadata.bitrate)
                        });
                        trackInfoShoutcast = s;
                    }
                    // Streams carry no tags here, so artist, album and year are blanked and
                    // onPrepareDialog hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // A stream that returned no metadata is remembered, so the next info request
                    // for it skips the fetch and opens the dialog directly.
                    if (hasNewErrorHtml(item.uri) && (metadata == null || metadata == StreamMetadata.empty())) {
                        lastErrorHtml = item.uri;
                    }
                }

            });
        }
    }

    /**
     * Track info dialog contents, filled just before showDialog(2), rendered by onPrepareDialog
     * and saved in instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Actualiza los botones y texto de indicación de estado de reproductor shuffle
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            int tintColor;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    tintColor = indicatorColor;
                    break;
                case SHUFFLE:
                    tintColor = accentColor;
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffle.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the local playlist, reshuffling it when shuffle turns on, then to the
     * service's playlist, which is shuffled only when there is no local list or hasSameOrder
     * reports a different order, so an adopted shared instance is not shuffled twice. The mode is
     * committed under "PLAYLIST_MODE", and a toast appears only for non-empty text, so menu
     * callers passing null stay silent.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String infoText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist svcPl = (audioService != null) ? audioService.getPlaylist() : null;
        if (svcPl != null) {
            svcPl.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !svcPl.hasSameOrder(playlist) : true)) {
                svcPl.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences sharedpreferences = getAudioPreferences();
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (infoText != null && infoText.length() > 0)
            showToast(infoText);
    }

    /**
     * Actualiza imagen de repeat segun @repeat mode
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            int tintColor;
            switch (repeatMode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    tintColor = indicatorColor;
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    tintColor = accentColor;
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    tintColor = accentColor;
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeat.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service receives the mode directly and the local playlist field is updated as well; the
     * mode is committed under "REPEAT_MODE", which getCurrentRepeatMode reads first, and a toast
     * shows only for non-empty text.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String infoText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences sharedpreferences = getAudioPreferences();
        if (sharedpreferences != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (infoText != null && infoText.length() > 0)
            showToast(infoText);
    }

    private void showConfirmDialog(String text, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener oncancellistener) {
        (new android.support.v7.app.c.a_2(this)).b(text).a(onClickListener).b(onClickListener).a(oncancellistener).b().show();
    }

    // Actualiza estado de botones play/pause de la UI
    private void updatePlayPauseButtons(boolean started) {
        // Pause shows only when playback has started and the service is on this playlist; play
        // shows otherwise, so a list playing elsewhere leaves this screen offering play. The
        // buttons are looked up lazily when not yet cached.
        boolean isStarted = (started && isServiceOnCurrentPlaylist());
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isStarted)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isStarted)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True for a non-null uri that differs from the last stream whose metadata came back empty.
     */
    private boolean hasNewErrorHtml(String html) {
        return html != null && !html.equals(lastErrorHtml);
    }

    /**
     * Always asks first: the positive button (-1) opens the system screen that grants
     * write-settings access to this package, with request code 50, and onActivityResult resumes
     * the parked request; declining or cancelling clears it.
     */
    private void requestWriteSettingsPermission(final int rct, int pos) {
        pendingRequestCode = rct;
        pendingTrackIndex = pos;
        DialogInterface.OnClickListener onRequestPermissionRationaleClickListener = new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialoginterface, int i) {
                switch (i) {
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    case -1:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev648196.app837821"));
                        startActivityForResult(intent, 50);
                        break;
                    case -2:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }

        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), onRequestPermissionRationaleClickListener, onCancelListener);
    }

    /**
     * Ignores null or empty text; a single Toast created with an empty message and short duration
     * is reused, its text replaced on each call.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", 0);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Before Android 6.0 (API 23) there is no runtime write-settings grant, so the result is true;
     * from then on Settings.System.canWrite decides.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Returns false only when TelephonyManager reports PHONE_TYPE_NONE; when no TelephonyManager
     * is available the device counts as having phone service. The ringtone entry and ringtone
     * setting both depend on it.
     */
    private boolean hasPhoneService() {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }
        return result;
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * When the refresh item does not exist yet, the request is remembered in progressPending and
     * honoured by onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears progressPending even without a menu item, so a stopped refresh is not restarted when
     * the menu is created later.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * Forcing VISIBLE after stopping keeps the label from staying hidden when the timer stopped on
     * an off phase.
     */
    private void stopBlinking() {
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(0);
        }
    }

    /**
     * Looks the seek bar up on every call because onStop drops it. With no service, or a service
     * on another playlist, all controls reset to an idle "no track" state. Otherwise the bar takes
     * the duration as its maximum and the current position, the title is set only when none is
     * shown, and the one-second progress loop starts if playing.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isServiceOnCurrentPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }
            seekBar.setEnabled(true);
            if (audioService.isTrackLoaded()) {
                seekBar.setMax(audioService.getDuration());
                // A title already on screen, including a blank one, is kept; only a missing view,
                // no recorded text or the "no track" text gets replaced by the service's
                // now-playing text.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }
                int i = audioService.getCurrentPosition();
                String curPos;
                if (i != -1) {
                    seekBar.setProgress(i);
                    curPos = TimeFormatter.format(i);
                } else {
                    seekBar.setProgress(0);
                    curPos = "0:00";
                }
                setCurrentTimeText(curPos);
                i = audioService.getDuration();
                String dur;
                if (i != -1) {
                    dur = TimeFormatter.format(i);
                } else {
                    dur = "0:00";
                }
                setTotalTimeText(dur);
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            } else {
                seekBar.setProgress(0);
            }
            // Each refresh installs a new listener in place of the old one. Only user drags
            // (fromUser) seek, and only while the service is on this playlist; the time label
            // follows the thumb either way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
                    if (flag && audioService != null) {
                        if (isServiceOnCurrentPlaylist())
                            audioService.seekTo(i);
                        setCurrentTimeText(TimeFormatter.format(i));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekbar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekbar) {
                }

            });
            // Shows pause or play according to whether the service reports playing at this moment.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Guarda la playlist mediante el PlaylistManager
     */
    private void savePlaylistState() {
        Intent intent = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.action.SAVE", null, this, Audioplayer_1601272662_7b232810f3_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", "Audioplayer_1601272662_7b232810f3_playlist.json");
        Audioplayer_1601272662_7b232810f3_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Sincroniza en segundo plano el estado de la cache con los elementos de la playlist.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Not set by the constructor; it must be assigned before execute, since doInBackground
         * dereferences it.
         */
        Audioplayer_1601272662_7b232810f3 owner;

        /**
         * Walks this player's playlist on a background thread and reconciles each item's cache
         * entry with the files on disk and with what the service is doing. Returns Boolean true
         * when any entry changed, which makes onPostExecute redraw the list; cancellation stops
         * the loop between items.
         */
        @Override
        protected final Object doInBackground(Object aobj[]) {
            Playlist ownerPlaylist = owner.playlist;
            boolean fileChanged = false;
            if (ownerPlaylist != null && owner.audioCacheService != null) {
                // Whether the cache may be used and whether downloads are allowed are read once
                // for the whole pass.
                boolean canUseCache = NetworkState.canUseCache();
                boolean allowDownloading = NetworkState.canDownload();

                if (owner.audioService != null) {
                    boolean isOnThisPlaylist = owner.playlist.isSameAs(owner.audioService.getPlaylist());
                    // When the service is on another list, AudioItem.empty() is compared instead,
                    // and the state checks below also require isOnThisPlaylist, so no item is
                    // treated as current.
                    AudioItem nowPlaying = (isOnThisPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty());
                    int count = owner.playlist.size();

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem aitem = owner.playlist.getItem(i);
                        if (aitem != null) {
                            String id = aitem.uri;
                            boolean isCurrentItem = aitem.isSameItem(nowPlaying);
                            if (owner.audioCacheService.hasItem(id)) {
                                CacheItem citem = owner.audioCacheService.getItem(id);
                                // A cached entry whose file is gone, or whose cache cannot be used
                                // now, loses its cached flag; a DOWNLOADED entry becomes cached
                                // when its file exists and falls back to NONE otherwise.
                                if (citem.cached) {
                                    boolean cacheExists = canUseCache && owner.cacheFileExists(citem.fileName);
                                    if (!cacheExists) {
                                        owner.audioCacheService.setCached(id, false);
                                        fileChanged = true;
                                    }
                                } else if (citem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheExists = canUseCache && owner.cacheFileExists(citem.fileName);
                                    if (cacheExists) {
                                        owner.audioCacheService.setCached(id, true);
                                    } else {
                                        owner.audioCacheService.setState(id, CacheItem.CacheState.NONE);
                                    }
                                    fileChanged = true;
                                }
                                CacheItem.CacheState state = citem.state;
                                // QUEUED items start downloading only when downloads are allowed
                                // and the item is downloadable and not a live stream. PLAYING or
                                // STREAMING marks on items the service is not currently playing
                                // from this list become STOPPED.
                                if (allowDownloading && state == CacheItem.CacheState.QUEUED) {
                                    if (aitem.isDownloadable() && !aitem.type.isLiveStream())
                                        owner.audioCacheService.downloadFile(aitem.uri);
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!isOnThisPlaylist || !isCurrentItem) {
                                        owner.audioCacheService.setState(id, CacheItem.CacheState.STOPPED);
                                        fileChanged = true;
                                    }
                                }
                            }
                            // The service's current item is marked STREAMING or PLAYING while
                            // playing and PAUSED while paused; a stopped service leaves its mark
                            // as it is.
                            if (isOnThisPlaylist && isCurrentItem) {
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        owner.audioCacheService.setState(id, CacheItem.CacheState.STREAMING);
                                        fileChanged = true;
                                    } else {
                                        owner.audioCacheService.setState(id, CacheItem.CacheState.PLAYING);
                                        fileChanged = true;
                                    }
                                } else if (owner.audioService.isPaused()) {
                                    owner.audioCacheService.setState(id, CacheItem.CacheState.PAUSED);
                                    fileChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the disk checks run, so play-state marks stay
                    // unchanged.
                    int count = owner.playlist.size();

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem aitem = owner.playlist.getItem(i);
                        if (aitem != null) {
                            String id = aitem.uri;
                            if (owner.audioCacheService.hasItem(id)) {
                                CacheItem citem = owner.audioCacheService.getItem(id);
                                if (citem.cached) {
                                    boolean cacheExists = canUseCache && owner.cacheFileExists(citem.fileName);
                                    if (cacheExists) {
                                        // A cached entry whose file still exists needs no change.
                                        continue;
                                    }
                                    owner.audioCacheService.setCached(id, false);
                                    fileChanged = true;
                                } else if (citem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheExists = canUseCache && owner.cacheFileExists(citem.fileName);
                                    if (cacheExists) {
                                        owner.audioCacheService.setCached(id, true);
                                    } else {
                                        owner.audioCacheService.setState(id, CacheItem.CacheState.NONE);
                                    }
                                    fileChanged = true;
                                }
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService service = owner.audioCacheService;
            }
            return Boolean.valueOf(fileChanged);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // Redraws only after a pass that finished uncancelled, changed something and still has
            // a list view.
            Boolean bool = (Boolean) obj;
            if (!isCancelled()) {
                if (bool.booleanValue() && owner.playlistView != null) {
                    RecyclerView.Adapter adapter = owner.playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        CacheSyncTask() {
        }
    }

    //Configurar track playback
    private void playTrackAt(int pos) {
        // Sets the local index first, then stops if the adapter has no item at pos, e.g. when no
        // adapter exists yet; without a service nothing more happens. Otherwise the service gets
        // the playlist and a play intent with TRACK_INDEX; if not yet bound, the same intent is
        // used to bind, and onServiceConnected refreshes the UI later.
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(pos) : null) == null)
            return;
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setPlayWhenReady(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", pos);
            startService(intent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;
            if (!serviceBound) {
                bindingRequested = true;
                bindService(intent, audioServiceConnection, 1);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Actualiza hora tiempo mostrado en onScreen
     */
    private void setCurrentTimeText(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    private void setTotalTimeText(String s) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    /**
     * Yields "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps sound types 1, 2 and 4 to their display names; any other value, such as request code 3,
     * throws IllegalArgumentException, so alarm requests must be passed as type 4.
     */
    private String getSoundTypeName(int soundtype) {
        int strID;
        switch (soundtype) {
            case 1:
                strID = R.string.ringtone;
                break;
            case 2:
                strID = R.string.notification_sound;
                break;
            case 4:
                strID = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(soundtype).toString());
        }
        return getString(strID);
    }

    /**
     * statusText is recorded even when the view is missing, so later title checks see the intended
     * text.
     */
    private void setTrackTitle(String titult) {
        statusText = titult;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titult);
        }
    }

    /**
     * Seeds the manager with a playlist built here from only a name, the AUTOMATIC source, the
     * current modes and the owning class, and sends the resource ids of the file, title,
     * description and type arrays for the service to expand, saving to the JSON file afterwards.
     * The answer arrives as PLAYLIST_EXPANDED or an ERROR broadcast, and both stop the refresh
     * animation started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1601272662_7b232810f3_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.name = "Audioplayer_1601272662_7b232810f3/playlist_0";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getCurrentShuffleMode();
        builder.repeatMode = getCurrentRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1601272662_7b232810f3_PlaylistManager.setPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1601272662_7b232810f3_track_files);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1601272662_7b232810f3_track_titles);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1601272662_7b232810f3_track_descriptions);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1601272662_7b232810f3_track_types);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", "Audioplayer_1601272662_7b232810f3_playlist.json");
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use with this activity as both listeners, otherwise hands it
     * the current playlist, then restores the saved scroll position. With both a playlist and a
     * service, the one-shot auto-play rules of onServiceConnected apply here; without them the
     * flags wait for the connection.
     */
    private void refreshPlaylistView() {
        if (playlistView == null)
            return;
        if (playlistView.getAdapter() == null) {
            playlistView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1601272662_7b232810f3));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        restoreListPosition();
        if (playlist == null || audioService == null)
            return;
        if (autoPlayTrack >= 0) {
            boolean doSync = playlist.isSameAs(audioService.getPlaylist());
            // Same test as canAutoPlay: the service is stopped, or paused on a different playlist;
            // doSync here means the service holds this same list.
            if (audioService.isStopped() || audioService.isPaused() && !doSync)
                playTrackAt(autoPlayTrack);
            autoPlayTrack = -1;
        } else {
            if (!autoPlayOnStart)
                return;
            boolean doSync = playlist.isSameAs(audioService.getPlaylist());
            if (audioService.isStopped() || audioService.isPaused() && !doSync)
                playTrackAt(0);
        }
        autoPlayOnStart = false;
    }

    /**
     * Private-mode (0) preferences under a fixed name, holding the repeat and shuffle modes.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.ixlerel.dev648196.app837821.AudioActivity", 0);
    }

    /**
     * The saved preference wins; because the stored value defaults to OFF, the playlist and
     * service values are consulted only when no preferences object is returned.
     */
    private Playlist.RepeatMode getCurrentRepeatMode() {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order for shuffle: saved value (default SEQUENTIAL), then playlist, then service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getCurrentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException when the stored text is not a RepeatMode
     * constant name.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode result = null;
        SharedPreferences sharedpreferences = getAudioPreferences();
        if (sharedpreferences != null) {
            String value = sharedpreferences.getString(
                    "REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            result = Playlist.RepeatMode.valueOf(value);
        }
        return result;
    }

    /**
     * Shuffle mode is stored under "PLAYLIST_MODE" and parsed the same way, throwing for an
     * unknown name.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode result = null;
        SharedPreferences sharedpreferences = getAudioPreferences();
        if (sharedpreferences != null) {
            String value = sharedpreferences.getString(
                    "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            result = Playlist.ShuffleMode.valueOf(value);
        }
        return result;
    }

    /**
     * Funcion para restaurar posicion actual de playlist.
     */
    private void restoreListPosition() {
        SharedPreferences sharedpreferences = getPreferences(0);
        if (sharedpreferences != null) {
            int index = sharedpreferences.getInt("listIndex", 0);
            if (playlistLayoutManager != null) {
                playlistLayoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when findFirstCompletelyVisibleItemPosition returns
     * -1 (no row fully visible, e.g. an empty list), along with the playlist's player state and
     * current track.
     */
    private void saveListPosition() {
        if (playlistLayoutManager != null) {
            int listIndex = playlistLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences sharedpreferences = getPreferences(0);
            if (sharedpreferences != null) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Funcion que comprueba si el audioSevicio esta en una playlist actual
     */
    private boolean isServiceOnCurrentPlaylist() {
        // The gate used by most UI updates: true only when a service and a playlist exist and the
        // service's playlist isSameAs ours.
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1601272662_7b232810f3_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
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
    protected void onUserLeaveHint() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 50 is the request code used by requestWriteSettingsPermission. If write access is now
        // granted, the parked request continues into the storage-permission step of
        // setSoundWithPermission; otherwise it is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    setSoundWithPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the playlist to the service and plays the playlist's current index, or 0
            // without a playlist; PLAYER_TYPE 0 matches the value onStart binds with.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentTrackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", currentTrackIndex);
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isServiceOnCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServiceOnCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE from the current mode and announces the
                // change.
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, announcing each step.
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                switch (repeatMode) {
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

    @Override
    public void onTrackSelected(int pos) {
        // Negative positions are ignored.
        if (pos < 0) {
            return;
        } else {
            playTrackAt(pos);
            getEventName();
            getActivityTitleForAnalytics();
            return;
        }
    }

    @Override
    public void addTrackContextMenu(ContextMenu contextMenu, int requestCode) {
        if (playlist != null && playlist.isValidIndex(requestCode)) {
            AudioItem audioItem = playlist.getItem(requestCode);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.title);
                contextMenu.add(6, requestCode, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a phone radio.
            if (ringtoneAllowed && hasPhoneService()) {
                contextMenu.add(1, requestCode, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                contextMenu.add(2, requestCode, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                contextMenu.add(3, requestCode, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                contextMenu.add(4, requestCode, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int groupId = menuItem.getGroupId();
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    pendingTrackInfoItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }
        switch (groupId) {
            // Sound groups first check write-settings access: with it they go straight to the
            // storage-permission step, without it the write-settings dialog parks the request.
            case 1:
                if (!ringtoneAllowed)
                    break;
                if (canWriteSettings())
                    setSoundWithPermission(1, itemId);
                else
                    requestWriteSettingsPermission(1, itemId);
                break;
            case 2:
                if (!notificationAllowed)
                    break;
                if (canWriteSettings())
                    setSoundWithPermission(2, itemId);
                else
                    requestWriteSettingsPermission(2, itemId);
                break;
            case 3:
                if (!alarmAllowed)
                    break;
                if (canWriteSettings())
                    setSoundWithPermission(3, itemId);
                else
                    requestWriteSettingsPermission(3, itemId);
                break;
            // Shares the buildNowPlayingText text as plain text through ACTION_SEND; a missing
            // item or playlist shows an error toast and nothing is sent.
            case 4: {
                if (!shareAllowed)
                    break;
                Intent shareIntent = null;
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        String s2 = buildNowPlayingText(audioItem);
                        if (s2.length() == 0)
                            s2 = getString(R.string.listening_to, new Object[]
                                    {
                                            (AppUtils.getAppName(this, themeId))
                                    });
                        shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra("android.intent.extra.TEXT", s2);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
                if (shareIntent != null)
                    startActivity(shareIntent);
                break;
            }
            // Group 11 downloads a downloadable, non-live track and plays it afterwards: a play
            // intent for AudioService with the track index, playlist id, manager prefix, title and
            // a PendingIntent that reloads the saved playlist is wrapped in a PendingIntent and
            // given to the cache service, or sent with AUTOPLAY in a DOWNLOAD intent when the
            // cache service is not bound.
            case 11: {
                if (playlist == null)
                    break;
                AudioItem audioItem2 = playlist.getItem(itemId);
                if (audioItem2 == null || !audioItem2.isDownloadable() || audioItem2.type.isLiveStream())
                    break;

                // Separate request codes from IdGenerator.next are used for the two
                // PendingIntents; PendingIntents with the same request code and an equal intent
                // are treated as the same one.
                int downloadPendingIntentId = IdGenerator.next();
                Playlist p = playlist;
                String title = audioItem2.title;
                Intent playIntent = new Intent("com.ixlerel.dev648196.app837821.audio.action.PLAY",
                        null, this, AudioService.class);
                playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", itemId);
                playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                if (p != null) {
                    playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_ID", p.id);
                }
                playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_MANAGER_PREFIX",
                        Audioplayer_1601272662_7b232810f3_PlaylistManager.getPrefix());
                if (title != null && !title.isEmpty()) {
                    playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.TITLE", title);
                }
                Intent loadPlaylistIntent =
                        Audioplayer_1601272662_7b232810f3_PlaylistManager.createLoadIntent(
                                this, "Audioplayer_1601272662_7b232810f3_playlist.json");
                playIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(this, IdGenerator.next(),
                                loadPlaylistIntent, 0));
                PendingIntent downloadPendingIntent =
                        PendingIntent.getService(this,
                                downloadPendingIntentId, playIntent, 0);
                if (downloadPendingIntent == null) {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
                    break;
                }
                if (audioCacheService != null) {
                    audioCacheService.download(audioItem2.uri, false, true, downloadPendingIntent);
                } else {
                    Intent intent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", audioItem2.uri);
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", true);
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY_INTENT", downloadPendingIntent);
                    startService(intent);
                }
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }
            // Group 12 downloads a downloadable, non-live track without playing it, directly or
            // through a DOWNLOAD intent with AUTOPLAY false.
            case 12: {
                if (playlist == null)
                    break;
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem == null || !audioItem.isDownloadable() || audioItem.type.isLiveStream())
                    break;
                if (audioCacheService == null) {
                    Intent intent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", audioItem.uri);
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", false);
                    startService(intent);
                    break;
                }
                audioCacheService.downloadFile(audioItem.uri);
                break;
            }
            // Group 13 cancels a download, and only through a bound cache service.
            case 13: {
                if (playlist == null || audioCacheService == null)
                    break;
                AudioItem audioItem1 = playlist.getItem(itemId);
                if (audioItem1 == null)
                    break;
                audioCacheService.cancelDownload(audioItem1.uri);
                break;
            }
            // Groups 14 and 15 both play the chosen track.
            case 14:
            case 15:
                playTrackAt(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Groups 16 and 17 pause or stop only when the chosen row is the service's current
            // item on this same playlist.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean isCurrentItem = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                    if (isCurrentItem) {
                        audioService.retryCount = 0;
                        audioService.setPlayWhenReady(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean isCurrentItem = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                    if (isCurrentItem) {
                        audioService.retryCount = 0;
                        audioService.setPlayWhenReady(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Group 18 rewinds: for the service's current item the service seeks to 0, and with a
            // cache service the item's stored integer is set to 0 either way; the list redraws
            // when anything changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    boolean isCurrentItem = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                    if (isCurrentItem) {
                        audioService.retryCount = 0;
                        audioService.setPlayWhenReady(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setItemInt(playlist.getItemId(itemId), 0);
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemInt(playlist.getItemId(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Group 19 deletes the item's cache entry, directly or through a DELETE intent.
            case 19: {
                if (playlist == null)
                    break;
                AudioItem audioItem3 = playlist.getItem(itemId);
                if (audioItem3 == null)
                    break;
                if (audioCacheService == null) {
                    Intent intent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", audioItem3.uri);
                    startService(intent);
                    break;
                }
                audioCacheService.deleteItem(audioItem3.uri);
                break;
            }
            // Unknown groups go to the superclass; handled groups return true even when a guard
            // skipped the action.
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1601272662_7b232810f3_activity_title);
        // The stub is inflated with the music_controls layout; -1 (View.NO_ID) lets the inflated
        // root keep the id from its own layout, which onToolbarSwatchReady looks up.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(-1);
            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(8);
            }
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);
        // setHasFixedSize tells RecyclerView that adapter content changes do not change the view's
        // own size.
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        playlistLayoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(playlistLayoutManager);
        if (themeId == -1) {
            themeId = AppUtils.getThemeId(this);
        }
        boolean gettingTrackInfo;
        // Restores what onSaveInstanceState stored; a parcelled pendingTrackInfoItem means an info
        // fetch was underway, which also counts as gettingTrackInfo.
        if (bundle != null) {
            gettingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingTrackInfo;
            lastErrorHtml = bundle.getString("LastBad7Html");
            pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Start-of-list auto-play is only for a fresh launch that did not come from the
        // notification.
        autoPlayOnStart = bundle == null && !fromNotification;
        // When the PlaylistManager is not active, an expandable playlist is loaded from the saved
        // JSON with a one-day maximum age (86400000 ms = 24 h), or 0 when a track info dialog was
        // showing or being fetched; a non-expandable one is built from the resource arrays right
        // here.
        if (!Audioplayer_1601272662_7b232810f3_PlaylistManager.isActive(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1601272662_7b232810f3_track_types,
                    R.array.Audioplayer_1601272662_7b232810f3_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.name = "Audioplayer_1601272662_7b232810f3/playlist_0";
                Playlist.Builder resourceBuilder = builder.fromResources(this,
                        R.array.Audioplayer_1601272662_7b232810f3_track_files,
                        R.array.Audioplayer_1601272662_7b232810f3_track_titles,
                        R.array.Audioplayer_1601272662_7b232810f3_track_descriptions,
                        R.array.Audioplayer_1601272662_7b232810f3_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getCurrentShuffleMode();
                resourceBuilder.repeatMode = getCurrentRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // Manager already active: only a fresh create recomputes expandability, and an
            // expansion still running restarts the refresh animation.
            if (bundle == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1601272662_7b232810f3_track_types,
                        R.array.Audioplayer_1601272662_7b232810f3_track_files);
            }
            if (Audioplayer_1601272662_7b232810f3_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
        setVolumeControlStream(3);
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
        // -1 means no swatch colour yet, so the theme's colours are used.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.c.a_2(this).a().a(trackInfoView).a(new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialoginterface, int which) {
                        showingTrackInfo = false;
                    }
                }).a(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialoginterface) {
                        showingTrackInfo = false;
                    }
                }).b();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling aborts the running fetch and removes the dialog, so the next
                // showDialog(3) builds a fresh one; with no task running nothing more happens.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialoginterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(3);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareMenuItem) {
            MenuItem menuitem;
            menuitem = menu.findItem(R.id.share);
            if (menuitem != null) {
                menuitem.setShowAsAction(2);
                if (menuitem != null) {
                    menuitem.setShowAsAction(2);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
                startRefreshAnimation();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuinflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean wasAudioOptionHandled = false;
        switch (menuItem.getItemId()) {
            // goto_current_track always answers with the "no current track" toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                wasAudioOptionHandled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding so refreshPlaylistView can restore
                // it when the new list arrives.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                wasAudioOptionHandled = true;
                break;

            // The repeat choices need a playlist, unlike the shuffle choices.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    wasAudioOptionHandled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    wasAudioOptionHandled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    wasAudioOptionHandled = true;
                }
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                wasAudioOptionHandled = true;
                break;

            case R.id.share: {
                // Prefers the service's now-playing text, unless empty or "no track", followed by
                // the item's shareable link; without a loaded service track it uses the local
                // current item, and with nothing it falls back to the app name.
                String listeningToText = "";
                if (audioService != null && audioService.isTrackLoaded()) {
                    String trackName = audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                        listeningToText = getString(R.string.listening_to, new Object[] {
                                (trackName)
                        });
                    }
                    AudioItem serviceItem = audioService.getCurrentItem();
                    if (serviceItem != null && serviceItem.isShareableLink()) {
                        if (listeningToText.length() > 0) {
                            listeningToText = listeningToText + " ";
                        }
                        String uri = serviceItem.uri;
                        listeningToText = listeningToText + uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    listeningToText = buildNowPlayingText(currentItem);
                }
                if (listeningToText.length() == 0) {
                    listeningToText = getString(R.string.listening_to, new Object[] {
                            (AppUtils.getAppName(this, themeId))
                    });
                }
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", listeningToText);
                startActivity(intent);
                wasAudioOptionHandled = true;
                break;
            }
            default:
                break;
        }
        return wasAudioOptionHandled ? true : super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list scroll position and the playlist's selection whenever the activity leaves
        // the foreground.
        saveListPosition();
        isRetainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        if (i == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or missing title falls back to "track has no title".
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textView.setText(trackInfoTitle);
                    else
                        textView.setText(getString(R.string.track_has_no_title));
                }
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view_0 = trackInfoView.findViewById(R.id.artist_line);
                TextView textView_0 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null)
                        view.setVisibility(0);
                    if (view_0 != null)
                        view_0.setVisibility(0);
                    if (textView_0 != null) {
                        textView_0.setText(trackInfoArtist);
                        textView_0.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null)
                        view.setVisibility(8);
                    if (view_0 != null)
                        view_0.setVisibility(8);
                    if (textView_0 != null)
                        textView_0.setVisibility(8);
                }
                view = trackInfoView.findViewById(R.id.album_heading);
                view_0 = trackInfoView.findViewById(R.id.album_line);
                textView_0 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null)
                        view.setVisibility(0);
                    if (view_0 != null)
                        view_0.setVisibility(0);
                    if (textView_0 != null) {
                        textView_0.setText(trackInfoAlbum);
                        textView_0.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null)
                        view.setVisibility(8);
                    if (view_0 != null)
                        view_0.setVisibility(8);
                    if (textView_0 != null)
                        textView_0.setVisibility(8);
                }
                view = trackInfoView.findViewById(R.id.year_heading);
                view_0 = trackInfoView.findViewById(R.id.year_line);
                textView_0 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null)
                        view.setVisibility(0);
                    if (view_0 != null)
                        view_0.setVisibility(0);
                    if (textView_0 != null) {
                        textView_0.setText(trackInfoYear);
                        textView_0.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null)
                        view.setVisibility(8);
                    if (view_0 != null)
                        view_0.setVisibility(8);
                    if (textView_0 != null)
                        textView_0.setVisibility(8);
                }
                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                view_0 = trackInfoView.findViewById(R.id.shoutcast_line);
                textView_0 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null)
                        view.setVisibility(0);
                    if (view_0 != null)
                        view_0.setVisibility(0);
                    if (textView_0 != null) {
                        textView_0.setText(trackInfoShoutcast);
                        textView_0.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null)
                        view.setVisibility(8);
                    if (view_0 != null)
                        view_0.setVisibility(8);
                    if (textView_0 != null)
                        textView_0.setVisibility(8);
                }
                view = trackInfoView.findViewById(R.id.description_heading);
                view_0 = trackInfoView.findViewById(R.id.description_line);
                textView_0 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view != null)
                        view.setVisibility(0);
                    if (view_0 != null)
                        view_0.setVisibility(0);
                    // Without a description text view the method stops here, skipping the scroll
                    // restore.
                    if (textView_0 == null)
                        return;
                    textView_0.setText(trackInfoDescription);
                    textView_0.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    // Posting defers the scroll until the dialog has been laid out, so the saved
                    // offset can be applied.
                    if (scrollView != null)
                        scrollView.post(new Runnable() {

                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                } else {
                    if (view != null)
                        view.setVisibility(8);
                    if (view_0 != null)
                        view_0.setVisibility(8);
                    if (textView_0 != null)
                        textView_0.setVisibility(8);
                }
            }
        } else if (i == 3) {
            final AudioItem aitem = pendingTrackInfoItem;
            if (aitem != null) {
                if (aitem.type.isLiveStream()) {
                    if (hasNewErrorHtml(aitem.uri)) {
                        pendingTrackInfoItem = aitem;
                        ActivityTask.Callback callback = new ActivityTask.Callback() {

                            @Override
                            public void onFinished(Object result) {
                                showTrackInfo(aitem, (StreamMetadata) result);
                            }
                        };
                        StreamMetadataTask metadataTask = new StreamMetadataTask(callback);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[] {
                            aitem.uri
                        });
                        return;
                    }
                    // A stream known to return no metadata opens the info dialog straight away
                    // with empty metadata.
                    showTrackInfo(aitem, StreamMetadata.empty());
                    return;
                }
                pendingTrackInfoItem = aitem;
                ActivityTask.Callback callback = new ActivityTask.Callback() {

                    @Override
                    public void onFinished(final Object result) {
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null)
                            handler.post(new Runnable() {

                                @Override
                                public final void run() {
                                    removeDialog(3);
                                    // A null result still opens the dialog with the item's title
                                    // and description and blank tags.
                                    AssetInfo info = (AssetInfo) result;
                                    trackInfoTitle = aitem.title;
                                    if (info != null) {
                                        trackInfoArtist = info.artist;
                                        trackInfoAlbum = info.album;
                                        trackInfoYear = info.year;
                                    } else {
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                    }
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = aitem.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                    }
                };
                if (aitem.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                    trackInfoTask = assetInfoTask;
                    try {
                        String assetPath = aitem.uri;
                        // A non-empty playlist folder prefixes the asset path, e.g. folder
                        // "tracks" and uri "a.mp3" open "tracks/a.mp3".
                        String folder = playlist.folder;
                        if (folder != null && !"".equals(folder)) {
                            assetPath = folder + "/" + assetPath;
                        }
                        assetInfoTask.execute(new AssetFileDescriptor[] {
                            getAssets().openFd(assetPath)
                        });
                        return;
                    } catch (IOException ioexception1) {
                        ioexception1.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null)
                            handler.post(new Runnable() {

                                @Override
                                public final void run() {
                                    removeDialog(3);
                                    trackInfoTitle = aitem.title;
                                    trackInfoArtist = aitem.artist;
                                    trackInfoAlbum = aitem.album;
                                    trackInfoYear = aitem.year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = aitem.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        return;
                    }
                }
                StreamLoadTask streamLoadTask = new StreamLoadTask(callback);
                trackInfoTask = streamLoadTask;
                streamLoadTask.execute(new String[] {
                    aitem.uri
                });
                return;
            }
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public final void run() {
                        removeDialog(3);
                        Toast.makeText(Audioplayer_1601272662_7b232810f3.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }

                });
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SubMenu submenu;

        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            submenu = menuItem.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode shufflemode = getCurrentShuffleMode();
                menuItem = submenu.findItem(
                        shufflemode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            submenu = menuItem.getSubMenu();
            if (submenu != null) {
                int id = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                menuItem = submenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int rct, String apermission[], int arant[]) {
        switch (rct) {
            case 1:
                if (arant.length > 0 && arant[0] == 0)
                    setAsSystemSound(pendingTrackIndex, 1);
                break;
            case 2:
                if (arant.length > 0 && arant[0] == 0)
                    setAsSystemSound(pendingTrackIndex, 2);
                break;
            case 3:
                if (arant.length > 0 && arant[0] == 0)
                    setAsSystemSound(pendingTrackIndex, 4);
                break;
            default:
                super.onRequestPermissionsResult(rct, apermission, arant);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();

            PlaylistStatus status = Audioplayer_1601272662_7b232810f3_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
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

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        isRetainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (pendingTrackInfoItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);

        bundle.putString("LastBad7Html", lastErrorHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindingRequested) {
            bindingRequested = true;
            Intent intent = new Intent("com.ixlerel.dev648196.app837821.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);

            bindService(intent, audioServiceConnection, 1);
        }

        if (audioReceiver == null) {
            IntentFilter broadcastIntentFilter = new IntentFilter("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED");
            broadcastIntentFilter.addAction("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastIntentFilter.addAction("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED");
            broadcastIntentFilter.addAction("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED");
            broadcastIntentFilter.addAction("com.ixlerel.dev648196.app837821.broadcast.ERROR");
            broadcastIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, broadcastIntentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter broadcastIntentFilter = new IntentFilter("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET");
            broadcastIntentFilter.addAction("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR");
            broadcastIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, broadcastIntentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter broadcastIntentFilter = new IntentFilter("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastIntentFilter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntentFilter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntentFilter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastIntentFilter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272662_7b232810f3.PlaylistManager.broadcast.ERROR");
            broadcastIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, broadcastIntentFilter);
            }
        }
        refreshPlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1601272662_7b232810f3_PlaylistManager.isSaved(this)) {
                savePlaylistState();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || bindingRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingRequested = false;
        }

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
        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int i, int j) {
        if (i != -1) {
            toolbarColor = i;
            LinearLayout linearlayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearlayout != null)
                linearlayout.setBackgroundColor(toolbarColor);
        }
        applyThemeColors(j);
    }

    /**
     * The accent comes from the argument or, for -1, from the primary colour of the toolbar_theme
     * attribute's theme; the indicator colour is that theme's secondary colour, defaulting to the
     * accent. Transport buttons and the title and time labels get the accent, the shuffle and
     * repeat indicators the indicator colour.
     */
    private void applyThemeColors(int i) {
        if (i != -1) {
            accentColor = i;
        } else {
            int j = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (j != 0)
                accentColor = ThemeUtils.getPrimaryColor(ThemeUtils.obtainTheme(this, j));
        }
        indicatorColor = accentColor;
        int k = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (k != 0)
            indicatorColor = ThemeUtils.getSecondaryColor(ThemeUtils.obtainTheme(this, k), accentColor);
        ImageView imageview = (ImageView) findViewById(R.id.play);
        if (imageview != null)
            imageview.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        imageview = (ImageView) findViewById(R.id.pause);
        if (imageview != null)
            imageview.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        TextView textview = (TextView) findViewById(R.id.track_title);
        if (textview != null)
            textview.setTextColor(accentColor);
        textview = (TextView) findViewById(R.id.time_current);
        if (textview != null)
            textview.setTextColor(accentColor);
        imageview = (ImageView) findViewById(R.id.prev);
        if (imageview != null)
            imageview.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        imageview = (ImageView) findViewById(R.id.next);
        if (imageview != null)
            imageview.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        imageview = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageview != null)
            imageview.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        imageview = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageview != null)
            imageview.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        textview = (TextView) findViewById(R.id.time_total);
        if (textview != null)
            textview.setTextColor(accentColor);
    }

    /**
     * Establecer el audio como tono de llamada, de notificacion o de alarma
     */
    private void setAsSystemSound(int track_position, int ringtoneType) {
        // Checks run in order: external storage mounted, a playlist, a valid track position, not a
        // live stream, and for ringtones a phone radio; each failure shows a toast, several naming
        // the sound type. Passing all checks hands the item, the playlist folder and the type to
        // SetRingtoneService.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    new Object[] {
                            (getSoundTypeName(ringtoneType))
                    }),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            return;
        }
        AudioItem item = playlist.isValidIndex(track_position) ? playlist.getItem(track_position) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            return;
        }
        if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                (getSoundTypeName(ringtoneType))
            }), 1).show();
            return;
        }
        if (!hasPhoneService() && ringtoneType == 1) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
            return;
        } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
            return;
        }
    }
}
