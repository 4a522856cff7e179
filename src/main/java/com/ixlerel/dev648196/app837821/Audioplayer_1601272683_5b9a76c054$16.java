/*
 * Receives stream-metadata callbacks for one AudioItem on behalf of an
 * Audioplayer_1601272683_5b9a76c054. Metadata is passed on with the item through access$3300, and
 * the owner's streamTitle is updated only for some states.
 */
package com.ixlerel.dev648196.app837821;

class Audioplayer_1601272683_5b9a76c054$16 implements StreamMetadataTask.DownloadCallback {
    final /* synthetic */ Audioplayer_1601272683_5b9a76c054 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1601272683_5b9a76c054$16(Audioplayer_1601272683_5b9a76c054 this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override // com.ixlerel.dev648196.app837821.StreamMetadataTask.DownloadCallback
    public final void onMetadata(StreamMetadata streamMetadata) {
        Audioplayer_1601272683_5b9a76c054.access$3300(this.this$0, this.val$item, streamMetadata);
    }

    @Override // com.ixlerel.dev648196.app837821.StreamMetadataTask.DownloadCallback
    public final void onStateChanged(String streamTitle, int state) {
        // Only states -3 and -1 copy the title. Any other state keeps the previous streamTitle.
        if (state == -3 || state == -1) {
            this.this$0.streamTitle = streamTitle;
        }
    }
}
