package com.ixlerel.dev648196.app837821;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of one track with MediaMetadataRetriever and hands them to the callback. A
 * source that cannot be read gives null.
 */
public abstract class AudioInfoTask<P> extends ActivityTask<P, Void, AudioInfo> {

    public interface AudioInfoCallback {
        void onInfoLoaded(AudioInfo info);
    }

    private final AudioInfoCallback callback;

    AudioInfoTask(AudioInfoCallback callback) {
        this.callback = callback;
    }

    /** Points the retriever at the source; throws when the source cannot be read. */
    abstract void setDataSource(MediaMetadataRetriever retriever, P source) throws IOException;

    @Override
    protected AudioInfo doInBackground(P... sources) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            setDataSource(retriever, sources[0]);
            AudioInfo info = new AudioInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            return info;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing is left to free.
            }
        }
    }

    @Override
    protected void onPostExecute(AudioInfo info) {
        callback.onInfoLoaded(info);
    }
}
