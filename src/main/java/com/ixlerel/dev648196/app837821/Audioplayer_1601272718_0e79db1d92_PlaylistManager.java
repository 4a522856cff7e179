/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome as a local broadcast. onHandleIntent dispatches by action to loadPlaylist, the
 * resource-based expansion or savePlaylist, and every stage change goes through setStatus, which
 * keeps the status both in a field and in shared preferences. A loaded or expanded playlist is
 * kept in the static currentPlaylist, which the expand and save actions then work on, so those
 * need an earlier successful load or expansion. Cancel requests are acted on in onStartCommand,
 * which flags the worker objects of the request in progress.
 */
package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1601272718_0e79db1d92_PlaylistManager
   extends IntentService
{
   private static final String TAG = "Audioplayer_1601272718_0e79db1d92_PlaylistManager";

   static final String ACTION_PREFIX = "com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager.";
   private static final String EXTRA_PREFIX = "com.ixlerel.dev648196.app837821.PlaylistManager.";
   static final String PREFS_NAME = "com.ixlerel.dev648196.app837821.Audioplayer_1601272718_0e79db1d92.PlaylistManager";
   private static final String STATUS_PREF_NAME = "STATUS";

   // one day
   private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

   static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
   private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
   private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
   private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

   static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
   private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
   private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
   private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
   private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
   static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

   private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
   private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
   private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
   static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
   static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

   /**
    * Last status set by setStatus; onDestroy reads it on the main thread while the worker thread
    * writes it, hence volatile.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   private LocalBroadcastManager broadcaster;

   /**
    * Serializer of the request in progress, replaced on every load and every save; onStartCommand
    * and onDestroy set its state from the main thread, hence volatile.
    */
   private volatile Playlist.Serializer loader;

   private volatile Playlist.Expander expander;

   /**
    * Static so it outlives each service instance and stays readable through getCurrentPlaylist;
    * set by a successful load or expansion and by setCurrentPlaylist, and read by the expand and
    * save actions.
    */
   private static Playlist currentPlaylist;

   /**
    * Set by a cancel request in onStartCommand; the load path checks it after reading and the
    * expand path before building.
    */
   private volatile boolean cancelled;

   public Audioplayer_1601272718_0e79db1d92_PlaylistManager()
   {
      super(TAG);
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      broadcaster = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy()
   {
      // While a save is running the serializer is left alone so the write is not cut off;
      // otherwise a pending or running read gets the CANCELLED state.
      if (status != PlaylistStatus.SAVING)
         if (loader != null)
            if (loader.isPending() || loader.isRunning())
               loader.state = Playlist.Serializer.State.CANCELLED;

      // A pending or running expansion is cancelled whatever the status.
      if (expander != null)
         if (expander.isPending() || expander.isRunning())
            expander.cancel();

      super.onDestroy();
   }

   static Intent createLoadIntent(Context context, String playlistFilename)
   {
      Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601272718_0e79db1d92_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, playlistFilename);
      // A max age of 0 switches off the staleness check in loadPlaylist, so a file of any age is
      // accepted; an intent without this extra gets the one-day default instead.
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
   }

   @Override
   protected void onHandleIntent(Intent intent)
   {
      if (intent != null)
      {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action))
         {
            // LOADING is persisted first so isLoadingOrExpanding reports true for the whole read.
            setStatus(PlaylistStatus.LOADING);
            final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            if (playlistFilename != null && !"".equals(playlistFilename))
            {
               final Playlist playlist = loadPlaylist(playlistFilename, maxAge);
               // A cancel that arrives during the read wins even if the file was read: the status
               // becomes CANCELLED_LOADING and an error broadcast goes out, although loadPlaylist
               // may already have set FRESH and notified AudioService.
               if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  sendErrorBroadcast(playlistFilename, null);
               }
               else
               {
                  if (playlist != null)
                  {
                     sendLoadedBroadcast(playlistFilename, playlist);
                  }
                  else
                  {
                     // A null result without a cancel means missing, stale or unreadable; the
                     // not-loaded broadcast carries the status loadPlaylist set, for example
                     // NOT_FOUND or STALE.
                     sendNotLoadedBroadcast(playlistFilename);
                  }
               }
            }
            else
            {
               // A null or empty filename never reaches the serializer and is reported as
               // ERROR_LOADING.
               setStatus(PlaylistStatus.ERROR_LOADING);
               sendErrorBroadcast(playlistFilename, null);
            }
         }
         else if (ACTION_EXPAND.equals(action))
         {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the playlist left by the last successful load or expansion; with
            // none it ends in ERROR_EXPANDING and an error broadcast that carries neither filename
            // nor id.
            final Playlist playlist = currentPlaylist;
            if (playlist != null)
            {
               final String playlistId = playlist.id;
               // These ids are looked up with getStringArray below, so each must name a string
               // array resource; a missing extra gives 0.
               final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
               // Only an empty string turns saving off; a missing filename still counts, and
               // savePlaylist then ends in ERROR_SAVING.
               final boolean shouldSave = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               Playlist expanded = null;
               // A cancel that arrived before this point stops the expansion before any resources
               // are read.
               if (cancelled)
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  sendErrorBroadcast(null, playlist.id);
                  return;
               }
               else
               {
                  if (playlist != null)
                  {
                     final Resources res = getResources();
                     if (res != null)
                     {
                        // The expander starts from the current playlist's id and title, copies its
                        // description, author, artwork and category, then adds the tracks from the
                        // four resource arrays before build yields the new playlist.
                        expander = new Playlist.Expander(playlist.id, playlist.title);
                        if (expander != null)
                        {
                           final String[] sources = res.getStringArray(filesResId);
                           final String[] titles = res.getStringArray(titlesResId);
                           final String[] descs = res.getStringArray(descsResId);
                           final String[] types = res.getStringArray(typesResId);
                           expander.description = playlist.description;
                           expander.author = playlist.author;
                           expander.artwork = playlist.artwork;
                           expander.category = playlist.category;
                           expanded = expander.addTracks(sources, titles, descs, types)
                                 .build();
                        }
                     }
                  }
               }
               // A cancel from onStartCommand or onDestroy during building is caught here, so the
               // built result is dropped and no save follows.
               if (expander != null && expander.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  sendErrorBroadcast(null, playlistId);
                  return;
               }
               if (expanded != null)
               {
                  // AudioService is told first, then sendExpandedBroadcast makes the result
                  // current, and only then is it saved, which moves the status on through SAVING
                  // to SAVED or ERROR_SAVING.
                  setStatus(PlaylistStatus.EXPANDED);
                  AudioService.onPlaylistExpanded(expanded);
                  sendExpandedBroadcast(expanded);
                  if (shouldSave)
                  {
                     savePlaylist(expanded, saveFilename);
                  }
               }
               else
               {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  sendErrorBroadcast(null, playlistId);
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               sendErrorBroadcast(null, null);
            }
         }
         else if (ACTION_SAVE.equals(action))
         {
            // Saves whatever playlist is current; savePlaylist then replaces this status with
            // SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, playlistFilename);
         }
         else if (ACTION_CANCEL.equals(action))
         {
            // cancellation is handled in onStartCommand
         }
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      // Runs on the main thread before the intent is queued, so a cancel reaches the worker
      // objects while onHandleIntent is still busy with an earlier request.
      if (intent != null)
      {
         final String action = intent.getAction();
         if (ACTION_CANCEL.equals(action))
         {
            cancelled = true;
            if (loader != null)
            {
               loader.state = Playlist.Serializer.State.CANCELLED;
            }
            if (expander != null)
            {
               expander.cancel();
            }
            // stopSelf leads to onDestroy, which repeats the cancellation for any worker still
            // pending or running.
            stopSelf();
         }
      }
      // The super call still queues every intent, CANCEL included, for onHandleIntent, which does
      // nothing with it.
      return super.onStartCommand(intent, flags, startId);
   }

   /**
    * Returns null when the load is cancelled, failed, stale, missing or unreadable. On cancel the
    * status is left as it was; a failure sets ERROR_LOADING and each other case its own status.
    */
   private Playlist loadPlaylist(String playlistFilename, long maxAge)
   {
      Playlist playlist = null;
      // The new serializer is stored in the shared field before reading so a cancel arriving
      // mid-read can reach it.
      loader = new Playlist.Serializer();
      if (loader != null)
      {
         try
         {
            // The start time is taken before reading, so the age is measured from when the request
            // began rather than after a slow read.
            long start = System.currentTimeMillis();
            loader.read(this, playlistFilename);
            if (loader.isCancelled() || loader.isFailed())
            {
               if (!loader.isCancelled())
               {
                  setStatus(PlaylistStatus.ERROR_LOADING);
               }
               return null;
            }
            final long ageMs = start - loader.timestamp;
            // With the one-day default of 86400000 ms, a timestamp 90000000 ms before start gives
            // ageMs 90000000, above maxAge, so the result is STALE and null; a timestamp after
            // start gives a negative age and is stale too.
            if (maxAge > 0L && (ageMs < 0L || ageMs > maxAge))
            {
               setStatus(PlaylistStatus.STALE);
            }
            else
            {
               // Only a fresh file becomes a playlist and is handed to AudioService; it becomes
               // current later, in sendLoadedBroadcast.
               playlist = loader.createPlaylist(this);
               setStatus(PlaylistStatus.FRESH);
               AudioService.onPlaylistLoaded(playlist);
            }
         }
         catch (FileNotFoundException e)
         {
            // A missing file gets its own NOT_FOUND status, which the not-loaded broadcast then
            // carries; this catch has to precede the IOException one because FileNotFoundException
            // is its subclass.
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException e)
         {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }

   /**
    * Any failure ends in ERROR_SAVING and an error broadcast: a null playlist, a null or empty
    * filename, a cancelled or failed write, or an IOException on write.
    */
   private void savePlaylist(Playlist playlist, String playlistFilename)
   {
      boolean success = false;
      if (playlist != null)
      {
         if (playlistFilename != null && !"".equals(playlistFilename))
         {
            setStatus(PlaylistStatus.SAVING);
            // The write reuses the loader field, so a cancel request in onStartCommand reaches a
            // save too, while onDestroy leaves it alone during SAVING.
            loader = new Playlist.Serializer(playlist);
            if (loader != null)
            {
               try
               {
                  loader.write(this, playlistFilename);
                  if (!loader.isCancelled() && !loader.isFailed())
                  {
                     setStatus(PlaylistStatus.SAVED);
                     success = true;
                     sendSavedBroadcast(playlistFilename);
                  }
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
            else
            {
               return;
            }
         }
      }
      if (!success)
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         sendErrorBroadcast(playlistFilename, null);
      }
   }

   /**
    * Every stage change goes through here: the field feeds EXTRA_STATUS in broadcasts and
    * onDestroy, and the stored copy feeds the static getters.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      persistStatus(STATUS_PREF_NAME, status);
   }

   static PlaylistStatus getStatus(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null && prefs.contains(STATUS_PREF_NAME))
      {
         // Only names written by persistStatus are expected, since valueOf throws
         // IllegalArgumentException for a string that is no PlaylistStatus constant.
         status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_NAME, PlaylistStatus.UNKNOWN.name()));
      }
      return status;
   }

   private void persistStatus(String statusPrefName, PlaylistStatus status)
   {
      final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (prefs != null)
      {
         final SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString(statusPrefName, status.name());
            // commit writes synchronously, so the new status is stored before the worker takes its
            // next step or sends any broadcast.
            editor.commit();
         }
      }
   }

   private void sendLoadedBroadcast(String playlistFilename, Playlist playlist)
   {
      if (playlist != null)
      {
         final Intent intent = new Intent();
         intent.setAction(BROADCAST_PLAYLIST_LOADED);
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         // The playlist becomes current before the intent goes out, so a receiver calling
         // getCurrentPlaylist sees the new one.
         currentPlaylist = playlist;
         intent.putExtra(EXTRA_FILENAME, playlistFilename);
         intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcaster.a(intent);
      }
   }

   private void sendNotLoadedBroadcast(String playlistFilename)
   {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status tells receivers why nothing loaded, for example NOT_FOUND, STALE or
      // ERROR_LOADING.
      intent.putExtra(EXTRA_STATUS, status.name());
      intent.putExtra(EXTRA_FILENAME, playlistFilename);
      broadcaster.a(intent);
   }

   private void sendExpandedBroadcast(Playlist playlist)
   {
      if (playlist != null)
      {
         final Intent intent = new Intent();
         intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         // As with a load, the expanded playlist becomes current before the intent goes out, so
         // later expand and save requests use it.
         currentPlaylist = playlist;
         intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcaster.a(intent);
      }
   }

   private void sendSavedBroadcast(String playlistFilename)
   {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, playlistFilename);
      broadcaster.a(intent);
   }

   private void sendErrorBroadcast(String playlistFilename, String playlistId)
   {
      final Intent intent = new Intent();
      intent.setAction(BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Receivers tell the failed stage apart by this status, for example CANCELLED_LOADING or
      // ERROR_SAVING; filename and id are added only when the caller has them.
      intent.putExtra(EXTRA_STATUS, status.name());
      if (playlistFilename != null)
      {
         intent.putExtra(EXTRA_FILENAME, playlistFilename);
      }
      if (playlistId != null)
      {
         intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      broadcaster.a(intent);
   }

   public static String getActionPrefix()
   {
      return ACTION_PREFIX;
   }

   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }

   static void setCurrentPlaylist(Playlist playlist)
   {
      currentPlaylist = playlist;
   }

   /**
    * These predicates read the persisted status, not the field, so they work from any context even
    * with no service running; a status never written reads as UNKNOWN and makes each of them
    * false.
    */
   static boolean isExpanding(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = getStatus(contextWrapper);
      return status == PlaylistStatus.EXPANDING;
   }

   static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = getStatus(contextWrapper);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
   {
      PlaylistStatus status = getStatus(contextWrapper);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }
}
