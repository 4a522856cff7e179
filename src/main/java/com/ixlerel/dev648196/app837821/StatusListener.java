package com.ixlerel.dev648196.app837821;

/**
 * Told by an AudioCacheMap whenever the state of one of its items changes.
 */
public interface StatusListener {
    void onStatusChanged(String httpUrl, CacheItem.CacheState status);
}
