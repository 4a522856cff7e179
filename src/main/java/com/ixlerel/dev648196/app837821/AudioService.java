package com.ixlerel.dev648196.app837821;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.IOException;

/**
 * The playback service: plays the tracks of the playlist the audio screen hands it with
 * MediaPlayer (bundled assets, cached files, remote tracks and live streams), started by the
 * screen's intents and bound by it. It reports its state by local broadcasts and, while playing,
 * stays in the foreground with a notification that opens the list's screen.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String ACTION_PLAY = "com.ixlerel.dev648196.app837821.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.ixlerel.dev648196.app837821.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.ixlerel.dev648196.app837821.audio.action.STOP";
    private static final String ACTION_PREVIOUS = "com.ixlerel.dev648196.app837821.audio.action.PREVIOUS";
    private static final String ACTION_NEXT = "com.ixlerel.dev648196.app837821.audio.action.NEXT";

    private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.broadcast.ERROR";

    private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev648196.app837821.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev648196.app837821.extra.PLAYLIST_ID";
    private static final String EXTRA_TITLE = "com.ixlerel.dev648196.app837821.extra.TITLE";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev648196.app837821.extra.PLAYLIST_LOAD_INTENT";
    private static final String EXTRA_STATE = "com.ixlerel.dev648196.app837821.extra.STATE";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev648196.app837821.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev648196.app837821.extra.SEEK_POSITION";
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev648196.app837821.extra.ERROR_MESSAGE";

    private static final String NOTIFICATION_CHANNEL_ID = "audio_playback";
    /** The audio screen, which the notification opens when the list names no owner. */
    private static final String AUDIO_SCREEN = "com.ixlerel.dev648196.app837821.Audioplayer_1601272669_31bd1838f0";

    /** The created service, which the playlist manager's hooks hand new lists to. */
    private static AudioService runningService;

    /** The index setPlaylist starts from when auto-play is on. */
    public int startIndex;
    private boolean autoPlay;
    private Playlist playlist;
    MediaPlayer player;
    /** The track loaded in the player; null when stopped. */
    private AudioItem currentItem;
    private boolean streaming;
    private PlaybackState state = PlaybackState.Stopped;
    private int playerType;

    /** A download-and-play waiting for its list, which the playlist manager loads. */
    private boolean pendingPlay;
    private String pendingOwner;
    private int pendingIndex;
    private String pendingTitle;

    private LocalBroadcastManager broadcastManager;
    private AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            if (service instanceof ServiceBinder) {
                cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheService = null;
        }
    };

    /** Called by the playlist manager on its worker thread after a fresh load. */
    public static void onPlaylistLoaded(Playlist playlist) {
        post(playlist);
    }

    /** Called by the playlist manager on its worker thread with the expanded list. */
    public static void onPlaylistExpanded(Playlist playlist) {
        post(playlist);
    }

    private static void post(final Playlist playlist) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (runningService != null && playlist != null) {
                    runningService.takePlaylist(playlist);
                }
            }
        });
    }

    /**
     * A list of the manager: played when a download-and-play waits for its owner's list, or taken
     * in place of this service's list with the same id, keeping the modes and the playing track.
     */
    private void takePlaylist(Playlist loaded) {
        if (pendingPlay && TextUtils.equals(pendingOwner, loaded.ownerName)) {
            pendingPlay = false;
            playlist = loaded;
            play(findTrack(pendingIndex, pendingTitle));
        } else if (loaded.matches(playlist)) {
            loaded.shuffleMode = playlist.shuffleMode;
            loaded.repeatMode = playlist.repeatMode;
            loaded.playbackState = state;
            int index = loaded.indexOf(currentItem);
            if (index != -1) {
                loaded.setCurrentIndex(index);
            }
            playlist = loaded;
        }
    }

    /** The track at index when it has the title, else the first one with the title. */
    private int findTrack(int index, String title) {
        AudioItem item = playlist.getItem(index);
        if (title != null && (item == null || !title.equals(item.title))) {
            for (int i = 0; i < playlist.size(); i++) {
                if (title.equals(playlist.getItem(i).title)) {
                    return i;
                }
            }
        }
        return index;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        runningService = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.audio_service_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onDestroy() {
        release();
        unbindService(cacheConnection);
        runningService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
            String owner = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            if (loadIntent == null || playlist != null && TextUtils.equals(owner, playlist.ownerName)) {
                play(loadIntent == null ? index : findTrack(index, intent.getStringExtra(EXTRA_TITLE)));
            } else {
                // A download finished for a list this service does not hold: have it loaded.
                pendingPlay = true;
                pendingOwner = owner;
                pendingIndex = index;
                pendingTitle = intent.getStringExtra(EXTRA_TITLE);
                try {
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    pendingPlay = false;
                }
            }
        } else if (ACTION_PAUSE.equals(action)) {
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                load(playlist.getCurrentItem());
            }
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.advance(Playlist.AdvanceReason.MANUAL)) {
                load(playlist.getCurrentItem());
            }
        }
        return START_NOT_STICKY;
    }

    /** Plays track index of the list (-1: its current track); the loaded track resumes if paused. */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (index == -1) {
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        playlist.setCurrentIndex(index);
        if (!AudioItem.sameItem(item, currentItem)) {
            load(item);
        } else if (state == PlaybackState.Paused) {
            player.start();
            setState(PlaybackState.Playing);
        }
    }

    /** Prepares item in a new player; onPrepared starts it. */
    private void load(AudioItem item) {
        release();
        currentItem = item;
        streaming = false;
        player = new MediaPlayer();
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        setState(PlaybackState.Preparing);
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, item.title));
        try {
            if (item.isAsset()) {
                AssetFileDescriptor fd = getAssets().openFd(item.getAssetPath(playlist.folder));
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else if (cacheService != null && cacheService.isCached(item.uri)) {
                player.setDataSource(cacheService.getCacheFilePath(cacheService.getFilePath(item.uri)));
            } else {
                streaming = true;
                player.setDataSource(item.uri);
            }
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        setState(PlaybackState.Playing);
    }

    /** ONE_TRACK plays the track again; otherwise the next one of the list's order, if any. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playlist != null && playlist.repeatMode == Playlist.RepeatMode.ONE_TRACK) {
            load(currentItem);
        } else if (playlist != null && playlist.advance(Playlist.AdvanceReason.MANUAL)) {
            load(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail();
        return true;
    }

    /** Stops and reports the track that can't be played. */
    private void fail() {
        String message = getString(R.string.unable_to_play_track, getCurrentTitle());
        stop();
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void stop() {
        release();
        currentItem = null;
        streaming = false;
        setState(PlaybackState.Stopped);
        stopSelf();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Keeps the list's state in step, holds the foreground while a track plays, and tells the screen. */
    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playbackState = newState;
        }
        if (newState == PlaybackState.Playing || newState == PlaybackState.Preparing) {
            startForeground(R.id.audio_playback_notification, buildNotification());
        } else {
            stopForeground(newState == PlaybackState.Stopped);
        }
        broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    /** Shows the current title; a tap opens the list's screen with fromNotification set. */
    private Notification buildNotification() {
        String screen = playlist != null && playlist.ownerName != null ? playlist.ownerName : AUDIO_SCREEN;
        Intent intent = new Intent().setComponent(new ComponentName(this, screen)).putExtra("fromNotification", true);
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getCurrentTitle())
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .build();
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    /** The list this service plays, the very instance it was given. */
    public Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the list as it is, so index and mode changes are seen by both sides. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (autoPlay && playlist != null) {
            play(startIndex);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /** Preparing a track, or none loaded yet: a track may be started now. */
    public boolean isLoading() {
        return state == PlaybackState.Preparing || currentItem == null;
    }

    /** A track is prepared, so its position and duration are known. */
    public boolean isLoaded() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /** The track plays from the network, not from the assets or the cache. */
    public boolean isStreaming() {
        return streaming;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getCurrentTitle() {
        return currentItem != null ? currentItem.title : getString(R.string.no_track);
    }

    /** In ms; -1 when no track is loaded. */
    public int getPosition() {
        return isLoaded() ? player.getCurrentPosition() : -1;
    }

    /** In ms; -1 when no track is loaded. */
    public int getDuration() {
        return isLoaded() ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        if (isLoaded()) {
            player.seekTo(position);
            broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position));
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }
}
