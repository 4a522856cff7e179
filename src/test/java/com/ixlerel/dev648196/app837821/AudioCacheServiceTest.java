/*
 * Tests the audio cache service against an in-process HTTP server on a free local port, whose
 * handler serves a short track, a long track sent in two parts, an HTML page and 404s. Each test
 * binds or starts the service, lets it start the downloader, loader, saver or updater, and then
 * runs that intent's work directly on the test thread. The assertions read the cache state, the
 * files on disk and the broadcasts collected in setUp. AsyncTask work runs inline, and tearDown
 * clears the two static singletons so no test sees another's cache maps.
 */
package com.ixlerel.dev648196.app837821;

import static com.ixlerel.dev648196.app837821.AudioServiceTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The audio cache's jobs, started as the audio screen starts them, against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Prefix shared by the service's action, extra and broadcast names used below.
     */
    static final String P = "com.ixlerel.dev648196.app837821.";
    static final byte[] TRACK = "ID3 a short track".getBytes();
    /**
     * 3 << 20 is 3145728 bytes; the handler sends 2621440 of them, waits, then sends the last
     * 524288 (1 << 19).
     */
    static final int LONG_TRACK = 3 << 20;

    private final Application app = RuntimeEnvironment.getApplication();
    private List<Intent> received;
    /**
     * Counted down by the long-track handler once the first part is flushed, so a test knows the
     * download is under way.
     */
    private final CountDownLatch firstPartSent = new CountDownLatch(1);
    /**
     * Holds the long-track handler before its last part; opened by the cancel test and again in
     * tearDown so a blocked handler ends.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Overwritten on each progress broadcast, so it ends as the notification after the last one.
     */
    private Notification progressNotification;
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        // AsyncTask work then runs on the thread that executes it, finishing inside the call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system choose a free port, which url() reads back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                OutputStream out = exchange.getResponseBody();
                if (path.equals("/track.mp3")) {
                    exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    // The declared length matches the body exactly; "ID3 a short track" is 17
                    // bytes.
                    exchange.sendResponseHeaders(200, TRACK.length);
                    out.write(TRACK);
                } else if (path.equals("/long.mp3")) {
                    exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    exchange.sendResponseHeaders(200, LONG_TRACK);
                    out.write(new byte[LONG_TRACK - (1 << 19)]);
                    out.flush();
                    // Signals only after flush, so the client has really received the first part
                    // when the test wakes.
                    firstPartSent.countDown();
                    try {
                        // Continues after at most five seconds even if nobody releases it.
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                    out.write(new byte[1 << 19]);
                } else if (path.equals("/page.mp3")) {
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    // A length of 0 tells HttpServer to use chunked encoding, so the refusal must
                    // come from the text/html type, not a missing length.
                    exchange.sendResponseHeaders(200, 0);
                    out.write("<html></html>".getBytes());
                } else {
                    // -1 sends the 404 with no body at all.
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        // Collects every cache broadcast with these action suffixes, in order, for receivedLast to
        // search.
        received = AudioServiceTest.receive(app, P + "AudioCache.broadcast.",
                "ALREADY_IN_CACHE", "DOWNLOADED", "DELETED", "LOADED", "SAVED", "ERROR");
    }

    @After
    public void tearDown() {
        // Releases a handler still waiting on the long track before the server is stopped without
        // delay.
        release.countDown();
        server.stop(0);
        // Both are static and would outlive this test's application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The service as a bound client reaches it.
     */
    static AudioCacheService bind() {
        // create() runs onCreate; the instance is then reached through the binder, as a bound
        // client would.
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        ServiceBinder binder = (ServiceBinder) controller.get().onBind(new Intent());
        return (AudioCacheService) binder.serviceReference.get();
    }

    /**
     * The next service started by class name or action; the ones before it are passed over.
     */
    Intent started(String name) {
        // Each call takes the next started service off the queue, so non-matching intents are
        // consumed and cannot be found by a later call.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (name.equals(intent.getAction())
                    || (intent.getComponent() != null && intent.getComponent().getClassName().endsWith("." + name))) {
                return intent;
            }
        }
        throw new AssertionError(name + " was not started");
    }

    /**
     * Runs the downloader's request as its worker would, and delivers its broadcasts.
     */
    static void runDownloader(Intent intent) {
        // onHandleIntent is called on the test thread, so the download has finished before idle()
        // delivers what it posted.
        Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    static void runLoader(Intent intent) {
        // Same as runDownloader, for the cache-file loader.
        Robolectric.buildService(AudioCacheLoader.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    String download(AudioCacheService service, String url) {
        // Fails at once if the service refused to start a download, e.g. with no network.
        assertTrue(service.downloadFile(url));
        runDownloader(started("FileDownloader"));
        return service.getFilePath(url);
    }

    Intent receivedLast(String action) {
        // Searches from the end, so the latest broadcast of that action wins; the refusal test
        // depends on this for its second ERROR.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getAction().equals(P + "AudioCache.broadcast." + action)) {
                return received.get(i);
            }
        }
        throw new AssertionError(action + " was not broadcast");
    }

    @Test
    public void downloadsATrackWithProgressAndAutoplays() throws IOException {
        String url = url("/track.mp3");
        // Matched later by its action "play" in started("play"), which proves the autoplay intent
        // was sent.
        PendingIntent play = PendingIntent.getService(app, 0, new Intent("play", null, app, AudioCacheService.class), 0);
        Intent intent = new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
        intent.putExtra(P + "extra.FROM_URI", url);
        intent.putExtra(P + "extra.AUTOPLAY", true);
        intent.putExtra(P + "extra.AUTOPLAY_INTENT", play);
        // Delivers the DOWNLOAD intent as start id 1, which makes the service start the
        // downloader.
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class, intent).create().startCommand(0, 1).get();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter progress = new IntentFilter(FileDownloader.BROADCAST_PROGRESS);
        // The category is added so the filter matches progress broadcasts that carry
        // Intent.CATEGORY_DEFAULT.
        progress.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the downloader runs, so every progress broadcast of this download is
        // seen.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progressNotification = shadowOf(notifications).getNotification(R.id.audio_download_notification);
            }
        }, progress);

        runDownloader(started("FileDownloader"));

        String path = service.getFilePath(url);
        assertTrue(service.isCached(url));
        assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));
        assertEquals(path, receivedLast("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        // The final progress equals the full body, 17 bytes for TRACK.
        assertEquals(TRACK.length, progressNotification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(new File(path).getName(), progressNotification.extras.getString(Notification.EXTRA_TEXT));
        // started throws if no intent with action "play" was started, so this line is the autoplay
        // check.
        started("play");
    }

    @Test
    public void reportsATrackAlreadyCached() {
        AudioCacheService service = bind();
        String url = url("/track.mp3");
        String path = download(service, url);

        // The second request for a cached url must succeed without starting a downloader.
        assertTrue(service.download(url, false, false, null));
        idle();

        assertEquals(path, receivedLast("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertEquals(CacheItem.CacheState.READY, service.getCacheItem(url).state);
        // The queue was drained by download(), so null here means nothing new was started.
        assertNull(shadowOf(app).getNextStartedService());
        // Nothing is downloading, so the download notification is gone.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void cancelsARunningDownload() throws Exception {
        AudioCacheService service = bind();
        String url = url("/long.mp3");
        service.downloadFile(url);
        // startCommand hands the intent to the downloader's own worker, unlike runDownloader, so
        // the test thread stays free to cancel mid-transfer.
        ServiceController<FileDownloader> downloader =
                Robolectric.buildService(FileDownloader.class, started("FileDownloader")).create().startCommand(0, 1);
        // Waits until 2621440 bytes are out and the server is holding the rest.
        assertTrue(firstPartSent.await(5, TimeUnit.SECONDS));

        service.cancelDownload(url);
        // The second FileDownloader intent is the cancel that cancelDownload started; it is
        // delivered as start id 2.
        downloader.withIntent(started("FileDownloader")).startCommand(0, 2);
        // The downloader stopped itself, so the system destroys it.
        assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
        downloader.destroy();
        // Lets the server send the remaining part so the worker's read can end.
        release.countDown();
        ((Looper) ReflectionHelpers.getField(downloader.get(), "mServiceLooper")).getThread().join(5000);
        idle();

        assertEquals(CacheItem.CacheState.CANCELLED, service.getCacheItem(url).state);
        assertFalse(service.isCached(url));
        assertFalse(new File(service.getFilePath(url)).exists());
    }

    @Test
    public void aCancelWithoutExtrasCancelsAndIsNoDownload() {
        // Records the downloader's own CANCELLED and ERROR broadcasts.
        List<Intent> downloader = AudioServiceTest.receive(app, P + "FileDownloader.broadcast.", "CANCELLED", "ERROR");
        Intent cancel = new Intent(FileDownloader.ACTION_CANCEL, null, app, FileDownloader.class);
        ServiceController<FileDownloader> controller =
                Robolectric.buildService(FileDownloader.class, cancel).create().startCommand(0, 1);
        // Handled directly, with no FROM_URI or other extras; exactly one broadcast, CANCELLED,
        // must follow and no ERROR.
        controller.get().onHandleIntent(cancel);
        idle();

        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(1, downloader.size());
        assertEquals(FileDownloader.BROADCAST_CANCELLED, downloader.get(0).getAction());
    }

    @Test
    public void deletesACachedTrack() {
        AudioCacheService service = bind();
        String url = url("/track.mp3");
        String path = download(service, url);

        // Deleting removes both the entry and the downloaded file, and broadcasts DELETED with the
        // url.
        assertTrue(service.deleteItem(url));
        idle();

        assertFalse(new File(path).exists());
        assertFalse(service.isCached(url));
        assertEquals(url, receivedLast("DELETED").getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void savesTheCacheIndexAndLoadsItBack() {
        AudioCacheService service = bind();
        // Names the index file the service saves to and loads from.
        service.setCurrentFile("tracks.dat");
        String url = url("/track.mp3");
        String path = download(service, url);
        // The last download's end saves the current file.
        Intent save = started("AudioCacheSaver");
        // Runs the saver's work synchronously, as runDownloader does.
        Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
        idle();
        assertEquals("tracks.dat", receivedLast("SAVED").getStringExtra(P + "extra.FILENAME"));

        // As in a new process: nothing is registered.
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
        AudioCacheService later = bind();
        // Setting the current file on the fresh service makes it start a loader for that file.
        later.setCurrentFile("tracks.dat");
        runLoader(started("AudioCacheLoader"));

        assertEquals("tracks.dat", receivedLast("LOADED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(later.isCached(url));
        assertEquals(path, later.getFilePath(url));
    }

    @Test
    public void mergesAnOldCacheFileAndDeletesIt() throws IOException {
        // The old map is written under old.dat before any service exists, with one entry marked
        // cached.
        AudioCacheMap old = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        old.setPath("http://127.0.0.1/old.mp3", "/tracks/old.mp3");
        old.setFlag("http://127.0.0.1/old.mp3", true);
        AudioCacheSaver.save(app, "old.dat", old);
        AudioCacheService service = bind();
        service.setCurrentFile("audio_cache.dat");
        String url = url("/track.mp3");
        download(service, url);

        // Loading old.dat must merge its entry into the current map, keep the downloaded one and
        // delete old.dat.
        service.requestLoad("old.dat");
        runLoader(started("AudioCacheLoader"));

        assertTrue(service.isCached("http://127.0.0.1/old.mp3"));
        assertTrue(service.isCached(url));
        assertFalse(app.getFileStreamPath("old.dat").exists());
        assertEquals("old.dat", receivedLast("LOADED").getStringExtra(P + "extra.FILENAME"));
    }

    @Test
    public void recordsADownloadInTheCacheFileItWasAskedFor() throws IOException {
        AudioCacheService service = bind();
        service.setCurrentFile("first.dat");
        String url = url("/track.mp3");
        assertTrue(service.downloadFile(url));
        // The download is taken before the current file changes, so it belongs to first.dat.
        Intent download = started("FileDownloader");
        // Switching files while the download is pending checks that the result is still recorded
        // in first.dat.
        service.setCurrentFile("second.dat");

        runDownloader(download);
        Intent update = started("AudioCacheUpdater");
        Robolectric.buildService(AudioCacheUpdater.class, update).create().get().onHandleIntent(update);
        idle();

        String path = receivedLast("DOWNLOADED").getStringExtra(P + "extra.TO_PATH");
        assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));
        // Not in the service's current map, which is now second.dat's.
        assertFalse(service.hasItem(url));
        assertTrue(AudioCacheService.getCacheMap("first.dat").isCached(url));
        // Reads first.dat back from disk, so the update was saved, not only held in memory.
        assertEquals(path, AudioCacheLoader.load(app, "first.dat").getFilePath(url));
    }

    @Test
    public void evictsTheOldestEntryPastTheSizeBound() {
        AudioCacheService service = bind();
        String url = url("/track.mp3");
        String path = download(service, url);

        // With the track already present, adding defaultCacheSize entries makes one more than the
        // bound, e.g. size 3 gives 4, so the oldest, the track, is evicted and its file deleted.
        for (int i = 0; i < AudioCacheService.defaultCacheSize(); i++) {
            service.setItemStatus("http://127.0.0.1/" + i + ".mp3", CacheItem.CacheState.QUEUED);
        }
        idle();

        assertFalse(service.hasItem(url));
        assertTrue(service.hasItem("http://127.0.0.1/0.mp3"));
        assertFalse(new File(path).exists());
        assertEquals(url, receivedLast("DELETED").getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void refusesAnHtmlAnswerAndA404() {
        AudioCacheService service = bind();
        // Each case pairs a path with text the ERROR broadcast's FILE extra must contain.
        String[][] cases = {{"/page.mp3", "text/html"}, {"/missing.mp3", "404"}};
        for (String[] refused : cases) {
            String url = url(refused[0]);
            // download() still returns the path a refused download would have used, so the file's
            // absence can be checked.
            String path = download(service, url);

            assertEquals(CacheItem.CacheState.ERROR, service.getCacheItem(url).state);
            assertFalse(service.isCached(url));
            assertFalse(new File(path).exists());
            assertTrue(receivedLast("ERROR").getStringExtra(P + "extra.FILE").contains(refused[1]));
        }
    }

    @Test
    public void startsNoDownloadWithoutANetwork() {
        AudioCacheService service = bind();
        // No active network, so the service must refuse before starting anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertFalse(service.downloadFile(url("/track.mp3")));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void asksForAMissingCacheFileOnlyOnce() {
        AudioCacheService service = bind();
        service.requestLoad("gone.dat");
        runLoader(started("AudioCacheLoader"));

        // The loader records the missing file under "notfound_" plus its name.
        assertTrue(app.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE).getBoolean("notfound_gone.dat", false));
        // The second request must start no loader because of that record.
        service.requestLoad("gone.dat");
        assertNull(shadowOf(app).getNextStartedService());
    }
}
