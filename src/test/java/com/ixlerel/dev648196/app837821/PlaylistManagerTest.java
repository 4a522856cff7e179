/*
 * Runs the playlist manager's EXPAND, LOAD and CANCEL intents by calling onHandleIntent on the
 * test thread, then idles the main looper so its local broadcasts land in received. actions and
 * status read the outcome: the broadcast names in order, and the status the manager reports for
 * the app. The expand test also runs a playback service on its own list. That lets it check that
 * the manager passes each new current list to the service while keeping the playing index and the
 * repeat mode. The shared names and helpers come from AudioServiceTest.
 */
package com.ixlerel.dev648196.app837821;

import static com.ixlerel.dev648196.app837821.AudioServiceTest.FILENAME;
import static com.ixlerel.dev648196.app837821.AudioServiceTest.ID;
import static com.ixlerel.dev648196.app837821.AudioServiceTest.P;
import static com.ixlerel.dev648196.app837821.AudioServiceTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The playlist manager's load, expand and save, sent as the audio screen sends them and run as its
 * worker runs them, with a running playback service that takes the new lists.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Prefix of the manager's actions and broadcasts; its extras use the different EXTRA prefix.
     */
    private static final String PM = P + "Audioplayer_1601272669_31bd1838f0.PlaylistManager.";
    private static final String EXTRA = P + "PlaylistManager.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    private List<Intent> received;
    private ServiceController<AudioService> audioService;

    @Before
    public void setUp() {
        // Registered before any manager runs, so every broadcast of a test is caught in order.
        received = AudioServiceTest.receive(app, PM + "broadcast.", "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED",
                "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR");
    }

    @After
    public void tearDown() {
        if (audioService != null) {
            audioService.destroy();
        }
        // Drops this test's receiver from the static broadcast manager.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private Audioplayer_1601272669_31bd1838f0_PlaylistManager manager(Intent intent) {
        // create runs onCreate only; tests call onHandleIntent themselves, so the work runs on the
        // test thread.
        return Robolectric.buildService(Audioplayer_1601272669_31bd1838f0_PlaylistManager.class, intent).create().get();
    }

    /** Runs an intent as the manager's worker does, and delivers its broadcasts. */
    private void run(Intent intent) {
        manager(intent).onHandleIntent(intent);
        idle();
    }

    /** The screen's EXPAND, after it has made an empty list with its id current. */
    private Intent expandIntent() {
        // The manager expands into its current list, so an empty AUTOMATIC list with ID and the
        // audio screen as owner is made current first.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(app);
        builder.id = ID;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.ownerName = P + "Audioplayer_1601272669_31bd1838f0";
        Audioplayer_1601272669_31bd1838f0_PlaylistManager.setCurrentPlaylist(builder.build());
        Intent intent = new Intent(PM + "action.EXPAND", null, app, Audioplayer_1601272669_31bd1838f0_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1601272669_31bd1838f0_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1601272669_31bd1838f0_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1601272669_31bd1838f0_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1601272669_31bd1838f0_track_types);
        intent.putExtra(EXTRA + "FILENAME", FILENAME);
        // Asks for a save once expanded, which produces the PLAYLIST_SAVED broadcast and the file.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    /** The screen's LOAD of a list no older than a day. */
    private Intent loadIntent() {
        Intent intent = new Intent(PM + "action.LOAD", null, app, Audioplayer_1601272669_31bd1838f0_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILENAME", FILENAME);
        // 24 × 60 × 60 × 1000 = 86,400,000 ms; a file modified longer ago than that comes back
        // STALE.
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);
        return intent;
    }

    /** The broadcasts so far, by name; forgets them. */
    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            // Strips PM plus "broadcast." so each action reads as its bare name, such as
            // PLAYLIST_LOADED.
            actions.add(intent.getAction().substring(PM.length() + "broadcast.".length()));
        }
        received.clear();
        return actions;
    }

    private PlaylistStatus status() {
        return Audioplayer_1601272669_31bd1838f0_PlaylistManager.getStatus(app);
    }

    @Test
    public void expandsSavesAndLoadsTheListThatThePlayingServiceTakes() {
        // The service plays index 1 of its own copy of the list with ALL_TRACKS, so the test can
        // see what the manager's new list keeps.
        Playlist playing = AudioServiceTest.expandedList(app);
        playing.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        audioService = Robolectric.buildService(AudioService.class).create();
        AudioService service = AudioServiceTest.bind(audioService, playing);
        audioService.withIntent(new Intent(service.getPlayAction(), null, app, AudioService.class)
                .putExtra(P + "extra.TRACK_INDEX", 1)).startCommand(0, 1);
        idle();

        run(expandIntent());
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), actions());
        assertEquals(PlaylistStatus.SAVED, status());
        assertTrue(app.getFileStreamPath(FILENAME).exists());
        Playlist expanded = Audioplayer_1601272669_31bd1838f0_PlaylistManager.getCurrentPlaylist();
        assertEquals(6, expanded.size());
        // The expanded list replaced the service's list, kept index 1 and ALL_TRACKS, and playback
        // went on.
        assertSame(expanded, service.getPlaylist());
        assertEquals(1, expanded.getCurrentIndex());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, expanded.repeatMode);
        assertTrue(service.isPlaying());

        run(loadIntent());
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), actions());
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist loaded = Audioplayer_1601272669_31bd1838f0_PlaylistManager.getCurrentPlaylist();
        // Loading gives a new object with equal content and status FRESH, since the file was just
        // written, and the service takes it too.
        assertNotSame(expanded, loaded);
        assertTrue(loaded.sameContent(expanded));
        assertSame(loaded, service.getPlaylist());
    }

    /** A LOAD that gives NOT_LOADED with status, in the broadcast and saved. */
    private void assertNotLoaded(PlaylistStatus status) {
        run(loadIntent());
        // Reads the STATUS extra before actions() clears the received list.
        assertEquals(status.name(), received.get(0).getStringExtra(EXTRA + "STATUS"));
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), actions());
        assertEquals(status, status());
    }

    @Test
    public void aMissingStaleOrUnreadableFileIsNotLoaded() throws IOException {
        File file = app.getFileStreamPath(FILENAME);
        file.delete();
        assertNotLoaded(PlaylistStatus.NOT_FOUND);

        new Playlist.PlaylistLoader(AudioServiceTest.expandedList(app)).write(app, FILENAME);
        // Two days back is 172,800,000 ms, past the one-day limit in loadIntent.
        file.setLastModified(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        assertNotLoaded(PlaylistStatus.STALE);

        FileWriter writer = new FileWriter(file);
        // Valid JSON whose items field is a number; the rewrite makes the file fresh again, so
        // only reading it fails.
        writer.write("{\"items\": 1}");
        writer.close();
        assertNotLoaded(PlaylistStatus.ERROR_LOADING);
    }

    @Test
    public void aCancelledExpansionIsReportedAndNotSaved() {
        // Deleted first, so the file's absence at the end shows nothing was saved.
        app.getFileStreamPath(FILENAME).delete();
        Intent cancel = new Intent(PM + "action.CANCEL", null, app, Audioplayer_1601272669_31bd1838f0_PlaylistManager.class);
        Audioplayer_1601272669_31bd1838f0_PlaylistManager manager = manager(cancel);
        // CANCEL reaches onStartCommand before the expand runs, so the expansion that follows is
        // cancelled.
        manager.onStartCommand(cancel, 0, 1);
        manager.onHandleIntent(expandIntent());
        idle();

        // The first broadcast is ERROR with status CANCELLED_EXPANDING, and no PLAYLIST_EXPANDED
        // follows.
        assertEquals(PM + "broadcast.ERROR", received.get(0).getAction());
        assertEquals("CANCELLED_EXPANDING", received.get(0).getStringExtra(EXTRA + "STATUS"));
        assertFalse(actions().contains("PLAYLIST_EXPANDED"));
        assertFalse(app.getFileStreamPath(FILENAME).exists());
    }
}
