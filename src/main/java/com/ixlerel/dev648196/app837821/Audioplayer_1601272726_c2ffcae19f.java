/*
 * Shows a playlist of audio tracks in a RecyclerView under a control bar (play, pause, previous,
 * next, seek bar, shuffle and repeat) and drives playback through a bound AudioService. The
 * playlist is either built at once from resource arrays or requested from the PlaylistManager
 * service with LOAD and EXPAND intents; the replies come back as local broadcasts, and
 * PlaylistManagerReceiver installs the playlist, syncs it with the service and refreshes the list.
 * AudioServiceReceiver keeps the controls in step with playback-state broadcasts, and
 * progressUpdater polls the service position every second while it plays. Context-menu actions set
 * ringtones through a two-step permission flow whose state is carried in the pending fields, show
 * track info through dialog 3 and then dialog 2, and pass cache work to AudioCacheService. onStart
 * binds the service and registers the receivers, and onStop undoes both, so every service-driven
 * update happens between those two calls.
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
import android.media.AudioManager;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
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
 * Serves as the click listener for every control-bar button and as both row callbacks of
 * PlaylistAdapter, so button clicks, row taps and row context menus all arrive at methods of this
 * one activity and share its fields.
 */
public class Audioplayer_1601272726_c2ffcae19f extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackContextMenuListener {
    /**
     * Name of the preferences file that holds the shuffle and repeat modes. The list scroll
     * position is kept in the activity's own getPreferences file instead, so the two never
     * collide.
     */
    private static final String SHARED_PREFS_NAME = "com.ixlerel.dev648196.app837821.AudioActivity";
    /**
     * Key whose value is a Playlist.ShuffleMode constant name. setShuffleMode writes it and
     * getSavedShuffleMode turns it back into the enum.
     */
    private static final String SHARED_PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Key whose value is a Playlist.RepeatMode constant name. setRepeatMode writes it and
     * getSavedRepeatMode reads it back.
     */
    private static final String SHARED_PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Key in the activity-private preferences for the adapter position of the first fully visible
     * row. saveListScroll writes it and restoreListScroll reapplies it.
     */
    private static final String VIEW_POSITION = "listIndex";

    private static boolean sFirstLaunch = true;
    /**
     * Shared by all instances; isParentReachable asks it about the "material" key.
     */
    private static AndromoActivity.ParentResolver sHelper = new AndromoActivity.ParentResolver();

    // group ids for context menu.
    static final int MENU_SET_RINGTONE = 1;
    /**
     * onTrackContextMenu passes these values to menu.add as group ids and puts the track index in
     * the item id; onContextItemSelected then switches on the group. The three MENU_SET_* values
     * also serve as permission request codes, which is how onRequestPermissionsResult knows which
     * sound type a grant belongs to.
     */
    static final int MENU_SET_NOTIFICATION_SOUND = 2;
    static final int MENU_SET_ALARM_SOUND = 3;
    static final int MENU_SHARE = 4;
    /**
     * The download, cache and playback groups from here onward are handled in
     * onContextItemSelected, where each acts on the track whose index is carried in the menu
     * item's id.
     */
    static final int MENU_DOWNLOAD_AND_PLAY = 11;
    static final int MENU_CACHE = 12;
    static final int MENU_STOP_DOWNLOAD = 13;
    static final int MENU_PLAY = 14;
    static final int MENU_STREAM = 15;
    static final int MENU_PAUSE = 16;
    static final int MENU_STOP = 17;
    static final int MENU_RESET = 18;
    static final int MENU_DELETE = 19;
    /**
     * Opens progress dialog 3. Its onPrepareDialog starts fetching the track details, and info
     * dialog 2 replaces it when they arrive.
     */
    static final int MENU_TRACK_INFO = 6;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult. It stays
     * apart from the values 1 to 3 that serve as runtime-permission request codes.
     */
    static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Set when a refresh blink is asked for before onCreateOptionsMenu has produced
     * refreshMenuItem. onCreateOptionsMenu replays the blink, and the flag survives recreation
     * through the saved instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh item. onCreate sets it from
     * playlistExpandable, because only an expandable playlist is refreshed through the
     * PlaylistManager.
     */
    private boolean needRefreshAction;

    /**
     * The track whose details are being fetched for the progress dialog. It is parcelled into the
     * saved state, so after recreation onCreate treats track info as still pending. It is cleared
     * once a result or an error arrives.
     */
    AudioItem gettingTrackItem;
    /**
     * The running background info task. It is cancelled when the user cancels the progress dialog
     * and in onDestroy.
     */
    ActivityTask trackInfoTask;
    /**
     * Holds either the last metadata text fetched for a live stream or, once parsing gave no
     * usable metadata, that stream's uri. isNewBadHtml compares a stream uri against it to decide
     * whether to fetch again. It is saved across recreation under "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * True when the PlaylistManager service can expand the resource track list. In onCreate it
     * chooses between loading a saved playlist and building a static one, and it gates the save in
     * onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True for a fresh launch that did not come from the notification. Whichever of refreshAdapter
     * and onServiceConnected first has both a playlist and a bound service consumes it, starting
     * playback only if the player is idle.
     */
    private boolean autoPlayPending;
    private boolean activityPaused;
    /**
     * The playlist shown in the list. onServiceConnected may replace it with the service's own
     * instance of the same source, after which the activity and the service share one object.
     */
    private Playlist playlist;
    /**
     * Set only by onServiceConnected and cleared in onDestroy, so every use checks it for null
     * first.
     */
    private AudioService audioService;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Every service, ringtone and playlist-manager notification arrives as a local broadcast.
     * Receivers are registered on this manager in onStart and removed in onStop.
     */
    private LocalBroadcastManager broadcastManager;

    //region PROPERTIES
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheRefreshTask cacheRefreshTask;

    /**
     * When this is null, the cache actions in onContextItemSelected start AudioCacheService with
     * DOWNLOAD or DELETE intents instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    private CacheSession cacheBindingHolder;
    private boolean cacheServiceBound;
    /**
     * -1 means not yet resolved. onCreate replaces it with AppUtils.getDefaultColor, and it is
     * later passed to AppUtils.getLabel when the fallback share text is built.
     */
    int toolbarThemeColor = -1;
    /**
     * Content view of info dialog 2. onCreateDialog inflates it and onPrepareDialog fills it on
     * every show.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog. It is captured in onSaveInstanceState, restored in
     * onCreate, reapplied after layout in onPrepareDialog and reset to 0 whenever new info is
     * shown.
     */
    int trackInfoScrollY;
    /**
     * Texts shown in the info dialog. setTrackInfo produces them and the saved state carries them
     * through recreation; a null or empty value hides that section.
     */
    String trackInfoTitle,
            trackInfoAlbum,
            trackInfoArtist,
            trackInfoYear,
            trackInfoShoutcast,
            trackInfoDescription;
    /**
     * True while the info dialog is up. The dialog's button and its cancel listener clear it, and
     * onSaveInstanceState records it.
     */
    boolean showingTrackInfo;

    /**
     * While a sound request waits on a dialog or a settings screen, pendingRequestCode holds the
     * MENU_SET_* type and pendingRingtoneType holds the track index. A value of -1 in either means
     * nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingRingtoneType = -1;

    /**
     * Read again from PodcastPreferences in each onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * A single reused toast, so showToast replaces the text at once instead of queuing a new toast
     * behind the previous one.
     */
    private Toast toast = null;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitleText, kept even when the title view is missing. Several
     * paths compare it with the no_track string before overwriting the title, and it is saved
     * across recreation.
     */
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private int toolbarColor;
    /**
     * Default tints for enabled and disabled controls, used until applyToolbarColors replaces them
     * from the theme or the toolbar swatch.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;
    /**
     * serviceBound becomes true in onServiceConnected, and bindRequested becomes true as soon as
     * bindService is called. Together they keep onStart and playTrackAt from binding twice and
     * tell onStop whether an unbind is needed.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Non-null only when the menu was created with the refresh item kept. While it is null, the
     * blink helpers leave the menu alone.
     */
    private MenuItem refreshMenuItem;
    /**
     * Feature switches for the context-menu and share actions. The menu builders and
     * onContextItemSelected both check them.
     */
    private boolean showNotificationAction = true;
    private boolean showAlarmAction = true;
    private boolean showRingtoneAction = true;
    private boolean showShareAction = true;
    private boolean showShareAsAction = true;
    /**
     * Visibility the blinker applies on its next tick; it inverts after each tick.
     */
    private boolean titleBlinkVisible = false;
    /**
     * Created with the activity, so Runnables posted from the info-task callbacks run on the
     * activity's main thread, where the dialogs and toasts they touch belong.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, or -1 when absent. It is used
     * once, whether or not playback actually starts.
     */
    private int autoPlayTrack = -1;
    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;
    //endregion

    //region TRACK INFO LOADER HELPERS

    private void setTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        // Builds the info-dialog texts. Without metadata, the title is the item title alone and
        // the stream section is empty. With metadata, a non-empty stream title is appended after a
        // blank line; for example, item "Radio" with stream title "Song" gives "Radio", a blank
        // line, then "Song". The stream text lists the status, current listeners against the
        // limit, peak, maximum and bitrate, one per line.
        String shoutcast;
        // The comparison is by reference, so only the exact instance returned by
        // StreamMetadata.empty() counts as no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            final String newLine = System.getProperty("line.separator");
            trackInfoTitle = metadata.getTitle().length() > 0 ? item.title + newLine + newLine + metadata.getTitle() : item.title;

