/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests are handled at once on the main thread in onStartCommand. Each step
 * records its progress through setStatus, which writes a volatile field and the same value into
 * private shared preferences, so the static readStatus helpers can report it without a service
 * instance. Results go out as local broadcasts that carry the status name, the filename and the
 * playlist id. The static currentPlaylist links the actions: a load or setCurrentPlaylist must
 * fill it before EXPAND or SAVE have anything to work on.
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

public class Audioplayer_1601272687_5067e915e9_PlaylistManager extends IntentService
{
    /**
     * Incoming actions are matched by equals in onHandleIntent; CANCEL is also caught earlier in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev648196.app837821.Audioplayer_1601272687_5067e915e9.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev648196.app837821.Audioplayer_1601272687_5067e915e9.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev648196.app837821.Audioplayer_1601272687_5067e915e9.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev648196.app837821.Audioplayer_1601272687_5067e915e9.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long; a value of zero or less turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * The public extras are the ones put on outgoing broadcasts, so receivers outside this class
     * can read them.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.ixlerel.dev648196.app837821.PlaylistManager.extra.STATUS";
    
    /**
     * Every broadcast is sent through the local broadcaster with CATEGORY_DEFAULT added.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272687_5067e915e9.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272687_5067e915e9.PlaylistManager.broadcast.PLAYLIST_SAVED";
    
    /**
     * Name of the private preferences file that holds the status as an enum name under
     * PREF_PLAYLIST_STATUS.
     */
    private static final String PLAYLIST_MANAGER_SHARED_PREFS_NAME = "com.ixlerel.dev648196.app837821.Audioplayer_1601272687_5067e915e9.PlaylistManager";
    public static final String PREF_PLAYLIST_STATUS = "STATUS";
    
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272687_5067e915e9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev648196.app837821.Audioplayer_1601272687_5067e915e9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.ixlerel.dev648196.app837821.Audioplayer_1601272687_5067e915e9.PlaylistManager.broadcast.ERROR";
    /**
     * Set in onCreate; all broadcast code relies on it being non-null by then.
     */
    private LocalBroadcastManager broadcaster;
    
    /**
     * Written by the worker thread through setStatus and read on the main thread in onDestroy,
     * hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Holds the reader during a load and the writer during a save, and is replaced by each of
     * them, so a cancel reaches whichever file operation ran last.
     */
    private volatile Playlist.PlaylistFile playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    
    /**
     * Once set by a cancel it stays true for this instance, so any load or expand handled later by
     * the same instance ends as cancelled.
     */
    private volatile boolean cancelled;
    
    /**
     * Static, so the playlist outlives a single service instance; EXPAND and SAVE both read it as
     * their input.
     */
    private static Playlist currentPlaylist;
    
    /**
     * A max age of 0 makes loadPlaylist skip the age check, so the file is read whatever its
     * timestamp; an intent without this extra gets the one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename )
    {
        final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1601272687_5067e915e9_PlaylistManager.class );
        loadIntent.putExtra( EXTRA_FILENAME, filename );
        loadIntent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );
        return loadIntent;
    }
    
    /**
     * Same prefix as the action and broadcast names above; the extras use a shorter one.
     */
    public static String getActionPrefix()
    {
        return "com.ixlerel.dev648196.app837821.Audioplayer_1601272687_5067e915e9.PlaylistManager.";
    }
    
