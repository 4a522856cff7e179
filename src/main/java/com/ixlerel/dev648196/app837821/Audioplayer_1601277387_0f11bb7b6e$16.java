/*
 * Callback tied to one audio item that passes stream metadata results to the outer object and
 * keeps only some error messages.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601277387_0f11bb7b6e$16
implements StreamMetadataTask.DownloadCallback {
    final /* synthetic */ Audioplayer_1601277387_0f11bb7b6e this$0;
    final /* synthetic */ AudioItem val$audioItem;

    Audioplayer_1601277387_0f11bb7b6e$16(Audioplayer_1601277387_0f11bb7b6e audioplayer_1601277387_0f11bb7b6e, AudioItem audioItem) {
        this.this$0 = audioplayer_1601277387_0f11bb7b6e;
        this.val$audioItem = audioItem;
    }

    public final void onResult(StreamMetadata metadata) {
        Audioplayer_1601277387_0f11bb7b6e.access$3300(this.this$0, this.val$audioItem, metadata);
    }

    /**
     * Only severities -3 and -1 store the message in metadataError; any other severity is dropped
     * and the earlier message stays in place.
     */
    public final void onError(String message, int severity) {
        if (severity == -3 || severity == -1) {
            this.this$0.metadataError = message;
        }
    }
}
