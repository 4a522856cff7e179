/*
 * Drives the playback service through its start intents the way the audio screen does, and checks
 * the state broadcasts, the player it builds, its foreground notification and its stop, using
 * Robolectric's main looper to deliver local broadcasts and run timed track completion. Most tests
 * bind a service to the six-track list from expandedList, then send PLAY, PAUSE, STOP, NEXT or
 * PREVIOUS intents through play or send. Each of those idles the looper so the broadcasts land in
 * received before the assertions read them. PlaylistManagerTest reuses the static helpers receive,
 * idle, expandedList and bind. tearDown resets the broadcast manager singleton and the cache map
 * static so no receiver or cache entry carries into the next test.
 */
package com.ixlerel.dev648196.app837821;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The playback service's jobs, driven by the intents and calls of the audio screen. The host's
 * MediaPlayer stand-in plays every source for a second unless a test makes one fail.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Package prefix for every action, extra and broadcast name the service uses, so names are
     * built as P plus a suffix, as in P + "extra.TRACK_INDEX".
     */
    static final String P = "com.ixlerel.dev648196.app837821.";
    /**
     * List id that the expanded list carries and that the download test expects back after
     * loading.
     */
    static final String ID = "Audioplayer_1601272669_31bd1838f0/playlist_1";
    /**
     * Saved list file name in the app's files directory, shared with PlaylistManagerTest.
     */
    static final String FILENAME = "Audioplayer_1601272669_31bd1838f0_playlist.json";
    /**
     * Source of the track at index 2; tests match the player's data source against it, map it to a
     * cached file, and make it fail in the error test.
     */
    static final String REMOTE = "http://localhost:8000/remote_tone.wav";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every intent the registered receiver gets, in delivery order; it fills only when the main
     * looper runs.
     */
    private List<Intent> received;
    /**
     * Set by bind or by the download test; tearDown destroys it only when a test built one.
     */
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // Every data source reports a 1000 ms duration and no preparation delay, so preparing
        // takes no looper time and a track ends after 1000 ms of looper time (see endTrack).
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Registered before any service exists, so the first STATE_CHANGED of a test is caught.
        received = receive(app, P + "broadcast.", "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED",
                "TRACK_CHANGED", "ERROR");
        // A fresh list for each test, so the current index and playback state never carry over
        // between tests.
        playlist = expandedList(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        // LocalBroadcastManager keeps a static singleton; clearing it drops this test's receiver
        // so later tests do not collect into an old list.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Clears the cache service's static map table, which the download test fills through
        // putCacheMap.
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
    }

    /** Collects the local broadcasts of these actions, as the screen's receivers get them. */
    static List<Intent> receive(Context context, String prefix, String... actions) {
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(prefix + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Local broadcasts are delivered only when the main looper runs, so callers must idle
        // before reading the returned list.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    static void idle() {
        // Runs the messages due now on the main looper, which delivers pending local broadcasts
        // and player callbacks without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The audio screen's list as the playlist manager expands it: six tracks. */
    static Playlist expandedList(Context context) {
        new Playlist.PlaylistBuilder(context);
        Resources res = context.getResources();
        // Expands the four parallel resource arrays (files, titles, descriptions, types) into the
        // list under ID.
        return new Playlist.PlaylistExpander(ID, null).expand(
                res.getStringArray(R.array.Audioplayer_1601272669_31bd1838f0_track_files),
                res.getStringArray(R.array.Audioplayer_1601272669_31bd1838f0_track_titles),
                res.getStringArray(R.array.Audioplayer_1601272669_31bd1838f0_track_descriptions),
                res.getStringArray(R.array.Audioplayer_1601272669_31bd1838f0_track_types)).getPlaylist();
    }

    /** Binds the service as the screen does and hands it the list. */
    static AudioService bind(ServiceController<AudioService> controller, Playlist playlist) {
        // The binder holds a reference to the service; get() returns the instance the controller
        // created.
        AudioService service = (AudioService) ((ServiceBinder) controller.get().onBind(null)).serviceReference.get();
        service.setPlaylist(playlist);
        // Start at the first track with auto play off, so binding alone plays nothing and a test
        // begins Stopped with no broadcasts, as unknownActionsChangeNothing checks.
        service.startIndex = 0;
        service.setAutoPlay(false);
        return service;
    }

    private void bind() {
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        // create() runs onCreate only; no start command is delivered until a test sends one.
        controller = Robolectric.buildService(AudioService.class, start).create();
        service = bind(controller, playlist);
    }

    private void send(String action) {
        // startCommand passes flags 0 and start id 1; the idle then delivers whatever the command
        // broadcast.
        controller.withIntent(new Intent(action, null, app, AudioService.class)).startCommand(0, 1);
        idle();
    }

    private void play(int index) {
        Intent intent = new Intent(service.getPlayAction(), null, app, AudioService.class);
        // The track index travels as an extra on the service's own play action, alongside
        // PLAYER_TYPE 0.
        intent.putExtra(P + "extra.TRACK_INDEX", index);
        intent.putExtra(P + "extra.PLAYER_TYPE", 0);
        controller.withIntent(intent).startCommand(0, 1);
        idle();
    }

    /** The STATE extras broadcast so far, and forgets them. */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : received) {
            if (intent.getAction().equals(P + "broadcast.STATE_CHANGED")) {
                states.add(intent.getStringExtra(P + "extra.STATE"));
            }
        }
        return states;
    }

    /**
     * Scans from the end so the newest broadcast of the action wins; an absent action fails the
     * test instead of returning null.
     */
    private Intent last(String action) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getAction().equals(P + "broadcast." + action)) {
                return received.get(i);
            }
        }
        throw new AssertionError(action + " was not broadcast");
    }

    private void endTrack() {
        // Advances the looper clock by the 1000 ms duration set in setUp, so the player reports
        // completion and the service's end-of-track handling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void playsATrackOfTheListInTheForeground() {
        bind();
        play(0);

        // Exactly two states are broadcast: Preparing while the player prepares, then Playing.
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertEquals(AudioService.PlaybackState.Playing, playlist.playbackState);
        assertTrue(service.isPlaying() && service.isLoaded());
        assertEquals("Low tone", service.getCurrentTitle());
        assertEquals("Low tone", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
        assertEquals(1000, service.getDuration());
        assertFalse(service.isStreaming());
        // The service went foreground; its notification's tap intent opens the audio screen and
        // marks the start as coming from the notification.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(P + "Audioplayer_1601272669_31bd1838f0", tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromNotification", false));

        // Index 2 is the remote track, so playing it switches to streaming with REMOTE as the
        // player's data source.
        play(2);
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(service.isStreaming());
        assertEquals(DataSource.toDataSource(REMOTE), shadowOf(service.player).getDataSource());
    }

    @Test
    public void pausesAndResumesTheSameTrack() {
        bind();
        play(0);
        MediaPlayer player = service.player;
        send(service.getPauseAction());
        assertTrue(service.isPaused());
        assertEquals("Paused", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));

        // Playing the current index while paused resumes instead of reloading, so the MediaPlayer
        // object stays the same.
        play(playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        assertSame(player, service.player);
    }

    @Test
    public void stopsAndLeavesTheForeground() {
        bind();
        play(1);
        send(service.getStopAction());

        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
        // Stop clears the position to -1 and the current item, the title falls back to the
        // no_track string, and the service leaves the foreground.
        assertEquals(-1, service.getPosition());
        assertNull(service.getCurrentItem());
        assertEquals(app.getString(R.string.no_track), service.getCurrentTitle());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void nextAndPreviousWrapOnlyWhenRepeatingAll() {
        bind();
        // From index 4, NEXT reaches 5, the last track; a second NEXT with repeat off stays at 5.
        play(4);
        send(service.getNextAction());
        assertEquals("Remote tone (from the playlist file)", service.getCurrentTitle());
        send(service.getNextAction());
        assertEquals(5, playlist.getCurrentIndex());

        // With ALL_TRACKS, NEXT from 5 wraps to 0 and plays, PREVIOUS from 0 wraps back to 5, and
        // a second PREVIOUS steps to 4.
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send(service.getNextAction());
        assertEquals("Low tone", service.getCurrentTitle());
        assertTrue(service.isPlaying());
        send(service.getPreviousAction());
        assertEquals(5, playlist.getCurrentIndex());
        send(service.getPreviousAction());
        assertEquals(4, playlist.getCurrentIndex());
    }

    @Test
    public void seeksAndReportsThePosition() {
        bind();
        play(0);
        // The POSITION_CHANGED broadcast arrives only after the idle; 500 lies within the 1000 ms
        // duration.
        service.seekTo(500);
        idle();
        assertEquals(500, service.getPosition());
        assertEquals(500, last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", 0));
    }

    @Test
    public void trackEndRepeatsAdvancesOrStopsByTheRepeatMode() {
        bind();
        play(4);
        // ONE_TRACK replays index 4 at its end with a new MediaPlayer, not by rewinding the old
        // one.
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        MediaPlayer player = service.player;
        endTrack();
        assertEquals(4, playlist.getCurrentIndex());
        assertNotSame(player, service.player);
        assertTrue(service.isPlaying());

        // With OFF, the end of track 4 advances to 5, and the end of 5, the last, stops the
        // service, which calls stopSelf.
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        endTrack();
        assertEquals("Remote tone (from the playlist file)", service.getCurrentTitle());
        assertTrue(service.isPlaying());
        endTrack();
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void unplayableSourceOrPlayerErrorGivesTheErrorBroadcast() {
        // Setting REMOTE as the data source throws IOException, so PLAY of index 2 stops at once
        // and broadcasts ERROR naming the track's title.
        ShadowMediaPlayer.addException(DataSource.toDataSource(REMOTE), new IOException("unreachable"));
        bind();
        play(2);
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertEquals("Unable to play Remote tone", last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));

        play(0);
        // A player error while index 0 plays also stops playback and broadcasts ERROR; the idle
        // delivers it.
        shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle();
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());
        assertEquals("Unable to play Low tone", last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
    }

    /**
     * The download-and-play intent the cache fires once a track is downloaded, to a service that
     * holds no list: the service has the list loaded, then plays the track from the cache. The
     * index is a stale one; the title finds the track.
     */
    @Test
    public void downloadAndPlayLoadsTheListAndPlaysTheCachedFile() throws IOException {
        // Writes the list where the load intent below reads it.
        new Playlist.PlaylistLoader(playlist).write(app, FILENAME);
        AudioCacheService cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        File file = new File(app.getCacheDir(), "remote_tone.wav");
        AudioCacheMap cache = new AudioCacheMap(8, null);
        // The cache maps REMOTE to a local file flagged as cached, and binding to
        // AudioCacheService returns this instance's binder, so the service finds the cached path.
        cache.setPath(REMOTE, file.getPath());
        cache.setFlag(REMOTE, true);
        AudioCacheService.putCacheMap("audio_cache.dat", cache);
        cacheService.setCurrentFile("audio_cache.dat");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cacheService.onBind(null));

        Intent intent = new Intent(P + "audio.action.PLAY", null, app, AudioService.class);
        // Index 3 does not match the track; the title, which is the track at index 5's, decides
        // which one plays.
        intent.putExtra(P + "extra.TRACK_INDEX", 3);
        intent.putExtra(P + "extra.PLAYER_TYPE", 0);
        intent.putExtra(P + "extra.PLAYLIST_ID", playlist.ownerName);
        intent.putExtra(P + "extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1601272669_31bd1838f0_PlaylistManager.getPrefix());
        intent.putExtra(P + "extra.TITLE", "Remote tone (from the playlist file)");
        // The pending intent is what the service fires to get the list loaded when it holds none.
        intent.putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1,
                Audioplayer_1601272669_31bd1838f0_PlaylistManager.createLoadIntent(app, FILENAME), 0));
        controller = Robolectric.buildService(AudioService.class, intent).create();
        // The idle runs what create posted before the start command arrives; the command then
        // finds no list and fires the load.
        idle();
        controller.startCommand(0, 1);
        service = controller.get();
        assertNull(service.getPlaylist());

        // Started services come out in order, so any other started service is skipped until the
        // manager's load intent appears.
        Intent load = shadowOf(app).getNextStartedService();
        while (!load.getComponent().getClassName().endsWith("PlaylistManager")) {
            load = shadowOf(app).getNextStartedService();
        }
        // Runs the load on the test thread; the manager hands the loaded list to the running
        // service, which then plays.
        Robolectric.buildService(Audioplayer_1601272669_31bd1838f0_PlaylistManager.class, load).create().get()
                .onHandleIntent(load);
        idle();
        assertEquals(ID, service.getPlaylist().id);
        // Index 5 is found by title and played from the cached file instead of streamed.
        assertEquals(5, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(service.player).getDataSource());
    }

    @Test
    public void unknownActionsChangeNothing() {
        bind();
        // START and REWIND are not playback commands: nothing is broadcast and the state stays
        // Stopped.
        send(P + "audio.action.START");
        send(P + "audio.action.REWIND");
        assertTrue(received.isEmpty());
        assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());

        // REFRESH is not a manager action either, so the manager's status stays UNKNOWN.
        Intent intent = new Intent(P + "Audioplayer_1601272669_31bd1838f0.PlaylistManager.action.REFRESH", null, app,
                Audioplayer_1601272669_31bd1838f0_PlaylistManager.class);
        Robolectric.buildService(Audioplayer_1601272669_31bd1838f0_PlaylistManager.class, intent).create().get()
                .onHandleIntent(intent);
        assertEquals(PlaylistStatus.UNKNOWN, Audioplayer_1601272669_31bd1838f0_PlaylistManager.getStatus(app));
    }
}
