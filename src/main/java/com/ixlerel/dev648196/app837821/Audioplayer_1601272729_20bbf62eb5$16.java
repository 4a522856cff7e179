/*
 * Bridges a stream metadata download to the player activity. On success it hands the metadata and
 * the stored AudioItem to the player's album-art fetch; on error it keeps the returned HTML only
 * for result codes -3 and -1 and ignores all other codes.
 */
package com.ixlerel.dev648196.app837821;

final class StreamMetadataCallback implements StreamMetadataTask.DownloadCallback {
    final Audioplayer_1601272729_20bbf62eb5 player;
    final AudioItem item;

    StreamMetadataCallback(Audioplayer_1601272729_20bbf62eb5 activity, AudioItem audioItem) {
        player = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata sm) {
        player.fetchAlbumArt(item, sm);
    }

    @Override
    public final void onError(String html, int result) {
        if(result == -3 || result == -1)
	    player.lastBadHtml = html;
    }
}
