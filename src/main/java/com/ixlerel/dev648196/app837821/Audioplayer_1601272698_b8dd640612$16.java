/*
 * Forwards the result of a stream metadata download to the activity: loaded metadata goes with the
 * item to access$3300, and the html of a response with code -3 or -1 is kept in lastBadHtml.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272698_b8dd640612$16 implements StreamMetadataTask.DownloadCallback {
    final Audioplayer_1601272698_b8dd640612 outer;
    final AudioItem item;

    Audioplayer_1601272698_b8dd640612$16(final Audioplayer_1601272698_b8dd640612 activity, final AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final StreamMetadata meta) {
        Audioplayer_1601272698_b8dd640612.access$3300(this.outer, this.item, meta);
    }

    @Override
    public final void onResponse(final String html, final int responseCode) {
        // Other codes leave lastBadHtml as it was, so it keeps the html from the latest such
        // response.
        if (responseCode == -3 || responseCode == -1) {
            this.outer.lastBadHtml = html;
        }
    }
}
