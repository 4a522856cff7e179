/*
 * Drives the audio player screen as a user does, opened from the home screen through StartApp,
 * which runs the app's services as the system would. Each interaction is followed by
 * StartApp.runServices or runServicesUntil so services and the main looper deliver their results.
 * Assertions then read the views, toasts, saved preferences, started activities and the running
 * AudioService. A local HTTP server stands in for a stream's status page where a test needs one.
 * tearDown stops the server, takes the activity through its end, stops the services and clears the
 * static singletons, in that order, so each test starts from nothing.
 */
package com.ixlerel.dev648196.app837821;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The audio player screen's jobs, each from the home screen as a user reaches it, with the app's
 * services run as the system runs them (StartApp). The host's MediaPlayer stand-in plays every
 * source for two seconds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.StartedServices.class)
public class AudioScreenTest {

    /**
     * The playlist JSON the screen saves in the app's files directory.
     */
    private static final String PLAYLIST_FILE = "Audioplayer_1601272669_31bd1838f0_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Activity> controller;
    private Audioplayer_1601272669_31bd1838f0 screen;
    private HttpServer server;

    @Before
    public void setUp() {
        // Every data source reports a 2000 ms duration and zero preparation delay, so tracks are
        // ready at once and show as 0:02.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Reports external storage as mounted for the whole test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // Null when a test failed before opening the screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StartApp.stopServices();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
    }

    /** Opens the screen from the home screen; waits for its list and for the first track to play. */
    private void open() {
        openOnly();
        // audio() stays null until the AudioService is running, so the null check must come first.
        StartApp.runServicesUntil(() -> audio() != null && audio().isPlaying());
    }

    private void openOnly() {
        // Opens the entry labelled "Audio player" from the home screen; the list and playback are
        // not waited for.
        controller = StartApp.open(HomeActivityTest.startHome(), "Audio player");
        screen = (Audioplayer_1601272669_31bd1838f0) controller.get();
    }

    private AudioService audio() {
        // The running AudioService instance, or null if none is running.
        return (AudioService) StartApp.running(AudioService.class);
    }

