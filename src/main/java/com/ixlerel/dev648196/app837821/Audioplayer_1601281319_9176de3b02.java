/*
 * Shows one audio playlist with transport controls and drives playback through a bound
 * AudioService, sending commands as intents with startService and redrawing the screen from the
 * service's local broadcasts and a one-second progress runnable. In onCreate a fixed list is built
 * at once from resource arrays. An expandable list is requested from the PlaylistManager service
 * instead and arrives later through PlaylistManagerReceiver, which onStart registers together with
 * the service binding and the other receivers; onStop undoes all three and saves an expandable
 * list. The track context menu sets a ringtone after a chain of write-settings and storage
 * permission steps, shares track text, and drives the audio cache either through the bound cache
 * service or through intents. Shuffle and repeat choices are stored in a shared preferences file
 * and copied onto both the activity's playlist and the service's playlist.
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
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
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
 * Implements the three listener interfaces so that the buttons and the playlist adapter call back
 * into this one instance; refreshList passes this three times to PlaylistAdapter for that reason.
 */
public class Audioplayer_1601281319_9176de3b02 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackContextMenuListener {

    private static boolean firstLaunch = true;

    /**
     * Static, so one resolver is shared by every instance of this screen; isParentReachable asks
     * it about the "material" key.
     */
    private static AndromoActivity.ParentResolver parentResolver = new AndromoActivity.ParentResolver();

    /**
     * The last text given to setTrackTitle, kept even when the title view is missing. It is saved
     * under "StatusText", restored in onCreate, and compared with R.string.no_track to decide
     * whether a stale title may be overwritten or cleared.
     */
    private String statusText;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * True when the track arrays need expanding by the PlaylistManager service rather than being
     * built directly; it decides whether onRestart reloads the list and whether onStop saves it,
     * and it is kept across recreation.
     */
    private boolean playlistExpandable;

    private Toast toast = null;
    /**
     * Ids for the showDialog API. DIALOG_TRACK_INFO is the details dialog. DIALOG_WAIT_TRACK_INFO
     * is the progress dialog, and preparing it in onPrepareDialog is what starts the fetch.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAIT_TRACK_INFO = 3;

    private int themeColor;
    /**
     * Overwritten by applyThemeColors, which onCreate calls with -1 and onToolbarSwatchReady calls
     * again; it colors the shuffle and repeat indicators when their mode is off.
     */
    private int secondaryColor = -536870913;
    private int accentColor = -536870913;

    private AudioService audioService;
    /**
     * Set in onServiceConnected and cleared on disconnect and in onStop. bindRequested is set as
     * soon as bindService is called, so onStart does not bind twice and onStop still unbinds while
     * a connection is pending.
     */
    private boolean audioServiceBound = false;
    private boolean bindRequested = false;
    private boolean cacheBound;
    /**
     * Null-checked at every use; when it is null, cache commands go out as intents to
     * AudioCacheService instead of direct calls.
     */
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private View trackInfoView;

    /**
     * These flags decide which entries onCreateTrackContextMenu adds, and onContextItemSelected
     * checks them again before it acts.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean shareMenuEnabled = true;

    /**
     * Flipped on each tick of blinkTimer so the current time text alternates between visible and
     * invisible while playback is paused.
     */
    private boolean blinkVisible = false;
    /**
     * Created on the main thread with the activity, so runnables posted from the dialog code run
     * on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Stays -1 until onCreate fills it from AppUtils.getAppNameResId. It is then passed to
     * AppUtils.getText to build the fallback share text when no track text is available.
     */
    int currentListIndex = -1;

    private SeekBar seekBar;
    private TextView totalTimeView;

    private PlayerType playerType = PlayerType.STREAM;
    private CacheSession cacheItemHolder;
    private CacheSyncTask cacheSyncTask;

    /**
     * Track index taken from the launching intent's "AutoPlayTrack" extra, with -1 meaning none.
     * It takes priority over autoPlayPending, and both are cleared after one play attempt.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;
    /**
     * refreshPending records that the refresh indicator was asked for before the menu item
     * existed, and onCreateOptionsMenu replays it. refreshAvailable decides whether the refresh
     * item is kept in the menu at all.
     */
    private boolean refreshPending;
    private boolean refreshAvailable;

    /**
     * State of the track info dialog. It is filled by showTrackInfo, shown by onPrepareDialog, and
     * written to the instance state so that the dialog and its scroll offset survive recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    /**
     * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainedInstance;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * URI of the last live stream whose metadata lookup came back empty. isNotLastBadHtml compares
     * against it so the same stream is not fetched again, and it is written from a runnable posted
     * on the handler.
     */
    volatile String lastBadHtml;

    private Playlist playlist;

    /**
     * pendingInfoItem is the item whose details are being fetched and infoTask is the running
     * fetch. Both are cleared by showTrackInfo, by cancelling the wait dialog, by a failed asset
     * open and in onDestroy.
     */
    AudioItem pendingInfoItem;
    ActivityTask infoTask;

    /**
     * Taken from the menu in onCreateOptionsMenu and left null when the refresh item is removed;
     * showRefreshAction and hideRefreshAction do nothing to the item while it is null.
     */
    private MenuItem refreshMenuItem;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private int displayRotation = -1;

