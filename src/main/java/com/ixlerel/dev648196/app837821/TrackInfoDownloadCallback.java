package com.ixlerel.dev648196.app837821;

final class TrackInfoDownloadCallback implements StreamMetadataTask.DownloadCallback
{
	final Audioplayer_1601272726_c2ffcae19f owner;     // Reference back to the Audioplayer_1601272726_c2ffcae19f object so we can get at the lastBadHtml member
	final AudioItem track;
	
	/** Constructor takes a reference to the owner Audioplayer_1601272726_c2ffcae19f object so 
	  * that it can set the lastBadHtml member.
	  */
	TrackInfoDownloadCallback(Audioplayer_1601272726_c2ffcae19f owner, AudioItem track)
	{
		this.owner = owner;
		this.track = track;
	}
	
	/** Method to receive notification when a bad html download occurs so we can save the source that was seen. */
	@Override
	public final void onBadResponse(String html, int error_code)
	{
		// Only error codes -3 and -1 keep the html. Any other code leaves lastBadHtml as it was.
		if(error_code == -3 || error_code == -1)
		{
			// Keep the last bad html
			owner.lastBadHtml = html;
		}
	}
	
	/** Method to receive the stream metadata when the task finishes. */
	@Override
	public final void onFinished(StreamMetadata track)
	{
		// Passes both the AudioItem that was requested and the metadata that was received back to
		// the owner.
		Audioplayer_1601272726_c2ffcae19f.access$3300(owner, this.track, track);
	}
}
