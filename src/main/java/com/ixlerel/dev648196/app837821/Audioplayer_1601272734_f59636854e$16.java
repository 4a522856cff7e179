/*
 * Callback for a stream metadata request made for one item: metadata is passed to the activity
 * together with that item, and an error is recorded only for two status codes.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272734_f59636854e$16 implements StreamMetadataTask.DownloadCallback {
    final /* synthetic */ AudioItem item;
    final /* synthetic */ Audioplayer_1601272734_f59636854e activity;

    Audioplayer_1601272734_f59636854e$16(Audioplayer_1601272734_f59636854e audioplayer_1601272734_f59636854e, AudioItem audioItem) {
        activity = audioplayer_1601272734_f59636854e;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata streamMetadata) {
        Audioplayer_1601272734_f59636854e.access$3300(activity, item, streamMetadata);
    }

    @Override
    public final void onError(String errorMessage, int httpStatus) {
        // Other codes are ignored, and the stored message is left as it was.
        if (httpStatus == -3 || httpStatus == -1) {
            activity.streamErrorMessage = errorMessage;
        }
    }
}
