/*
 * Track-info callback for one AudioItem that removes dialog 3, fills the activity's track-info
 * fields and shows dialog 2. Title and description always come from the item, while artist, album
 * and year come from the TrackInfo, or are blank when it is null.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601281319_9176de3b02$17
    implements InfoCallback
{

    final Audioplayer_1601281319_9176de3b02 outer;
    final AudioItem val$a;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1601281319_9176de3b02.access$5300(outer);
        outer.trackInfoTitle = val$a.title;
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // Cleared in both branches, whether or not track info arrived.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = val$a.description;
        Audioplayer_1601281319_9176de3b02.access$5100(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1601281319_9176de3b02.access$5500(outer);
        outer.showDialog(2);
    }

    Audioplayer_1601281319_9176de3b02$17(Audioplayer_1601281319_9176de3b02 activity, AudioItem audioitem)
    {
        outer = activity;
        val$a = audioitem;
    }
}
