/*
 * Runnable that removes dialog 3 and shows dialog 2 for one AudioItem using only its title and
 * description, blanking the artist, album, year and shoutcast fields. Unlike the track-info
 * callback, it calls access$5500 before filling the fields rather than after.
 */
package com.ixlerel.dev648196.app837821;

final class Audioplayer_1601281319_9176de3b02$18
    implements Runnable
{

    final Audioplayer_1601281319_9176de3b02 outer;
    final AudioItem val$a;

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1601281319_9176de3b02.access$5300(outer);
        Audioplayer_1601281319_9176de3b02.access$5500(outer);
        outer.trackInfoTitle = val$a.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = val$a.description;
        Audioplayer_1601281319_9176de3b02.access$5100(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    Audioplayer_1601281319_9176de3b02$18(Audioplayer_1601281319_9176de3b02 activity, AudioItem audioitem)
    {
        outer = activity;
        val$a = audioitem;
    }
}
