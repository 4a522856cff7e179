package com.ixlerel.dev648196.app837821;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links. Which store the app is built for is the setting {@link #market}.
 */
public class MarketUtils {

    public static final String GOOGLE_PLAY = "google";
    public static final String AMAZON = "amazon";
    public static final String OTHER = "other";

    /** The store this build is for. */
    public static String market = GOOGLE_PLAY;

    public static boolean isAmazonMarket() {
        return AMAZON.equals(market);
    }

    public static boolean isOtherMarket() {
        return OTHER.equals(market);
    }

    /**
     * The Amazon path for a Google Play sublink: details?id=P gives android?p=P, search?q=Q gives
     * android?s=Q; anything else gives "".
     */
    public static String getMarketId(String link) {
        if (link.startsWith("details?id="))
            return "android?p=" + link.substring("details?id=".length());
        if (link.startsWith("search?q="))
            return "android?s=" + link.substring("search?q=".length());
        return "";
    }

    /**
     * The link for another store, which answers the market:// scheme: only app details can be
     * linked, anything else gives null.
     */
    public static String getOtherMarketLink(Context context, String link) {
        return link.startsWith("details?id=") ? "market://" + link : null;
    }

    /**
     * Opens uri, or fallbackUri when no app handles uri.
     */
    public static void openLink(Context context, String uri, String fallbackUri) {
        try {
            context.startActivity(viewIntent(context, uri));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent(context, fallbackUri));
        }
    }

    private static Intent viewIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