    private RecyclerView rows() {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    private String row(int index) {
        // Rows are TextViews; the index is a child index, so it counts only the rows laid out on
        // screen.
        return ((TextView) rows().getChildAt(index)).getText().toString();
    }

    private int rowColor(int index) {
        // Row marks are ColorDrawable backgrounds; the playing row uses R.color.current_track and
        // the others Color.TRANSPARENT.
        return ((ColorDrawable) rows().getChildAt(index).getBackground()).getColor();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Runs services after the click so the resulting state is in the views before the caller
        // asserts.
        StartApp.runServices();
    }

    private void tapRow(int index, String title) {
        rows().getChildAt(index).performClick();
        // Waits for this exact title, so playback of the previously selected track cannot satisfy
        // the wait.
        StartApp.runServicesUntil(() -> audio().isPlaying() && audio().getCurrentTitle().equals(title));
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void perform(int id) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private void menu(int id) {
        perform(id);
        StartApp.runServices();
    }

    private void assertToast(String text) {
        // Toasts may come from a service, so services run until the expected text is the latest
        // toast.
        StartApp.runServicesUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private String savedMode(String key) {
        // The screen's own preferences, where shuffle and repeat modes are saved as enum names.
        return app.getSharedPreferences("com.ixlerel.dev648196.app837821.AudioActivity", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    /** Long-presses a row and picks the entry with this title from the context menu. */
    private void contextMenu(int index, String title) {
        // The long click must be handled and must show the context menu as an AlertDialog.
        assertTrue(rows().getChildAt(index).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(title)) {
                // Services run right after the pick so its effect is visible; a missing title
                // fails the test.
                shadowOf(menu).clickOnItem(i);
                StartApp.runServices();
                return;
            }
        }
        throw new AssertionError("no context menu entry " + title);
    }

    private String sharedText() {
        // The share must have started an ACTION_SEND activity; its text is what was shared.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private void allowWriteSettings(int mode) {
        // Sets the write-settings app op for this app's uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Answers the screen's storage permission request as the user does. */
    private void answerPermission(boolean grant) {
        // Answers with the request code of the screen's last permission request.
        int requestCode = shadowOf(screen).getLastRequestedPermission().requestCode;
        if (grant) {
            // A grant is also recorded on the application so later permission checks pass.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        screen.onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        StartApp.runServices();
    }

    /** Serves a stream status page at 7.html, answering once release opens; returns the stream's uri. */
    private String serveStatus(String page, CountDownLatch release) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The stream uri below has the same host and port, so a request for /7.html on that host
        // reaches this handler.
        server.createContext("/7.html", exchange -> {
            try {
                // The answer is held until release opens; a latch of count 0 answers at once.
                release.await();
            } catch (InterruptedException e) {
                // An interrupted wait returns without sending a response.
                return;
            }
            byte[] body = page.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Path /live is only the stream uri the screen is given; the server serves /7.html alone.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
    }

    /** Picks Track info on a row, waits for the info dialog and closes it; returns its view. */
    private View trackInfo(int index) {
        contextMenu(index, "Track info");
        // Waits for the support-library AlertDialog, the info dialog, not the progress dialog
        // shown while fetching.
        StartApp.runServicesUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        StartApp.runServices();
        // Robolectric prepares a managed dialog only when it creates it; Android does on every show.
        screen.removeDialog(2);
        // The dialog's view still holds the shown texts after it is closed.
        return dialog.getWindow().getDecorView();
    }

    private static String text(View view, int id) {
        View text = view.findViewById(id);
        // Hidden views give null, so assertNull checks that a section was hidden.
        return text.getVisibility() == View.VISIBLE ? ((TextView) text).getText().toString() : null;
    }

    @Test
    public void listShowsThePlaceholderPlaylistExpandedThenLoadedFromItsSavedJson() throws Exception {
        open();
        assertEquals("Audio player", screen.getTitle().toString());
        // Six rows: the placeholder playlist with its bundled playlist file expanded.
        assertEquals(6, rows().getAdapter().getItemCount());
        assertEquals("Low tone", row(0));
        assertEquals("Live stream", row(3));
        // The bundled playlist file became its two tracks.
        assertEquals("tone_high.wav", ((PlaylistAdapter) rows().getAdapter()).getItem(4).uri);
        File saved = app.getFileStreamPath(PLAYLIST_FILE);
        // Zeroing the time lets the wait below see when leaving the screen writes the file again.
        assertTrue(saved.setLastModified(0));
        controller.pause().stop().destroy();
        // Leaving the screen saves the list again.
        StartApp.runServicesUntil(() -> saved.lastModified() != 0);
        String json = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        // Editing the saved JSON marks the file so the reopened list must come from it.
        Files.write(saved.toPath(), json.replace("Remote tone", "Saved remote tone").getBytes("UTF-8"));

        openOnly();
        // The edited title on the third row shows the list came from the saved JSON.
        StartApp.runServicesUntil(() -> rows().getChildCount() > 2 && row(2).equals("Saved remote tone"));
        assertEquals("Saved remote tone", row(2));
        assertEquals(6, rows().getAdapter().getItemCount());
    }

    @Test
    public void upGoesBackToTheHomeScreen() {
        open();
        // Selects Up directly with a menu item carrying android.R.id.home.
        assertTrue(screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home)));
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tappingATrackPlaysItWithTitleTimesAndSeekBar() {
        open();
        assertEquals("Low tone", text(R.id.track_title));
        tapRow(1, "High tone");
        assertEquals("High tone", text(R.id.track_title));
        // Read right after the tap, before any time passes.
        assertEquals("0:00", text(R.id.time_current));
        // 2000 ms is shown as 0:02.
        assertEquals("0:02", text(R.id.time_total));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertTrue(seekBar.isEnabled());
        assertEquals(2000, seekBar.getMax());
        assertTrue(shown(R.id.pause));
        assertFalse(shown(R.id.play));
        // The playing track's row is marked.
        assertEquals(screen.getResources().getColor(R.color.current_track), rowColor(1));
        assertEquals(Color.TRANSPARENT, rowColor(0));

        // Advancing the main looper by 1000 ms moves the shown time to 0:01 and the bar to at
        // least 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("0:01", text(R.id.time_current));
        assertTrue(seekBar.getProgress() >= 1000);
    }

    @Test
    public void playPausePreviousAndNextButtons() {
        open();
        click(R.id.next);
        // Each button change starts a new track, so playback is waited for before the title is
        // read.
        StartApp.runServicesUntil(() -> audio().isPlaying());
        assertEquals("High tone", text(R.id.track_title));
        click(R.id.prev);
        StartApp.runServicesUntil(() -> audio().isPlaying());
        assertEquals("Low tone", text(R.id.track_title));

        click(R.id.pause);
        // Pausing swaps the pause button for play.
        assertTrue(audio().isPaused());
        assertTrue(shown(R.id.play));
        assertFalse(shown(R.id.pause));
        // The time blinks while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkTimer.INTERVAL_MILLIS));
        // After one blink interval the time view is hidden.
        assertFalse(shown(R.id.time_current));

        click(R.id.play);
        // Resuming continues the same track and shows the time again.
        assertTrue(audio().isPlaying());
        assertEquals("Low tone", audio().getCurrentTitle());
        assertTrue(shown(R.id.pause));
        assertTrue(shown(R.id.time_current));
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        open();
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calls the listener as a user drag would, with fromUser true, at 1500 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        StartApp.runServices();
        assertEquals(1500, audio().getPosition());
        // 1500 ms is shown rounded down, as 0:01.
        assertEquals("0:01", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatByTheIndicatorsAndByTheMenu() {
        open();
        // Each indicator tap toggles the mode, shows a toast and saves the mode.
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio().getShuffleMode());
        assertEquals("SHUFFLE", savedMode("PLAYLIST_MODE"));
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());

        // Repeat cycles ONE_TRACK, then ALL_TRACKS, then OFF, one step per tap.
        click(R.id.indicator_repeat);
        assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio().getRepeatMode());
        click(R.id.indicator_repeat);
        assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals("OFF", savedMode("REPEAT_MODE"));

        // Menu choices must set modes without a toast, so the toast count must not change.
        int toasts = ShadowToast.shownToastCount();
        menu(R.id.shuffle_mode_on);
        menu(R.id.repeat_mode_all);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio().getShuffleMode());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio().getRepeatMode());
        // Rebuilding the menu makes it reflect the modes now set.
        screen.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menuItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menuItem(R.id.repeat_mode_all).isChecked());
        assertFalse(menuItem(R.id.repeat_mode_off).isChecked());
    }

    @Test
    public void stopFromTheMenu() {
        open();
        // Stopping clears the title, resets the time and shows play.
        menu(R.id.stop);
        assertEquals(AudioService.PlaybackState.Stopped, audio().getPlaybackState());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
        assertTrue(shown(R.id.play));
    }

    @Test
    public void shareFromTheMenuAndFromATracksContextMenu() {
        open();
        menu(R.id.share);
        // The menu shares the playing track, the first row, with its uri.
        assertEquals("Listening to Low tone tone_low.wav", sharedText());
        // Row 2's uri is shared as it stands, as a remote address.
        contextMenu(2, "Share");
        assertEquals("Listening to Remote tone http://localhost:8000/remote_tone.wav",
                sharedText());
    }

    @Test
    public void ringtoneNotificationSoundAndAlarmAfterSettingsAndStorageAccess() {
        open();
        // Write settings start denied, so the screen must first send the user to the settings
        // screen.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        contextMenu(0, "Set as ringtone");
        // First the write-settings screen, which the user allows.
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        StartApp.runServices();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Returns from the settings screen with the op now allowed; the storage permission request
        // follows.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        // Then the storage permission.
        answerPermission(true);
        assertToast("Track set as ringtone");
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // Both access grants are already held, so the next two sounds are set without asking.
        contextMenu(1, "Set as notification sound");
        assertToast("Track set as notification sound");
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        contextMenu(1, "Set as alarm sound");
        assertToast("Track set as alarm sound");
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void aLiveStreamIsRefusedAsASoundAndADeniedPermissionSetsNothing() {
        open();
        // With storage granted beforehand, the only refusal left is that row 3 is a live stream.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        contextMenu(3, "Set as alarm sound");
        assertEquals("A live stream cannot be set as alarm sound", ShadowToast.getTextOfLatestToast());

        // The denied request must leave the ringtone unset and SetRingtoneService not running.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        contextMenu(0, "Set as ringtone");
        answerPermission(false);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertNull(StartApp.running(SetRingtoneService.class));
    }

    @Test
    public void trackInfoOfTheLiveStreamThenABundledTrackAndARemoteTrack() throws Exception {
        open();
        ((PlaylistAdapter) rows().getAdapter()).getItem(3).uri = serveStatus("12,1,40,100,9,128,Tone Show",
                new CountDownLatch(0));
        View info = trackInfo(3);
        // The stream's title line and status section come from the served page.
        assertEquals("Live stream\n\nTone Show", text(info, R.id.title_text));
        assertTrue(text(info, R.id.shoutcast_text).startsWith("Stream status: online"));
        // The artist line is hidden for the stream.
        assertNull(text(info, R.id.artist_text));

        // A file's dialog after the stream's hides the stream section.
        info = trackInfo(0);
        assertEquals("Low tone", text(info, R.id.title_text));
        assertEquals("A 440 Hz tone bundled with the app", text(info, R.id.description_text));
        assertNull(text(info, R.id.shoutcast_text));

        String remote = "http://localhost:8000/remote_tone.wav";
        // Gives the remote track's uri an artist, which the info dialog must show.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(remote, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Band");
        info = trackInfo(2);
        assertEquals("Remote tone", text(info, R.id.title_text));
        assertEquals("Tone Band", text(info, R.id.artist_text));
    }

    @Test
    public void cancellingTheTrackInfoFetchShowsNoInfo() throws Exception {
        open();
        CountDownLatch answer = new CountDownLatch(1);
        CountDownLatch ended = new CountDownLatch(1);
        ((PlaylistAdapter) rows().getAdapter()).getItem(3).uri = serveStatus("12,1,40,100,9,128,Tone Show", answer);
        contextMenu(3, "Track info");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Cancelling the progress dialog while the status request is still blocked.
        progress.cancel();
        StartApp.runServices();
        answer.countDown();
        // The screen's tasks run one after another: this one runs once the cancelled fetch has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        // Up to 20 seconds for the cancelled fetch and then this task to run.
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        StartApp.runServices();
        // No info dialog appeared for the cancelled fetch.
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refreshExpandsTheListAgainWithASpinner() {
        open();
        perform(R.id.refresh);
        // perform runs no services, so the spinner is still the item's action view here.
        assertNotNull(MenuItemCompat.getActionView(menuItem(R.id.refresh)));
        // The spinner is removed once the list is expanded again.
        StartApp.runServicesUntil(() -> MenuItemCompat.getActionView(menuItem(R.id.refresh)) == null);
        assertNull(MenuItemCompat.getActionView(menuItem(R.id.refresh)));
        assertEquals(6, rows().getAdapter().getItemCount());
    }

    @Test
    public void goToCurrentTrackScrollsToIt() {
        open();
        tapRow(1, "High tone");
        LinearLayoutManager layout = (LinearLayoutManager) rows().getLayoutManager();
        // Scrolling to the last row moves the playing row, row 1, out of first place.
        rows().scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(layout.findFirstVisibleItemPosition() > 1);
        menu(R.id.goto_current_track);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Going to the current track brings its row back to first position.
        assertEquals(1, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void theCacheServiceIsBoundAndMarksTheTrackThatPlays() {
        open();
        // Restarting the screen binds the cache service again.
        controller.pause().stop().restart().resume();
        // The bound cache service is read from the screen's private field.
        AudioCacheService cache = ReflectionHelpers.getField(screen, "cacheService");
        // The first track becomes PLAYING in the cache once the screen is bound again.
        StartApp.runServicesUntil(() -> cache.getCacheItem("tone_low.wav").state == CacheItem.CacheState.PLAYING);
        assertEquals(CacheItem.CacheState.PLAYING, cache.getCacheItem("tone_low.wav").state);
    }

    @Test
    public void stateIsKeptAcrossARotation() {
        open();
        tapRow(1, "High tone");
        click(R.id.pause);
        // Recreating the activity as a rotation does; the new instance replaces screen.
        controller.recreate();
        screen = (Audioplayer_1601272669_31bd1838f0) controller.get();
        // The new screen must first get its adapter, then its six rows and the paused title.
        StartApp.runServicesUntil(() -> rows().getAdapter() != null && rows().getAdapter().getItemCount() == 6
                && text(R.id.track_title).equals("High tone"));
        assertEquals("High tone", text(R.id.track_title));
        assertTrue(shown(R.id.play));
        assertTrue(audio().isPaused());
        assertEquals(6, rows().getAdapter().getItemCount());
        // The paused track resumes in the new instance.
        click(R.id.play);
        assertTrue(audio().isPlaying());
    }

    @Test
    public void withoutAPlaylistYetPreviousNextAndGoToCurrentTrackSaySo() {
        // Services are not run, so the screen has no playlist yet.
        openOnly();
        // Clicked directly, without running services, so the list is still absent.
        screen.findViewById(R.id.next).performClick();
        assertEquals("No playlist", ShadowToast.getTextOfLatestToast());
        // The same holds for going to the current track.
        perform(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
    }
}
