/*
 * Receives the result of a metadata download for one item: metadata is passed with the item to the
 * owner's access$3300, and an error only stores its message on the owner, and only for codes -1
 * and -3.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272691_8f0bb8f86c$16 implements StreamMetadataTask.DownloadCallback
{
    final Audioplayer_1601272691_8f0bb8f86c owner;
    final AudioItem item;

    Audioplayer_1601272691_8f0bb8f86c$16(Audioplayer_1601272691_8f0bb8f86c owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onMetadata(StreamMetadata metadata)
    {
        Audioplayer_1601272691_8f0bb8f86c.access$3300(this.owner, this.item, metadata);
    }
    
    @Override
    public final void onError(String message, int code)
    {
        // Other error codes are ignored and leave metadataError as it was.
        if ((code == -3) || (code == -1)) {
            this.owner.metadataError = message;
        }
    }
}
