package com.ixlerel.dev648196.app837821;

/**
 * The audio cache as its bound clients see it; AudioCacheService is the one implementation.
 */
public interface CacheSession {
}
