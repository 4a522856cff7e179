package com.ixlerel.dev648196.app837821;

import android.widget.Toast;

/**
 * Shows a long toast instead of the info dialog. Run it on the UI thread, since Toast needs a
 * looper.
 */
final class TrackInfoErrorTask implements Runnable
{
	final Audioplayer_1601272726_c2ffcae19f owner;
	
	TrackInfoErrorTask(Audioplayer_1601272726_c2ffcae19f owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		// Remove the dialog shown while the track info was being fetched
		owner.removeDialog(3);

		// Tell the user that the track info could not be retrieved
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
