/*
 * Runnable that shows dialog 2 for one item using only its title and description, after removing
 * dialog 3.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601272702_130ecfc4de$18 implements Runnable {

	final Audioplayer_1601272702_130ecfc4de this$0;
	final AudioItem item;

	Audioplayer_1601272702_130ecfc4de$18(Audioplayer_1601272702_130ecfc4de activity, AudioItem item) {
		this$0 = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1601272702_130ecfc4de.cancelTrackInfoRequest(this$0);
		Audioplayer_1601272702_130ecfc4de.cancelTrackInfoTimeout(this$0);
		// Artist, album, year and comment are cleared so values from an earlier item do not show.
		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoYear = "";
		this$0.infoComment = "";
		this$0.infoDescription = item.description;
		Audioplayer_1601272702_130ecfc4de.updateTrackInfoView(this$0);
		this$0.showTrackInfo = true;
		this$0.showDialog(2);
	}

}
