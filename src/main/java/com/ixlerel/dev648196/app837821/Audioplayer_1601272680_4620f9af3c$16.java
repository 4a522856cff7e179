/*
 * Callback for a metadata download about one audio item: the metadata is passed with the item to
 * the owner's showTrackInfo, and on two error codes the returned HTML is stored in the owner's
 * lastBadHtml.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272680_4620f9af3c$16 implements MetadataFetcher.DownloadCallback {
    final Audioplayer_1601272680_4620f9af3c owner;
    final AudioItem val$item;

    Audioplayer_1601272680_4620f9af3c$16(Audioplayer_1601272680_4620f9af3c owner, AudioItem audioItem) {
        this.owner = owner;
        this.val$item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata result) {
        this.owner.showTrackInfo(this.val$item, result);
    }

    @Override
    public final void onError(String html, int error) {
        // Any other error code is ignored.
        switch (error) {
            case -3:
            case -1:
                this.owner.lastBadHtml = html;
                return;
        }
    }
}
