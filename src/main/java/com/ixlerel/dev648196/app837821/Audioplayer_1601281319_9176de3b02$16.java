/*
 * Download callback bound to one AudioItem: metadata is passed with that item to the activity
 * through access$3300, and for error codes -3 and -1 the received string is kept in the activity's
 * lastBadHtml. Other error codes are ignored.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601281319_9176de3b02$16
    implements StreamMetadataTask.DownloadCallback
{

    final Audioplayer_1601281319_9176de3b02 outer;
    final AudioItem val$a;

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        Audioplayer_1601281319_9176de3b02.access$3300(outer, val$a, streammetadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        if (i == -3 || i == -1)
        {
            outer.lastBadHtml = s;
        }
    }

    Audioplayer_1601281319_9176de3b02$16(Audioplayer_1601281319_9176de3b02 activity, AudioItem audioitem)
    {
        outer = activity;
        val$a = audioitem;
    }
}
