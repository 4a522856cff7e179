/*
 * Tests the background tasks that read track information. StreamMetadataTask fetches a stream's
 * status page from a local HTTP server and parses it into StreamMetadata. AssetInfoTask and
 * StreamLoadTask read tags through MediaMetadataRetriever, which Robolectric's shadow answers from
 * metadata or exceptions registered per data source. Each task's callback appends to results, and
 * finish waits for the background work, idles the main looper so the result is delivered, and
 * expects exactly one result.
 */
package com.ixlerel.dev648196.app837821;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {

    private HttpServer server;
    /**
     * The handler reads page at request time, so serve sets it before the server starts.
     */
    private String page;
    private String userAgent;
    private final List<Object> results = new ArrayList<>();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** A stream server whose 7.html answers with page; returns the stream's uri. */
    private String serve(String statusPage) throws Exception {
        page = statusPage;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Keeps the request's User-Agent so a test can assert on it.
                userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
                byte[] body = page.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The returned URI points at the stream. The task reaches the status page on the same host
        // and port as /7.html, the only path this server answers.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3?type=live";
    }

    private StreamMetadataTask metadataTask() {
        return new StreamMetadataTask(new StreamMetadataTask.StreamMetadataCallback() {
            @Override
            public void postExecute(StreamMetadata metadata) {
                results.add(metadata);
            }
        });
    }

    private final AudioInfoTask.AudioInfoCallback infoCallback = new AudioInfoTask.AudioInfoCallback() {
        @Override
        public void onInfoLoaded(AudioInfo info) {
            results.add(info);
        }
    };

    /** Waits for the task's background and delivers its result; returns what the callback got. */
    private Object finish(AsyncTask<?, ?, ?> task) throws Exception {
        // Throws TimeoutException if the background work takes over 20 seconds, and the main
        // looper is idled only after that so the callback runs on it.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback is expected, so a second delivery fails the test.
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void readsTheStatusOfALiveStream() throws Exception {
        // The fields map in order to current 12, status 1, peak 40, max 100, unique 9 and bitrate
        // 128. Everything after the sixth comma, including its own comma, is the now-playing text.
        String uri = serve("<html><head></head><body>12,1,40,100,9,128,Artist, Band - Song</body></html>");
        StreamMetadata metadata = (StreamMetadata) finish(metadataTask().execute(uri));
        assertEquals(1, metadata.status);
        assertEquals(12, metadata.currentListeners);
        assertEquals(9, metadata.uniqueListeners);
        assertEquals(40, metadata.peakListeners);
        assertEquals(100, metadata.maxListeners);
        assertEquals(128, metadata.bitrate);
        assertEquals("Artist, Band - Song", metadata.getNowPlaying());
        // The request must carry a Mozilla-style user agent.
        assertTrue(userAgent.startsWith("Mozilla/"));
    }

    @Test
    public void aStatusPageThatDoesNotParseOrNoServerGivesNone() throws Exception {
        String uri = serve("<html><body>Not found</body></html>");
        // A page with no status line gives the shared none() instance. After the server stops, the
        // connection failure gives the same instance.
        assertSame(StreamMetadata.none(), finish(metadataTask().execute(uri)));
        server.stop(0);
        results.clear();
        assertSame(StreamMetadata.none(), finish(metadataTask().execute(uri)));
    }

    @Test
    public void aCancelledTaskCallsBackNothing() throws Exception {
        // Status 0 and an empty seventh field give the empty now-playing text asserted below.
        String uri = serve("3,0,5,50,2,64,");
        new StreamMetadataTask(new StreamMetadataTask.StreamMetadataCallback() {
            @Override
            public void postExecute(StreamMetadata metadata) {
                fail("a cancelled task called back");
            }
        }).execute(uri).cancel(true);
        // The serial executor runs the next task after the cancelled one has ended.
        StreamMetadata metadata = (StreamMetadata) finish(metadataTask().execute(uri));
        assertEquals(0, metadata.status);
        assertEquals("", metadata.getNowPlaying());
    }

    @Test
    public void readsTheTagsOfABundledTrackAndClosesIt() throws Exception {
        File file = File.createTempFile("track", ".mp3");
        file.deleteOnExit();
        final boolean[] closed = {false};
        // Closing a real ParcelFileDescriptor under Robolectric needs java.io opened to it.
        AssetFileDescriptor fd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length()) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // The shadow matches metadata by data source, so this one is built from the same
        // descriptor, offset and length the task passes to setDataSource.
        DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), 0, file.length());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        AudioInfo info = (AudioInfo) finish(new AssetInfoTask(infoCallback).execute(fd));
        assertEquals("Song", info.title);
        assertEquals("Band", info.artist);
        // Album was never registered, so the task reports null for it.
        assertNull(info.album);
        assertEquals("1999", info.year);
        assertTrue(closed[0]);
    }

    @Test
    public void readsTheTagsOfARemoteTrackAndNullWhenItCannotBeRead() throws Exception {
        // The host never resolves, so the task gets only what is registered with the shadow and
        // nothing from the network.
        String url = "http://example.invalid/track.mp3";
        DataSource source = DataSource.toDataSource(url, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        AudioInfo info = (AudioInfo) finish(new StreamLoadTask(infoCallback).execute(url));
        assertEquals("Album", info.album);

        String bad = "http://example.invalid/missing.mp3";
        // Registering an exception makes setDataSource fail for that URL, and the task then calls
        // back null.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad, new HashMap<String, String>()),
                new IllegalArgumentException("cannot read"));
        // Cleared so that finish sees only the second task's single result.
        results.clear();
        assertNull(finish(new StreamLoadTask(infoCallback).execute(bad)));
    }
}
