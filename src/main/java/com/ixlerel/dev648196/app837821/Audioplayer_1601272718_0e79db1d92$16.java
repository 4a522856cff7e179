/*
 * Callback that forwards stream metadata downloaded for one item to the player through
 * access$3300. For error codes -3 and -1 it keeps the response text in the player's lastBadHtml.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272718_0e79db1d92$16 implements MetadataDownloader.DownloadCallback {
  final Audioplayer_1601272718_0e79db1d92 this$0;
  final AudioItem item;

  Audioplayer_1601272718_0e79db1d92$16(Audioplayer_1601272718_0e79db1d92 player, AudioItem item) {
    this$0 = player;
    this.item = item;
  }
  
  @Override
  public final void onDownloaded(StreamMetadata metadata) {
    Audioplayer_1601272718_0e79db1d92.access$3300(this$0, item, metadata);
  }
  
  @Override
  public final void onError(String response, int errorCode) {
    // Any other error code is ignored, so lastBadHtml keeps its earlier value.
    if ((errorCode == -3) || (errorCode == -1)) {
      this$0.lastBadHtml = response;
    }
  }
}
