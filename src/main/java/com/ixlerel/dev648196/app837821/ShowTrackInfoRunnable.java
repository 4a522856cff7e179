/*
 * Shows dialog 2 for one item with only its title and location filled in. It removes dialog 3,
 * ends the request, resets the dialog first, blanks album, artist, year and genre, then updates
 * and flags the info.
 */
package com.ixlerel.dev648196.app837821;

final class ShowTrackInfoRunnable implements Runnable
{
  ShowTrackInfoRunnable(Audioplayer_1601272738_a2c89c795a outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  final Audioplayer_1601272738_a2c89c795a outer;
  final AudioItem item;

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    outer.onTrackInfoRequestDone();
    outer.resetTrackInfoDialog();
    outer.trackTitle = item.title;
    outer.trackAlbum = "";
    outer.trackArtist = "";
    outer.trackYear = "";
    outer.trackGenre = "";
    outer.trackLocation = item.location;
    outer.updateTrackInfo();
    outer.trackInfoUpdated = true;
    outer.showDialog(2);
  }
}
