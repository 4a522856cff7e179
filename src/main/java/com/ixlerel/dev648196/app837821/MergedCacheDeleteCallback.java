package com.ixlerel.dev648196.app837821;

/**
 * Delete callback for a merged cache file. The outcome is not acted on, whether or not the file
 * was removed.
 */
final class MergedCacheDeleteCallback implements FileDeleteTask.DeleteCallback {
    final AudioCacheService service;
    final String           path;

    MergedCacheDeleteCallback(AudioCacheService service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public final void onResult(boolean deleted) {
        // the result of deleting a merged cache file is ignored
    }
}
