/*
 * Tests SetRingtoneService by handing it the intent the audio screen sends and running
 * onHandleIntent on a Robolectric-built service. The main looper is then idled so that its local
 * broadcasts and toasts are delivered. Each case checks the broadcast action and the toast text.
 * It also checks the RingtoneManager default for the type, which must be a media store row in the
 * type's folder, carrying the type's flag and holding the track's bytes. Bundled assets, a
 * download over HTTP, a download that breaks off and a missing asset are covered.
 */
package com.ixlerel.dev648196.app837821;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects broadcast actions in the order received, for the whole test, so get(0) is the first
     * broadcast since the last clear.
     */
    private final List<String> actions = new ArrayList<>();

    /** Listens as the audio screen does. */
    @Before
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(SetRingtoneService.RINGTONE_SET);
        filter.addAction(SetRingtoneService.ERROR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // LocalBroadcastManager delivers through the main looper, which is why setAudioAs idles it
        // before returning.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);
    }

    /** Starts the service with the intent the audio screen sends; returns the broadcasts sent so far. */
    private List<String> setAudioAs(AudioItem item, int type) {
        Intent intent = new Intent(context, SetRingtoneService.class);
        intent.putExtra(SetRingtoneService.AUDIO_ITEM, item);
        // The cast selects putExtra(String, String), since a bare null matches several overloads.
        intent.putExtra(SetRingtoneService.AUDIO_FOLDER, (String) null);
        intent.putExtra(SetRingtoneService.RINGTONE_TYPE, type);
        // onHandleIntent is called directly, so the work runs on the test thread and has finished
        // when the call returns.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        // Runs the pending broadcasts and toasts posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return actions;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // Copies 8192 bytes at a time until read returns -1, then closes the stream.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    /** The default sound of the type is a media store row of that type, in its folder, with the track's bytes. */
    private void assertSet(int type, String directory, String column, byte[] bytes) throws Exception {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        // The default URI must resolve to a media store row, read for its relative path and the
        // type's flag column.
        Cursor row = context.getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns.RELATIVE_PATH, column}, null, null, null);
        assertTrue(row.moveToFirst());
        // Relative paths are stored with a trailing slash, as in "Ringtones/".
        assertEquals(directory + "/", row.getString(0));
        assertEquals(1, row.getInt(1));
        row.close();
        assertArrayEquals(bytes, read(context.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void bundledTracksBecomeRingtoneNotificationSoundAndAlarm() throws Exception {
        // The expected bytes are read straight from the bundled assets.
        byte[] low = read(context.getAssets().open("tone_low.wav"));
        byte[] high = read(context.getAssets().open("tone_high.wav"));
        AudioItem item = new AudioItem("tone_low.wav", "Low tone", "", AudioItem.Source.ASSET);

        assertEquals(SetRingtoneService.RINGTONE_SET, setAudioAs(item, RingtoneManager.TYPE_RINGTONE).get(0));
        assertSet(RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES,
                MediaStore.Audio.AudioColumns.IS_RINGTONE, low);
        assertEquals("Track set as ringtone", ShadowToast.getTextOfLatestToast());

        item = new AudioItem("tone_high.wav", "High tone", "", AudioItem.Source.ASSET);
        setAudioAs(item, RingtoneManager.TYPE_NOTIFICATION);
        assertSet(RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION, high);
        assertEquals("Track set as notification sound", ShadowToast.getTextOfLatestToast());

        setAudioAs(item, RingtoneManager.TYPE_ALARM);
        assertSet(RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS,
                MediaStore.Audio.AudioColumns.IS_ALARM, high);
        assertEquals("Track set as alarm sound", ShadowToast.getTextOfLatestToast());
        // Three calls, three broadcasts, none of them ERROR.
        assertEquals(3, actions.size());
        assertFalse(actions.contains(SetRingtoneService.ERROR));
        // Each kind keeps its own default.
        assertFalse(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
                .equals(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM)));
    }

    @Test
    public void remoteTrackIsDownloadedAndSet() throws Exception {
        final byte[] body = read(context.getAssets().open("tone_low.wav"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/remote_tone.wav", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.createContext("/broken.wav", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // A length of 0 makes the server send a chunked body of any length, so half the
                // bytes go out before the handler throws and the stream ends early.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                // The connection breaks off before the rest of the track.
                throw new java.io.IOException("broken off");
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Source.FILE with an http URL makes the service download the track.
            AudioItem broken = new AudioItem(base + "/broken.wav", "Broken tone", "", AudioItem.Source.FILE);
            assertEquals(SetRingtoneService.ERROR, setAudioAs(broken, RingtoneManager.TYPE_RINGTONE).get(0));
            // The half-written sound is not left in the shared folder.
            Cursor rows = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            // The external audio table must stay empty after the broken download.
            assertEquals(0, rows.getCount());
            rows.close();
            // Cleared so that get(0) below is the second call's broadcast.
            actions.clear();

            AudioItem item = new AudioItem(base + "/remote_tone.wav", "Remote tone", "", AudioItem.Source.FILE);
            assertEquals(SetRingtoneService.RINGTONE_SET, setAudioAs(item, RingtoneManager.TYPE_RINGTONE).get(0));
        } finally {
            server.stop(0);
        }
        // Checked after the server has stopped, so the bytes must come from the stored copy.
        assertSet(RingtoneManager.TYPE_RINGTONE, Environment.DIRECTORY_RINGTONES,
                MediaStore.Audio.AudioColumns.IS_RINGTONE, body);
    }

    @Test
    public void unreadableTrackGivesError() {
        AudioItem item = new AudioItem("missing.wav", "Missing", "", AudioItem.Source.ASSET);
        assertEquals(SetRingtoneService.ERROR, setAudioAs(item, RingtoneManager.TYPE_ALARM).get(0));
        assertEquals("Unable to set the track as alarm sound", ShadowToast.getTextOfLatestToast());
        // After the failure, no default alarm sound is set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));
    }
}
