package com.ixlerel.dev648196.app837821;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's stored playback settings.
 */
public class PodcastPreferences {

    /** The stored player type, STREAM when none is stored. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("playerType", PlayerType.STREAM.name()));
    }
}
