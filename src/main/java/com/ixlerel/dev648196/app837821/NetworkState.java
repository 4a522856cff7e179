package com.ixlerel.dev648196.app837821;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static network checks for the audio cache. AudioCacheService hands over its context when it is
 * created; until then no network counts as available. Whether tracks are kept and downloaded on a
 * metered (mobile) network are the settings mobile_cache_enabled and mobile_download_enabled.
 */
public class NetworkState {

    private static Context context;

    static void init(Context context) {
        NetworkState.context = context.getApplicationContext();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static boolean isMetered() {
        return context != null && connectivity().isActiveNetworkMetered();
    }

    /**
     * True when a network connection is up.
     */
    public static boolean isAvailable() {
        NetworkInfo info = context != null ? connectivity().getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Whether downloaded tracks may stay pinned in the cache on the current network.
     */
    public static boolean isCacheAllowed() {
        return !isMetered() || context.getResources().getBoolean(R.bool.mobile_cache_enabled);
    }

    /**
     * Whether queued downloads may start now.
     */
    public static boolean isDownloadAllowed() {
        return isAvailable() && (!isMetered() || context.getResources().getBoolean(R.bool.mobile_download_enabled));
    }
}
