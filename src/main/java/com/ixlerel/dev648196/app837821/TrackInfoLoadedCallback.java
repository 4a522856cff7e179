/*
 * Handles a finished track info lookup by removing dialog 3, copying the track's title and
 * description plus any returned artist, album and year into the owner's track info fields, then
 * setting showingTrackInfo and showing dialog 2.
 */
package com.ixlerel.dev648196.app837821;

final class TrackInfoLoadedCallback implements InfoCallback
{
	final Audioplayer_1601272726_c2ffcae19f owner;
	final AudioItem track;
	
	TrackInfoLoadedCallback(Audioplayer_1601272726_c2ffcae19f owner, AudioItem track)
	{
		this.owner = owner;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		// Remove the dialog shown while the track info was being fetched
		owner.removeDialog(3);
		
		Audioplayer_1601272726_c2ffcae19f.access$5300(owner);
				
		// Fill in the track info members
		owner.trackInfoTitle = this.track.title;
		// A null info still shows the dialog, with artist, album and year set to empty strings.
		if(info != null)
		{
		owner.trackInfoArtist = info.artist;
		owner.trackInfoAlbum = info.album;
		owner.trackInfoYear = info.year;
		}
		else
		{
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = this.track.description;
		
		Audioplayer_1601272726_c2ffcae19f.access$5100(owner);
		owner.showingTrackInfo = true;
		Audioplayer_1601272726_c2ffcae19f.access$5500(owner);
		owner.showDialog(2);
	}
}