    private TextView blinkTextView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Carry the menu group (1 ringtone, 2 notification, 3 alarm) and the track index across the
     * write-settings screen and the runtime permission prompt; -1 in either means no request is
     * waiting.
     */
    private int pendingRequestCode = -1;
    private int pendingRequestValue = -1;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes the binder is a LocalBinder holding the service. get() can yield
            // null, which is why the steps below check audioService before using it.
            audioService = (AudioService) ((LocalBinder) binder).service.get();
            audioServiceBound = true;
            // Runs before the playlists are reconciled, so the controls reflect the service at
            // once; the paused check that follows restarts the blink that onStop stopped.
            updatePlaybackUi();
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }
            // Reconciles the two playlists. If the service holds a non-empty list that is the same
            // list, the activity adopts the service's instance so both share one current index and
            // state. If the service holds no list, it is given this one. A different non-empty
            // list in the service is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        // Reset the start offset and turn off resume so that a later play starts
                        // from the beginning instead of a remembered position.
                        audioService.setResumePlayback(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setResumePlayback(false);
                }
                // Autoplay waits until this point when the service was not bound yet. A track
                // index from the launching intent takes precedence over the default of track 0.
                // Both flags are cleared so the play request happens only once. As in the list
                // refresh, it plays only when the service is stopped or paused on another list.
                boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Because && binds tighter than ||, this reads "stopped, or paused on a different
                // list". For example, a service paused on this same playlist gives false, so the
                // user's paused track is not replaced by autoplay.
                boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !playingPlaylist;
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
            // Runs after the playlist may have been swapped for the service's instance, so the
            // indicators reflect that list's modes.
            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its reference until onDestroy.
            audioServiceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((LocalBinder) binder).service.get();
            cacheBound = true;
            // The cache file names are set as soon as the connection arrives, before any other use
            // of the cache service.
            audioCacheService.setSharedCacheFile("audio_cache.dat");
            audioCacheService.setCacheFile("Audioplayer_1601281319_9176de3b02_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The cache session is dropped together with the connection that it depended on.
            cacheItemHolder = null;
        }
    };

    @Override
    public void onTrackClick(int startTrackIndex) {

        // A negative index from the adapter means there is no valid row, so nothing is played.
        if (startTrackIndex < 0) {
            return;
        }

        playTrack(startTrackIndex);

        sendAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Maps the type codes used by setAsRingtone (1, 2 and 4) to display strings. Any other value
     * throws, so menu group 3 has to be turned into 4 before it reaches this method.
     */
    private String getRingtoneTypeName(int ringtoneType) {

        int nameId;
        switch (ringtoneType) {
            case 1:
                nameId = R.string.ringtone;
                break;
            case 2:
                nameId = R.string.notification_sound;
                break;
            case 4:
                nameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(nameId);
    }

    @Override
    public void onCreateTrackContextMenu(ContextMenu menu, int index) {

        // No menu entries are added for a missing playlist or an out-of-range row, so the menu
        // stays empty.
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }

        AudioItem selectedItem = playlist.getItem(index);
        if (selectedItem != null) {
            menu.setHeaderTitle(selectedItem.title);
            // Every entry uses the track index as its item id and a group number as its action;
            // onContextItemSelected reads both back, so the group numbers here must match the
            // cases there.
            menu.add(6, index, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Ringtone
        if (ringtoneAllowed && hasPhoneService()) {
            menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
        }

        // Notification sound
        if (notificationAllowed) {
            menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        }

        // Alarm sound
        if (alarmAllowed) {
            menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        }

        // Share
        if (shareAllowed) {
            menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {

        return getString(R.string.Audioplayer_1601281319_9176de3b02_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {

        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {

        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {

        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {

        return false;
    }

    @Override
    protected boolean isParentReachable() {
       return parentResolver.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 50 is the one requestWriteSettingsPermission passes to
        // startActivityForResult. If write access was granted and a request is still waiting, the
        // chain goes on to the storage permission step; otherwise the waiting request is dropped.
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRequestCode != -1 && pendingRequestValue != -1) {
                        requestRingtonePermission(pendingRequestCode, pendingRequestValue);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingRequestValue = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    // Watch for button clicks.
    @Override
    public void onClick(View view) {

        // A null view is ignored, so the id lookup below is never made on null.
        if (null == view) return;

        final int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The service is given this playlist before the play intent, so that TRACK_INDEX
                // refers to this list; the index is the playlist's current one, or 0 when there is
                // no playlist.
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                i.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                startService(i);

                sendAnalyticsEvent();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // When the service is playing this list, the service moves to the previous track.
            // Otherwise only the local cursor moves and the rows redraw, and nothing starts
            // playing.
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            // Same split as previous: the service advances only when it is playing this list.
            // Otherwise next() on the local playlist with MANUAL moves the highlighted row.
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Switches between the two shuffle modes; the toast text reports the new state.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
            final Playlist.RepeatMode currentMode = getRepeatMode();
            switch (currentMode) {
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id holds the track index that onCreateTrackContextMenu set; -1 marks an item
        // that did not come from a track row and is passed to super.
        final int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        // Group 6 only records the item and opens the wait dialog. The fetch starts in
        // onPrepareDialog, so a restored dialog starts its own fetch again.
        if (groupId == 6) {
            // Track info
            if (playlist != null) {
                AudioItem selectedItem = playlist.getItem(index);
                if (selectedItem != null) {
                    pendingInfoItem = selectedItem;
                    showDialog(DIALOG_WAIT_TRACK_INFO);
                }
            }
            return true;
        }

        // Groups 1 to 3 first need WRITE_SETTINGS on API 23 and later, and then storage access
        // inside requestRingtonePermission. The group number travels as the request code and
        // becomes ringtone type 1, 2 or 4 only when setAsRingtone is called.
        switch (groupId) {
            case 1:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;
            case 4:
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            String shareText = buildTrackText(selectedItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppUtils.getText(this, currentListIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Builds a PLAY intent for AudioService that can stand on its own: track index,
            // playlist id, manager prefs name, optional title, and a nested PendingIntent that
            // reloads the list from its JSON file. It is then handed to the cache download as the
            // autoplay intent.
            case 11: // Download and play
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        // Every PendingIntent gets a fresh request code from IdGenerator.next.
                        // PendingIntent matching ignores extras, so reusing a code could let a new
                        // intent pick up an older one's extras.
                        int requestCode = IdGenerator.next();

                        Playlist currentPlaylist = playlist;
                        String trackTitle = selectedItem.title;

                        Intent autoplayIntent = new Intent("com.ixlerel.dev648196.app837821.audio.action.PLAY", null, this, AudioService.class);
                        autoplayIntent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", index);
                        autoplayIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            autoplayIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        autoplayIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1601281319_9176de3b02_PlaylistManager.getPrefsName());

                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            autoplayIntent.putExtra("com.ixlerel.dev648196.app837821.extra.TITLE", trackTitle);
                        }

                        Intent loadIntent = Audioplayer_1601281319_9176de3b02_PlaylistManager.newLoadIntent(this, "Audioplayer_1601281319_9176de3b02_playlist.json");
                        autoplayIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this,
                                IdGenerator.next(), loadIntent, 0));

                        PendingIntent pendingPlayIntent = PendingIntent.getService(this,
                                requestCode, autoplayIntent, 0);
                        // If no PendingIntent is returned, the user sees an error and no download
                        // is started.
                        if (pendingPlayIntent == null) {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        } else {
                            // With the cache service bound, the download is started by a direct
                            // call. Otherwise an intent carrying the same URI, the autoplay flag
                            // and the play intent starts AudioCacheService.
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri, false, true, pendingPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                startService(downloadIntent);
                            }
                            sendAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        }
                    }
                }
                break;
            case 12: // Download
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                        // Plain download, with autoplay false in the intent route. Like
                        // download-and-play, it is skipped for live streams and items that are not
                        // downloadable.
                        if (audioCacheService == null) {
                            Intent i = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", selectedItem.uri);
                            i.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", false);
                            startService(i);
                        } else {
                            audioCacheService.startDownload(selectedItem.uri);
                        }
                    }
                }
                break;
            case 13: // Cancel download
                // Cancelling needs the bound cache service; there is no intent route for it.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            // Groups 14 and 15 share the same play action.
            case 14:
            case 15: // Play
                playTrack(index);
                sendAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            case 16: // Pause
                // Pause and stop act only when the row is the current track of the list the
                // service is playing, so a menu on another row does nothing.
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.startPosition = 0;
                    audioService.setResumePlayback(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17: // Stop
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.startPosition = 0;
                    audioService.setResumePlayback(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18: // Reset position
                // When the row is the playing track, the service seeks to 0 and the cached
                // position is zeroed. For any other row only the cached value is zeroed, which
                // needs the bound cache service. The rows redraw only when something changed.
                if (audioService != null && playlist != null) {
                    boolean updateList = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setResumePlayback(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemInt(playlist.getUri(index), 0);
                        }
                        updateList = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemInt(playlist.getUri(index), 0);
                        updateList = true;
                    }
                    if (updateList) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // Delete
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        // Delete follows the same rule as download: a direct call when the cache
                        // service is bound, otherwise a DELETE intent carrying the item URI.
                        if (audioCacheService == null) {
                            Intent i = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            i.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", selectedItem.uri);
                            startService(i);
                        } else {
                            audioCacheService.deleteItem(selectedItem.uri);
                        }
                    }
                }
                break;
            default:
                // Unknown groups go to super; every handled group falls through to return true.
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        // Must be set before onStart, which registers the three receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1601281319_9176de3b02_activity_title);

        // Set up click listeners for all the buttons.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        // With NO_ID, the inflated root keeps the id from its own layout instead of taking the
        // stub's id. If inflation returns null, the stub is hidden.
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // The two buttons are cached in fields because updatePlayPauseButtons switches their
        // visibility often; the other buttons only need a listener.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton lastButton = (ImageButton) findViewById(R.id.prev);
        if (lastButton != null) {
            lastButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // There is no null check here: the layout must contain this view, and later methods such
        // as playTrack and onClick dereference recyclerView directly.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (currentListIndex == -1) {
            currentListIndex = AppUtils.getAppNameResId(this);
        }

        // Opening the details dialog, or having a fetch in progress at save time, counts as a
        // request for track info. That later shortens the playlist's allowed age.
        boolean trackInfoRequested;
        if (icicle != null) {
            trackInfoRequested = icicle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoRequested;
            // The key must match the one written in onSaveInstanceState.
            lastBadHtml = icicle.getString("LastBad7Html");

            pendingInfoItem = icicle.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                trackInfoRequested = true;
            }

            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshPending = icicle.getBoolean("StartProgressWhenActionReady");
            refreshAvailable = icicle.getBoolean("NeedRefreshAction");

            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoRequested = false;
        }

        // The autoplay index is always read from the intent. Whether autoplay happens is decided
        // by the flags next to it.
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Don't autoplay when restoring saved state or when opened from the notification
        autoPlayPending = (icicle == null) && !fromNotification;

        // When the manager is idle, an expandable list is requested asynchronously and arrives by
        // broadcast after onStart registers the receiver, while a fixed list is built right here
        // from resource arrays. When the manager is busy, its result will arrive later, and a
        // fresh start only recomputes the flags.
        if (!Audioplayer_1601281319_9176de3b02_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1601281319_9176de3b02_track_types, R.array.Audioplayer_1601281319_9176de3b02_track_files);
            if (playlistExpandable) {
                refreshAvailable = true;

                // Load playlist if not too old
                long maxAgeMilliseconds = 86400000L;
                // The default age 86400000 is 24 × 60 × 60 × 1000 ms, one day. When the details
                // dialog is involved, 0 is passed instead of that limit.
                if (showingTrackInfo || trackInfoRequested) {
                    maxAgeMilliseconds = 0L;
                }
                loadPlaylist(maxAgeMilliseconds);
            } else {
                // The fixed list is given the stored shuffle and repeat modes and this class name
                // as owner, so it matches what expandPlaylist would set up.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.path = "Audioplayer_1601281319_9176de3b02/playlist_21";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1601281319_9176de3b02_track_files, R.array.Audioplayer_1601281319_9176de3b02_track_titles, R.array.Audioplayer_1601281319_9176de3b02_track_descriptions, R.array.Audioplayer_1601281319_9176de3b02_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();

                // Creates the adapter. The service is usually not bound yet at this point, so
                // autoplay is put off until onServiceConnected.
                refreshList();
            }
        } else {
            // Flags are recomputed only on a fresh start; after recreation the restored values are
            // kept.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1601281319_9176de3b02_track_types, R.array.Audioplayer_1601281319_9176de3b02_track_files);
                refreshAvailable = playlistExpandable;
            }
            if (Audioplayer_1601281319_9176de3b02_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Volume control
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // onDelayedAdLoad repeats this same call later.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Get initial display rotation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Some window managers return no display, so the rotation stays -1.
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 means no palette swatch, so applyThemeColors takes the accent from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater infInflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so that onPrepareDialog can fill it
                // and onSaveInstanceState can read its scroll offset.
                trackInfoView = infInflater.inflate(R.layout.audio_track_info, null);

                // Both listeners attached here clear showingTrackInfo, so a later save does not
                // bring back a dialog the user has closed.
                dialog = new android.support.v7.app.c.a_2(this)
                    .a()
                    .a(trackInfoView)
                    .a(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .a(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .b();
                break;
            case DIALOG_WAIT_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the wait dialog cancels the running fetch and forgets the item.
                // removeDialog makes the next showDialog create a new dialog, and with it a new
                // fetch.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingInfoItem = null;
                            removeDialog(DIALOG_WAIT_TRACK_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When sharing is enabled, the share item is forced onto the action bar with a share icon;
        // otherwise it is removed.
        if (shareMenuEnabled) {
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

        // The refresh item is kept only when the list can be expanded. If a refresh started before
        // the menu existed, showRefreshAction is applied now.
        if (refreshAvailable) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean processed;

        switch (item.getItemId()) {
            // This entry only shows a toast; it does not scroll the list.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            case R.id.refresh:

                // (Re)build remote playlist
                saveListState();
                // saveListState runs first so the scroll position survives the list being
                // replaced; refreshList later calls restoreListPosition.
                expandPlaylist();

                sendAnalyticsEvent();
                getActivityTitleForAnalytics();
                processed = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    // The menu entries pass a null message, so no toast is shown. Without a
                    // playlist the item is marked unprocessed and goes on to super.
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    processed = true;
                } else {
                    processed = false;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    processed = true;
                } else {
                    processed = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    processed = true;
                } else {
                    processed = false;
                }
                break;
            case R.id.share:
                // Share text is picked in this order: the service's now-playing text when the
                // service is prepared, with the URI added for remote items; then the current
                // playlist item; then the app name. For example, a prepared remote track titled
                // "Song" gives listening_to("Song") followed by a space and its URI.
                String shareText = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildTrackText(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppUtils.getText(this, currentListIndex));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                processed = true;
                break;
            case R.id.shuffle_mode_off:
                // The shuffle entries return processed false, so super.onOptionsItemSelected also
                // runs for them.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                processed = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                processed = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                processed = true;
                break;
            default:
                processed = false;
                break;
        }

        return processed || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        super.onPause();

        // Saves the scroll position and player state each time the activity leaves the foreground.
        saveListState();

        retainedInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Fills the dialog from the trackInfo fields. The title falls back to a "no title"
            // string, and each optional section hides its heading, rule and text when its value is
            // empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a posted runnable, so that it
                        // takes effect after the new description text has been laid out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {

                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_WAIT_TRACK_INFO) {
            // Preparing the wait dialog starts the fetch. For a live stream, metadata is fetched
            // unless this URI failed last time, in which case the details show at once with empty
            // metadata. Other items read tags from a bundled asset or from the URI.
            if (pendingInfoItem != null) {
                AudioItem savedItem = pendingInfoItem;
                if (savedItem.type.isLiveStream()) {
                    if (isNotLastBadHtml(savedItem.uri)) {
                        this.pendingInfoItem = savedItem;
                        StreamInfoCallback streamInfoCallback = new StreamInfoCallback(this, savedItem);
                        StreamMetadataTask task = new StreamMetadataTask(streamInfoCallback);
                        infoTask = task;
                        task.execute(new String[] {savedItem.uri});
                    } else {
                        showTrackInfo(savedItem, StreamMetadata.empty());
                    }
                } else {
                    this.pendingInfoItem = savedItem;
                    TrackInfoCallback trackInfoCallback = new TrackInfoCallback(this, savedItem);
                    if (savedItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(trackInfoCallback);
                        infoTask = task;
                        try {
                            String fileName = savedItem.uri;
                            String audioDirectory = playlist.audioFolder;
                            String sourcePath;
                            // The asset path is relative to the playlist's audio folder; for
                            // example folder "audio" and uri "a.mp3" give "audio/a.mp3", and an
                            // empty folder gives "a.mp3".
                            if (audioDirectory == null || "".equals(audioDirectory)) {
                                sourcePath = fileName;
                            } else {
                                sourcePath = audioDirectory + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(sourcePath);
                            task.execute(new AssetFileDescriptor[] {afd});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and an
                            // error runnable is posted, so the dialog is not stuck waiting.
                            e.printStackTrace();
                            infoTask = null;
                            pendingInfoItem = null;
                            if (handler != null) {
                                handler.post(new AssetErrorRunnable(this, savedItem));
                            }
                        }
                    } else {
                        StreamLoadTask task = new StreamLoadTask(trackInfoCallback);
                        infoTask = task;
                        task.execute(new String[] {savedItem.uri});
                    }
                }
            } else {
                // With no item to fetch, for example when the dialog was prepared without one, a
                // runnable is posted that deals with the missing item.
                if (handler != null) {
                    handler.post(new MissingItemRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Tick shuffle option
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        // Ticks the submenu entry that matches the stored shuffle mode; the repeat block below
        // does the same for the three repeat modes, with off as the default.
        if (shuffleItem != null) {
            SubMenu submenu = shuffleItem.getSubMenu();
            if (submenu != null) {
                shuffleItem = submenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        // Tick repeat option
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu submenu = repeatItem.getSubMenu();
            if (submenu != null) {
                int id = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                repeatItem = submenu.findItem(id);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request codes 1 to 3 are the menu groups from requestRingtonePermission and map to
        // ringtone types 1, 2 and 4. The waiting request is cleared afterwards in every case,
        // including codes passed to super.
        switch (requestCode) {
            case 1:
                // An empty result array means the request was interrupted, so nothing is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRequestValue, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRequestValue, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingRequestValue, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRequestCode = -1;
        pendingRequestValue = -1;
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // Only expandable lists are reloaded here. An EXPANDED status expands again, SAVED loads
        // with the one-day age limit, and any other status leaves the list as it is.
        if (playlistExpandable) {
            AdManager.reset();

            PlaylistStatus status = Audioplayer_1601281319_9176de3b02_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMilliseconds = 86400000L;
                loadPlaylist(maxAgeMilliseconds);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        retainedInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // A fetch in progress is saved so that onCreate can treat it as requested.
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing; otherwise
        // no offset is saved and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", refreshAvailable);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {

        super.onStart();

        // Load player type preference
        playerType = PodcastPreferences.getPlayerType(this);

        // Initialise our service
        if (!audioServiceBound && !bindRequested) {
            // BIND_AUTO_CREATE creates the service if it is not running. The START action and
            // player type travel in the bind intent.
            bindRequested = true;

            Intent serviceIntent = new Intent("com.ixlerel.dev648196.app837821.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Watch for broadcasts from the services
        if (null == audioServiceReceiver) {
            // Each receiver is created and registered once per start and removed in onStop; the
            // null checks stop a second registration.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev648196.app837821.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (null == setRingtoneReceiver) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (null == playlistManagerReceiver) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Widgets
        updatePlaybackUi();
    }

    @Override
    public void onStop() {

        super.onStop();

        // An expandable list is saved on stop unless the manager is already saving or expanding
        // it.
        if (playlistExpandable && !Audioplayer_1601281319_9176de3b02_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // The cache sync task is stopped with the activity; its loop checks isCancelled on each
        // item.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Also checking bindRequested means a bind still in progress is undone too, and both flags
        // are reset so the next onStart binds again.
        if (audioServiceBound || bindRequested) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Release view references
        trackTitleView = null;

        // Views are released here and looked up again lazily. Because seekBar is null,
        // progressRunnable stops rescheduling itself.
        seekBar = null;

        // onServiceConnected starts the blink again when the track is still paused.
        stopBlink();

        // Clears both the indicator and any refresh that is waiting to be shown.
        hideRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarSwatch, int secondarySwatch) {

        // -1 means no toolbar swatch was found, so the controls keep their background and only the
        // colors are reapplied.
        if (toolbarSwatch != -1) {
            themeColor = toolbarSwatch;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(themeColor);
            }
        }

        applyThemeColors(secondarySwatch);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private void applyThemeColors(int secondarySwatch) {

        // Picks the accent from the swatch or from the toolbar theme's control color. The
        // secondary color is a muted form of the accent when a toolbar theme exists, and equals
        // the accent otherwise.
        if (secondarySwatch == -1) {
            // None available, use theme color
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                secondarySwatch = ThemeUtils.controlColor(ThemeUtils.themedContext(this, toolbarTheme));
                accentColor = secondarySwatch;
            }
        } else {
            accentColor = secondarySwatch;
        }

        // The transport buttons and time texts use the accent; shuffle and repeat use the
        // secondary color until the update indicator methods recolor them by mode.
        secondaryColor = accentColor;

        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.mutedColor(ThemeUtils.themedContext(this, toolbarTheme), accentColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
    }

    @Override
    protected void setContentView() {

        setContentView(R.layout.audio_main);
    }

    // Private methods

    private String buildTrackText(AudioItem item) {

        // Builds "title (album, artist, year)" with the empty parts left out and adds the URI for
        // remote items; with no title, the URI is used alone. For example, title "T", album "A",
        // no artist and year "Y" give "T (A, Y)". The result is always wrapped in listening_to.
        String trackTitle = "";
        if (item != null) {
            String streamTitle = item.title;
            if (streamTitle != null && streamTitle.length() > 0) {
                String streamAlbum = item.album;
                String streamArtist = item.artist;
                String streamYear = item.year;
                boolean album = (streamAlbum != null && streamAlbum.length() > 0);
                boolean artist = (streamArtist != null && streamArtist.length() > 0);
                boolean year = (streamYear != null && streamYear.length() > 0);
                String trackName = streamTitle;
                if (album || artist || year) {
                    trackName += " (";
                    if (album) {
                        trackName += streamAlbum;
                        if (artist) {
                            trackName += ", " + streamArtist;
                        }
                        if (year) {
                            trackName += ", " + streamYear;
                        }
                    } else if (artist) {
                        trackName += streamArtist;
                        if (year) {
                            trackName += ", " + streamYear;
                        }
                    } else if (year) {
                        trackName += streamYear;
                    }
                    trackName += ")";
                }

                if (item.isRemote()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += item.uri;
                }
                trackTitle = trackName;
            } else {
                String streamLink = item.uri;
                if (streamLink != null && streamLink.length() > 0) {
                    trackTitle = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, trackTitle);
    }

    private void expandPlaylist() {

        // Registers a fresh list shell (path, modes, owner) as the manager's current playlist,
        // then sends EXPAND with the resource array ids and the JSON file name and asks the
        // manager to save the result. The expanded list comes back through PLAYLIST_EXPANDED.
        Intent i = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1601281319_9176de3b02_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.path = "Audioplayer_1601281319_9176de3b02/playlist_21";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1601281319_9176de3b02_PlaylistManager.setCurrentPlaylist(builder.build());
        i.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1601281319_9176de3b02_track_files);
        i.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1601281319_9176de3b02_track_titles);
        i.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1601281319_9176de3b02_track_descriptions);
        i.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1601281319_9176de3b02_track_types);
        i.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", "Audioplayer_1601281319_9176de3b02_playlist.json");
        i.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);

        showRefreshAction();
    }

    private SharedPreferences getPreferences2() {

        // A named file in private mode (0), shared by audio screens that use the same name; it
        // holds REPEAT_MODE and PLAYLIST_MODE. The list scroll state is kept separately in
        // getPreferences(0).
        return getSharedPreferences("com.ixlerel.dev648196.app837821.AudioActivity", 0);
    }

    private void refreshList() {

        // Creates the adapter on the first call and swaps the playlist into it after that, then
        // restores the scroll position.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1601281319_9176de3b02));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // Autoplay runs here only when the service is already bound, using the same rule as
        // onServiceConnected: play when stopped, or when paused on a different list. Either flag
        // is cleared after one attempt.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(autoPlayTrack);
                } else if (audioService.isPaused()) {
                    if (!playingPlaylist) {
                        playTrack(autoPlayTrack);
                    }
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isPaused()) {
                    if (!playingPlaylist) {
                        playTrack(0);
                    }
                }
                autoPlayPending = false;
            }
        }
    }

    private Playlist.RepeatMode getRepeatMode() {

        // The stored preference is read first. Only when it yields null does the choice fall back
        // to the playlist, then the service, then OFF. getShuffleMode below uses the same order.
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            // Playlist?
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                // Service?
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    // Off
                    mode = Playlist.RepeatMode.OFF;
                }
            }
        }

        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {

        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            // Playlist?
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                // Service?
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    // Off
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }

        return mode;
    }

    private boolean isNotLastBadHtml(String url) {

        // A null URL counts as "last bad", so no fetch is started for it.
        if (url != null) {
            if (!url.equals(lastBadHtml)) {
                return true;
            }
        }

        return false;
    }

    private boolean isPlayingCurrentPlaylist() {

        boolean playingPlaylist = false;

        // False whenever either side is missing; most UI updates use this check to ignore a
        // service that is busy with another list.
        if (audioService != null && playlist != null) {
            playingPlaylist = playlist.isSameAs(audioService.getPlaylist());
        }

        return playingPlaylist;
    }

    private boolean isCachedFilePresent(String fileName) {

        // True only when the cache service is bound, the name is non-empty and the file exists at
        // the path the service gives for it.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    // Hands the playlist to the service, keeping the current track if the service already plays the same list
    private void syncServicePlaylist(Playlist newPlaylist) {

        // With no list in the service, the new list is simply handed over. The callers shown
        // assign the field first, so playlist and newPlaylist are the same object when the lists
        // are compared below.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validate();
                // A service list that is a different list returns early and is left alone. For the
                // same list, the current track is carried over: the service list's own index when
                // its item matches the service's current item, otherwise a lookup in the new list
                // by item and then by URI. For example, an index of -1 with the current item's URI
                // found at row 5 gives index 5.
                if (!servicePlaylist.isEquivalentTo(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is not found (-1) is not applied, so the new list keeps its
                    // own current index.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new list takes over the service's playback state before it replaces the
                // service's list.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    private void updateModeIndicators() {

        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    private Playlist.RepeatMode loadRepeatMode() {

        Playlist.RepeatMode mode = null;

        SharedPreferences settings = getPreferences2();
        if (settings != null) {
            // valueOf throws IllegalArgumentException if the stored name is not a constant of the
            // enum; a missing key gives OFF.
            mode = Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        return mode;
    }

    private Playlist.ShuffleMode loadShuffleMode() {

        Playlist.ShuffleMode mode = null;

        SharedPreferences settings = getPreferences2();
        if (settings != null) {
            mode = Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return mode;
    }

    private void playTrack(int index) {

        // Sets the current index before the adapter lookup, so the highlighted row and the service
        // agree.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // This needs an adapter, which refreshList creates; with no adapter, or no item at that
        // index, nothing is sent to the service.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setResumePlayback(false);
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", index);
            startService(i);

            // Clearing the cached title view makes updatePlaybackUi treat the title as stale and
            // refresh it.
            trackTitleView = null;

            // If the service is not bound yet, the same play intent is used to bind, and
            // onServiceConnected updates the controls later.
            if (!audioServiceBound) {
                bindRequested = true;
                bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    private void restoreListPosition() {

        // Reads the activity's own preference file; "listIndex" is written by saveListState and
        // defaults to the top row.
        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            int index = settings.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListState() {

        if (layoutManager != null) {
            // Returns -1 when no row is fully visible, for example while scrolling, and that is
            // stored as 0.
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == -1) {
                firstVisiblePosition = 0;
            }

            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisiblePosition);
                    if (playlist != null) {
                        // The player state and current track are saved along with the scroll
                        // position; commit writes synchronously.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private static String sendAnalyticsEvent() {

        return "Audio".toLowerCase() + "_event";
    }

    private boolean canWriteSettings() {

        // Before API 23 there was no separate write-settings grant, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    private boolean hasPhoneService() {

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony manager counts as having a phone. PHONE_TYPE_NONE, as on devices
        // without a phone radio, does not.
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void loadPlaylist(long maxAgeMilliseconds) {

        // Asks the manager to load the saved JSON list if it is not older than the given age. The
        // answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second one triggers
        // expandPlaylist.
        Intent i = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.action.LOAD", null, this, Audioplayer_1601281319_9176de3b02_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", "Audioplayer_1601281319_9176de3b02_playlist.json");
        i.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(i);
    }

    private void requestRingtonePermission(int type, int value) {

        // The request is recorded first, so that both the rationale dialog and
        // onRequestPermissionsResult can finish it.
        pendingRequestCode = type;
        pendingRequestValue = value;

        // With storage access already granted, the tone is set at once, mapping group 3 to type 4,
        // and the waiting request is cleared.
        if (android.support.v4.content.a_2.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            switch (type) {
                case 1:
                    setAsRingtone(value, 1);
                    break;
                case 2:
                    setAsRingtone(value, 2);
                    break;
                case 3:
                    setAsRingtone(value, 4);
                    break;
                default:
                    break;
            }

            pendingRequestCode = -1;
            pendingRequestValue = -1;
        } else {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // On a positive answer, the permission is requested using pendingRequestCode,
                // which still equals the type. A negative answer or a cancel drops the request.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1601281319_9176de3b02.this,
                                        new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingRequestValue = -1;
                                break;
                        }
                    }

                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRequestValue = -1;
                    }
                });
            } else {
                // Without a rationale, the type itself is the request code, which
                // onRequestPermissionsResult maps back to a ringtone type.
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        }
    }

    private void requestWriteSettingsPermission(int type, int value) {

        // Records the request and asks the user first. A positive answer opens the system
        // write-settings screen for this package with request code 50, and onActivityResult
        // continues from there.
        pendingRequestCode = type;
        pendingRequestValue = value;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev648196.app837821"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingRequestValue = -1;
                        break;
                }
            }

        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingRequestValue = -1;
            }
        });
    }

    private void savePlaylist() {

        Intent i = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.action.SAVE", null, this, Audioplayer_1601281319_9176de3b02_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", "Audioplayer_1601281319_9176de3b02_playlist.json");
        // The playlist is placed in the manager's static slot before SAVE is sent, so the manager
        // saves this instance.
        Audioplayer_1601281319_9176de3b02_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    private void setAsRingtone(int index, int ringtoneType) {

        // Checks are made in order: external storage mounted, a valid row, not a live stream, and
        // for ringtones a phone. Each failure shows a toast naming the tone type.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (null != playlist) {
            AudioItem selectedItem = null;
            if (playlist.isValidIndex(index)) {
                selectedItem = playlist.getItem(index);
            }

            if (null != selectedItem) {
                if (selectedItem.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else {

                    if (!hasPhoneService() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // SetRingtoneService does the work; it gets the item, the audio folder needed
                    // to find bundled files, and the type code.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_ITEM", selectedItem);
                    intent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                    intent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    private void setCurrentTimeText(String time) {

        // The current time view is cached in blinkTextView, so the same view is the one the blink
        // timer toggles.
        if (blinkTextView == null) {
            blinkTextView = (TextView) findViewById(R.id.time_current);
        }
        if (blinkTextView != null) {
            blinkTextView.setText(time);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {

        // Store selection on playlist
        if (playlist != null) {
            // Choosing SHUFFLE reshuffles the activity's list. The service's list is reshuffled
            // only when its order differs from the activity's, or when the activity has no list.
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // Store selection on service
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    if (!serviceList.hasSameShuffle(playlist)) {
                        serviceList.shuffle();
                    }
                } else {
                    serviceList.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // Store selection in player's settings
        SharedPreferences settings = getPreferences2();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // The choice is stored in the shared file, and getShuffleMode reads it back before
                // it looks at the playlist or the service.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String message) {

        // Store selection in service
        if (audioService != null) {
            // Repeat mode goes through the service's setter, while the activity's playlist field
            // is set directly; the choice is then stored the same way as shuffle.
            audioService.setRepeatMode(mode);
        }
        // Store selection on playlist
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        // Store selection in player's settings
        SharedPreferences settings = getPreferences2();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setTotalTimeText(String time) {

        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setTrackTitle(String title) {

        // Recorded even when the view is missing, so the saved state and the no_track comparisons
        // see the latest title.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener buttonListener, DialogInterface.OnCancelListener cancelListener) {

        new android.support.v7.app.c.a_2(this)
                .b(message)
                .a(buttonListener)
                .b(buttonListener)
                .a(cancelListener)
                .b()
                .show();
    }

    private void showRefreshAction() {

        // refreshPending stays true until a menu item exists to show the indicator;
        // onCreateOptionsMenu then calls this again.
        refreshPending = true;

        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            refreshPending = false;
        }
    }

    private void hideRefreshAction() {

        // Clears the pending flag even without a menu item, so a later menu build does not show a
        // refresh that has already finished.
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }

        refreshPending = false;
    }

    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {

        // The fetch state is cleared first, and the dialog work is posted to the main thread to
        // run after the current call returns.
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    removeDialog(DIALOG_WAIT_TRACK_INFO);

                    String status = "";
                    // Title
                    if (metadata != null && metadata != StreamMetadata.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // For a stream with a song title, the track title becomes the item title,
                        // two line separators and the song title, for example "Radio", a blank
                        // line, then "Tune".
                        trackInfoTitle = item.title;
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle += newLine + newLine + metadata.getSongTitle();
                        }
                        // A non-zero streamStatus gives the "online" line; listener counts and
                        // bitrate are each put on their own line below it.
                        status += getString(metadata.streamStatus != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline) + newLine;
                        status += getString(R.string.metadata_current_listeners,
                            metadata.currentListeners, metadata.uniqueListeners) + newLine;
                        status += getString(R.string.metadata_peak_listeners,
                            metadata.peakListeners) + newLine;
                        status += getString(R.string.metadata_max_listeners,
                            metadata.maxListeners) + newLine;
                        status += getString(R.string.metadata_bitrate,
                            metadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                    }
                    // Without metadata, the status section is an empty string, so onPrepareDialog
                    // hides it.
                    trackInfoShoutcast = status;

                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    // The flag is set before showDialog, because onPrepareDialog only fills the
                    // view when showingTrackInfo is true.
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    // An empty or null result marks this URI as the last bad one, so the next
                    // request for it skips the fetch.
                    if (isNotLastBadHtml(item.uri) && (metadata == null || metadata == StreamMetadata.empty())) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    private void showToast(CharSequence message) {

        if (message != null && message.length() > 0) {
            // One toast is created and reused, so a quick series of messages replaces the text
            // instead of queueing toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void startBlink() {

        // stopBlink needs the time view as well, and it makes the view visible again, since a tick
        // may have left it hidden.
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    private void stopBlink() {

        if (blinkTimer != null && blinkTextView != null) {
            blinkTimer.stop();

            blinkTextView.setVisibility(View.VISIBLE);
        }
    }

    private void resetProgressDisplay() {

        // Looks up the seek bar if onStop released it, then zeroes the bar and the time text.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    private void updatePlayPauseButtons(boolean controlsOn) {

        boolean show = false;

        // Pause is shown only when controls are requested and the service is on this list; exactly
        // one of the two buttons is visible.
        if (controlsOn && isPlayingCurrentPlaylist()) {
            show = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void updatePlaybackUi() {

        // The seek bar is looked up again on each call, because onStop sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when it looks stale: no cached view, no text, or
                    // the no_track text, so an error message already shown stays.
                    if (trackTitleView == null ||
                            statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String positionText = "0:00";
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means unknown, so the bar and time show zero instead.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        positionText = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(0);
                    }
                    setCurrentTimeText(positionText);

                    String durationText = "0:00";
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        durationText = TimeFormatter.format(duration);
                    }
                    setTotalTimeText(durationText);

                    // Progress ticks start only while playing; progressRunnable keeps rescheduling
                    // itself after that.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Only drags by the user seek, and only while the service plays this list; updates
                // made from code are ignored.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar view, int position, boolean fromUser) {

                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(position);
                            }
                            setCurrentTimeText(TimeFormatter.format(position));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // When the service is missing or on another list, the controls are reset to an
                // idle state and the rows are redrawn.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));

                stopBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {

        // OFF uses the plain repeat icon in the secondary color; ONE_TRACK and ALL_TRACKS use the
        // accent, with a repeat-one icon for ONE_TRACK.
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int color;
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = secondaryColor;
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = accentColor;
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {

        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            int color;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = secondaryColor;
                    break;
                // SHUFFLE keeps the current drawable and only changes its color to the accent.
                case SHUFFLE:
                    color = accentColor;
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Runs every 1000 ms while the service is playing and reschedules itself. It stops when the
     * service reference is gone, when onStop has released the seek bar, or when playback is no
     * longer playing.
     */
    private final Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {

            if (audioService == null) return;
            if (seekBar == null) return;

            int position = audioService.getCurrentPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTimeText(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(position);
                setCurrentTimeText("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressRunnable, 1000L);
            }
        }
    };

    /**
     * Each tick shows or hides the current time text and flips blinkVisible, so the text flashes
     * while paused.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public void run() {

            if (blinkTextView != null) {
                blinkTextView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override // BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Only a service playing this playlist can change the screen; broadcasts about other lists are
     * ignored at the top of onReceive.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override // BroadcastReceiver
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) return;

            if ("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.STATE");
                // Player type, ignored
                intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state string is missing or not a constant of the enum.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped resets progress and clears the title, unless the title already shows
                    // the no_track text.
                    case Stopped:
                        resetProgressDisplay();
                        updatePlayPauseButtons(false);
                        stopBlink();
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    // Paused shows the play button and starts the blink; every state then redraws
                    // the rows below.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts move the bar and time text directly, using 0 when the extra
                // is missing.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. A non-empty text is cleared if the service has
                // stopped, unless no_track is already shown.
                if (text != null && text.length() != 0) {
                    // If the service is stopped, clear the text
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped) {

                        // Reset track name
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                text = "";
                            }
                        }
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.ixlerel.dev648196.app837821.broadcast.ERROR".equals(action)) {
                // Error messages are shown in the title line; a null message leaves the title
                // unchanged.
                String text = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }

    /**
     * Brings the cache records for each playlist item into line with the files on disk, the
     * network rules and the service's playback state. It returns whether anything changed, and the
     * list is redrawn when it did.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1601281319_9176de3b02 player;

        @Override
        protected void onCancelled() {

        }

        @Override
        protected Object doInBackground(Object[] args) {

            // Work is done only when both the playlist and the bound cache service exist;
            // otherwise false is returned.
            boolean changed = false;
            if (player.playlist != null && player.audioCacheService != null) {
                boolean downloadingAllowed = NetworkState.isDownloadingAllowed();
                boolean queuingAllowed = NetworkState.isQueuingAllowed();

                if (player.audioService != null) {
                    boolean playingPlaylist = player.playlist.isSameAs(player.audioService.getPlaylist());
                    // When the service plays another list, playingItem is AudioItem.empty(), and
                    // each branch that treats an item as current also checks playingPlaylist.
                    AudioItem playingItem = playingPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();

                    int itemCount = player.playlist.size();
                    // The loop checks isCancelled on every item, so onStop can end it early.
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = player.playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            boolean currentItem = item.isSameAs(playingItem);
                            if (player.audioCacheService.hasItem(fromUri)) {
                                CacheItem cacheItem = player.audioCacheService.getItem(fromUri);
                                // A cached flag is dropped when downloading is not allowed or the
                                // file is gone. A DOWNLOADED record without the flag gets the flag
                                // when the file is usable, and otherwise goes back to NONE.
                                if (cacheItem.cached) {
                                    if (!(downloadingAllowed && player.isCachedFilePresent(cacheItem.fileName))) {
                                        player.audioCacheService.setItemFlag(fromUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (downloadingAllowed && player.isCachedFilePresent(cacheItem.fileName)) {
                                        player.audioCacheService.setItemFlag(fromUri, true);
                                    } else {
                                        player.audioCacheService.setItemStatus(fromUri,
                                                CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued items start downloading when queuing is allowed, unless
                                // they are live streams or cannot be downloaded. A PLAYING or
                                // STREAMING status left on any item that is not the current one is
                                // reset to STOPPED.
                                if (queuingAllowed && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        // Start download
                                        player.audioCacheService.startDownload(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) && (!playingPlaylist || !currentItem)) {
                                    // Reset status
                                    player.audioCacheService.setItemStatus(fromUri,
                                            CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current item's status then follows the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused.
                            if (playingPlaylist && currentItem) {
                                if (player.audioService.isPlaying()) {
                                    if (player.audioService.isStreaming()) {
                                        player.audioCacheService.setItemStatus(fromUri,
                                                CacheItem.CacheState.STREAMING);
                                    } else {
                                        player.audioCacheService.setItemStatus(fromUri,
                                                CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (player.audioService.isPaused()) {
                                    player.audioCacheService.setItemStatus(fromUri,
                                            CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service, only the cache flags are reconciled with the
                    // files, and items with nothing to change are skipped.
                    int itemCount = player.playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); i++) {
                        AudioItem item = player.playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            if (player.audioCacheService.hasItem(fromUri)) {
                                CacheItem cacheItem = player.audioCacheService.getItem(fromUri);
                                if (cacheItem.cached) {
                                    if (downloadingAllowed && player.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    player.audioCacheService.setItemFlag(fromUri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (downloadingAllowed && player.isCachedFilePresent(cacheItem.fileName)) {
                                        player.audioCacheService.setItemFlag(fromUri, true);
                                    } else {
                                        player.audioCacheService.setItemStatus(fromUri,
                                                CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (player.playlist != null) {
                AudioCacheService service = player.audioCacheService;
            }

            return changed;
        }

        @Override
        protected void onPostExecute(Object result) {

            // The redraw is skipped after cancellation and when the recycler view is gone.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && player.recyclerView != null) {
                final RecyclerView.Adapter adapter = player.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Takes in results from the PlaylistManager service and swaps the activity's list for the one
     * it loaded or expanded.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override // BroadcastReceiver
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the list is replaced: true when the service exists and its list
                // is either null or the same as the old list. For example, a service playing
                // another list gives false, so that list is left in place.
                boolean playingCurrent = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));

                // Modes are read before the swap, because the getters can fall back to the old
                // playlist; they are then copied onto the new one.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1601281319_9176de3b02_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;

                    // Restore repeat mode
                    playlist.repeatMode = repeatMode;

                    // Restore shuffle mode
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();

                    updateModeIndicators();

                    // The loaded list is written back so the saved JSON keeps the restored modes.
                    savePlaylist();

                    // playingCurrent implies audioService is non-null, so it can be used here
                    // without another check.
                    if (playingCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updatePlaybackUi();

                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no usable saved list exists, the list is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expansion follows the same steps as loading, but does not save, because EXPAND
                // already asked the manager to save; it also clears the refresh indicator.
                boolean playingCurrent = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1601281319_9176de3b02_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;

                    // Restore repeat mode
                    playlist.repeatMode = repeatMode;

                    // Restore shuffle mode
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshList();

                    updateModeIndicators();

                    if (playingCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // Runs even when no list was returned, so the indicator does not stay on after a
                // finished expansion.
                hideRefreshAction();
            } else if (!"com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev648196.app837821.Audioplayer_1601281319_9176de3b02.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an ERROR_EXPANDING status changes the screen, by hiding the refresh
                // indicator; valueOf throws on a status name that is not a constant of the enum.
                String statusString = intent.getStringExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override // BroadcastReceiver
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (!"com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

}
