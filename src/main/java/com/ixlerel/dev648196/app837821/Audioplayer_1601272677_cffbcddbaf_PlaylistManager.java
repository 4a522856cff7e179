/*
 * Runs playlist work on the IntentService worker thread, chosen by intent action: loading a
 * playlist file, expanding the current playlist with track arrays taken from resources, and saving
 * it to a file. Each step records its progress through updateStatus. That method keeps the status
 * in a field and also writes its name to shared preferences, so static helpers such as isExpanding
 * can query it from other components. Results go out as local broadcasts carrying the filename,
 * the playlist id or the status name. A loaded or expanded playlist is kept in a static field that
 * callers reach through getCurrentPlaylist. A CANCEL intent is caught in onStartCommand on the
 * main thread, which marks the running loader and builder; onHandleIntent checks them after each
 * step.
 */
package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1601272677_cffbcddbaf_PlaylistManager
  extends IntentService
{
  /**
   * Obtained in onCreate; every broadcast in this class goes through it, so results stay within
   * the app process.
   */
  private android.support.v4.content.LocalBroadcastManager broadcaster;
  /**
   * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on the
   * main thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Only ever set to true, so for the rest of this service instance's life any LOAD or EXPAND
   * intent ends in a cancelled status.
   */
  private volatile boolean cancelled;
  /**
   * Holds the file object of the most recent load or save, because savePlaylist reassigns it;
   * cancellation marks it by setting its state directly.
   */
  private volatile Playlist.PlaylistFile loader;
  /**
   * Kept in a field so that onStartCommand and onDestroy can cancel the expansion from the main
   * thread.
   */
  private volatile Playlist.PlaylistBuilder expander;
  /**
   * Static so it outlives a service instance. A successful load or expand writes it, and so does
   * setCurrentPlaylist; EXPAND and SAVE read it as their input.
   */
  private static Playlist currentPlaylist;
  
  public Audioplayer_1601272677_cffbcddbaf_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super("Audioplayer_1601272677_cffbcddbaf_PlaylistManager");
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before any intent is handled, because every broadcast path dereferences it.
    broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A pending or running load is marked cancelled, but not while saving, because savePlaylist
    // has then put the file being written into loader.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isRunning()) || (loader.isPending())))
    {
      loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
    }
    if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager.action.LOAD".equals(action))
    {
      updateStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME");
      // The default of 86400000 ms is 24 hours, used when the extra is absent; createLoadIntent
      // passes 0, which turns the age check off in loadPlaylist.
      long maxAge = intent.getLongExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      // A missing or empty filename fails before any file is opened; the error broadcast then
      // carries only the status, since broadcastError skips a null filename.
      if ((filename == null) || ("".equals(filename)))
      {
        updateStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAge);
      // Checked after loading because a cancel arrives from onStartCommand while loadPlaylist
      // runs. Any of the three flags gives CANCELLED_LOADING even if a playlist was read.
      if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
      {
        updateStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
      }
      else
      {
        if (playlist != null)
        {
          if (playlist != null)
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            // Stored before the broadcast so that receivers calling getCurrentPlaylist see the new
            // playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", filename);
            broadcastIntent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
            return;
          }
        }
        else
        {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          broadcastIntent.addCategory("android.intent.category.DEFAULT");
          // The status tells receivers why loading failed: STALE, NOT_FOUND or ERROR_LOADING.
          broadcastIntent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS", status.name());
          broadcastIntent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", filename);
          broadcaster.sendBroadcast(broadcastIntent);
        }
      }
    }
    else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager.action.EXPAND".equals(action))
    {
      updateStatus(PlaylistStatus.EXPANDING);
      // Works on the playlist from the last load, expansion or setCurrentPlaylist; with none, it
      // fails with ERROR_EXPANDING and the broadcast has no filename or id.
      Playlist playlist = currentPlaylist;
      if (playlist == null)
      {
        updateStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = playlist.id;
      // Each extra defaults to 0 when absent; the four ids name string-array resources that are
      // read and passed to the builder.
      int resId_files = intent.getIntExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID", 0);
      int resId_titles = intent.getIntExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID", 0);
      int resId_descriptions = intent.getIntExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int resId_trackTypes = intent.getIntExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String filename = intent.getStringExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME");
      // A null filename still passes this test and is then rejected by savePlaylist with
      // ERROR_SAVING; only an empty string or a false extra skips the save.
      boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist playlistComplete = null;
      if (cancelled)
      {
        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlist.id);
        return;
      }
      else if (playlist != null)
      {
        Resources res = getResources();
        if (res != null)
        {
          // The builder starts from the current id and title, and the next lines copy the
          // description, artwork, author and category, so only the tracks come from resources.
          expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
          if (expander != null)
          {
            String[] files = res.getStringArray(resId_files);
            String[] titles = res.getStringArray(resId_titles);
            String[] descriptions = res.getStringArray(resId_descriptions);
            String[] trackTypes = res.getStringArray(resId_trackTypes);
            expander.description = playlist.description;
            expander.artwork = playlist.artwork;
            expander.author = playlist.author;
            expander.category = playlist.category;
            playlistComplete = expander.addTracks(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      // Cancellation is checked before the result, so a cancelled builder reports
      // CANCELLED_EXPANDING even when build() returned a playlist.
      if ((expander != null) && (expander.isCancelled()))
      {
        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
      }
      else if (playlistComplete != null)
      {
        updateStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(playlistComplete);
        if (playlistComplete != null)
        {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          broadcastIntent.addCategory("android.intent.category.DEFAULT");
          // Replacing the shared playlist means a later SAVE writes the expanded version.
          currentPlaylist = playlistComplete;
          broadcastIntent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID", playlistComplete.id);
          broadcaster.sendBroadcast(broadcastIntent);
        }
        // The save runs on the same worker thread after the broadcast, so status moves from
        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
        if (saveAfterExpanding) {
          savePlaylist(playlistComplete, filename);
        }
      }
      else
      {
        updateStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
    }
    else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager.action.SAVE".equals(action))
    {
      updateStatus(PlaylistStatus.SAVING);
      String filename = intent.getStringExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME");
      // Saves whatever currentPlaylist holds at this moment; a null playlist or filename ends in
      // ERROR_SAVING.
      savePlaylist(currentPlaylist, filename);
    }
    else if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager.action.CANCEL".equals(action)) {
      // Cancellation is handled in onStartCommand.
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      // Handled here on the main thread because onHandleIntent may still be busy on the worker
      // thread with an earlier intent; this is the only way a cancel can reach a running step.
      if ("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager.action.CANCEL".equals(action))
      {
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Stopping leads to onDestroy, which again cancels a loader or builder that is still
        // running.
        stopSelf();
      }
    }
    // The super call queues the intent for onHandleIntent, CANCEL included.
    return super.onStartCommand(intent, flags, startId);
  }
  
  /**
   * Returns the playlist, or null with the reason in status: NOT_FOUND, STALE or ERROR_LOADING. A
   * cancelled open leaves status at LOADING so the caller can set CANCELLED_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    loader = new Playlist.PlaylistFile();
    if (loader != null) {
      try
      {
        Playlist result = null;
        // Taken before open, so the age is measured from when loading started.
        long now = System.currentTimeMillis();
        loader.open(this, filename);
        if ((loader.isCancelled()) || (loader.isFailed())) {
          if (!loader.isCancelled()) {
            updateStatus(PlaylistStatus.ERROR_LOADING);
          }
          return null;
        }
        long age = now - loader.timestamp;
        // With maxAge 86400000 and a timestamp 25 hours old, age is 90000000 and the file is
        // STALE. A timestamp in the future gives a negative age and is also STALE. A maxAge of 0
        // or less skips the check.
        if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
        {
          updateStatus(PlaylistStatus.STALE);
          return null;
        }
        // FRESH is set only after read returns; an IOException from read ends in ERROR_LOADING
        // instead.
        result = loader.read(this);
        updateStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(result);
        return result;
      }
      catch (FileNotFoundException e)
      {
        // This catch must stay before the IOException catch, because FileNotFoundException is a
        // subclass of it.
        updateStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        updateStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return null;
  }
  
  /**
   * Writes through a new PlaylistFile that wraps the playlist. The result goes out as a SAVED
   * broadcast or an ERROR broadcast, and both carry the filename.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      updateStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    updateStatus(PlaylistStatus.SAVING);
    loader = new Playlist.PlaylistFile(playlist);
    if (loader == null) {
      return;
    }
    try
    {
      loader.write(this, filename);
      // A cancelled write is reported as ERROR_SAVING; saving has no cancelled status of its own.
      if ((loader.isCancelled()) || (loader.isFailed())) {
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
        return;
      }
      updateStatus(PlaylistStatus.SAVED);
      broadcastSaved(filename);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      updateStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  
  /**
   * Each change is persisted at once, so readStatus in another component sees the latest step.
   */
  private void updateStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    storeStatus("STATUS", status);
  }
  
  private void broadcastSaved(String filename)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory("android.intent.category.DEFAULT");
    broadcastIntent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", filename);
    broadcaster.sendBroadcast(broadcastIntent);
  }
  
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory("android.intent.category.DEFAULT");
    // Uses the status at the time of the call, so callers run updateStatus first.
    broadcastIntent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      broadcastIntent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcaster.sendBroadcast(broadcastIntent);
  }
  
  /**
   * Mode 0 is Context.MODE_PRIVATE; commit() writes synchronously on the calling thread, here the
   * worker thread.
   */
  private void storeStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefsGlobal = getSharedPreferences("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager", 0);
    if (prefsGlobal != null)
    {
      SharedPreferences.Editor prefsEditor = prefsGlobal.edit();
      if (prefsEditor != null)
      {
        prefsEditor.putString(key, status.name());
        prefsEditor.commit();
      }
    }
  }
  
  /**
   * Returns UNKNOWN until a status has been stored. The value stays after the service stops, so it
   * reflects the last status written, not whether the service is running.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefsGlobal = context.getSharedPreferences("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager", 0);
    if ((prefsGlobal != null) && (prefsGlobal.contains("STATUS"))) {
      status = PlaylistStatus.valueOf(prefsGlobal.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }
  
  /**
   * A max age of 0 turns off the staleness check, so the file loads whatever its timestamp.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(null, null, context, Audioplayer_1601272677_cffbcddbaf_PlaylistManager.class);
    intent.setAction("com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager.action.LOAD");
    intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Lets other components install the playlist that EXPAND and SAVE work on.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Decided from the persisted status read through readStatus, not from this instance's field.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }
  
  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Only actions and broadcasts use this prefix. Extras use the shorter
   * "com.ixlerel.dev648196.app837821.PlaylistManager.extra." prefix.
   */
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev648196.app837821.Audioplayer_1601272677_cffbcddbaf.PlaylistManager.";
  }
}
