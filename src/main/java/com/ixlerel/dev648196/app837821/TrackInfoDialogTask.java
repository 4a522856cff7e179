package com.ixlerel.dev648196.app837821;

/**
 * Builds the info dialog from the AudioItem alone. Unlike TrackInfoLoadedCallback, access$5500
 * runs here before the fields are filled.
 */
final class TrackInfoDialogTask implements Runnable
{
	final Audioplayer_1601272726_c2ffcae19f owner;
	final AudioItem track;
	
	TrackInfoDialogTask(Audioplayer_1601272726_c2ffcae19f owner, AudioItem track)
	{
		this.owner = owner;
		this.track = track;
	}

	@Override
	public final void run()
	{
		// Remove the dialog shown while the track info was being fetched
		owner.removeDialog(3);

		Audioplayer_1601272726_c2ffcae19f.access$5300(owner);
		Audioplayer_1601272726_c2ffcae19f.access$5500(owner);
		
		// Fill in the track info members, leaving the unknown ones empty
		owner.trackInfoTitle = this.track.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = this.track.description;

		Audioplayer_1601272726_c2ffcae19f.access$5100(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
