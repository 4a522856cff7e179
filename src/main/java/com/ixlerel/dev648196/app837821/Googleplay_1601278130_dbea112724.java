/*
 * Opens the store page named by a string resource, building the link for whichever store
 * MarketUtils reports. On Amazon it uses an app link built from the market id. For another market
 * it uses the link MarketUtils builds for it. Otherwise it uses a Google Play market link with a
 * web fallback. Each branch gives MarketUtils.openLink a primary link and a fallback link.
 */
package com.ixlerel.dev648196.app837821;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1601278130_dbea112724 {

    public void runIntent (Context context) {
        final String link = context.getApplicationContext().getResources().getString(R.string.Googleplay_1601278130_dbea112724_sublink);
        if (MarketUtils.isAmazonMarket())
        {
            final String marketId = MarketUtils.getMarketId(link);
            // An empty market id cannot form an Amazon link, so the user gets a toast instead.
            if (marketId.length() > 0)
                MarketUtils.openLink(context, "amzn://apps/"+marketId, "http://www.amazon.com/gp/mas/dl/"+marketId);
            else
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        }
        else if (MarketUtils.isOtherMarket())
        {
            final String marketLink = MarketUtils.getOtherMarketLink(context, link);
            // A null or empty link for another market silently opens nothing.
            if (marketLink != null && !marketLink.equals(""))
                MarketUtils.openLink(context, marketLink, marketLink);
        }
        else
        {
            String browserLink;
            if (link.startsWith("details?") || link.startsWith("developer?"))
                browserLink = "http://play.google.com/store/apps/"+link;
            else if (link.startsWith("dev?"))
                browserLink = "https://play.google.com/store/apps/"+link;
            else
                browserLink = "http://play.google.com/store/"+link;
            MarketUtils.openLink(context, "market://"+link, browserLink);
        }
    }
}
