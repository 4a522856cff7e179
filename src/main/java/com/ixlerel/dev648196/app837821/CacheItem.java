package com.ixlerel.dev648196.app837821;

/**
 * One entry of an AudioCacheMap: the file a track's URL is cached in, whether that file is kept
 * (pinned), the track's state, and the int the audio screen stores with it.
 */
public class CacheItem {

    /**
     * The cache's states of a track, and the playback marks the audio screen sets.
     */
    public enum CacheState {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
    }

    public boolean pinned;
    public String filePath = "";
    public CacheState state = CacheState.NONE;
    /**
     * Set by setItemInt; the audio screen resets it to 0 when a track starts over.
     */
    public int value;

    /**
     * A blank item: no file, not pinned, state NONE.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