    static void setCurrentPlaylist( final Playlist playlist )
    {
        currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    /**
     * Reads the current status from the preferences
     * @param context the context whose preferences are read
     * @return the read status
     */
    static PlaylistStatus readStatus(final ContextWrapper context )
    {
        // Stays UNKNOWN when the preferences are missing or hold no status yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        final SharedPreferences sharedPrefs = context.getSharedPreferences( PLAYLIST_MANAGER_SHARED_PREFS_NAME, Context.MODE_PRIVATE );
        if( sharedPrefs != null )
        {   
            if( sharedPrefs.contains( PREF_PLAYLIST_STATUS ) )
            {
                // valueOf needs the stored text to be exactly a constant name; putStatus stores
                // name(), so values written by this class meet that.
                status = PlaylistStatus.valueOf( sharedPrefs.getString( PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name() ) );
            }
        }
        
        return status;
    }
    
    /**
     * Reads preferences rather than the status field, so callers need only a context, not the
     * running service.
     */
    static boolean isExpanding( final ContextWrapper context )
    {
        PlaylistStatus status = Audioplayer_1601272687_5067e915e9_PlaylistManager.readStatus( context );
        return ( status == PlaylistStatus.EXPANDING );
    }
    
    static boolean isLoadingOrExpanding( final ContextWrapper context )
    {
        PlaylistStatus status = Audioplayer_1601272687_5067e915e9_PlaylistManager.readStatus( context );
        return ( ( status == PlaylistStatus.LOADING ) || ( status == PlaylistStatus.EXPANDING ) );
    }
    
    static boolean isSavingOrExpanding( final ContextWrapper context )
    {
        PlaylistStatus status = Audioplayer_1601272687_5067e915e9_PlaylistManager.readStatus( context );
        return ( ( status == PlaylistStatus.SAVING ) || ( status == PlaylistStatus.EXPANDING ) );
    }
    
    public Audioplayer_1601272687_5067e915e9_PlaylistManager()
    {
        // The name is passed to IntentService for its worker thread.
        super("Audioplayer_1601272687_5067e915e9_PlaylistManager");
    }

	@Override
    public void onCreate()
    {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance( this );
    }
	
    @Override
    public int onStartCommand( final Intent intent, final int flags, final int startId )
    {
        // The system may hand a null intent to onStartCommand, for example on a restart.
        if( intent != null )
        {
            final String action = intent.getAction();
            // Cancel has to act here because onHandleIntent handles intents one after another, so
            // a queued cancel would only run once the current load or expand had finished.
            if( ACTION_CANCEL.equals( action ) )
            {
                cancelled = true;
                if( playlistLoader != null )
                {
                    // Marks the loader directly; loadPlaylist and savePlaylist check isCancelled
                    // after their reads and writes.
                    playlistLoader.state = Playlist.PlaylistFile.FileState.CANCELLED;
                }
                if( playlistExpander != null )
                {
                    playlistExpander.cancel();
                }
                // Stopping the service also leads to onDestroy, which cancels pending or running
                // work a second time.
                stopSelf();
            }
        }
        
        // The cancel intent is still passed to super and so reaches onHandleIntent, where its
        // branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent( final Intent intent )
    {
        if( intent != null )
        {
            final String action = intent.getAction();
            if( ACTION_LOAD.equals( action ) )
            {
                // Stored before any check, so isLoadingOrExpanding reports true for the whole
                // read.
                setStatus( PlaylistStatus.LOADING );
                // load playlist from file
                final String filename = intent.getStringExtra( EXTRA_FILENAME );
                // Default used when the extra is missing: 24 * 60 * 60 * 1000 = 86,400,000
                // milliseconds, one day.
                final long seconds24Hours = 24 * 60 * 60 * 1000;
                final long maxAgeMilliseconds = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, seconds24Hours );
                // A missing or empty filename skips the read and goes straight to ERROR_LOADING.
                if( ( filename != null ) && ( !"".equals( filename ) ) )
                {
                	// try to load playlist
                    final Playlist loadedPlaylist = loadPlaylist( filename, maxAgeMilliseconds );
                    
                    // Cancellation can come from the service flag, the loader, or an expander left
                    // from an earlier expand in this instance; any of them discards the loaded
                    // playlist, even though loadPlaylist may already have set FRESH and told
                    // AudioService.
                    if( ( !cancelled ) && ( ( playlistLoader == null ) || ( !playlistLoader.isCancelled() ) ) &&
                                ( ( playlistExpander == null ) || ( !playlistExpander.isCancelled() ) ) )
                    {
                        if( loadedPlaylist != null )
                        {
                            // we got one
                            if( loadedPlaylist != null )
                            {
                                final Intent broadcast = new Intent();
                                broadcast.setAction( BROADCAST_PLAYLIST_LOADED );
                                broadcast.addCategory( Intent.CATEGORY_DEFAULT );
                                
                                // Set before the broadcast goes out, so receivers that call
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = loadedPlaylist;
                                broadcast.putExtra( EXTRA_FILENAME, filename );
                                broadcast.putExtra( EXTRA_PLAYLIST_ID, currentPlaylist.id );
                                
                                broadcaster.sendBroadcast( broadcast );
                            }
                            
                        }
                        else
                        {
                            // failed to load playlist
                            // broadcast no result
                            final Intent broadcast = new Intent();
                            // The status extra holds whatever loadPlaylist set: NOT_FOUND, STALE
                            // or ERROR_LOADING.
                            broadcast.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
                            broadcast.addCategory( Intent.CATEGORY_DEFAULT );
                            
                            broadcast.putExtra( EXTRA_STATUS, status.name() );
                            broadcast.putExtra( EXTRA_FILENAME, filename );
                            
                            broadcaster.sendBroadcast( broadcast );
                        }
                    }
                    else
                    {
                        // broadcastError puts the status field into the intent, so the status has
                        // to be set first.
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );
                    }
                }
                else
                {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                }
            }
            else if( ACTION_EXPAND.equals( action ) )
            {
                // Set first, so isExpanding and isSavingOrExpanding are true while the builder
                // runs.
                setStatus( PlaylistStatus.EXPANDING );
                // expand the current playlist
                
                Playlist unexpandedPlaylist = currentPlaylist;
                if( unexpandedPlaylist != null )
                {
                    // Kept for the error broadcasts below, which name the playlist that failed to
                    // expand.
                    final String unexpandedPlaylistId = unexpandedPlaylist.id;
                    
                    // Each id defaults to 0; all four must name string-array resources, since
                    // getStringArray throws Resources.NotFoundException for an unknown id.
                    final int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
                    final int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
                    final int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
                    final int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
                    final String filename = intent.getStringExtra( EXTRA_FILENAME );
                    // True only when the flag is set and the filename is not the empty string;
                    // savePlaylist also turns down a null filename, ending in ERROR_SAVING.
                    final boolean saveAfterExpanding = ( ( !"".equals( filename ) ) && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false ) );
                    
                    Playlist expandedPlaylist = null;
                    // A cancel that came in before expanding starts ends the request here, with no
                    // builder created.
                    if( cancelled )
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, unexpandedPlaylist.id );
                        return;
                    }
                    else
                    {
                        if( unexpandedPlaylist != null )
                        {
                            final Resources res = getResources();
                            if( res != null )
                            {
                                // Kept in a field so onStartCommand and onDestroy can cancel it
                                // while addTracks and build run; id and name come through the
                                // constructor, the other properties are copied below.
                                playlistExpander = new Playlist.PlaylistBuilder( unexpandedPlaylist.id, unexpandedPlaylist.name );
                                if( playlistExpander != null )
                                {
                                    final String[] files = res.getStringArray( filesResId );
                                    final String[] titles = res.getStringArray( titlesResId );
                                    final String[] descriptions = res.getStringArray( descriptionsResId );
                                    final String[] trackTypes = res.getStringArray( trackTypesResId );
                                    playlistExpander.mood = unexpandedPlaylist.mood;
                                    playlistExpander.backgroundColor = unexpandedPlaylist.backgroundColor;
                                    playlistExpander.foregroundColor = unexpandedPlaylist.foregroundColor;
                                    playlistExpander.version = unexpandedPlaylist.version;
                                    expandedPlaylist = playlistExpander.addTracks( files, titles, descriptions, trackTypes ).build();
                                }
                            }
                        }
                    }
                    
                    // A cancelled builder wins over any result, so a playlist built before the
                    // cancel was seen is dropped.
                    if( ( playlistExpander != null ) && ( playlistExpander.isCancelled() ) )
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, unexpandedPlaylistId );
                    }
                    else if( expandedPlaylist != null )
                    {
                        // Set before AudioService is told and before the broadcast, so both see
                        // EXPANDED.
                        setStatus( PlaylistStatus.EXPANDED );
                        // AudioService gets the expanded playlist, before the current one is
                        // swapped.
                        AudioService.onPlaylistExpanded( expandedPlaylist );
                        
                        // set current playlist to expanded
                        if( expandedPlaylist != null )
                        {
                            final Intent broadcast = new Intent();
                            broadcast.setAction( BROADCAST_PLAYLIST_EXPANDED );
                            broadcast.addCategory( Intent.CATEGORY_DEFAULT );
                            
                            // The current playlist is swapped only after AudioService has received
                            // the expanded one, and before the broadcast is sent.
                            currentPlaylist = expandedPlaylist;
                            
                            broadcast.putExtra( EXTRA_PLAYLIST_ID, currentPlaylist.id );
                            
                            broadcaster.sendBroadcast( broadcast );
                        }
                        
                        // save playlist if requested
                        if( saveAfterExpanding )
                        {
                            // The save sets its own SAVING, SAVED or ERROR_SAVING status,
                            // replacing EXPANDED.
                            savePlaylist( expandedPlaylist, filename );
                        }
                    }
                    else
                    {
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, unexpandedPlaylistId );
                    }
                }
                else
                {
                    // No playlist has been loaded or set, so there is nothing to expand and no id
                    // to report.
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }
            }
            else if( ACTION_SAVE.equals( action ) )
            {
                // savePlaylist sets SAVING again only when its checks pass; a null playlist or
                // filename ends in ERROR_SAVING.
                setStatus( PlaylistStatus.SAVING );
                // save playlist to file
                final String filename = intent.getStringExtra( EXTRA_FILENAME );
                savePlaylist( currentPlaylist, filename );
            }
            else if( ACTION_CANCEL.equals( action ) )
            {
                // already handled in onStartCommand()
            }
        }
    }
    
    /**
     * The field serves the broadcasts and onDestroy in this instance; the preferences copy serves
     * the static readers.
     */
    private void setStatus( final PlaylistStatus newStatus )
    {
        status = newStatus;
        putStatus( PREF_PLAYLIST_STATUS, newStatus );
    }
    
    private Playlist loadPlaylist( final String filename, final long maxAgeMilliseconds )
    {
        Playlist loadedPlaylist = null;
        // A new reader for each load, stored in the field so a cancel from the main thread can
        // mark it.
        playlistLoader = new Playlist.PlaylistFile();
        if( playlistLoader != null )
        {
            try
            {
                // The time is taken before the header is read, so the read itself does not add to
                // the age.
                final long currentTimeMillis = System.currentTimeMillis();
                playlistLoader.readHeader( this, filename );
                if( ( !playlistLoader.isCancelled() ) && ( !playlistLoader.hasError() ) )
                {
                    // With a timestamp 1,000 ms old and the one-day default, age 1,000 <=
                    // 86,400,000 and the playlist loads; a timestamp in the future gives a
                    // negative age and counts as stale unless the max age is 0 or less.
                    long age = ( currentTimeMillis - playlistLoader.timestamp );
                    if( ( maxAgeMilliseconds <= 0 ) || ( ( age >= 0 ) && ( age <= maxAgeMilliseconds ) ) )
                    {
                        // playlist is not too old -> load it
                        loadedPlaylist = playlistLoader.readPlaylist( this );
                        setStatus( PlaylistStatus.FRESH );
                        // AudioService is told here, before onHandleIntent checks for cancellation
                        // and sends its broadcast.
                        AudioService.onPlaylistLoaded( loadedPlaylist );
                    }
                    else
                    {
                        // playlist is too old
                        setStatus( PlaylistStatus.STALE );
                    }
                }
                else
                {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                }
            }
            catch( FileNotFoundException fnfe )
            {
                setStatus( PlaylistStatus.NOT_FOUND );
            }
            catch( IOException ioe )
            {
                ioe.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }
        
        return loadedPlaylist;
    }
    
    /**
     * SAVED and its broadcast follow only a write that returns normally and is neither cancelled
     * nor failed. Anything else yields ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist( final Playlist playlistToSave, final String filename )
    {
        boolean success = false;
        // A null playlist, a null filename or an empty filename skips the write and falls through
        // to the failure path.
        if( ( playlistToSave != null ) && ( filename != null ) && ( !"".equals( filename ) ) )
        {
            setStatus( PlaylistStatus.SAVING );
            // The writer replaces the loader in the same field, so a cancel from onStartCommand
            // also reaches a running save.
            playlistLoader = new Playlist.PlaylistFile( playlistToSave );
            if( playlistLoader != null )
            {
                try
                {
                    playlistLoader.write( this, filename );
                    if( ( !playlistLoader.isCancelled() ) && ( !playlistLoader.hasError() ) )
                    {
                        setStatus( PlaylistStatus.SAVED );
                        broadcastPlaylistSaved( filename );
                        success = true;
                    }
                }
                catch( IOException ioe )
                {
                    ioe.printStackTrace();
                    // error writing file
                }
            }
        }
        
        if( !success )
        {
            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );
        }
    }
    
    private void broadcastPlaylistSaved( final String filename )
    {
        final Intent broadcast = new Intent();
        broadcast.setAction( BROADCAST_PLAYLIST_SAVED );
        broadcast.addCategory( Intent.CATEGORY_DEFAULT );
        
        broadcast.putExtra( EXTRA_FILENAME, filename );
        
        broadcaster.sendBroadcast( broadcast );
    }
    
    private void broadcastError( final String filename, final String playlistId )
    {
        final Intent broadcast = new Intent();
        broadcast.setAction( BROADCAST_PLAYLIST_ERROR );
        broadcast.addCategory( Intent.CATEGORY_DEFAULT );
        
        // The status field names the reason, so callers set it before calling this.
        broadcast.putExtra( EXTRA_STATUS, status.name() );
        
        // Filename and playlist id are added only when given; each error path passes whichever of
        // the two it has.
        if( filename != null )
        {
            broadcast.putExtra( EXTRA_FILENAME, filename );
        }
        
        if( playlistId != null )
        {
            broadcast.putExtra( EXTRA_PLAYLIST_ID, playlistId );
        }
        
        broadcaster.sendBroadcast( broadcast );
    }
    
    private void putStatus( final String key, final PlaylistStatus status )
    {
        SharedPreferences sharedPrefs = getSharedPreferences( PLAYLIST_MANAGER_SHARED_PREFS_NAME, Context.MODE_PRIVATE );
        if( sharedPrefs != null )
        {
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            if( sharedPrefsEditor != null )
            {
                sharedPrefsEditor.putString( key, status.name() );
                // commit writes synchronously on the calling thread, so the stored status is in
                // place before the next step runs.
                sharedPrefsEditor.commit();
            }
        }
    }
    
    @Override
    public void onDestroy()
    {
        // While the status is SAVING the writer is left alone so the write can finish; otherwise a
        // pending or running file operation is marked cancelled.
        if( ( status != PlaylistStatus.SAVING ) && ( playlistLoader != null ) && ( playlistLoader.isPending() || playlistLoader.isRunning() ) )
        {
            playlistLoader.state = Playlist.PlaylistFile.FileState.CANCELLED;
        }
        
        // The expander is cancelled whatever the status is.
        if( ( playlistExpander != null ) && ( playlistExpander.isPending() || playlistExpander.isRunning() ) )
        {
            playlistExpander.cancel();
        }
        
        super.onDestroy();
    }
}
