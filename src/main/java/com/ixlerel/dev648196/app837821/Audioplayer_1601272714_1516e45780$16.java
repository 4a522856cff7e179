/*
 * Relays the outcome of a StreamMetadataTask download for one captured AudioItem back to the outer
 * Audioplayer_1601272714_1516e45780 instance.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272714_1516e45780$16 implements StreamMetadataTask.DownloadCallback {

    Audioplayer_1601272714_1516e45780$16(Audioplayer_1601272714_1516e45780 outer,AudioItem item) {
        this.outer=outer;
        this.item=item;
    }

    private final Audioplayer_1601272714_1516e45780 outer;
    private final AudioItem item;

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        outer.showTrackInfoDialog(item, metadata);
    }

    @Override
    public final void onFailure(String html, int errorCode) {
        // Only codes -3 and -1 keep the returned HTML in outer.lastBadHtml; any other failure is
        // ignored.
        if (errorCode == -3 || errorCode == -1) {
            outer.lastBadHtml = html;
        }
    }
}
