package com.ixlerel.dev648196.app837821;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a track that is neither bundled nor live, from its URL.
 */
public class StreamLoadTask extends AudioInfoTask<String> {

    public StreamLoadTask(AudioInfoCallback callback) {
        super(callback);
    }

    @Override
    void setDataSource(MediaMetadataRetriever retriever, String url) {
        retriever.setDataSource(url, new HashMap<String, String>());
    }
}
