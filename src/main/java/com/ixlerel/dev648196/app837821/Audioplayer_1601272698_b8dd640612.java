/*
 * Drives an Android screen that lists a playlist of audio tracks in a RecyclerView and controls
 * playback through a bound AudioService, with play, pause, previous, next, shuffle and repeat
 * controls, a seek bar and a blinking elapsed-time label. The playlist is either built at once
 * from resource arrays or, when it needs expansion, loaded or expanded by the PlaylistManager
 * service, whose results arrive as local broadcasts handled by PlaylistManagerReceiver. The
 * playlist field, the audioService reference and the cached views are the state that nearly every
 * method reads or replaces. The ServiceConnection callbacks reconcile the activity's playlist with
 * the service's and run any pending auto-play, while AudioServiceReceiver updates the controls
 * from playback broadcasts. Receivers and the service binding are set up in onStart and released
 * in onStop; the per-track context menu drives ringtone assignment through permission steps and a
 * track-info dialog filled by background tasks.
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
import android.graphics.Color;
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
import android.support.v4.content.ContextCompat;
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
 * Implements View.OnClickListener for the transport and indicator buttons wired in onCreate, and
 * the two PlaylistAdapter callbacks, which the adapter created in refreshPlaylistView receives as
 * this activity.
 */
public class Audioplayer_1601272698_b8dd640612 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.OnTrackClickListener, PlaylistAdapter.OnTrackContextMenuListener {



    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Background pass over every playlist item that brings the cache service's entries in line
     * with the files on disk and with what AudioService is doing. doInBackground returns a Boolean
     * saying whether any entry changed, and onPostExecute redraws the list only in that case. The
     * activity field must be set before execute, because doInBackground dereferences it on its
     * first statement.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1601272698_b8dd640612 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Set by every branch that writes to the cache service, so onPostExecute can skip a
            // redraw when the pass changed nothing.
            boolean changed = false;
            Playlist playlist = activity.playlist;
            if (playlist != null && activity.audioCacheService != null) {
                // When caching is not allowed, every file check below treats the cached file as
                // missing, so pinned entries lose their flag and downloaded ones fall back to
                // NONE.
                final boolean canCache = NetworkState.isCacheAllowed();
                final boolean canQueue = NetworkState.isQueueAllowed();
                if (activity.audioService != null) {
                    // Only when the service holds this same playlist can one of its items be the
                    // service's current track; otherwise every item is compared against
                    // AudioItem.empty().
                    final boolean playingThisList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = playingThisList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        // Checked once per item, so cancel(true) from onStop ends the scan between
                        // items instead of finishing the whole playlist.
                        if (isCancelled())
                            break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            CacheItem.CacheState state;
                            final boolean isCurrentItem = item.isSameAs(currentItem);

                            final AudioCacheService acs = activity.audioCacheService;
                            // Items the cache service has never seen are skipped here, but may
                            // still get a status below if they are the current track.
                            if (acs.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A pinned entry whose file is not ready has setItemFlag(uri,
                                // false) called on it; a pinned entry with its file present is
                                // left untouched.
                                if (cacheItem.pinned) {
                                    // check if we have the file!
                                    final boolean exists = canCache && isCacheFileReady(activity, cacheItem.fileName);
                                    if (!exists) {
                                        acs.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    final boolean exists = canCache && isCacheFileReady(activity, cacheItem.fileName);
                                    if (exists) {
                                        acs.setItemFlag(uri, true);
                                    } else {
                                        acs.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // The state is read after the updates above, and decides whether a
                                // queued download starts or a stale playing mark is cleared.
                                state = cacheItem.state;

                                // Queued entries start downloading only when the network state
                                // allows queueing, and only for cacheable items that are not live
                                // sources.
                                if (canQueue && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.sourceType.isLive())
                                        acs.downloadFile(item.uri);
                                } else if (state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING) {
                                    // An entry still marked PLAYING or STREAMING that is no longer
                                    // the service's current track of this list is set to STOPPED.
                                    if (!playingThisList || !isCurrentItem) {
                                        // no longer playing or streaming
                                        acs.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // The current track's entry mirrors the service: STREAMING when
                            // playing a stream, PLAYING when playing otherwise, PAUSED when
                            // paused.
                            if (playingThisList && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;
                                } else {
                                    // A current track that is neither playing nor paused keeps its
                                    // entry as it was, so the status write and the change mark are
                                    // skipped.
                                    continue;
                                }
                                acs.setItemStatus(uri, state);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a bound AudioService only the file checks run; queued downloads and
                    // playing marks are left as they are.
                    final int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled())
                            break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            final AudioCacheService acs = activity.audioCacheService;
                            String uri = item.uri;

                            if (acs.hasItem(uri)) {
                                CacheItem cacheItem = acs.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    // check if we have the file!
                                    final boolean exists = canCache && isCacheFileReady(activity, cacheItem.fileName);
                                    if (!exists) {
                                        acs.setItemFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    final boolean exists = canCache && isCacheFileReady(activity, cacheItem.fileName);
                                    if (exists) {
                                        acs.setItemFlag(uri, true);
                                    } else {
                                        acs.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                final AudioCacheService acs = activity.audioCacheService;
            }
            // Boxed to Boolean on return; onPostExecute unboxes it again.
            return changed;
        }

        @Override
        protected final void onPostExecute(Object o) {
            final boolean changed = (Boolean) o;
            // A cancelled task, an unchanged cache or a missing list view means no redraw.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent i) {
        }
    }

    /**
     * Handles PlaylistManager results: a loaded or expanded playlist replaces the activity's one,
     * a missing saved playlist triggers expansion, and errors stop the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field is replaced, because isSamePlaylist must
                // compare against the list the service was given earlier. A service with no
                // playlist at all counts as playing this one.
                boolean playingThis = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // make sure we don't lose shuffle/repeat modes
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // Both modes come from the stored preferences first, so they overwrite whatever
                // modes the loaded file carried.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The loaded playlist is passed through the manager's static current playlist
                // rather than intent extras; null means there is nothing to apply.
                Playlist loaded = Audioplayer_1601272698_b8dd640612_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // The service gets the new playlist before refreshPlaylistView runs, because
                    // that method's auto-play checks compare this playlist with the service's.
                    applyPlaylistToService(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Writes the playlist back with the preserved shuffle and repeat modes.
                    savePlaylist();
                    if (playingThis) {
                        // A service that was playing this list is pointed at the new instance so
                        // both sides share one object.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    refreshPlaybackUi();

                    // A paused track shows a steady time, so the blinker started by
                    // refreshPlaybackUi is stopped again.
                    if (audioService != null && isPlayingCurrentPlaylist()) {
                        if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                            if (timeBlinker != null)
                                timeBlinker.stop();
                        }
                    }

                }
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved copy could be loaded, so the playlist is built afresh by expansion,
                // which also starts the spinner.
                expandPlaylist();
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same hand-over as for a loaded playlist, except that nothing is saved here and
                // the playback controls are not refreshed.
                boolean playingThis = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // make sure we don't lose shuffle/repeat modes
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist expanded = Audioplayer_1601272698_b8dd640612_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylistToService(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (playingThis) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Runs whether or not a playlist came back, so the spinner never keeps turning
                // after an expansion ends.
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do
            } else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must hold the exact name of a PlaylistStatus constant; valueOf
                // throws IllegalArgumentException for any other text.
                String k = intent.getStringExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS");
                if (k != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(k);
                    // Only a failed expansion needs UI work here, stopping the spinner started by
                    // expandPlaylist; other statuses are ignored.
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;

                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Updates the playback controls, seek bar, time labels and track title from AudioService
     * broadcasts.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checked before the action is read, so broadcasts about another playlist, or arriving
            // while no service is bound, leave this screen untouched.
            if (!isPlayingCurrentPlaylist())
                return; // we aren't interested in broadcasts from other playlists
            if ("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra must be the name of an AudioService.PlaybackState constant; a
                // missing extra makes valueOf(null) throw NullPointerException.
                String s = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.STATE");
                int playerType = intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(s)) {
                    // Playing: controls are rebuilt from the service, the pause button shows and
                    // the time label blinks.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        startTimeBlink();
                        break;
                    // Preparing: the title is taken from the service and the seek bar and time are
                    // reset, since no position exists yet.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitleText(audioService.getTrackTitle());
                        updatePlayPauseButtons(true);
                        startTimeBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped: the position is reset and the play button shows.
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        startTimeBlink();

                        // A "no track" message is kept, but any other title is blanked once
                        // playback stops.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    // Paused: the play button shows and the time label stops blinking, so the
                    // paused position stays readable.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (timeBlinker != null)
                            timeBlinker.stop();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so the list reflects the new state of the
                // current track.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is in the same units as the seek bar's maximum, which
                    // refreshPlaybackUi takes from getDuration.
                    int progress = intent.getIntExtra("com.ixlerel.dev648196.app837821.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.format(progress));
                }
            } else if ("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the "no track" string; while stopped, any other text is
                // blanked unless the label already shows "no track".
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitleText(text);
            } else if ("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.ixlerel.dev648196.app837821.broadcast.ERROR".equals(action)) {
                // A null error message leaves the title as it was.
                String s = intent.getStringExtra("com.ixlerel.dev648196.app837821.extra.ERROR_MESSAGE");
                if (s != null)
                    setTrackTitleText(s);
            }
        }
    }

    /**
     * Builds the share text for one track. With title "Song", artist "A", no album and year "1999"
     * the description is "Song (A, 1999)"; a remote item then gains a space and its uri.
     */
    private String buildTrackDescription(AudioItem item) {
        String desc = "";
        if (item != null) {
            desc = item.title;
            // Without a title the description is just the uri, or empty when that is missing too,
            // and artist, album, year and remote uri are not added.
            if (desc == null || desc.length() <= 0) {
                desc = item.uri;
                if (desc != null && desc.length() > 0)
                    desc = item.uri;
                else
                    desc = "";
            } else {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses appear only when at least one of artist, album or year is present;
                // present fields are joined with ", " in that order.
                if (hasArtist || hasAlbum || hasYear) {
                    desc = desc + " (";
                    if (hasArtist) {
                        desc = desc + artist;
                        if (hasAlbum) {
                            desc = desc + ", " + album;
                        }
                        if (hasYear) {
                            desc += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            desc += album;
                            if (hasYear) {
                                desc += ", " + year;
                            }
                        } else if (hasYear) {
                            desc += year;
                        }
                    }
                    desc += ")";
                }
                // Remote items get their uri appended, separated by a space when text already
                // exists.
                if (item.isRemote()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += item.uri;
                }
            }
        }
        // Every path, including a null item, goes through the listening_to format string.
        return getString(R.string.listening_to, desc);
    }

    /**
     * Maps the TONE_* constants 1, 2 and 4 to display names. Any other value throws, so callers
     * must pass a TONE_* value and not a *_PERM_REQUEST code such as ALARM_PERM_REQUEST, which is
     * 3.
     */
    private String getToneTypeName(int toneType) {
        int messageId;
        switch (toneType) {
            case TONE_RINGTONE:
                messageId = R.string.ringtone;
                break;
            case TONE_NOTIFICATION_SOUND:
                messageId = R.string.notification_sound;
                break;
            case TONE_ALARM_SOUND:
                messageId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + toneType);
        }
        return getString(messageId);
    }

    /**
     * Hands one track to SetRingtoneService after checking, in order, that external storage is
     * mounted, a playlist exists, the index is valid, the track is not a live stream and, for
     * ringtones only, that the device has a phone radio. Each failed check shows its own long
     * toast.
     */
    private void startSetRingtone(int trackIndex, int toneType) {
        if (isExternalStorageMounted()) {
            Playlist pl = playlist;
            if (pl != null) {
                AudioItem audioItem = pl.isValidIndex(trackIndex) ? pl.getItem(trackIndex) : null;
                if (audioItem != null) {
                    // Live streams have no file to assign, so every tone type is refused for them.
                    if (audioItem.sourceType.isLive()) {
                        Toast.makeText(Audioplayer_1601272698_b8dd640612.this,
                                getString(R.string.unable_to_set_live_stream, getToneTypeName(toneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds are allowed on any device; a ringtone
                        // needs a phone radio.
                        if (hasCellularRadio() || toneType != TONE_RINGTONE) {
                            // The service receives the item, the playlist folder and the TONE_*
                            // type as extras.
                            Intent intent = new Intent(Audioplayer_1601272698_b8dd640612.this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_FOLDER", pl.folder);
                            intent.putExtra("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_TYPE", toneType);
                            startService(intent);
                        } else {
                            Toast.makeText(Audioplayer_1601272698_b8dd640612.this,
                                    getResources().getString(R.string.unable_to_set_ringtone_on_wifi),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(Audioplayer_1601272698_b8dd640612.this,
                            getResources().getString(R.string.error_could_not_get_selected_item),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audioplayer_1601272698_b8dd640612.this,
                        getResources().getString(R.string.error_no_playlist),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audioplayer_1601272698_b8dd640612.this,
                    getString(R.string.unable_to_set_no_external_storage, getToneTypeName(toneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Below Android 6.0 (API 23) writing system settings needs no runtime grant, so true is
     * returned there.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this))
                canWrite = false;
        }
        return canWrite;
    }

    /**
     * Used both to hide the ringtone menu entry and to refuse ringtones in startSetRingtone.
     */
    private boolean hasCellularRadio() {
        boolean hasRadio;
        TelephonyManager telephony = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            // PHONE_TYPE_NONE is reported by devices without telephony, such as tablets without a
            // phone radio.
            hasRadio = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        } else {
            // When the telephony service is unavailable the device is assumed to have a radio, so
            // the ringtone entry stays available.
            hasRadio = true;
        }
        return hasRadio;
    }

    /**
     * First step when system settings cannot be written: the pending request code and track index
     * are stored so onActivityResult can resume the request after the user returns from the system
     * screen.
     */
    private void requestWriteSettingsPermission(final int toneType, final int trackIndex) {
        pendingToneRequestCode = toneType;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Opens the system page for granting this app write-settings
                                // access; its result comes back under WRITE_SETTINGS_REQUEST.
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.ixlerel.dev648196.app837821"));
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Declining or dismissing the dialog clears both pending values,
                                // so a later onActivityResult does not resume anything.
                                pendingToneRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingToneRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    //**************************************************************************
    //* Permissions
    //**************************************************************************

    private void applyTone(int toneType, int trackIndex) {
        // The toneType parameter carries a *_PERM_REQUEST code (1, 2 or 3), not a TONE_* value. It
        // is stored with the track index and, when storage access is missing, used as the
        // permission request code so onRequestPermissionsResult can tell which tone was asked for.
        pendingToneRequestCode = toneType;
        pendingTrackIndex = trackIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without write access to external storage the tone cannot be set yet; the request
        // continues in onRequestPermissionsResult.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, the user first sees an explanation
            // and the request is made only on BUTTON_POSITIVE.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses the stored pending code as the request code, so the
                                        // result maps back to the same tone type.
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1601272698_b8dd640612.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingToneRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingToneRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingToneRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                // No rationale needed, so the permission is requested directly with the same code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, toneType);
            }
        } else {
            // Permission already granted: the request code is mapped to its tone type, for example
            // ALARM_PERM_REQUEST (3) becomes TONE_ALARM_SOUND (4).
            switch (pendingToneRequestCode) {
                case RINGTONE_PERM_REQUEST:
                    startSetRingtone(pendingTrackIndex, TONE_RINGTONE);
                    break;
                case NOTIFICATION_PERM_REQUEST:
                    startSetRingtone(pendingTrackIndex, TONE_NOTIFICATION_SOUND);
                    break;
                case ALARM_PERM_REQUEST:
                    startSetRingtone(pendingTrackIndex, TONE_ALARM_SOUND);
                    break;
            }
            // The request is finished, so both pending values return to -1, meaning nothing
            // pending.
            pendingToneRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Completes a tone request after the storage permission dialog, using pendingTrackIndex stored
     * by applyTone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case RINGTONE_PERM_REQUEST:
                // An empty result array, as when the request is interrupted, is treated as a
                // denial and nothing is started.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, TONE_RINGTONE);
                }
                break;
            case NOTIFICATION_PERM_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, TONE_NOTIFICATION_SOUND);
                }
                break;
            case ALARM_PERM_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingTrackIndex, TONE_ALARM_SOUND);
                }
                break;

            default:
                // Request codes that are not tone requests go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Cleared after every result, including denials and codes passed to super.
        pendingToneRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * "mounted" is the value Environment.MEDIA_MOUNTED holds.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    //**************************************************************************
    //* End Permissions
    //**************************************************************************

    void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        // Shows the info dialog for a live stream once StreamMetadataTask reports. Clearing
        // pendingTask and pendingItem first means a later cancel of the progress dialog cancels
        // nothing and a saved state does not restart the fetch.
        pendingTask = null;
        pendingItem = null;

        // UI work is posted to the handler
        if (handler != null) {
            // Dialog work is posted to the handler, which was created with the activity and so
            // runs on its main thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(ID_PROGRESS_DIALOG);
                    String shoutcast = "";
                    // Compared by identity with StreamMetadata.empty(), so only real metadata
                    // fills the station section.
                    if (metadata != null && metadata != StreamMetadata.empty()) {
                        String EOL = System.getProperty("line.separator");
                        if (metadata.getNowPlaying().length() > 0) {
                            // The now-playing text sits below the title, separated by two line
                            // breaks.
                            trackInfoTitle = item.title + EOL + EOL + metadata.getNowPlaying();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // A non-zero status code is shown as online, zero as offline.
                        String status = getString(metadata.statusCode != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline);

                        // Station details are built as lines of status, current and unique
                        // listeners, peak listeners, maximum listeners and bitrate, each but the
                        // last ending in the line separator.
                        shoutcast = status + EOL;
                        shoutcast += getString(R.string.metadata_current_listeners,
                                Integer.valueOf(metadata.currentListeners),
                                Integer.valueOf(metadata.uniqueListeners)) + EOL;
                        shoutcast += getString(R.string.metadata_peak_listeners,
                                Integer.valueOf(metadata.peakListeners)) + EOL;
                        shoutcast += getString(R.string.metadata_max_listeners,
                                Integer.valueOf(metadata.maxListeners)) + EOL;
                        shoutcast += getString(R.string.metadata_bitrate,
                                Integer.valueOf(metadata.bitrate));
                    } else {
                        trackInfoTitle = item.title;
                    }
                    // Artist, album and year are cleared for streams, so onPrepareDialog hides
                    // those sections.
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // showDialog triggers onPrepareDialog, which copies the trackInfo fields into
                    // the dialog views.
                    showDialog(ID_TRACK_INFO_DIALOG);
                    // Remembers a stream uri that gave no metadata, so hasNewBadHtml returns false
                    // for it and the next info request skips the network.
                    if (metadata == null || metadata == StreamMetadata.empty())
                        lastBadHtml = item.uri;
                }
            });
        }
    }

    /**
     * Applies a repeat mode to the service, the activity's playlist and the indicator, then
     * persists it; message is toasted only when non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode userSelectedMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(userSelectedMode);
        if (playlist != null)
            playlist.repeatMode = userSelectedMode;

        updateRepeatIndicator(userSelectedMode);

        // remember the selected mode
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name, and read back with valueOf, so a renamed constant makes an
                // old stored value throw when read.
                editor.putString("REPEAT_MODE", userSelectedMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * When the refresh menu item exists it is acted on at once; otherwise startProgressWhenReady
     * is set so onCreateOptionsMenu starts the spinner when the menu is built.
     */
    private void startRefreshSpinner() {
        boolean start = true;
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            start = false;
        }
        startProgressWhenReady = start;
    }

    /**
     * True only when a service is bound, a playlist exists and the service holds that same
     * playlist; many handlers use it to ignore playback of other lists.
     */
    private boolean isPlayingCurrentPlaylist() {
        AudioService myService = audioService;
        return myService != null && playlist != null && playlist.isSamePlaylist(myService.getPlaylist());
    }

    /**
     * Reuses one Toast, so a new message replaces the one still showing instead of queueing behind
     * it.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * statusText keeps the last title so it survives recreation and lets other methods tell
     * whether "no track" is showing.
     */
    private void setTrackTitleText(String titleText) {
        statusText = titleText;
        // The view is looked up again when onStop or playTrackAt has cleared the cached reference.
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(titleText);
    }

    /**
     * Also clears startProgressWhenReady so a menu rebuilt later does not restart the spinner.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Asks PlaylistManager to build the playlist from the four track resource arrays and save it
     * afterwards; the result arrives as PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver,
     * which stops the spinner.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1601272698_b8dd640612_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.key = KEY_PLAYLIST;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.playlistId = getClass().getName();
        // The empty template, carrying this screen's key, id and current modes, is registered as
        // the manager's current playlist before the service starts.
        Audioplayer_1601272698_b8dd640612_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1601272698_b8dd640612_track_files);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1601272698_b8dd640612_track_titles);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1601272698_b8dd640612_track_descriptions);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1601272698_b8dd640612_track_types);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshSpinner();
    }

    /**
     * Asks PlaylistManager to load the saved playlist file; deleteMillis travels as the
     * maximum-age extra, and the result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long deleteMillis) {
        Intent intent = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1601272698_b8dd640612_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS", deleteMillis);
        startService(intent);
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, updates the
     * indicator and persists the choice; choosing SHUFFLE reshuffles.
     */
    private void setShuffleMode(Playlist.ShuffleMode userSelectedMode, String message) {
        final Playlist myPlaylist = this.playlist;
        if (myPlaylist != null) {
            myPlaylist.shuffleMode = userSelectedMode;
            if (userSelectedMode == Playlist.ShuffleMode.SHUFFLE) {
                myPlaylist.shuffle();
            }
        }

        // if we are currently playing, set the shuffle mode on the service's playlist too
        final AudioService myService = this.audioService;
        // The service may hold a different Playlist object, so its mode is set separately.
        final Playlist servicePlaylist = myService != null ? myService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = userSelectedMode;
            if (userSelectedMode == Playlist.ShuffleMode.SHUFFLE) {
                if (myPlaylist != null) {
                    // The service's list is reshuffled only when hasSameTracks reports false, or
                    // when the activity has no playlist to compare with.
                    if (!servicePlaylist.hasSameTracks(myPlaylist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(userSelectedMode);

        // remember the selected mode
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name under PLAYLIST_MODE; readStoredShuffleMode parses it with
                // valueOf.
                editor.putString("PLAYLIST_MODE", userSelectedMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * The playlist is registered as the manager's current playlist before SAVE starts, so the
     * manager works on this instance.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1601272698_b8dd640612_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1601272698_b8dd640612_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Reads the per-activity preferences from getPreferences, a different file from the one
     * getPrefs opens for the playback modes.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to the first row when nothing was saved.
            int i = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(i);
        }
    }

    /**
     * Saves the first fully visible row, plus the playlist's playback state and current index, to
     * the per-activity preferences.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int f = layoutManager.findFirstCompletelyVisibleItemPosition();
            // When no row is fully visible, for example in an empty list, row 0 is saved instead.
            if (f == RecyclerView.NO_POSITION) {
                f = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", f);
                    Playlist myPlaylist = playlist;
                    if (myPlaylist != null) {
                        editor.putString("playerState", myPlaylist.playbackState.name());
                        editor.putInt("currentTrack", myPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Shared by both permission flows; their listeners either proceed on BUTTON_POSITIVE or clear
     * pendingToneRequestCode and pendingTrackIndex for any other button or a cancel.
     */
    private void showConfirmDialog(String msg,
                                   DialogInterface.OnClickListener buttonClickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a_2(this)
                .b(msg)
                .a(buttonClickListener)
                .b(buttonClickListener)
                .a(cancelListener)
                .b().show();
    }

    /**
     * The label is made visible as blinking starts, so a label left hidden by the last tick does
     * not stay hidden.
     */
    private void startTimeBlink() {
        BlinkTimer myBlinker = this.timeBlinker;
        TextView myView = this.currentTimeView;
        if (myBlinker != null && myView != null) {
            myBlinker.start();
            myView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours the controls from a swatch colour. White counts as no usable colour, so the toolbar
     * theme's primary colour is used instead, or the current accent when no theme is set.
     */
    private void applyThemeColors(int color) {
        if (color != Color.WHITE) {
            // Icon tint starts equal to the accent and may be replaced below from the toolbar
            // theme.
            iconTintColor = accentColor = color;
        } else {
            int resId = ThemeUtils.getThemeResource(this, R.attr.toolbar_theme);
            if (resId != 0) {
                iconTintColor = accentColor =
                        ThemeUtils.getPrimaryColor(ThemeUtils.getThemeForResource(Audioplayer_1601272698_b8dd640612.this, resId));
            } else {
                // With neither a colour nor a toolbar theme both stay at their previous value,
                // initially 0xDFFFFFFF.
                iconTintColor = accentColor;
            }
        }

        // A toolbar theme supplies its own icon tint, derived from the accent, for the shuffle and
        // repeat indicators.
        int resId = ThemeUtils.getThemeResource(Audioplayer_1601272698_b8dd640612.this, R.attr.toolbar_theme);
        if (resId != 0) {
            iconTintColor = ThemeUtils.getIconTintColor(ThemeUtils.getThemeForResource(Audioplayer_1601272698_b8dd640612.this, resId), accentColor);
        }

        ImageView imageButton;
        // Play, pause, previous and next, the title and both time labels take the accent colour;
        // only the two indicators use iconTintColor.
        imageButton = (ImageView) findViewById(R.id.play);
        if (imageButton != null) {
            imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageButton = (ImageView) findViewById(R.id.pause);
        if (imageButton != null) {
            imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView v;
        v = (TextView) findViewById(R.id.track_title);
        if (v != null) {
            v.setTextColor(accentColor);
        }
        v = (TextView) findViewById(R.id.time_current);
        if (v != null) {
            v.setTextColor(accentColor);
        }

        imageButton = (ImageView) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageButton = (ImageView) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageButton = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setColorFilter(iconTintColor, PorterDuff.Mode.SRC_IN);
        }
        imageButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setColorFilter(iconTintColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(accentColor);
        }
    }

    /**
     * Makes trackIndex the playlist's current index and asks the service to play it. Nothing is
     * sent when no service is bound or the adapter has no item at that index, though the index is
     * still moved.
     */
    private void playTrackAt(int trackIndex) {
        AudioService myService = this.audioService;
        Playlist myPlaylist = this.playlist;
        if (myPlaylist != null)
            myPlaylist.setCurrentIndex(trackIndex);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (item != null && myService != null) {
            // The service receives this playlist with auto-play off; the play intent then starts
            // the chosen track by index.
            myService.setPlaylist(myPlaylist);
            myService.startIndex = 0;
            myService.setAutoPlay(false);
            Intent intent = new Intent(myService.getPlayAction(), null, this, myService.getClass());
            intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes refreshPlaybackUi replace the title with the
            // service's new track title.
            trackTitleView = null;
            // if the service is not yet bound, bind it; the ServiceConnection updates the UI
            if (!serviceBound) {
                // Binding here lets onServiceConnected refresh the UI; bindRequested stops onStart
                // from binding a second time.
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Rebuilds the seek bar, time labels, title and play/pause buttons from the service's state.
     */
    private void refreshPlaybackUi() {
        // Looked up on every call because onStop clears the seek bar reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // With no service, or a service playing another playlist, the controls are disabled
            // and reset to "no track".
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);    // the track was NOT started from this activity
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString((R.string.no_track)));
                startTimeBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                // Seeking is enabled only while the service holds this playlist.
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when no title is showing yet or it
                    // reads "no track", so error and stream texts set by broadcasts stay.
                    if (trackTitleView == null
                            || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitleText(audioService.getTrackTitle());
                    }
                    int pos = audioService.getPosition();
                    // The service reports -1 when it has no position, which shows as 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTimeText(TimeFormatter.format(dur));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    // Starts the once-a-second progressUpdater chain; it stops by itself when
                    // playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, PROGRESS_UPDATER_DELAY);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Replaced on every refresh; seeking reaches the service only for user drags while
                // this playlist is playing, but the time label follows the drag in any case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            // if this is not the current playlist, the
                            // time still displays, but seeking does nothing.
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                });

                // Called last so the buttons match the service's current state.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when the service is playing this
     * playlist, play otherwise.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean show = playing && isPlayingCurrentPlaylist();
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

    /**
     * False for a null uri or for the uri that last returned no stream metadata.
     */
    private boolean hasNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * True only when the cache service is bound, the file name is non-empty and a file exists at
     * the path the service gives for that name.
     */
    private static boolean isCacheFileReady(Audioplayer_1601272698_b8dd640612 activity, String fileName) {
        return activity.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(activity.audioCacheService.getFilePath(fileName)).exists();
    }

    private static String getAnalyticsEventName() {
        // Yields "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Sets the position and time label back to zero without touching the enabled state or the
     * maximum.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    private void setCurrentTimeText(String time) {
        // Lazily found, because onStop leaves the reference in place but the view may not have
        // been looked up yet.
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    private void setTotalTimeText(String time) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * Any mode other than SHUFFLE or SEQUENTIAL returns early with the plain icon tinted
     * iconTintColor. SHUFFLE keeps the current drawable and uses the accent colour; SEQUENTIAL
     * sets the plain icon with iconTintColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            int color;
            switch (mode) {
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(iconTintColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    color = accentColor;
                    break;
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = iconTintColor;
                    break;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows the repeat mode: ONE_TRACK swaps in the repeat-one icon, ALL_TRACKS and ONE_TRACK use
     * the accent colour, OFF uses iconTintColor, and other modes return early with the plain icon.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int color;
            switch (mode) {
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(iconTintColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    // The filter set here is replaced after the switch, so ALL_TRACKS ends up
                    // tinted with accentColor.
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = accentColor;
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                    break;
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = iconTintColor;
                    break;
            }
            indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A named preferences file, so any activity asking for the same name reads the same stored
     * repeat and shuffle modes.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(
                "com.ixlerel.dev648196.app837821.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Defaults to OFF when nothing is stored. valueOf either returns a constant or throws, so null
     * comes back only if getPrefs returned null.
     */
    private Playlist.RepeatMode readStoredRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        return mode;
    }

    /**
     * Defaults to SEQUENTIAL when nothing is stored; null comes back only if getPrefs returned
     * null.
     */
    private Playlist.ShuffleMode readStoredShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        return mode;
    }

    /**
     * The stored preference wins. The playlist, then the service, then OFF are used only when
     * readStoredRepeatMode returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = readStoredRepeatMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same precedence as getRepeatMode, ending in SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = readStoredShuffleMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Shows the current playlist in the list and then runs any auto-play that was waiting for both
     * a playlist and a bound service.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null) {
            // The adapter is created on first use with this activity as context and as both
            // listeners; later calls only swap its playlist.
            recyclerView.setAdapter(
                    new PlaylistAdapter(Audioplayer_1601272698_b8dd640612.this, Audioplayer_1601272698_b8dd640612.this, Audioplayer_1601272698_b8dd640612.this, playlist, R.layout.audio_list_row_audioplayer_1601272698_b8dd640612));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(this.playlist);
        }
        // The scroll position is restored each time the list content is replaced.
        restoreListPosition();

        if (playlist == null)
            return;

        AudioService myService = audioService;
        if (myService == null)
            return;

        // An explicit track from the launch intent is tried first. The local variable holds
        // whether the service has this playlist: playback starts when the service is preparing, or
        // paused while holding a different playlist.
        if (autoPlayTrack >= 0) {
            boolean currentSongChanged = playlist.isSamePlaylist(audioService.getPlaylist());
            if (myService.isPreparing() || (myService.isPaused() && !currentSongChanged)) {
                playTrackAt(autoPlayTrack);
            }
            // Cleared whether or not the track was started, so the launch request is tried once
            // only.
            autoPlayTrack = -1;
        } else {
            // Without a pending first-launch auto-play nothing more is done.
            if (!autoPlayPending)
                return;
            boolean currentSongChanged = playlist.isSamePlaylist(audioService.getPlaylist());
            if (myService.isPreparing() || (myService.isPaused() && !currentSongChanged)) {
                // The first-launch auto-play starts at track 0 under the same conditions.
                playTrackAt(0);
            }
        }
        autoPlayPending = false;
    }

    /**
     * Hands a new playlist instance to the service while keeping the service's place in it. When
     * the service's list differs from the playlist field but is the same logical list as current,
     * the playing track's position is found in current.
     */
    private void applyPlaylistToService(Playlist current) {
        final AudioService myService = audioService;
        if (myService != null && current != null) {
            Playlist servicePlaylist = myService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.matches((Object) playlist)) {
                    // A service holding a different logical playlist keeps it, and current is not
                    // handed over.
                    if (!servicePlaylist.isSamePlaylist(current))
                        return;
                    int index = servicePlaylist.getCurrentIndex();
                    // The service list's own index is trusted only when it points at the service's
                    // current item; otherwise the item is searched in current, first as an object
                    // and then by uri. For example, an item at 3 in the old list found at 5 in
                    // current gives 5.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), myService.getCurrentItem())) {
                        AudioItem currentItem = myService.getCurrentItem();
                        if (currentItem != null) {
                            index = current.indexOfItem(currentItem);
                            if (index == -1)
                                index = current.indexOfUri(currentItem.uri);
                        } else {
                            index = -1;
                        }
                    }
                    if (current.isValidIndex(index))
                        current.setCurrentIndex(index);
                }
                // The playback state is copied whenever the service has a playlist, so the new
                // instance reports the same state.
                current.playbackState = myService.getPlaybackState();
            }
            // Reached when the service had no playlist, a matching one, or the same logical one.
            myService.setPlaylist(current);
            myService.startIndex = 0;
        }
    }

    /**
     * True from a bindService call until onStop unbinds, so a second bind is not made and onStop
     * can unbind before onServiceConnected has run.
     */
    private boolean bindRequested;
    /**
     * Filled lazily in onCreate and used as the fallback app name in share texts.
     */
    int appLabelId = -1;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Decided by the shared parentNavigator for the "material" target.
        return parentNavigator.canReach(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1601272698_b8dd640612_activity_title);
    }

    /**
     * Request code for the system write-settings screen; it differs from the permission codes
     * below.
     */
    private static final int WRITE_SETTINGS_REQUEST = 50;
    /**
     * These codes double as the values of pendingToneRequestCode and are mapped to the TONE_*
     * types in applyTone and onRequestPermissionsResult.
     */
    private static final int RINGTONE_PERM_REQUEST = 1;
    private static final int NOTIFICATION_PERM_REQUEST = 2;
    private static final int ALARM_PERM_REQUEST = 3;

    /**
     * Tone types passed to SetRingtoneService and getToneTypeName; the alarm type is 4 while its
     * request code is 3.
     */
    private static final int TONE_RINGTONE = 1;
    private static final int TONE_NOTIFICATION_SOUND = 2;
    private static final int TONE_ALARM_SOUND = 4;

    /**
     * Context menu group ids select the action, while each item's id carries the pressed track
     * index.
     */
    private static final int MENU_GROUP_SET_RINGTONE = 1;
    private static final int MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_SET_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD = 11;
    private static final int MENU_GROUP_DOWNLOAD_IMMEDIATE = 12;
    private static final int MENU_GROUP_DELETE = 13;
    private static final int MENU_GROUP_PLAY_TRACK = 14;
    private static final int MENU_GROUP_PLAY_TRACK_2 = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_CLEAR_PLAY_COUNT = 18;
    private static final int MENU_GROUP_DELETE_CACHE_FILE = 19;

    /**
     * Key given to every Playlist.Builder on this screen, for both built and expanded playlists.
     */
    private static final String KEY_PLAYLIST = "Audioplayer_1601272698_b8dd640612/playlist_9";
    /**
     * File the PlaylistManager loads and saves this playlist in.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1601272698_b8dd640612_playlist.json";
    /**
     * Set as the cache service's current file when the service connects.
     */
    private static final String EXTERNAL_CACHE_FILE = "audio_cache.dat";
    /**
     * Requested for loading by the cache service when it connects.
     */
    private static final String INTERNAL_CACHE_FILE = "Audioplayer_1601272698_b8dd640612_cache.dat";

    /**
     * Static, so one navigator instance serves every instance of this activity.
     */
    private static AndromoActivity.ParentNavigator parentNavigator = new AndromoActivity.ParentNavigator();

    private LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    protected RecyclerView recyclerView;
    private Playlist playlist;
    private AudioService audioService;
    private ImageButton pauseButton, playButton;
    /**
     * serviceBound tracks the audio service connection; startProgressWhenReady defers the spinner
     * until the menu exists; needRefreshAction decides whether the refresh menu item is kept.
     */
    private boolean serviceBound, startProgressWhenReady, needRefreshAction;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    /**
     * Both colours start as 0xDFFFFFFF, white with alpha 0xDF (223 of 255), until applyThemeColors
     * replaces them.
     */
    private int accentColor = 0xDFFFFFFF;
    private int iconTintColor = 0xDFFFFFFF;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Connection to AudioService used by both onStart and playTrackAt.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder ibinder) {
            // The service object is taken from the binder's serviceRef; the UI is refreshed at
            // once so the controls reflect the service's state.
            audioService = (AudioService) ((ServiceBinder) ibinder).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();
            if (audioService != null) {
                if (isPlayingCurrentPlaylist()) {
                    if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (timeBlinker != null)
                            timeBlinker.stop();
                    }
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no tracks is given this playlist, with auto-play off so nothing
                // starts playing by itself.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.startIndex = 0;
                    audioService.setAutoPlay(false);
                    // refresh the display
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
                // Auto-play is skipped when the service is already playing this list, so reopening
                // the screen does not restart a running track.
                boolean playingThisList = audioService.isPlaying() && playlist.isSamePlaylist(audioService.getPlaylist());
                // Both auto-play requests are cleared here so refreshPlaylistView does not run
                // them again.
                if (autoPlayTrack >= 0) {
                    if (!playingThisList)
                        playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (!playingThisList)
                        playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            // Indicators are redrawn because getShuffleMode and getRepeatMode may now fall back to
            // the service.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference, and onStop's
            // bindRequested check still leads to an unbind.
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService; the cache files are named to the service as soon as it
     * connects.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder ibinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentFile(EXTERNAL_CACHE_FILE);
            audioCacheService.requestLoad(INTERNAL_CACHE_FILE);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // The cache session is dropped along with the connection.
            cacheSession = null;
        }
    };

    /**
     * Ids for showDialog; the progress dialog shows while track info is fetched, then the info
     * dialog replaces it.
     */
    private static final int ID_TRACK_INFO_DIALOG = 2;
    private static final int ID_PROGRESS_DIALOG = 3;

    private View trackInfoView;
    /**
     * Dialog content is held in fields between showDialog and onPrepareDialog and saved across
     * recreation in onSaveInstanceState.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * True while the info dialog should be showing; cleared by the dialog's button and cancel
     * handlers.
     */
    boolean showingTrackInfo;

    /**
     * Volatile because it is written in handler-posted code and read in onPrepareDialog through
     * hasNewBadHtml.
     */
    volatile String lastBadHtml;
    /**
     * The item whose info is being fetched; it survives recreation so the fetch restarts when the
     * progress dialog is prepared again.
     */
    AudioItem pendingItem;
    /**
     * The running info task; cancelled from the progress dialog's cancel handler and from
     * onDestroy.
     */
    ActivityTask pendingTask;

    private SeekBar seekBar;
    private TextView trackTitleView, currentTimeView, totalTimeView;

    /**
     * -1 in both pending fields means no tone request is waiting.
     */
    private int pendingToneRequestCode = -1;
    private int pendingTrackIndex = -1;

    private Toast toast = null;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    // these will enable/disable the items themselves
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;

    /**
     * Milliseconds between progressUpdater runs, the unit postDelayed expects.
     */
    private static final int PROGRESS_UPDATER_DELAY = 1000;

    /**
     * Replaced from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private int toolbarColor;
    private boolean playlistExpandable;
    private boolean timeVisibleFlag = false;
    private boolean autoPlayPending;
    private boolean retainingInstance;

    private static boolean firstLaunch = true;

    private int displayRotation = -1;
    /**
     * Track to auto-play from the launch intent's "AutoPlayTrack" extra; -1 means none.
     */
    private int autoPlayTrack = -1;
    /**
     * Last text shown as track title; compared with the "no track" string by several handlers.
     */
    private String statusText;

    // toggles the visibility of the current time
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips the current-time label between visible and invisible, so the label
            // blinks at the blinker's rate.
            if (currentTimeView != null) {
                if (timeVisibleFlag) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeVisibleFlag = !timeVisibleFlag;
            }
        }
    });

    // update the playing time every second
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Copied to a local so a concurrent change of audioService does not split one run
            // between two services.
            AudioService myService = audioService;
            if (myService != null) {
                if (seekBar != null) {
                    int pos = myService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        // A position of -1 is passed to the seek bar as is, while the label shows
                        // 0:00.
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    // Reschedules itself only while the service is playing, so the chain ends on
                    // pause or stop.
                    if (myService.isPlaying())
                        seekBar.postDelayed(progressUpdater, PROGRESS_UPDATER_DELAY);
                }
            }
        }
    };

    /**
     * Created with the activity, so posted work runs on the main thread.
     */
    private final Handler handler = new Handler();
    private CacheSession cacheSession;

    /*
     *  Implementation of interface OnTrackClickListener
     */

    @Override
    public final void onTrackClick(int trackIndex) {
        // Negative indexes from the adapter are ignored.
        if (trackIndex < 0)
            return;

        playTrackAt(trackIndex);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /*
     *  Implementation of interface OnTrackContextMenuListener
     */

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int pressedIndex) {

        // Menu entries are offered only for a valid index; the header shows the track title, or a
        // generic title when the item is null.
        if (playlist != null && playlist.isValidIndex(pressedIndex)) {
            AudioItem audioItem = playlist.getItem(pressedIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // Each entry uses the track index as its item id, which onContextItemSelected
                // reads back with getItemId.
                menu.add(MENU_GROUP_INFO, pressedIndex, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both the enabled flag and a phone radio.
            if (ringtoneMenuEnabled && hasCellularRadio()) {
                menu.add(MENU_GROUP_SET_RINGTONE, pressedIndex, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(MENU_GROUP_SET_NOTIFICATION_SOUND, pressedIndex, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(MENU_GROUP_SET_ALARM_SOUND, pressedIndex, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(MENU_GROUP_SHARE, pressedIndex, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onToolbarSwatchReady(int primaryColor, int secondaryColor) {
        // A white primary colour leaves the controls bar background unchanged; the secondary
        // colour is applied in every case.
        if (primaryColor != Color.WHITE) {
            toolbarColor = primaryColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(secondaryColor);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id carries the track index set in onCreateTrackContextMenu; -1 and unknown
        // groups go to the base activity.
        int trackIndex = item.getItemId();
        if (trackIndex == -1)
            return super.onContextItemSelected(item);
        Playlist playlist = this.playlist;
        switch (item.getGroupId()) {
            default:
                return super.onContextItemSelected(item);
            // Each tone entry first checks write-settings access; without it the request goes
            // through the system screen, otherwise straight to the storage permission step in
            // applyTone.
            case MENU_GROUP_SET_RINGTONE:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        applyTone(RINGTONE_PERM_REQUEST, trackIndex);
                    } else {
                        requestWriteSettingsPermission(RINGTONE_PERM_REQUEST, trackIndex);
                    }
                }
                break;
            case MENU_GROUP_SET_NOTIFICATION_SOUND:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        applyTone(NOTIFICATION_PERM_REQUEST, trackIndex);
                    } else {
                        requestWriteSettingsPermission(NOTIFICATION_PERM_REQUEST, trackIndex);
                    }
                }
                break;
            case MENU_GROUP_SET_ALARM_SOUND:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        applyTone(ALARM_PERM_REQUEST, trackIndex);
                    } else {
                        requestWriteSettingsPermission(ALARM_PERM_REQUEST, trackIndex);
                    }
                }
                break;
            // Opens the progress dialog; onPrepareDialog starts fetching info for pendingItem.
            case MENU_GROUP_INFO:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null) {
                        pendingItem = item2;
                        showDialog(ID_PROGRESS_DIALOG);
                    }
                }
                break;
            // Queues a cached download that will auto-play when finished; live and non-cacheable
            // items are skipped.
            case MENU_GROUP_DOWNLOAD:
                //
                // launch the audio cache service if necessary
                // enqueue the download
                //
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.sourceType.isLive()) {
                        // A fresh id per request keeps each PendingIntent distinct, since
                        // PendingIntents with equal intents and request codes are otherwise
                        // reused.
                        int requestCode = IdGenerator.nextId();

                        // use this request for autoplay
                        Playlist myPlaylist = playlist;
                        String title = audioItem.title;
                        Intent intent = new Intent("com.ixlerel.dev648196.app837821.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                        if (myPlaylist != null)
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_ID", myPlaylist.playlistId);
                        intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1601272698_b8dd640612_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.TITLE", title);
                        }
                        // The auto-play intent carries a second PendingIntent that reloads this
                        // screen's saved playlist file.
                        final Intent loadIntent = Audioplayer_1601272698_b8dd640612_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.nextId(), loadIntent, 0));
                        PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if (autoPlayIntent != null) {
                            // A bound cache service takes the download directly; otherwise the
                            // service is started with the same uri and auto-play intent as extras.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, autoPlayIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(cacheIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Cancels a pending download of the track; needs a bound cache service.
            case MENU_GROUP_DELETE:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Deletes the cached file directly when the cache service is bound, otherwise through
            // a DELETE intent to that service.
            case MENU_GROUP_DELETE_CACHE_FILE:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(trackIndex);
                    if (item2 != null) {
                        if (audioCacheService != null)
                            audioCacheService.deleteItem(item2.uri);
                        else {
                            Intent intent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", item2.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            // Downloads at once without auto-play, directly or through a DOWNLOAD intent when the
            // cache service is not bound.
            case MENU_GROUP_DOWNLOAD_IMMEDIATE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.sourceType.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadFile(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev648196.app837821.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev648196.app837821.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case MENU_GROUP_CLEAR_PLAY_COUNT:
                // For the track the service is currently playing from this list, playback also
                // seeks back to the start; in both cases the count is reset through setItemInt and
                // the rows are redrawn.
                if (playlist != null && audioService != null) {
                    boolean needsUpdate = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentTrack(trackIndex)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            // just reset the play count
                            audioCacheService.setItemInt(playlist.indexOf(trackIndex), 0);
                        }
                        needsUpdate = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setItemInt(playlist.indexOf(trackIndex), 0);
                            needsUpdate = true;
                        }
                    }
                    if (needsUpdate) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Both play groups start the pressed track.
            case MENU_GROUP_PLAY_TRACK:
            case MENU_GROUP_PLAY_TRACK_2:
                playTrackAt(trackIndex);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case MENU_GROUP_PAUSE:
                // Pause and stop act only on the service's current track of this list; other rows
                // leave playback alone.
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentTrack(trackIndex)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case MENU_GROUP_STOP:
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentTrack(trackIndex)) {
                        audioService.startIndex = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case MENU_GROUP_SHARE:
                // Sends the track's description as plain text through the system share chooser;
                // failures toast instead.
                if (shareMenuEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            String desc = buildTrackDescription(audioItem);
                            // Falls back to the app name if the description comes out empty.
                            if (desc.length() == 0)
                                desc = getString(R.string.listening_to, AppUtils.getDefaultName(this, appLabelId));

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
                        } else {
                            Toast.makeText(this,
                                    getResources().getString(R.string.error_could_not_get_selected_item),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                getResources().getString(R.string.error_no_playlist),
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null)
                        this.startActivity(shareIntent);
                }
                break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the controls, restores saved state, reads the launch intent and then either
        // builds the playlist at once or waits for PlaylistManager.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1601272698_b8dd640612_activity_title);
        Intent intent;

        /*
         *      MUSIC CONTROLS
         */

        // Buttons and TextView and SeekBar
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        // The controls layout is inflated into the stub; if inflation returns nothing the stub is
        // hidden.
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the stub's id off the inflated layout.
            controlStub.setInflatedId(View.NO_ID);
            View v = controlStub.inflate();
            if (v == null)
                controlStub.setVisibility(View.GONE);
        }

        // get the buttons we need to manipulate in the play/pause click handler
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        // Every transport and indicator button routes to onClick.
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton btn = (ImageButton) findViewById(R.id.prev);
        if (btn != null)
            btn.setOnClickListener(this);
        btn = (ImageButton) findViewById(R.id.next);
        if (btn != null)
            btn.setOnClickListener(this);

        btn = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (btn != null)
            btn.setOnClickListener(this);
        btn = (ImageButton) findViewById(R.id.indicator_repeat);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        // The list view and layout manager must exist before refreshPlaylistView and the list
        // position helpers run.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appLabelId == -1) {
            appLabelId = AppUtils.getAppLabelId(this);
        }

        boolean wasShowingTrackInfo = false;
        // Restores the dialog and title fields saved in onSaveInstanceState; a pending info fetch
        // counts as a dialog that was showing.
        if (savedInstanceState != null) {
            wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = wasShowingTrackInfo;
            // The key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            wasShowingTrackInfo = wasShowingTrackInfo || pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitleText(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // "AutoPlayTrack" picks a track to start; launches from the notification never
            // auto-play.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // we only want to auto play on the very first activation
        // if the activity was terminated once and is getting recreated
        // we don't want to restart the player

        autoPlayPending = savedInstanceState == null && !fromNotification;

        // are we already loading this playlist?
        if (!Audioplayer_1601272698_b8dd640612_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandable playlists are loaded from the saved file first; the PLAYLIST_NOT_LOADED
            // broadcast triggers expansion if no usable file exists.
            playlistExpandable = Playlist.needsExpansion(this, R.array.Audioplayer_1601272698_b8dd640612_track_types, R.array.Audioplayer_1601272698_b8dd640612_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Maximum age passed to the loader: one day, 24 × 60 × 60 × 1000 = 86,400,000 ms,
                // normally, but 0 when the info dialog was showing or being fetched.
                long deleteMillis = !showingTrackInfo && !wasShowingTrackInfo ? 24L * 60 * 60 * 1000 : 0L;
                // attempt to load the playlist, in case we've already expanded it
                loadPlaylist(deleteMillis);
            } else {
                // Plain playlists are built synchronously from the four resource arrays with the
                // stored modes and shown at once.
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.key = KEY_PLAYLIST;
                Playlist.Builder resourceBuilder = builder.withResources(this, R.array.Audioplayer_1601272698_b8dd640612_track_files, R.array.Audioplayer_1601272698_b8dd640612_track_titles, R.array.Audioplayer_1601272698_b8dd640612_track_descriptions, R.array.Audioplayer_1601272698_b8dd640612_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.playlistId = getClass().getName();
                this.playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        } else {
            // The manager is already busy, so the playlist will arrive by broadcast; only on a
            // fresh start is expandability worked out here.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.needsExpansion(this, R.array.Audioplayer_1601272698_b8dd640612_track_types, R.array.Audioplayer_1601272698_b8dd640612_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The spinner resumes if an expansion is still running.
            if (Audioplayer_1601272698_b8dd640612_PlaylistManager.isExpanding(this))
                startRefreshSpinner();
        }

        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.attach(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // White makes applyThemeColors use the toolbar theme until onToolbarSwatchReady supplies a
        // colour.
        applyThemeColors(Color.WHITE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so onCreate can restart an interrupted info fetch.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The info dialog's scroll offset is captured only while it is showing, so onPrepareDialog
        // can restore it.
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained across a configuration change; onPause resets
        // the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStart() {
        // Binds AudioService and registers the three local receivers once per start; onStop
        // releases all of them.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested prevents a second bind while the first is still connecting.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev648196.app837821.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when null, and onStop sets them back to null after
        // unregistering.
        if (audioServiceReceiver == null) {
            //  register receiver for AudioService broadcasts
            IntentFilter filter1 = new IntentFilter("com.ixlerel.dev648196.app837821.broadcast.STATE_CHANGED");
            filter1.addAction("com.ixlerel.dev648196.app837821.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter1.addAction("com.ixlerel.dev648196.app837821.broadcast.POSITION_CHANGED");
            filter1.addAction("com.ixlerel.dev648196.app837821.broadcast.TRACK_CHANGED");
            filter1.addAction("com.ixlerel.dev648196.app837821.broadcast.ERROR");
            filter1.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter1);
            }
        }
        if (setRingtoneReceiver == null) {
            // register receiver for SetRingtoneService broadcasts
            IntentFilter filter = new IntentFilter("com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            //  create and register the receiver for the playlist manager
            IntentFilter filter3 = new IntentFilter("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter3.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter3.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter3.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter3.addAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272698_b8dd640612.PlaylistManager.broadcast.ERROR");
            filter3.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter3);
            }
        }
        // Brings the controls up to date even before the service connection completes.
        refreshPlaybackUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position is saved on every pause so it can be restored later.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Audioplayer_1601272698_b8dd640612_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (cacheSyncTask != null) {
            // The cache pass is cancelled so it does not run against a stopped activity.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds even when only a bind was requested, then clears both flags so onStart binds
        // again.
        if (serviceBound || bindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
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

        // Cached views are dropped; the setters and refreshPlaybackUi look them up again.
        trackTitleView = null;

        seekBar = null;

        // The spinner state is reset so a rebuilt menu does not show it running.
        stopRefreshSpinner();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When returning to an expandable playlist, an already expanded list is expanded again,
        // while a saved one is reloaded with the one-day maximum age.
        if (playlistExpandable) {
            AdManager.resume();
            PlaylistStatus status = Audioplayer_1601272698_b8dd640612_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24L * 60 * 60 * 1000);
            }
        }
    }

    @Override
    public void onDestroy() {
        // A running info task is cancelled and the blinker stopped so neither reaches this
        // activity after it is destroyed.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (timeBlinker != null)
            timeBlinker.stop();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item is pinned to the action bar with its icon, or removed when sharing is
        // disabled.
        if (shareActionEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for expandable playlists, and a spinner requested before
        // the menu existed starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the stored shuffle and repeat modes; any repeat
        // mode other than ONE_TRACK or ALL_TRACKS checks "off".
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                menuItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuItem != null)
                    menuItem.setChecked(true);
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                menuItem = subMenu.findItem(resId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Playlist myPlaylist = playlist;
        Intent intent;
        boolean handled = false;
        switch (item.getItemId()) {
            // The shuffle entries leave handled false, so the item is also passed to the base
            // class.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat changes are made only when a playlist exists.
                if (myPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (myPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (myPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                // Stop counts as handled even without a bound service.
                handled = true;
                break;

            case R.id.share:
                String desc = "";
                final AudioService myService = audioService;
                // Prefers the service's track title, unless it is the "no track" text, and appends
                // a remote item's uri; otherwise describes the playlist's current item.
                if (myService != null && myService.hasTrack()) {
                    String trackTitle = myService.getTrackTitle();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
                        desc = getString(R.string.listening_to, trackTitle);

                    AudioItem audioItem = myService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (desc.length() > 0)
                            desc += " ";
                        desc += audioItem.uri;
                    }
                } else if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        AudioItem audioItem = playlist.getCurrentItem();
                        desc = buildTrackDescription(audioItem);
                    }
                }
                // An empty description falls back to "listening to" with the app name.
                if (desc.length() == 0)
                    desc = getString(R.string.listening_to, AppUtils.getDefaultName(this, appLabelId));
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, desc);
                this.startActivity(intent);
                handled = true;
                break;

            case R.id.refresh:
                // The position is saved first so the list returns to it after the expanded
                // playlist arrives.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.goto_current_track:
                // This entry shows a fixed message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        Intent svcIntent;
        if (view == null)
            return;
        switch (view.getId()) {
            case R.id.play:
                if (audioService != null) {
                    // Play hands this playlist to the service and starts its current index, or
                    // index 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    svcIntent = new Intent(audioService.getPlayAction(), null, Audioplayer_1601272698_b8dd640612.this, audioService.getClass());
                    svcIntent.putExtra("com.ixlerel.dev648196.app837821.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    svcIntent.putExtra("com.ixlerel.dev648196.app837821.extra.PLAYER_TYPE", 0);
                    startService(svcIntent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    svcIntent = new Intent(audioService.getPauseAction(), null, Audioplayer_1601272698_b8dd640612.this, audioService.getClass());
                    startService(svcIntent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    svcIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1601272698_b8dd640612.this, audioService.getClass());
                    startService(svcIntent);
                }
                break;

            case R.id.prev:
                // While the service plays this list, previous and next go to the service;
                // otherwise only the playlist's cursor moves and the rows are redrawn.
                if (isPlayingCurrentPlaylist()) {
                    svcIntent = new Intent(audioService.getPrevAction(), null, Audioplayer_1601272698_b8dd640612.this, audioService.getClass());
                    startService(svcIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(Audioplayer_1601272698_b8dd640612.this,
                                getResources().getString(R.string.error_no_playlist),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.next:
                if (isPlayingCurrentPlaylist()) {
                    svcIntent = new Intent(audioService.getNextAction(), null, Audioplayer_1601272698_b8dd640612.this, audioService.getClass());
                    startService(svcIntent);
                } else {
                    if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(Audioplayer_1601272698_b8dd640612.this,
                                getResources().getString(R.string.error_no_playlist),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.indicator_shuffle:
                // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat:
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF; other modes are left unchanged.
                Playlist.RepeatMode repeatMode = getRepeatMode();

                // cycle through the repeat modes
                switch (repeatMode) {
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
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.attach(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the system write-settings screen, the stored tone request resumes through
        // applyTone only if access is now granted and both pending values are set; otherwise the
        // request is dropped.
        if (requestCode == WRITE_SETTINGS_REQUEST) {
            if (canWriteSettings()) {
                if (pendingToneRequestCode != -1 && pendingTrackIndex != -1)
                    applyTone(pendingToneRequestCode, pendingTrackIndex);
            } else {
                pendingToneRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Creates the info dialog around an inflated layout kept in trackInfoView, and an
        // indeterminate progress dialog for the fetch.
        Dialog dialog;
        ProgressDialog progressDialog;
        switch (id) {
            default:
                dialog = super.onCreateDialog(id);
                break;
            case ID_TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                // trackInfoView is reused by onPrepareDialog to fill the dialog and by
                // onSaveInstanceState to read its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.c.a_2(this)
                        .a()
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Dismissing by button or cancel clears showingTrackInfo, so the
                                // dialog is not restored after recreation.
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

            case ID_PROGRESS_DIALOG:
                progressDialog = new ProgressDialog(Audioplayer_1601272698_b8dd640612.this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the fetch and removes the dialog,
                        // so onPrepareDialog runs afresh next time.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(ID_PROGRESS_DIALOG);
                        }
                    }
                });
                dialog = progressDialog;
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView titleText;
        TextView textView;
        View heading;
        View line;

        switch (id) {
            case ID_TRACK_INFO_DIALOG:
                // Each info section has a heading, a divider line and a text view; the whole
                // section is shown when its field is non-empty and hidden otherwise.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        titleText = (TextView) trackInfoView
                                .findViewById(R.id.title_text);
                        if (titleText != null) {
                            CharSequence titleString;
                            if (trackInfoTitle != null
                                    && trackInfoTitle.length() > 0) {
                                titleString = trackInfoTitle;
                            } else {
                                // A missing or empty title shows the "no title" string instead.
                                titleString = getString(R.string.track_has_no_title);
                            }
                            titleText.setText(titleString);
                        }

                        heading = trackInfoView
                                .findViewById(R.id.artist_heading);
                        line = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.artist_text);
                        if (trackInfoArtist != null
                                && trackInfoArtist.length() > 0) {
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

                        heading = trackInfoView
                                .findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.album_text);
                        if (trackInfoAlbum != null
                                && trackInfoAlbum.length() > 0) {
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
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.year_text);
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

                        heading = trackInfoView
                                .findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null
                                && trackInfoShoutcast.length() > 0) {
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

                        heading = trackInfoView
                                .findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView) trackInfoView
                                .findViewById(R.id.description_text);
                        if (trackInfoDescription != null
                                && trackInfoDescription.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                                // The saved scroll offset is restored in a posted task, after the
                                // description text has been laid out.
                                final ScrollView scrollView = (ScrollView) trackInfoView
                                        .findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView
                                                    .scrollTo(0, trackInfoScrollY);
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
                }
                break;

            case ID_PROGRESS_DIALOG:
                // Starts fetching info for pendingItem each time the progress dialog is prepared,
                // including after recreation.
                final AudioItem item = pendingItem;
                if (item != null) {

                    if (item.sourceType.isLive()) {
                        // Streams are queried for metadata only when their uri is not the last one
                        // that returned none; otherwise the dialog opens at once with empty
                        // metadata.
                        if (hasNewBadHtml(item.uri)) {
                            // going to need the item again
                            pendingItem = item;
                            StreamMetadataTask task = new StreamMetadataTask(
                                    new StreamMetadataTask.OnStreamMetadataCompletedListener() {
                                        @Override
                                        public void onMetadataCompleted(StreamMetadata metadata) {
                                            showTrackInfo(item, metadata);
                                        }
                                    });
                            pendingTask = task;
                            // The task's completion listener passes the result to showTrackInfo,
                            // which posts the dialog work to the handler.
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, StreamMetadata.empty());
                        }
                    } else {
                        pendingItem = item;
                        final ActivityTask myTask;
                        ActivityTask.OnAssetInfoCompletedListener l = new ActivityTask.OnAssetInfoCompletedListener() {
                            @Override
                            public void onAssetInfoCompleted(AssetInfo assetInfo) {
                                final AssetInfo myInfo = assetInfo;
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(ID_PROGRESS_DIALOG);
                                            trackInfoTitle = item.title;
                                            trackInfoArtist = (myInfo == null || myInfo.getArtist() == null)
                                                    ? "" : myInfo.getArtist();
                                            trackInfoAlbum = (myInfo == null || myInfo.getAlbum() == null)
                                                    ? "" : myInfo.getAlbum();
                                            trackInfoYear = (myInfo == null || myInfo.getYear() == null)
                                                    ? "" : myInfo.getYear();
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(ID_TRACK_INFO_DIALOG);
                                        }
                                    });
                                }
                            }
                        };
                        // Bundled assets are read from the assets folder, prefixed with the
                        // playlist folder when one is set.
                        if (item.isAsset()) {
                            myTask = new AssetInfoTask(l);
                            pendingTask = myTask;
                            try {
                                String uri = item.uri;
                                String folder = playlist.folder;
                                if (folder != null && !"".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                myTask.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(ID_PROGRESS_DIALOG);
                                            trackInfoTitle = item.title;
                                            trackInfoAlbum = "";
                                            trackInfoArtist = "";
                                            trackInfoYear = "";
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(ID_TRACK_INFO_DIALOG);
                                        }
                                    });
                                }
                            }
                        } else {

                            // Any other item is read from its uri by a StreamLoadTask using the
                            // same completion listener.
                            myTask = new StreamLoadTask(l);
                            pendingTask = myTask;
                            myTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // Without a pending item the progress dialog is removed, and showingTrackInfo
                    // is cleared in a further posted task.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(ID_PROGRESS_DIALOG);
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showingTrackInfo = false;
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                break;
        }
    }
}
