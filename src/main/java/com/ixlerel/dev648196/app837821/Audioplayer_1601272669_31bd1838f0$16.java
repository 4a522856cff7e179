/*
 * Download callback bound to an activity and one AudioItem. Metadata is forwarded together with
 * that item to the activity's access$3300. Errors with code -3 or -1 store their text in
 * lastErrorHtml, and other codes are ignored.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272669_31bd1838f0$16 implements AsyncTaskHelper.DownloadCallback {
    final Audioplayer_1601272669_31bd1838f0 this$0;
    final AudioItem val$item;

    Audioplayer_1601272669_31bd1838f0$16(Audioplayer_1601272669_31bd1838f0 outer, AudioItem item) {
        this$0 = outer;
        val$item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audioplayer_1601272669_31bd1838f0.access$3300(this.this$0, this.val$item, metadata);
    }

    @Override
    public final void onError(String error, int code)
    {
        if ((code == -3) || (code == -1))
        {
            this.this$0.lastErrorHtml = error;
            return;
        }
    }
}