            final StringBuilder result = new StringBuilder();
            // Any non-zero online value selects the online text.
            result.append(metadata.online != 0 ?
                    getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline));
            result.append(newLine);

            result.append(getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.listenerLimit));
            result.append(newLine);

            result.append(getString(R.string.metadata_peak_listeners, metadata.peakListeners));
            result.append(newLine);

            result.append(getString(R.string.metadata_max_listeners, metadata.maxListeners));
            result.append(newLine);

            result.append(getString(R.string.metadata_bitrate, metadata.bitrate));
            shoutcast = result.toString();
        } else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        // Artist, album and year are always cleared here, so onPrepareDialog hides those three
        // sections for every track shown through this path.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // May be null or empty, in which case onPrepareDialog hides the description section.
        trackInfoDescription = item.description;
    }

    //endregion

    //region PRIVATE METHODS

    private String describeTrack(AudioItem item) {
        // Builds the share text. A titled track gets its non-empty artist, album and year in
        // parentheses: title "Song" with artist "A" and year "2000" gives "Song (A, 2000)", album
        // "B" with year "2000" gives "Song (B, 2000)", and a year alone gives "Song (2000)". An
        // untitled track falls back to its uri, and a null item to empty text. The result always
        // goes through the listening_to format string.
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one detail exists, so a bare title
                // stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum)
                            details = details + ", " + album;
                        if (hasYear)
                            details = details + ", " + year;
                    } else if (!hasAlbum) {
                        // Reached with neither artist nor album, so only the year, if any, goes
                        // inside the parentheses.
                        if (hasYear)
                            details = details + year;
                    } else {
                        details = details + album;
                        if (hasYear)
                            details = details + ", " + year;
                    }
                    title = details + ")";
                }
                // The title is never empty on this branch, so with showUri the result is the
                // title, one space, then the uri.
                text = item.showUri() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                final String uri = item.uri;
                if (uri != null && uri.length() > 0)
                    text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Always yields "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * Returns the persisted repeat mode. It falls back to the playlist, then the service, then OFF
     * only when the preferences cannot be read. Because getSavedRepeatMode supplies OFF when
     * nothing is stored, a first run yields OFF rather than the playlist's own mode.
     */
    private Playlist.RepeatMode resolveRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * Same resolution order as resolveRepeatMode, ending in SEQUENTIAL. A first run with nothing
     * stored yields SEQUENTIAL.
     */
    private Playlist.ShuffleMode resolveShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Returns null only when the preferences object is null. valueOf throws
     * IllegalArgumentException if the stored text is not a RepeatMode constant name.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        final SharedPreferences sp = getPrefs();
        if (sp != null) {
            String sIndex = sp.getString(SHARED_PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(sIndex);
        }
        return mode;
    }

    /**
     * Mirrors getSavedRepeatMode for the shuffle mode, with SEQUENTIAL as the stored default and
     * the same exception on an unknown name.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        final SharedPreferences sp = getPrefs();
        if (sp != null) {
            String sIndex = sp.getString(SHARED_PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(sIndex);
        }
        return mode;
    }

    /**
     * Reads the activity-level preferences, not the SHARED_PREFS_NAME file. With nothing saved, it
     * scrolls to row 0.
     */
    private void restoreListScroll() {
        final SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            int index = sp.getInt(VIEW_POSITION, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for example
     * in an empty list, and that case is stored as 0. The playback state name and the current
     * index go into the same commit, which writes synchronously before returning.
     */
    private void saveListScroll() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1)
                index = 0;
            final SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                final SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt(VIEW_POSITION, index);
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
     * True only when a service is bound, a playlist exists and both come from the same source. The
     * controls, broadcast handling and seeking all check this, so a service busy with another
     * playlist does not drive this screen.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean result =
                (audioService != null && playlist != null)
                        && playlist.isSameSourceAs(audioService.getPlaylist());
        return result;
    }

    /**
     * From API 23 the user must grant the write-settings permission explicitly. Older releases
     * need no grant, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);

        return true;
    }

    /**
     * A missing TelephonyManager is treated as phone-capable. Only PHONE_TYPE_NONE, meaning no
     * voice radio, returns false.
     */
    private boolean isPhoneCapable() {
        final TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the MEDIA_MOUNTED state counts. Read-only, removed or unmounted storage returns false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Needs a bound cache service to map the path to a file, and that file must exist on disk. A
     * null or empty path returns false.
     */
    private boolean isCacheFileReady(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    /**
     * When the menu item does not exist yet, the request is kept in startProgressWhenReady so
     * onCreateOptionsMenu can start the blink later.
     */
    private void startRefreshBlink() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            // the menu isn't ready yet; start once it is created
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears any deferred start, so a later menu creation does not start a blink that has
     * already ended.
     */
    private void stopRefreshBlink() {
        if (refreshMenuItem != null)
            android.support.v4.view.g.a(refreshMenuItem);
        startProgressWhenReady = false;
    }

    /**
     * The view is looked up only while the cached reference is null; onStop and playTrackAt null
     * it to force a fresh lookup. statusText is stored even when no view is found.
     */
    private void setTrackTitleText(String text) {
        this.statusText = text;
        if (trackTitleView == null)
            trackTitleView = findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Same lazy lookup as the title view; the time label reference is kept for the life of the
     * activity.
     */
    private void setCurrentTimeText(String text) {
        if (timeCurrentView == null)
            timeCurrentView = findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    private void setTotalTimeText(String text) {
        if (timeTotalView == null)
            timeTotalView = findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(text);
    }

    /**
     * An argument of -1 derives the active color from the toolbar theme, and if no theme resolves,
     * activeColor keeps its previous value. The inactive color starts equal to the active one and
     * is adjusted only when a toolbar theme exists. Play, pause, previous, next and both time
     * labels take the active color. Shuffle and repeat start inactive, and their indicator methods
     * re-tint them by mode.
     */
    private void applyToolbarColors(int pri) {
        if (pri == -1) {
            final int panel = ThemeUtils.resolveToolbarTheme(this, R.attr.toolbar_theme);
            if (panel != 0) {
                pri = ThemeUtils.getBaseColor(ThemeUtils.getToolbarTheme(this, panel));
                this.activeColor = pri;
            }
        } else {
            this.activeColor = pri;
        }

        // inactive buttons will be slightly darker
        this.inactiveColor = this.activeColor;
        final int darkPanel = ThemeUtils.resolveToolbarTheme(this, R.attr.toolbar_theme);
        if (0 != darkPanel) {
            this.inactiveColor = ThemeUtils.getAdjustedColor(ThemeUtils.getToolbarTheme(this, darkPanel), this.activeColor);
        }

        final ImageView playIndicator = findViewById(R.id.play);
        if (playIndicator != null)
            playIndicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        final ImageView pauseIndicator = findViewById(R.id.pause);
        if (pauseIndicator != null)
            pauseIndicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        final TextView titleText = findViewById(R.id.track_title);
        if (titleText != null)
            titleText.setTextColor(this.activeColor);
        final TextView currentText = findViewById(R.id.time_current);
        if (currentText != null)
            currentText.setTextColor(this.activeColor);
        final ImageView prevIndicator = findViewById(R.id.prev);
        if (prevIndicator != null)
            prevIndicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        final ImageView nextIndicator = findViewById(R.id.next);
        if (nextIndicator != null)
            nextIndicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        final ImageView shuffleImage = findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null)
            shuffleImage.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        final ImageView repeatImage = findViewById(R.id.indicator_repeat);
        if (repeatImage != null)
            repeatImage.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        final TextView totalText = findViewById(R.id.time_total);
        if (totalText != null)
            totalText.setTextColor(this.activeColor);
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the caller reports playing
     * and the service is playing this screen's playlist, so a service busy elsewhere leaves play
     * showing.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playerActive = playing && isPlayingCurrentPlaylist();
        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (playButton != null)
            if (playerActive)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (pauseButton != null)
            if (playerActive)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * The seek bar is looked up on every call because onStop drops the cached reference. When the
     * service is not playing this playlist, every control is reset to idle, the title shows
     * no_track and the rows are redrawn. Otherwise the bar and labels are filled from the service
     * and a seek listener is attached.
     */
    private void updateSeekBarAndTimes() {
        seekBar = findViewById(R.id.seekbar);

        // make sure we have a seekbar to play with
        if (seekBar == null)
            return;

        final boolean activePlayer =
                (audioService != null && isPlayingCurrentPlaylist());
        if (activePlayer) {
            seekBar.setEnabled(true);
        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitleText(getString(R.string.no_track));
            stopTitleBlink();
            // Redrawing the rows clears any playing state they still show from the other playlist.
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            return;
        }

        if (audioService.hasTrack()) {
            // The maximum is set before the progress, so the position is not clamped against a
            // stale range.
            seekBar.setMax(audioService.getDuration());
            // The service title is written only when no title view is cached, no status was
            // recorded or no_track is showing, so stream text set by broadcasts is not
            // overwritten.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                String title = audioService.getCurrentTitle();
                setTrackTitleText(title);
            }

            int pos = audioService.getPosition();
            // -1 means the service has no position yet, shown as 0:00.
            if (pos != -1) {
                seekBar.setProgress(pos);
                final String text = TimeFormatter.format(pos);
                setCurrentTimeText(text);
            } else {
                seekBar.setProgress(0);
                setCurrentTimeText("0:00");
            }

            int total = audioService.getDuration();
            if (total != -1) {
                final String text = TimeFormatter.format(total);
                setTotalTimeText(text);
            } else {
                setTotalTimeText("0:00");
            }

            // Starts the polling loop; progressUpdater reposts itself every second for as long as
            // the service plays.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            seekBar.setProgress(0);
        }

        // The listener is replaced on each call. Dragging seeks only while the service plays this
        // playlist, but the time label follows the thumb in either case.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && audioService != null) {
                    if (isPlayingCurrentPlaylist())
                        audioService.seekTo(progress);

                    final String text = TimeFormatter.format(progress);
                    setCurrentTimeText(text);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // make sure we set the correct button state.
        final boolean playing = audioService.isPlaying();
        updatePlayPauseButtons(playing);
    }

    /**
     * Moves the playlist's current index first, then looks the item up through the adapter;
     * without an adapter item nothing plays, although the index has already moved. The playlist is
     * handed to the service on every play so it never plays a stale copy, and the index travels in
     * the TRACK_INDEX extra. startPosition and autoplay are reset before each explicit play.
     */
    private void playTrackAt(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null ? (AudioItem) adapter.getItem(index) : null);
        if (item == null)
            return; // empty track info. can't play it.

        // we pass in the playlist each time so we make sure the service has the correct one.
        if (audioService != null) {
            audioService.setPlaylist(this.playlist);
            audioService.startPosition = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", index);
            startService(intent); // start service with new playlist.

            // invalidate cached title display
            this.trackTitleView = null;

            // The title view was nulled just above, so the next updateSeekBarAndTimes writes the
            // new track's title. If not yet bound, the same intent is used to bind, and
            // onServiceConnected refreshes the controls; bindRequested stops onStart from binding
            // a second time.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBarAndTimes(); // update seekbar and playback status text
            }
        }
    }

    /**
     * Any type other than ringtone, alarm or notification throws IllegalArgumentException, so only
     * those three RingtoneManager constants may be passed.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        int id;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                id = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_ALARM:
                id = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                id = R.string.notification_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(id);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream and, for ringtones only, that the device can take calls; each
     * failure shows a toast and stops. On success SetRingtoneService receives the item, the
     * playlist folder and the type, and it reports back through the broadcasts SetRingtoneReceiver
     * listens for.
     */
    private void setRingtoneForItem(int trackIndex, int type) {
        if (!isExternalStorageMounted()) {
            String operation = getRingtoneTypeName(type);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, operation),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        final AudioItem item = (playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null);
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        // check if item contains live stream
        if (item.sourceType.isLive()) {
            String operation = getRingtoneTypeName(type);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, operation),
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        // Notification and alarm sounds are still allowed on a device without telephony.
        if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
        setRingtoneIntent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_ITEM", item);
        setRingtoneIntent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        setRingtoneIntent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_TYPE", type);
        startService(setRingtoneIntent);
    }

    /**
     * Stores the type and track index in the pending fields before showing the dialog, because the
     * answer arrives in later callbacks. Accepting opens the system write-settings screen, and
     * onActivityResult then resumes with requestStoragePermissionAndSet. Any other button, or
     * backing out, clears both fields.
     */
    private void requestWriteSettingsAndSet(final int type, final int trackIndex) {
        pendingRequestCode = type;
        pendingRingtoneType = trackIndex;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package uri makes the settings screen open on this application's own
                        // entry.
                        intent.setData(Uri.parse("package:com.ixlerel.dev648196.app837821"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // user pressed back. abort the request.
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        };

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                listener,
                cancel
        );
    }

    /**
     * The request code passed to requestPermissions is the MENU_SET_* type; for example, 2 for a
     * notification sound, which onRequestPermissionsResult maps back to TYPE_NOTIFICATION. A
     * rationale dialog comes first only when the platform reports that the user declined before.
     * When the permission is already held, the sound is set at once and the pending fields are
     * cleared.
     */
    private void requestStoragePermissionAndSet(final int type, final int trackIndex) {
        // store these now. the user will be shown a dialog later and
        // we need the information to finish the operation.
        pendingRequestCode = type;
        pendingRingtoneType = trackIndex;

        // need to ask for write permission
        final String[] permissionStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // check for write permission
        int havePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (havePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored pendingRequestCode, which still equals type
                                // unless another request replaced it while this dialog was open.
                                ActivityCompat.requestPermissions(Audioplayer_1601272726_c2ffcae19f.this, permissionStorage, pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // user pressed back. abort the request.
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                };

                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        listener,
                        cancel
                );
            } else {
                ActivityCompat.requestPermissions(this, permissionStorage, type);
            }
        } else {
            // permission already granted. clear temp values.
            switch (type) {
                // A type outside the three MENU_SET_* values sets nothing here, but the pending
                // fields are still cleared below.
                case MENU_SET_RINGTONE:
                    setRingtoneForItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case MENU_SET_NOTIFICATION_SOUND:
                    setRingtoneForItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case MENU_SET_ALARM_SOUND:
                    setRingtoneForItem(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Asks the PlaylistManager service to read the saved playlist json no older than the given
     * age. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1601272726_c2ffcae19f_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME",
                "Audioplayer_1601272726_c2ffcae19f_playlist.json");
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Builds an empty playlist descriptor with this screen's id, source, owner and resolved modes,
     * and registers it through setCurrentPlaylist before the service is started. The intent
     * carries the resource array ids for files, titles, descriptions and types, plus a request to
     * save after expanding. The refresh blink runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1601272726_c2ffcae19f_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1601272726_c2ffcae19f/playlist_16";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = resolveShuffleMode();
        builder.repeatMode = resolveRepeatMode();
        builder.owner = getClass().getName();
        Audioplayer_1601272726_c2ffcae19f_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1601272726_c2ffcae19f_track_files);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1601272726_c2ffcae19f_track_titles);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1601272726_c2ffcae19f_track_descriptions);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1601272726_c2ffcae19f_track_types);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME",
                "Audioplayer_1601272726_c2ffcae19f_playlist.json");
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshBlink();
    }

    /**
     * The playlist is passed through the manager's static setCurrentPlaylist rather than the
     * intent, and it is set before the SAVE intent is sent. The PLAYLIST_SAVED reply needs no
     * handling.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1601272726_c2ffcae19f_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME",
                "Audioplayer_1601272726_c2ffcae19f_playlist.json");
        Audioplayer_1601272726_c2ffcae19f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the scroll. Autoplay runs only when both a playlist and a service exist; otherwise the flags
     * stay set for onServiceConnected.
     */
    private void refreshAdapter() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1601272726_c2ffcae19f));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        restoreListScroll();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                final boolean samePlaylist = playlist.isSameSourceAs(audioService.getPlaylist());
                // && binds tighter than ||, so this plays when the service is stopped, or when it
                // is paused on a different playlist. A service paused on this playlist is left
                // alone and keeps its position.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrackAt(autoPlayTrack);
                // The requested index is used up even when nothing was started.
                autoPlayTrack = -1;
            } else {
                // With nothing requested, the method returns here and autoPlayPending stays false.
                if (!autoPlayPending)
                    return;
                final boolean samePlaylist = playlist.isSameSourceAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                    playTrackAt(0);
            }
            autoPlayPending = false;
        }
    }

    // synchronizes the given playlist with the one used by AudioService and hands it to the service.
    private void syncServicePlaylist(Playlist p) {
        // Does nothing without both a service and a playlist. When the service holds a playlist
        // from another source, the method returns early and the service keeps that playlist. For
        // the same source it carries the service's position and playback state into p, then hands
        // p to the service. For example, if the service is on track 4 of the old list and the
        // refreshed list gains a track at the top, index 4 no longer names the same track, so
        // indexOf finds it at 5 and p's current index becomes 5.
        if (audioService != null && p != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.resetBookmarks();

                // Compares against the playlist field; the callers in this class pass that same
                // field as p.
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.isSameSourceAs(p))
                        return;

                    // first, see if the current audio item is still valid
                    int resumeIndex = servicePlaylist.getCurrentIndex();
                    // Keeps the service's index only if it still points at the item the service is
                    // playing. Otherwise it searches p for that item, first by item and then by
                    // uri.
                    if (resumeIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(resumeIndex), audioService.getCurrentItem())) {
                        // when current track is invalid then try find a suitable match
                        final AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            resumeIndex = p.indexOf(current);
                            if (resumeIndex == -1)
                                resumeIndex = p.indexOfUri(current.uri);
                        } else {
                            resumeIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves p's own current index unchanged.
                    if (p.isValidIndex(resumeIndex))
                        p.setCurrentIndex(resumeIndex);
                }
                p.playbackState = audioService.getPlaybackState();
            }
            // Also reached when the service had no playlist, which simply hands p over.
            audioService.setPlaylist(p);
            audioService.startPosition = 0;
        }
    }

    /**
     * Every listener passed here treats BUTTON_POSITIVE as consent and any other value as refusal,
     * so the same listener can serve both buttons.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancel) {
        new AlertDialog.Builder(this)
                .b(message)
                .a(listener)
                .b(listener)
                .setOnCancelListener(cancel) // catches back button too
                .b()
                .show();
    }

    /**
     * Null or empty notices are ignored.
     */
    private void showToast(String notice) {
        if (notice == null || notice.length() == 0)
            return; // don't show empty toasts

        // recycle toast to remove the delay of showing consecutive toasts.
        if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (toast != null) {
            toast.setText(notice);
            toast.show();
        }
    }

    /**
     * Applies the mode to the service and the local playlist, updates the icon and persists the
     * mode name. A notice is shown only when it is non-empty, so the options menu passes null to
     * change the mode silently.
     */
    private void setRepeatMode(Playlist.RepeatMode repeat, String notice) {
        // change repeat mode for the service too
        if (audioService != null)
            audioService.setRepeatMode(repeat);

        if (playlist != null)
            playlist.repeatMode = repeat;

        // update repeat indicator
        updateRepeatIndicator(repeat);

        // save repeat mode to prefs
        final SharedPreferences sp = getPrefs();
        if (sp != null) {
            final SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(SHARED_PREF_REPEAT_MODE, repeat.name());
                editor.commit();
            }
        }

        if (notice != null && notice.length() > 0)
            showToast(notice);
    }

    /**
     * ALL_TRACKS and ONE_TRACK are tinted with the active color and use different icons. OFF, or
     * any other value, shows the plain repeat icon in the inactive color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeat) {
        final ImageView dummy = findViewById(R.id.indicator_repeat);
        if (dummy == null)
            return;

        switch (repeat) {
            case ALL_TRACKS:
                dummy.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                dummy.setColorFilter(ThemeUtils.getColorAttr(this, R.attr.colorPrimary));
                dummy.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;

            case ONE_TRACK:
                dummy.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                dummy.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;

            case OFF:
            default:
                dummy.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                dummy.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Selecting SHUFFLE reorders the local playlist at once. The service's playlist also takes the
     * mode, but it is reshuffled only when hasSameItemsAs reports that its items differ from the
     * local list, so a list the two share is not shuffled twice. Choosing SEQUENTIAL only changes
     * the mode here.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffle, String notice) {
        if (playlist != null) {
            playlist.shuffleMode = shuffle;
            if (shuffle == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist p = (audioService != null) ? audioService.getPlaylist() : null;
        if (p != null) {
            p.shuffleMode = shuffle;
            if (shuffle == Playlist.ShuffleMode.SHUFFLE)
                if ((playlist != null) ? !p.hasSameItemsAs(playlist) : true)
                    p.shuffle();
        }
        updateShuffleIndicator(shuffle);

        // save shuffle mode to prefs
        final SharedPreferences sp = getPrefs();
        if (sp != null) {
            final SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(SHARED_PREF_PLAYLIST_MODE, shuffle.name());
                editor.commit();
            }
        }

        if (notice != null && notice.length() > 0)
            showToast(notice);
    }

    /**
     * SHUFFLE only re-tints and keeps whatever icon is set. SEQUENTIAL resets the icon and applies
     * the inactive tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffle) {
        final ImageView dummy = findViewById(R.id.indicator_shuffle);
        if (dummy == null)
            return;

        switch (shuffle) {
            case SHUFFLE:
                dummy.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                break;

            case SEQUENTIAL:
            default:
                dummy.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                dummy.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }
    //endregion

    //region PROTECTED OVERRIDES

    @Override
    public String[] getParentClassNamesArray() {
        // Class names the base activity uses when resolving a parent screen.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared resolver with the "material" key.
        return sHelper.isReachable(this, "material");
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadInto(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout)
        );
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1601272726_c2ffcae19f_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Empty override, so the base implementation is not called.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    //endregion

    //region BROADCAST RECEIVERS

    /**
     * Broadcast receiver for state broadcasts from AudioService.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() { }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action is ignored unless the service is playing this screen's playlist, so
            // broadcasts about another playlist never touch these controls.
            final String action = intent.getAction();

            // only process broadcasts while the service plays our playlist.
            final boolean activePlayer =
                    (isPlayingCurrentPlaylist());

            if (!activePlayer) {
                return;
            }

            if ("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                final AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(state);
                switch (playerState) {
                    // While a track prepares, pause shows, any blink stops and the position resets
                    // to 0:00.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitleText(audioService.getCurrentTitle());
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    // Resets the bar and labels, shows play, stops the blink, and blanks the title
                    // unless no_track is already showing.
                    case Stopped:
                        // reset seek info
                        if (seekBar == null)
                            seekBar = findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();

                        // clear the title area unless it already shows the "no track" text.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitleText("");
                        break;
                    // updateSeekBarAndTimes resets the maximum and restarts the polling loop.
                    case Playing:
                        updateSeekBarAndTimes();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    // A paused player makes the current-time label blink until playback resumes or
                    // stops.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null)
                            titleBlinker.start();
                        break;
                    default:
                        break;
                }

                // Runs after every state change so the rows can show the new state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED".equals(action)) {
                // The bar is null between onStop and the next updateSeekBarAndTimes, so position
                // broadcasts are dropped in that span.
                if (seekBar != null) {
                    final int position = intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    final String text = TimeFormatter.format(position);
                    setCurrentTimeText(text);
                }
            } else if ("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. With a stopped player, non-empty text is blanked
                // instead, unless no_track is already showing.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    // don't show the current track when the stream is not playing
                    if ((audioService != null)
                            && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
                            && (statusText != null)
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitleText(text);
            } else if ("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.ixlerel.dev648196.app837821.broadcast.ERROR".equals(action)) {
                // The error text replaces the title; a missing message changes nothing.
                String notice = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.ERROR_MESSAGE");
                if (notice != null) {
                    setTrackTitleText(notice);
                }
            }
        }
    }

    /**
     * Broadcast receiver for Intents related to the PlaylistManager service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() { }
        @Override
        public void onReceive(Context context, Intent intent) {
            // LOADED and EXPANDED both install the playlist the manager built, reapply the current
            // shuffle and repeat modes, sync it with the service and refresh the list. NOT_LOADED
            // falls back to expandPlaylist.
            final String action = intent.getAction();
            // isAudioServiceUsingThisPlaylist is evaluated before the playlist field is replaced,
            // while it still refers to the previous list. A service with no playlist also counts
            // as using this one.
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // check if we've started service using this playlist...
                final boolean isAudioServiceUsingThisPlaylist =
                        audioService != null
                                && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameSourceAs(playlist));

                // preserve any settings that are not saved or loaded
                final Playlist.RepeatMode currentRepeat =
                        resolveRepeatMode();
                final Playlist.ShuffleMode currentShuffle =
                        resolveShuffleMode();

                // fetch playlist created in the background.
                Playlist p = Audioplayer_1601272726_c2ffcae19f_PlaylistManager.getCurrentPlaylist();
                // A null result leaves the old playlist and the UI untouched.
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = currentRepeat;
                    playlist.shuffleMode = currentShuffle;

                    // now synchronize the current playlist with the one used by AudioService.
                    syncServicePlaylist(playlist);

                    refreshAdapter();
                    updateShuffleIndicator(resolveShuffleMode());
                    updateRepeatIndicator(resolveRepeatMode());

                    // resave the loaded playlist
                    savePlaylistFile();

                    // if this playlist is associated with audioService,
                    // then request it to use our updated one.
                    if (isAudioServiceUsingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    // sync seekbar and controls
                    updateSeekBarAndTimes();

                    // restart blinker when player is paused.
                    if (audioService != null && isPlayingCurrentPlaylist()) {
                        // The blink stopped in onStop is restarted here when the service is still
                        // paused on this playlist.
                        final boolean pausedPlayer = (audioService.getPlaybackState() == AudioService.PlaybackState.Paused);
                        if (pausedPlayer) {
                            if (titleBlinker != null)
                                titleBlinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // no saved playlist, expand it instead
                expandPlaylist();
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // reloaded in background, refresh ui
                // check if we've started service using this playlist...
                final boolean isAudioServiceUsingThisPlaylist =
                        audioService != null
                                && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameSourceAs(playlist));

                // preserve any settings that are not saved or loaded
                final Playlist.RepeatMode currentRepeat =
                        resolveRepeatMode();
                final Playlist.ShuffleMode currentShuffle =
                        resolveShuffleMode();

                // fetch playlist created in the background.
                Playlist p = Audioplayer_1601272726_c2ffcae19f_PlaylistManager.getCurrentPlaylist();
                // Unlike the loaded case, the playlist is not resaved here, because expandPlaylist
                // already asked the service to save after expanding. The seek bar is not refreshed
                // on this path either.
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = currentRepeat;
                    playlist.shuffleMode = currentShuffle;

                    // now synchronize the current playlist with the one used by AudioService.
                    syncServicePlaylist(playlist);

                    refreshAdapter();
                    updateShuffleIndicator(resolveShuffleMode());
                    updateRepeatIndicator(resolveRepeatMode());

                    // if this playlist is associated with audioService,
                    // then request it to use our updated one.
                    if (isAudioServiceUsingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // Stops the blink even when no playlist came back.
                stopRefreshBlink();
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.broadcast.ERROR".equals(action)) {
                // This local variable shadows the statusText field, so the title text is not
                // touched. PlaylistStatus.valueOf throws on an unknown name.
                String statusText = intent.getStringExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {
                        // Only a failed expansion ends the refresh blink; other statuses are
                        // ignored.
                        case ERROR_EXPANDING:
                            stopRefreshBlink();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Broadcast receiver for Intents related to setting ringtone/notification/alarm sounds.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() { }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both ringtone results are received, but neither needs a UI change here.
            final String action = intent.getAction();
            // neither result needs any handling here
            if ("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public AudioCacheServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //endregion

    //region PROGRESS UPDATES

    /**
     * Handles updating the music player seek bar.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            // Stops when the service or the cached bar is gone, which ends the loop after onStop.
            // It reposts itself every 1000 ms only while the service plays, so a pause ends
            // polling until updateSeekBarAndTimes starts it again.
            if (audioService == null)
                return;

            if (seekBar == null)
                return;

            int index = audioService.getPosition();
            if (index != -1) {
                seekBar.setProgress(index);
                String text = TimeFormatter.format(index);
                setCurrentTimeText(text);
            } else {
                seekBar.setProgress(index);
                setCurrentTimeText("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * A primary of -1 leaves the control-bar background alone. The accent goes to
     * applyToolbarColors, where -1 means the color is derived from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int primary, int accent) {
        if (primary != -1) {
            toolbarColor = primary;
            final LinearLayout container = findViewById(R.id.music_controls);
            if (container != null)
                container.setBackgroundColor(toolbarColor);
        }
        applyToolbarColors(accent);
    }

    //endregion

    //region BLINK ANIMATION

    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips the current-time label rather than the title: the label shows if
            // titleBlinkVisible was true and hides otherwise, then the flag inverts. Nothing
            // happens before the label has been looked up.
            if (timeCurrentView != null) {
                if (titleBlinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Stops the blinker and forces the label visible, but only once timeCurrentView has been
     * looked up.
     */
    private void stopTitleBlink() {
        if (titleBlinker != null) {
            if (timeCurrentView != null) {
                titleBlinker.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    //endregion

    //region EVENT HANDLERS

    @Override
    public void onTrackClick(int index) {
        // Negative indices come from non-track rows and are ignored.
        if (index < 0)
            return; // must be a search header.

        playTrackAt(index);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onTrackContextMenu(ContextMenu menu, int trackIndex) {
        // Returns with an empty menu when there is no playlist or the index is invalid. Each entry
        // uses its action as the group id and the track index as the item id, which
        // onContextItemSelected reads back. Track info is offered only for a non-null item, and
        // the ringtone entry only on a phone-capable device.
        if ((playlist != null) ? !playlist.isValidIndex(trackIndex) : true)
            return;

        final AudioItem item = playlist.getItem(trackIndex);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(MENU_TRACK_INFO, trackIndex, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            // show a dummy title when the track doesn't have one (or the track is invalid)
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (showRingtoneAction) {
            final boolean isPhone = isPhoneCapable();
            if (isPhone)
                menu.add(MENU_SET_RINGTONE, trackIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
        }

        if (showNotificationAction)
            menu.add(MENU_SET_NOTIFICATION_SOUND, trackIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);

        if (showAlarmAction)
            menu.add(MENU_SET_ALARM_SOUND, trackIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);

        if (showShareAction)
            menu.add(MENU_SHARE, trackIndex, Menu.NONE, R.string.audio_context_menu_share);
    }

    /**
     * Define general handling for all button clicks.
     */
    @Override
    public void onClick(View v) {
        // Play hands the playlist and its current index (0 without a playlist) to the service but,
        // unlike playTrackAt, does not bind. Pause and stop reach the service only when one is
        // bound.
        if (v == null)
            return;

        switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // we pass in the playlist each time so we make sure the service has the correct one.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    final int index = (playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", index);
                    intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.prev:
                // When the service is idle or on another playlist, previous and next only move the
                // local selection and redraw the rows, so the list still responds without
                // playback.
                if (isPlayingCurrentPlaylist()) {
                    final Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    // advance simulation to still use remote controls
                    if (playlist != null) {
                        playlist.previousTrack();
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.next:
                if (isPlayingCurrentPlaylist()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    // advance simulation to still use remote controls
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.indicator_shuffle:
                // Toggles between SEQUENTIAL and SHUFFLE and shows a toast with the new state.
                Playlist.ShuffleMode shuffle = resolveShuffleMode();
                if (shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(
                        Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on)
                    );
                } else {
                    setShuffleMode(
                        Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off)
                    );
                }
                break;
            case R.id.indicator_repeat:
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at each
                // step.
                Playlist.RepeatMode repeat = resolveRepeatMode();
                switch (repeat) {
                    case ALL_TRACKS:
                        setRepeatMode(
                            Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off)
                        );
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                            Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs)
                        );
                        break;
                    case OFF:
                        setRepeatMode(
                            Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song)
                        );
                        break;
                }
                break;
        }
    }

    //endregion

    //region STATE MANAGEMENT

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // local broadcast manager for service broadcasts
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Set shared ui
        setToolbarTitle(R.string.Audioplayer_1601272726_c2ffcae19f_activity_title);

        // The controls are inflated from a ViewStub. An inflated id of -1 (View.NO_ID) keeps
        // whatever id the music_controls layout gives its own root. If inflation yields nothing,
        // the stub is hidden.
        final ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            final View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }

        // Bind UI events for audio controls
        if (playButton == null)
            playButton = findViewById(R.id.play);
        // These lookups run after the stub has been inflated, so views from the inflated controls
        // layout can be found.
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        final ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);
        final ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        final ImageButton shuffle = findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setOnClickListener(this);
        }
        final ImageButton repeat = findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setOnClickListener(this);
        }

        // init playlist view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 means no color yet; AppUtils supplies the default.
        if (toolbarThemeColor == -1) {
            toolbarThemeColor = AppUtils.getDefaultColor(this);
        }

        // if we are recreating, check if we have to restore any info
        boolean trackInfoPending = false;
        // Keys must match those written in onSaveInstanceState, including "LastBad7Html". A
        // restored gettingTrackItem marks track info as pending, which later drops the playlist
        // load's age limit to 0.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.gettingTrackItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (gettingTrackItem != null)
                trackInfoPending = true;

            // Restore track info values
            this.trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState
                    .getInt("TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitleText(statusText);

            this.startProgressWhenReady = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // Autoplay happens only on a fresh create that was not opened from the notification, so a
        // recreation after rotation, which has a saved state, never autoplays. autoPlayTrack is
        // read from the intent in every case.
        boolean shouldAutoPlay = true;
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            shouldAutoPlay = !intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = ((savedInstanceState == null) && shouldAutoPlay);

        // load playlist file in the background, with a one day expiration
        if (!Audioplayer_1601272726_c2ffcae19f_PlaylistManager.isLoading(this)) {
            // No load is running, so this path chooses between asking the manager for the saved
            // playlist and building a static one here.
            playlistExpandable = Playlist.isExpandableFrom(this, R.array.Audioplayer_1601272726_c2ffcae19f_track_types, R.array.Audioplayer_1601272726_c2ffcae19f_track_files);

            if (playlistExpandable) {
                // make sure we get some feedback on what's happening
                needRefreshAction = true;

                // With no track info showing or pending, the saved playlist may be up to 86400000
                // ms old; otherwise the age limit passed is 0.
                long expirationTime = ((!showingTrackInfo && !trackInfoPending) ?
                        86400000L : 0L);
                loadPlaylist(expirationTime);
            } else {
                // use static playlist
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // A non-expandable playlist is built synchronously from the resource arrays and
                // shown at once, with no broadcast round trip.
                builder.id = "Audioplayer_1601272726_c2ffcae19f/playlist_16";
                Playlist.PlaylistBuilder resourceBuilder = builder.withResources(
                        this,
                        R.array.Audioplayer_1601272726_c2ffcae19f_track_files,
                        R.array.Audioplayer_1601272726_c2ffcae19f_track_titles,
                        R.array.Audioplayer_1601272726_c2ffcae19f_track_descriptions,
                        R.array.Audioplayer_1601272726_c2ffcae19f_track_types
                );
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = resolveShuffleMode();
                resourceBuilder.repeatMode = resolveRepeatMode();
                resourceBuilder.owner = getClass().getName();
                playlist = resourceBuilder.build();
                refreshAdapter();
            }
        } else {
            // A load is already in flight, and its broadcast will install the playlist.
            // Expandability is recomputed only on a fresh create, because a recreated activity
            // restored it from the bundle.
            if (savedInstanceState == null) {
                // Determine playlist expandable from resources
                playlistExpandable = Playlist.isExpandableFrom(
                        this,
                        R.array.Audioplayer_1601272726_c2ffcae19f_track_types,
                        R.array.Audioplayer_1601272726_c2ffcae19f_track_files
                );
                needRefreshAction = playlistExpandable;
            }

            // check if we're already expanding the playlist
            if (Audioplayer_1601272726_c2ffcae19f_PlaylistManager.isExpanding(this))
                startRefreshBlink();
        }

        // The volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadInto(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout)
        );

        // remember the current rotation
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Rotation is recorded only when a default display is returned.
        Display d = wm.getDefaultDisplay();
        if (d != null)
            lastRotation = d.getRotation();

        // Applies theme-derived colors until onToolbarSwatchReady supplies the swatch colors.
        applyToolbarColors(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When showShareAsAction is set, share becomes an always-visible action with the share
        // icon; otherwise it is removed. The refresh item is kept only when needRefreshAction is
        // set, and a blink requested before the menu existed starts now.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAsAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // start the blinking that was requested before the menu existed
            if (startProgressWhenReady)
                startRefreshBlink();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // set shuffle mode
        final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        // Checks the submenu entries matching the resolved shuffle and repeat modes each time the
        // menu opens, so they reflect changes made with the control-bar buttons.
        if (shuffleMenuItem != null) {
            SubMenu sub = shuffleMenuItem.getSubMenu();
            if (sub != null) {
                Playlist.ShuffleMode shuffle = resolveShuffleMode();
                final MenuItem item = sub.findItem(shuffle == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null)
                    item.setChecked(true);
            }
        }

        // set repeat mode
        final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu sub = repeatMenuItem.getSubMenu();
            if (sub != null) {
                final Playlist.RepeatMode repeat = resolveRepeatMode();
                int toCheck = R.id.repeat_mode_off;
                switch (repeat) {
                    case ALL_TRACKS:
                        toCheck = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        toCheck = R.id.repeat_mode_single;
                        break;
                    case OFF:
                        toCheck = R.id.repeat_mode_off;
                        break;
                }
                final MenuItem item = sub.findItem(toCheck);
                if (item != null)
                    item.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean matched = false;

        // Items this switch does not mark as matched fall through to the base class.
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                setShuffleMode(
                    Playlist.ShuffleMode.SHUFFLE,
                    null
                );
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(
                    Playlist.ShuffleMode.SEQUENTIAL,
                    null
                );
                break;
            case R.id.repeat_mode_off:
                // Repeat changes apply only when a playlist exists; without one, matched stays
                // false and the base class gets the item.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    matched = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    matched = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    matched = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                matched = true;
                break;
            case R.id.share:
                String toShare = "";
                // With a track loaded in the service, the text comes from the service title, which
                // is skipped if it equals no_track, followed by the uri when the item allows it.
                // Otherwise describeTrack describes the playlist's current track. If nothing
                // results, the app label is shared.
                if (audioService != null && audioService.hasTrack()) {
                    // a service instance is being used now. retrieve the current text from it.
                    String title = audioService.getCurrentTitle();
                    if (title != null
                            && title.length() > 0
                            && !title.equals(getString(R.string.no_track)))
                        toShare = getString(R.string.listening_to, title);

                    // add the track uri if we have one.
                    AudioItem ai = audioService.getCurrentItem();
                    if (ai != null && ai.showUri()) {
                        if (toShare.length() > 0)
                            toShare += " ";
                        toShare += ai.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1)
                        toShare = describeTrack(playlist.getCurrentItem());
                }
                if (toShare.length() == 0) {
                    toShare = getString(R.string.listening_to, AppUtils.getLabel(this, toolbarThemeColor));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, toShare);
                startActivity(sendIntent);
                matched = true;
                break;
            case R.id.refresh:
                // The scroll is saved first, so the list returns to the same place once the
                // expanded playlist replaces the adapter contents.
                saveListScroll();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                matched = true;
                break;

            case R.id.goto_current_track:
                // Only a toast is shown for this item.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                matched = true;
                break;
        }

        return matched || super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Binds with the START action on AudioService. BIND_AUTO_CREATE creates the service if
        // needed for as long as the binding lasts, and the guard prevents a second bind while one
        // is pending or active.
        super.onStart();

        streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(
                "com.ixlerel.dev648196.app837821.audio.action.START",
                null,
                this,
                AudioService.class
            );
            intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Register a broadcast receiver for audio service status broadcasts.
        if (audioServiceReceiver == null) {
            // Each receiver is registered only while its field is null. onStop nulls the fields
            // after unregistering, so every start registers exactly once.
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev648196.app837821.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        // Register a broadcast receiver for the set ringtone service
        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        // Register a broadcast receiver for the playlist manager service
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272726_c2ffcae19f.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // sync seekbar and controls
        updateSeekBarAndTimes();
    }

    @Override
    protected void onRestart() {
        // Only an expandable playlist is refreshed here. An EXPANDED status expands again, a SAVED
        // status reloads with a one-day age limit, and any other status does nothing.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onRestart();
            final PlaylistStatus status = Audioplayer_1601272726_c2ffcae19f_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The list position is saved on every pause so restoreListScroll can reapply it.
        super.onPause();
        saveListScroll();
        activityPaused = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        activityPaused = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys that onCreate reads back. The dialog scroll offset is written only while
        // the info dialog shows; otherwise the key is absent and onCreate falls back to 0.
        super.onSaveInstanceState(outState);

        if (gettingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollContainer = trackInfoView.findViewById(R.id.scrollview);
            if (scrollContainer != null) {
                trackInfoScrollY = scrollContainer.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStop() {
        // An expandable playlist is saved here unless the manager is already saving or expanding.
        super.onStop();

        // check if it's a remote playlist and we can update it.
        if (playlistExpandable) {
            // check if it's not saving or expanding
            if (!Audioplayer_1601272726_c2ffcae19f_PlaylistManager.isSavingOrExpanding(this))
                savePlaylistFile();
        }

        // cancel the background task
        if (cacheRefreshTask != null) {
            // Cancelling interrupts the loop in doInBackground, and onPostExecute does not redraw.
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // unbindService also covers a bind that was requested but not yet connected. Both flags
        // are reset so the next onStart binds again.
        if (serviceBound || bindRequested) {
            // only unbind. do not stop anything.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Unregister from get audio server status broadcasts
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // reset cached view references
        trackTitleView = null;
        seekBar = null;

        // onServiceConnected starts the title blink again when the track is still paused.
        stopTitleBlink();
        stopRefreshBlink();
    }

    @Override
    public void onDestroy() {
        // Cancels any info fetch and drops the service reference before the base class tears down.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackItem = null;

        audioService = null;

        super.onDestroy();
    }

    //endregion

    //region SERVICE CONNECTIONS

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ServiceBinder and its serviceRef read. If that yields null,
            // the null checks below skip all playlist work.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // The controls are refreshed first, now that the service state can be checked.
            updateSeekBarAndTimes();

            // start blinking title now that we can verify the player state.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                // A service paused on this playlist restarts the blink stopped in onStop.
                final boolean shouldBlink = (audioService.getPlaybackState() == AudioService.PlaybackState.Paused);
                if (shouldBlink) {
                    if (titleBlinker != null)
                        titleBlinker.start();
                }
            }

            // check if we've started service using this playlist...
            if (playlist != null && audioService != null) {
                // If the service holds a non-empty playlist from the same source, the activity
                // adopts that instance, so both share position and order, and the adapter is
                // pointed at it. If the service has no playlist or an empty one, it is given ours.
                // A non-empty playlist from another source stays with the service.
                final Playlist p = audioService.getPlaylist();
                final boolean samePlaylist = playlist.isSameSourceAs(p);

                // take over the service's playlist when it is the same one,
                // otherwise hand ours to the service.
                if (p != null && p.size() != 0) {
                    if (playlist.isSameSourceAs(p)) {
                        playlist = p;
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);

                        // make sure we update the adapter too.
                        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(p);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                }

                // Same stopped-or-paused-elsewhere rule as refreshAdapter. It runs only when a
                // playlist exists; otherwise the flags stay set for refreshAdapter when the
                // playlist arrives.
                if (autoPlayTrack >= 0) {
                    // Same rule as refreshAdapter: play when the service is stopped, or when it is
                    // paused on a different playlist. Both flags are cleared afterwards.
                    if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                        playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
                        playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // make sure we have the correct shuffle indicator
            Playlist.ShuffleMode shuffle = resolveShuffleMode();
            // The indicators are redrawn because the mode fallbacks can consult the service now
            // that it is bound.
            updateShuffleIndicator(shuffle);
            Playlist.RepeatMode repeat = resolveRepeatMode();
            updateRepeatIndicator(repeat);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only serviceBound is cleared, so the next playTrackAt binds again.
            serviceBound = false;
        }
    };

    /**
     * On connection the cache service is given its current file name and asked to load this
     * screen's cache file. On disconnect the binding flag and the session holder are cleared.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;

            // set current file and then tell it to load the cached items
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.requestLoad("Audioplayer_1601272726_c2ffcae19f_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            cacheBindingHolder = null;
        }
    };

    //endregion

    //region HANDLE UI INTERACTION

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id is the track index set by onTrackContextMenu, and -1 goes to the base class.
        // Every handled group returns true, even when its checks prevented any action.
        final int trackIndex = item.getItemId();
        if (trackIndex == -1)
            return super.onContextItemSelected(item);

        Intent intent;
        boolean needProgressUpdater = false;

        switch (item.getGroupId()) {
            case MENU_SET_RINGTONE: {
                // Write-settings access is checked first; only when it is granted does the flow
                // move on to the storage permission.
                if (showRingtoneAction) {
                    // first check if we have permission to write system settings (API 23 and up)
                    if (canWriteSettings()) {
                        final int type = MENU_SET_RINGTONE;
                        requestStoragePermissionAndSet(type, trackIndex);
                    } else {
                        requestWriteSettingsAndSet(MENU_SET_RINGTONE, trackIndex);
                    }
                }
                break;
            }
            case MENU_SET_NOTIFICATION_SOUND: {
                if (showNotificationAction) {
                    if (canWriteSettings()) {
                        final int type = MENU_SET_NOTIFICATION_SOUND;
                        requestStoragePermissionAndSet(type, trackIndex);
                    } else {
                        requestWriteSettingsAndSet(MENU_SET_NOTIFICATION_SOUND, trackIndex);
                    }
                }
                break;
            }
            case MENU_SET_ALARM_SOUND: {
                if (showAlarmAction) {
                    if (canWriteSettings()) {
                        final int type = MENU_SET_ALARM_SOUND;
                        requestStoragePermissionAndSet(type, trackIndex);
                    } else {
                        requestWriteSettingsAndSet(MENU_SET_ALARM_SOUND, trackIndex);
                    }
                }
                break;
            }
            // Only records the item and opens progress dialog 3; the fetch itself starts in
            // onPrepareDialog.
            case MENU_TRACK_INFO: {
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null) {
                        gettingTrackItem = item2;
                        showDialog(3);
                    }
                }
                break;
            }
            case MENU_SHARE: {
                // Shares the describeTrack text for the selected row. A missing playlist or item
                // shows a toast instead.
                if (showShareAction) {
                    final String toastMessage;
                    intent = null;
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(trackIndex);
                        if (ai != null) {
                            String toShare = describeTrack(ai);
                            if (toShare.length() == 0) {
                                toShare = getString(R.string.listening_to, AppUtils.getLabel(this, toolbarThemeColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, toShare);
                            toastMessage = null;
                        } else {
                            toastMessage = getString(R.string.error_could_not_get_selected_item);
                        }
                    } else {
                        toastMessage = getString(R.string.error_no_playlist);
                    }
                    if (toastMessage != null)
                        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            }
            case MENU_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(trackIndex);
                    // Only remote, non-live tracks can be downloaded.
                    if (item2 != null && item2.isRemote() && !item2.sourceType.isLive()) {
                        // Each PendingIntent gets its own request code from IdGenerator, because
                        // PendingIntents that differ only in extras would otherwise count as the
                        // same one and share extras. The play intent carries the track index,
                        // playlist id, manager action prefix, title and a PendingIntent that
                        // reloads the playlist, and it is handed over together with the download
                        // request.
                        int id = IdGenerator.next();
                        final Playlist p = playlist;
                        final String title = item2.title;
                        intent = new Intent("com.ixlerel.dev648196.app837821.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                        if (p != null)
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_ID", p.id);
                        intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1601272726_c2ffcae19f_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty())
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.TITLE", title);
                        Intent loadIntent = Audioplayer_1601272726_c2ffcae19f_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1601272726_c2ffcae19f_playlist.json");
                        PendingIntent loadPendingIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                        intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                        PendingIntent pendingIntent = PendingIntent.getService(this, id, intent, 0);
                        if (pendingIntent != null) {
                            // request pending intent in audio cache service
                            if (audioCacheService != null) {
                                // With a bound cache service the download is requested directly.
                                // Otherwise a DOWNLOAD intent with AUTOPLAY true and the same
                                // PendingIntent starts the service.
                                audioCacheService.download(item2.uri, false, true, pendingIntent);
                            } else {
                                intent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", item2.uri);
                                intent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }

                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            String errMsg = getString(R.string.error_unable_to_start_audio_service);
                            Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Same track checks as download-and-play, but AUTOPLAY is false and no play intent is
            // attached.
            case MENU_CACHE: {
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null && item2.isRemote() && !item2.sourceType.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadFile(item2.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", item2.uri);
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case MENU_STOP_DOWNLOAD: {
                // Needs a bound cache service; without one the request is dropped.
                if (playlist != null && audioCacheService != null) {
                    final AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null)
                        audioCacheService.cancelDownload(item2.uri);
                }
                break;
            }
            case MENU_PLAY:
            case MENU_STREAM: {
                playTrackAt(trackIndex);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }
            case MENU_PAUSE: {
                if (audioService != null && playlist != null) {
                    // Acts only when the service plays this playlist and the index is playable.
                    // The index is not sent, so the pause applies to whatever the service is
                    // playing.
                    if (playlist.isSameSourceAs(audioService.getPlaylist()) && playlist.canPlayIndex(trackIndex)) {
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case MENU_STOP: {
                if (audioService != null && playlist != null) {
                    if (playlist.isSameSourceAs(audioService.getPlaylist()) && playlist.canPlayIndex(trackIndex)) {
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case MENU_RESET: {
                // For a playable track of the active playlist, the service seeks to 0 and the
                // stored value for the track's uri is zeroed. Otherwise only that stored value is
                // zeroed, and only when the cache service is bound. The rows are redrawn whenever
                // something changed.
                if (audioService != null && playlist != null) {
                    final boolean isValidTrackIndex = playlist.isSameSourceAs(audioService.getPlaylist()) && playlist.canPlayIndex(trackIndex);
                    if (isValidTrackIndex) {
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setItemInt(playlist.getUriAt(trackIndex), 0);
                        needProgressUpdater = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setItemInt(playlist.getUriAt(trackIndex), 0);
                            needProgressUpdater = true;
                        }
                    }
                    if (needProgressUpdater) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case MENU_DELETE: {
                // Deletes the cached entry by uri, either directly or through a DELETE intent when
                // the cache service is not bound.
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null) {
                        if (audioCacheService != null)
                            audioCacheService.deleteItem(item2.uri);
                        else {
                            intent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", item2.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the MENU_SET_* type chosen in requestStoragePermissionAndSet, and
        // pendingRingtoneType holds the track index. A denial, or an empty result array from an
        // interrupted request, sets nothing, and the pending fields are cleared in every case.
        switch (requestCode) {
            case MENU_SET_RINGTONE:
                boolean granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (granted)
                    setRingtoneForItem(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                break;
            case MENU_SET_NOTIFICATION_SOUND:
                granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (granted)
                    setRingtoneForItem(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case MENU_SET_ALARM_SOUND:
                granted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (granted)
                    setRingtoneForItem(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // operation is complete at this point. clear temp values.
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle the write settings permission result, then continue with the storage permission.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            // The result code is not consulted; the permission is checked again directly. When it
            // is granted and a request is still pending, the flow continues to the storage
            // permission.
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRingtoneType != -1)
                    requestStoragePermissionAndSet(pendingRequestCode, pendingRingtoneType);
            } else {
                // clear flag and ask again on the next operation.
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }

        // call superclass so it can handle any requestCode that we don't recognize.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //endregion

    //region DIALOGS

    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        // Dialog 2 is filled from the track info fields each time it is shown, and dialog 3 starts
        // the background fetch for gettingTrackItem.
        super.onPrepareDialog(id, d);
        switch (id) {
            case 2: {
                // Every section follows one pattern: heading, divider line and text show only when
                // the text is non-empty, and otherwise all three are hidden.
                if (showingTrackInfo && trackInfoView != null) {
                    final TextView titleView = trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        String value = this.trackInfoTitle;
                        // A null or empty title shows the track_has_no_title text.
                        if (value == null || value.length() == 0) {
                            value = getString(R.string.track_has_no_title);
                        }
                        titleView.setText(value);
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistText = trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(this.trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (artistText != null)
                            artistText.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumText = trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(this.trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (albumText != null)
                            albumText.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearText = trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(this.trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (yearText != null)
                            yearText.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(this.trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (shoutcastText != null)
                            shoutcastText.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (line != null)
                            line.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(this.trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after layout, when the restored
                            // offset can take effect.
                            final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                        }
                    } else {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (line != null)
                            line.setVisibility(View.GONE);
                        if (descriptionText != null)
                            descriptionText.setVisibility(View.GONE);
                    }
                }
            }
            break;
            case 3:
                // check if we're getting audio info
                final AudioItem item = this.gettingTrackItem;
                if (item != null) {
                    // Trace for stream U: the first request fetches. If parsing yields the empty
                    // instance, showTrackInfoFor stores U in lastBadHtml, so isNewBadHtml(U) is
                    // false next time and empty info shows without a fetch. If parsing succeeded,
                    // lastBadHtml keeps the fetched text, which differs from U, so the next
                    // request fetches again.
                    if (item.sourceType.isLive()) {
                        // only read the stream metadata again when it differs from the last one.
                        boolean htmlDataChanged = isNewBadHtml(item.uri);
                        if (htmlDataChanged) {
                            this.gettingTrackItem = item;
                            final Client.Callback callback = new Client.Callback() {
                                @Override
                                public void onProgressUpdate(int progress) {
                                }

                                @Override
                                public void onResultReceived(Object result) {
                                    if (result != null) {
                                        String htmlString = (String) result;
                                        lastBadHtml = htmlString;
                                        showTrackInfoFor(item, StreamMetadata.parseFrom(htmlString));
                                    }
                                }

                                @Override
                                public boolean headerReceived(int contentLength) {
                                    return true;
                                }

                                // Clears the task fields at once, then posts the dialog removal
                                // and the toast to uiHandler. Unknown host and I/O errors get
                                // their own messages, and every other code uses the generic
                                // connection message.
                                @Override
                                public void errorReceived(final Client.ErrorCode errorCode, Exception e) {
                                    trackInfoTask = null;
                                    gettingTrackItem = null;
                                    if (uiHandler != null) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(3);
                                                String message = getString(R.string.error_connecting_audio_stream);
                                                switch (errorCode) {
                                                    case ERROR_UNKNOWN_HOST:
                                                        message = getString(R.string.error_streaming_unknown_host);
                                                        break;
                                                    case ERROR_IO_EXCEPTION:
                                                        message = getString(R.string.io_exception);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                Toast.makeText(
                                                        Audioplayer_1601272726_c2ffcae19f.this,
                                                        message,
                                                        Toast.LENGTH_LONG
                                                ).show();
                                            }
                                        });
                                    }
                                }
                            };
                            final StreamMetadataTask task = new StreamMetadataTask(callback);
                            this.trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            // won't read it again.
                            showTrackInfoFor(item, StreamMetadata.empty());
                        }
                    } else {
                        // handle other types of audio item
                        this.gettingTrackItem = item;
                        // For non-live items the task's result is ignored and empty metadata is
                        // shown, so the dialog lists only the title and the description.
                        final Client.Callback callback = new Client.Callback() {
                            @Override
                            public void onProgressUpdate(int progress) {
                            }

                            @Override
                            public void onResultReceived(Object result) {
                                showTrackInfoFor(item, StreamMetadata.empty());
                            }

                            @Override
                            public boolean headerReceived(int contentLength) {
                                return true;
                            }

                            @Override
                            public void errorReceived(Client.ErrorCode errorCode, Exception e) {
                                trackInfoTask = null;
                                gettingTrackItem = null;
                                if (uiHandler != null)
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            Toast.makeText(
                                                    Audioplayer_1601272726_c2ffcae19f.this,
                                                    R.string.error_getting_audio_track_info,
                                                    Toast.LENGTH_LONG
                                            ).show();
                                        }
                                    });
                            }
                        };
                        if (item.isAsset()) {
                            final AssetInfoTask task = new AssetInfoTask(callback);
                            this.trackInfoTask = task;
                            try {
                                // we always use uri relative to folder for assets
                                String filePath = item.uri;
                                String folder = playlist.folder;
                                // A non-empty playlist folder is prefixed to the asset path; for
                                // example, folder "music" and uri "a.mp3" give "music/a.mp3".
                                if (folder != null && !"".equals(folder)) {
                                    filePath = folder + "/" + filePath;
                                }
                                // If openFd fails, the catch below clears the task fields and
                                // replaces the progress dialog with an error toast.
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(filePath)});
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                this.trackInfoTask = null;
                                this.gettingTrackItem = null;
                                if (uiHandler != null)
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            Toast.makeText(
                                                Audioplayer_1601272726_c2ffcae19f.this,
                                                R.string.error_getting_asset_file,
                                                Toast.LENGTH_LONG
                                            ).show();
                                        }
                                    });
                            }
                        } else {
                            final StreamLoadTask task = new StreamLoadTask(callback);
                            this.trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else if (uiHandler != null) {
                    // With no pending item, the progress dialog is removed and an error toast is
                    // shown.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                            Toast.makeText(
                                Audioplayer_1601272726_c2ffcae19f.this,
                                R.string.error_getting_audio_properties,
                                Toast.LENGTH_LONG
                            ).show();
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs are managed by id: 2 is the info dialog around trackInfoView, and 3 is the
        // indeterminate progress dialog shown while details load.
        Dialog dialog;

        switch (id) {
            case 2:
                // The view is inflated whenever the dialog is created, and onPrepareDialog fills
                // it on each show.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this)
                        .a()
                        .a(this.trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The button click and the cancel listener both clear
                                // showingTrackInfo, so saved state no longer reports the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).b();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the task and removes the dialog, so the next showDialog(3)
                // creates a new one. If no task is running, the cancel leaves the fields
                // unchanged.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackItem = null;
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

    /**
     * Null never counts as new; any other value counts as new unless it equals lastBadHtml.
     */
    private boolean isNewBadHtml(String newValue) {
        boolean result =
                newValue != null
                        && !newValue.equals(lastBadHtml);
        return result;
    }

    /**
     * Clears the task fields at once, then, on the activity's thread, swaps the progress dialog
     * for the info dialog with its scroll reset to the top.
     */
    private void showTrackInfoFor(final AudioItem item, final StreamMetadata metaData) {
        this.trackInfoTask = null;
        this.gettingTrackItem = null;
        if (uiHandler != null)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setTrackInfo(item, metaData);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // A live stream that produced no metadata has its uri recorded, so the next
                    // info request for it skips the fetch.
                    if (item.sourceType.isLive() && isNewBadHtml(item.uri)
                            && (metaData == null || metaData == StreamMetadata.empty()))
                        lastBadHtml = item.uri;
                }
            });
    }

    //endregion

    //region SUPPORTING TYPES

    // synchronizes cache item states with the playlist and the player in the background
    final class CacheRefreshTask extends AsyncTask {
        /**
         * doInBackground reads the playlist, both services and the helper methods through this
         * reference without a null check, so it must be assigned before execute.
         */
        Audioplayer_1601272726_c2ffcae19f activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Returned through autoboxing as a Boolean, which onPostExecute unboxes.
            boolean needRefresh = false;
            if (activity.playlist == null || activity.audioCacheService == null)
                return needRefresh;

            // Both network flags are read once per run and apply to every track.
            final boolean checkAlbumDownload = NetworkState.isMobileDataAllowed();
            final boolean checkAutoDownload = NetworkState.isAutoDownloadEnabled();

            if (activity.audioService != null) {
                // synchronize playlist and play item
                AudioItem playingItem;
                // When the service plays another playlist, AudioItem.empty() takes the playing
                // item's place, so no track counts as current.
                final boolean currentPlaylist = activity.playlist.isSameSourceAs(activity.audioService.getPlaylist());
                if (currentPlaylist) {
                    playingItem = activity.audioService.getCurrentItem();
                } else {
                    playingItem = AudioItem.empty();
                }

                // The loop stops as soon as the task is cancelled.
                for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++) {
                    AudioItem track = activity.playlist.getItem(i);
                    if (track == null)
                        continue;
                    String uri = track.uri;
                    boolean currentTrack = track.isSameAs(playingItem);

                    // process cached item
                    if (activity.audioCacheService.hasItem(uri)) {
                        CacheItem item = activity.audioCacheService.getCacheItem(uri);

                        // A pinned item keeps its flag only when the network flag allows it and
                        // its file exists; otherwise the flag is cleared. An unpinned DOWNLOADED
                        // item gets the flag under the same test, or is reset to NONE. For
                        // example, a downloaded track whose file was deleted becomes NONE, and the
                        // list is marked for redraw.
                        if (item.pinned) {
                            if (!(checkAlbumDownload && activity.isCacheFileReady(item.filePath))) {
                                activity.audioCacheService.setItemFlag(uri, false);
                                needRefresh = true;
                            }
                        } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                            if (checkAlbumDownload && activity.isCacheFileReady(item.filePath)) {
                                activity.audioCacheService.setItemFlag(uri, true);
                            } else {
                                activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                            }
                            needRefresh = true;
                        }

                        // The state is read once from the cache item fetched above. QUEUED remote,
                        // non-live tracks start downloading when auto download is enabled.
                        final CacheItem.CacheState state = item.state;
                        // find out if we should process queued items
                        if (checkAutoDownload && state == CacheItem.CacheState.QUEUED) {
                            if (track.isRemote() && !track.sourceType.isLive()) {
                                activity.audioCacheService.downloadFile(track.uri);
                            }
                        } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                && (!currentPlaylist || !currentTrack)) {
                            // A row still marked playing or streaming that is not the service's
                            // current track is set to STOPPED.
                            activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                            needRefresh = true;
                        }
                    }

                    // retrieve the correct track status and update cache item accordingly
                    if (currentPlaylist && currentTrack) {
                        // For the service's current track the status follows the service:
                        // STREAMING or PLAYING while it plays and PAUSED when it is paused. In any
                        // other state the row keeps its status.
                        CacheItem.CacheState newState;
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                newState = CacheItem.CacheState.STREAMING;
                            } else {
                                newState = CacheItem.CacheState.PLAYING;
                            }
                        } else {
                            if (!activity.audioService.isPaused())
                                continue;
                            newState = CacheItem.CacheState.PAUSED;
                        }
                        activity.audioCacheService.setItemStatus(uri, newState);
                        needRefresh = true;
                    }
                }
            } else {
                // Without a service only the pinned and downloaded reconciliation runs, and tracks
                // not in the cache are skipped.
                for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++) {
                    AudioItem track = activity.playlist.getItem(i);
                    if (track == null)
                        continue;
                    String uri = track.uri;
                    // skip items that are not cached yet
                    if (!activity.audioCacheService.hasItem(uri))
                        continue;

                    CacheItem item = activity.audioCacheService.getCacheItem(uri);

                    if (item.pinned) {
                        if (checkAlbumDownload && activity.isCacheFileReady(item.filePath))
                            continue;
                        activity.audioCacheService.setItemFlag(uri, false);
                    } else {
                        if (item.state != CacheItem.CacheState.DOWNLOADED)
                            continue;
                        if (checkAlbumDownload && activity.isCacheFileReady(item.filePath)) {
                            activity.audioCacheService.setItemFlag(uri, true);
                        } else {
                            activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                        }
                    }
                    needRefresh = true;
                }
            }

            return needRefresh;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A cancelled task or a result of false redraws nothing.
            final boolean needRefresh = (Boolean) result;

            if (!isCancelled() && needRefresh && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    //endregion
}
