/*
 * Tests, under Robolectric, the Playlist type and its builder, expander and loader, plus AudioItem
 * parcelling. Lists come from the screen's resource arrays, through screenList directly or through
 * expand and expandResources from a placeholder. From there they are saved to and read back from a
 * private file, navigated under the repeat and shuffle modes, and cancelled or failed. The tests
 * share only the file named FILENAME, which each test that reads it writes first, so the order the
 * tests run in does not matter.
 */
package com.ixlerel.dev648196.app837821;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * The expanded list must keep this id from its placeholder, as
     * expandedListIsSavedAndLoadedBack asserts.
     */
    private static final String ID = "Audioplayer_1601272669_31bd1838f0/playlist_1";
    /**
     * missingAndCorruptFilesFailTheLoad writes this name with Context.openFileOutput and
     * loader.open then reads it, so it names a file in the app's private files directory.
     */
    private static final String FILENAME = "Audioplayer_1601272669_31bd1838f0_playlist.json";

    private final Context context = RuntimeEnvironment.getApplication();

    /** The screen's list, built from its resource arrays as the screen does in onCreate. */
    private Playlist screenList() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context);
        builder.id = ID;
        // The source and owner are set on the builder that withResources returns, because that is
        // the one build is called on.
        Playlist.PlaylistBuilder resourceBuilder = builder.withResources(context,
                R.array.Audioplayer_1601272669_31bd1838f0_track_files,
                R.array.Audioplayer_1601272669_31bd1838f0_track_titles,
                R.array.Audioplayer_1601272669_31bd1838f0_track_descriptions,
                R.array.Audioplayer_1601272669_31bd1838f0_track_types);
        resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        resourceBuilder.ownerName = "owner";
        return resourceBuilder.build();
    }

    /** The screen's placeholder list expanded as the playlist manager does. */
    private Playlist.PlaylistExpander expand(Playlist playlist, String[] files, String[] types) {
        Resources res = context.getResources();
        // The expander takes the placeholder's id, name and source type, so the expanded list
        // keeps them.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
        expander.sourceType = playlist.sourceType;
        // Titles and descriptions always come from the resource arrays, while files and types come
        // from the caller, so a test can replace one entry with a URL of type "playlist".
        return expander.expand(files, res.getStringArray(R.array.Audioplayer_1601272669_31bd1838f0_track_titles),
                res.getStringArray(R.array.Audioplayer_1601272669_31bd1838f0_track_descriptions), types);
    }

    private Playlist.PlaylistExpander expandResources(Playlist playlist) {
        Resources res = context.getResources();
        return expand(playlist, res.getStringArray(R.array.Audioplayer_1601272669_31bd1838f0_track_files),
                res.getStringArray(R.array.Audioplayer_1601272669_31bd1838f0_track_types));
    }

    @Test
    public void screenListIsBuiltFromTheResourceArrays() {
        Playlist playlist = screenList();
        assertTrue(Playlist.hasFiles(context, R.array.Audioplayer_1601272669_31bd1838f0_track_types,
                R.array.Audioplayer_1601272669_31bd1838f0_track_files));
        // The five resource entries give five items, and index 0 is current from the start.
        assertEquals(5, playlist.size());
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals("Low tone", playlist.getCurrentItem().title);
        assertTrue(playlist.getItem(1).isAsset());
        assertTrue(playlist.getItem(2).isDownloadable());
        assertTrue(playlist.getItem(3).source.isLive());
        assertEquals(Playlist.PlaylistSource.AUTOMATIC, playlist.sourceType);
        assertEquals(AudioService.PlaybackState.Stopped, playlist.playbackState);
        // An index one past the end gives null rather than an exception.
        assertNull(playlist.getItem(5));
    }

    @Test
    public void expandedListIsSavedAndLoadedBack() throws IOException {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context);
        builder.id = ID;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        Playlist placeholder = builder.build();
        // Expansion yields 6 items where the built list has 5. Item 4, whose title marks it as
        // taken from the playlist file, is an asset and item 5 is downloadable.
        Playlist expanded = expandResources(placeholder).getPlaylist();
        assertEquals(ID, expanded.id);
        assertEquals(6, expanded.size());
        assertEquals("High tone (from the playlist file)", expanded.getItem(4).title);
        assertTrue(expanded.getItem(4).isAsset());
        assertTrue(expanded.getItem(5).isDownloadable());

        // The current index and both modes are changed before the write, so the read can show they
        // are saved along with the items.
        expanded.setCurrentIndex(4);
        expanded.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        expanded.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        new Playlist.PlaylistLoader(expanded).write(context, FILENAME);
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.open(context, FILENAME);
        // A positive time shows that open records the file's modification time before read is
        // called.
        assertTrue(loader.lastModified > 0);
        Playlist loaded = loader.read(context);

        // Both matches and sameContent are checked, and further asserts below compare single items
        // and fields.
        assertTrue(loaded.matches(expanded));
        assertTrue(loaded.sameContent(expanded));
        assertEquals(expanded.getItem(5).title, loaded.getItem(5).title);
        assertEquals(expanded.getItem(3).source, loaded.getItem(3).source);
        assertEquals(4, loaded.getCurrentIndex());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, loaded.shuffleMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertEquals(Playlist.PlaylistSource.AUTOMATIC, loaded.sourceType);
        assertNull(loaded.folder);
    }

    @Test
    public void playlistFileIsFetchedOverHttpAndAnUnreadableOneFailsTheExpansion() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // An M3U header, then a bare name and an http URL, which expand into an asset item
                // and a downloadable item.
                byte[] body = "#EXTM3U\ntone_low.wav\nhttp://127.0.0.1/a.wav\n".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Playlist placeholder = screenList();
            Playlist expanded = expand(placeholder, new String[]{base + "/list.m3u"},
                    new String[]{"playlist"}).getPlaylist();
            assertEquals(2, expanded.size());
            // The title comes from the file's line, not from the resource titles passed to expand.
            assertEquals("tone_low.wav", expanded.getItem(0).title);
            assertTrue(expanded.getItem(0).isAsset());
            assertTrue(expanded.getItem(1).isDownloadable());

            // The server has no context for missing.m3u and answers 404, so the expansion ends
            // with no playlist.
            assertNull(expand(placeholder, new String[]{base + "/missing.m3u"},
                    new String[]{"playlist"}).getPlaylist());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist playlist = screenList();
        // In the list's default repeat mode, previous at index 0 and advance at the last index, 4,
        // both return false and leave the index unchanged.
        assertFalse(playlist.previous());
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setCurrentIndex(4);
        assertFalse(playlist.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(4, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        playlist.setCurrentIndex(1);
        // Under ONE_TRACK a manual advance still moves on, from 1 to 2.
        assertTrue(playlist.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.setCurrentIndex(4);
        // ALL_TRACKS wraps both ways: advance goes from 4 to 0 and previous from 0 back to 4.
        assertTrue(playlist.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(4, playlist.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEachTrackOnceBeforeTheEnd() {
        Playlist playlist = screenList();
        playlist.setCurrentIndex(2);
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        // Shuffling after setting index 2 keeps track 2 current, and the order runs from there.
        playlist.shuffle();
        Set<Integer> played = new HashSet<Integer>();
        played.add(playlist.getCurrentIndex());
        while (playlist.advance(Playlist.AdvanceReason.MANUAL)) {
            // Set.add returns false for a repeat, so any track played twice fails here, and the
            // loop stops when advance reports the end.
            assertTrue(played.add(playlist.getCurrentIndex()));
        }
        assertEquals(5, played.size());
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertTrue(playlist.advance(Playlist.AdvanceReason.MANUAL));
        // Wrapping under ALL_TRACKS lands on index 2, the track that was current when shuffle was
        // called.
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void emptyListHasNoCurrentTrack() {
        // A builder with no id and no resources gives an empty list, with index -1, no current
        // item, and advance and previous returning false.
        Playlist playlist = new Playlist.PlaylistBuilder(context).build();
        assertEquals(0, playlist.size());
        assertEquals(-1, playlist.getCurrentIndex());
        assertNull(playlist.getCurrentItem());
        assertFalse(playlist.advance(Playlist.AdvanceReason.MANUAL));
        assertFalse(playlist.previous());
    }

    @Test
    public void audioItemSurvivesAParcel() {
        // Item 3 is the live item. Artist and year are set while album stays null, so both set and
        // null fields are carried through the parcel.
        AudioItem item = screenList().getItem(3);
        item.artist = "Artist";
        item.year = "2020";
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinding to 0 makes createFromParcel read from the first written byte instead of from
        // the end of the data.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(copy.isSameAs(item));
        assertEquals(item.description, copy.description);
        assertTrue(copy.source.isLive());
        assertEquals("Artist", copy.artist);
        assertNull(copy.album);
        assertEquals("2020", copy.year);
    }

    @Test
    public void cancelledLoadAndExpansionStayCancelled() throws IOException {
        // The file exists, so whatever open does below is caused by the cancelled state and not by
        // a missing file.
        new Playlist.PlaylistLoader(screenList()).write(context, FILENAME);
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        loader.open(context, FILENAME);
        assertTrue(loader.isCancelled());
        // A cancelled loader's open leaves lastModified at 0, so it does not read the file's time.
        assertEquals(0, loader.lastModified);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(ID, null);
        // Cancelling before expand makes expand yield no playlist even with real file names, and
        // the empty title, description and type arrays are then never read.
        expander.cancel();
        Resources res = context.getResources();
        expander.expand(res.getStringArray(R.array.Audioplayer_1601272669_31bd1838f0_track_files),
                new String[0], new String[0], new String[0]);
        assertTrue(expander.isCancelled());
        assertNull(expander.getPlaylist());
    }

    @Test
    public void missingAndCorruptFilesFailTheLoad() throws IOException {
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        try {
            // A missing file makes open throw FileNotFoundException and marks the loader as
            // failed.
            loader.open(context, "missing.json");
            fail();
        } catch (FileNotFoundException expected) {
            assertTrue(loader.hasFailed());
        }

        FileOutputStream out = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        // Truncated JSON, so open succeeds but read throws an IOException that is not
        // FileNotFoundException, and the loader is marked as failed.
        out.write("{\"items\": [".getBytes("UTF-8"));
        out.close();
        loader = new Playlist.PlaylistLoader();
        loader.open(context, FILENAME);
        try {
            loader.read(context);
            fail();
        } catch (IOException expected) {
            assertFalse(expected instanceof FileNotFoundException);
            assertTrue(loader.hasFailed());
        }
    }
}
