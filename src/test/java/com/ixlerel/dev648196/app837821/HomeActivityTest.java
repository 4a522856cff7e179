/*
 * Starts the home activity under Robolectric and checks its entry list, the store link each entry
 * opens for each market setting, and how many grid columns it picks for the screen width. Entries
 * are found by their title text among the recycler's attached children and clicked, and the
 * activity's next started intent shows the link the tap produced. MarketUtils.market is a static
 * that some tests change, so resetMarket puts it back after every test.
 */
package com.ixlerel.dev648196.app837821;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void resetMarket() {
        MarketUtils.market = MarketUtils.GOOGLE_PLAY;
    }

    static HomeActivity startHome() {
        // setup runs the activity through create, start, resume and visible; the idle then runs
        // what those posted, such as the recycler's layout, so its children exist.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Lets the background work (Glide's icon loading) finish and runs what it posts. */
    static void settle() {
        // Up to 40 rounds of idle followed by a 50 ms sleep, about two seconds in all, so work
        // finishing on other threads gets its main-thread callback run; an interrupt ends the wait
        // early.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static RecyclerView recycler(HomeActivity home) {
        return (RecyclerView) home.findViewById(R.id.recycler);
    }

    /** Taps the home screen entry with this title. */
    static void tap(HomeActivity home, String title) {
        RecyclerView recycler = recycler(home);
        // Only laid-out children are searched, so an entry outside the visible area fails the
        // test.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView text = (TextView) recycler.getChildAt(i).findViewById(R.id.title);
            if (text.getText().toString().equals(title)) {
                recycler.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void startsToTheHomeScreenWithItsEntries() {
        RecyclerView recycler = recycler(startHome());
        settle();
        // Glide has loaded the icons.
        assertTrue(((ImageView) recycler.getChildAt(0).findViewById(R.id.icon)).getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        // Three entries, in this order.
        assertEquals(3, recycler.getChildCount());
        assertEquals("Rate this app", ((TextView) recycler.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("More apps", ((TextView) recycler.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals("Audio player", ((TextView) recycler.getChildAt(2).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void storeLinkOpensTheMarketLink() {
        HomeActivity home = startHome();
        tap(home, "Rate this app");
        assertEquals("market://details?id=com.ixlerel.dev648196.app837821", shadowOf(home).getNextStartedActivity().getDataString());
        tap(home, "More apps");
        assertEquals("market://search?q=audio player", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void storeLinkFallsBackToTheBrowserWithoutAMarketApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes startActivity throw when no activity resolves the intent, so the market link fails
        // and the activity falls back to the web store link that addBrowser makes resolvable.
        shadowOf(app).checkActivities(true);
        addBrowser();
        HomeActivity home = startHome();
        tap(home, "Rate this app");
        assertEquals("http://play.google.com/store/apps/details?id=com.ixlerel.dev648196.app837821",
                shadowOf(home).getNextStartedActivity().getDataString());
        tap(home, "More apps");
        assertEquals("http://play.google.com/store/search?q=audio player", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void amazonBuildMapsTheSublink() {
        // The AMAZON setting maps the details and search links to its own scheme, with p carrying
        // the package and s the search text.
        MarketUtils.market = MarketUtils.AMAZON;
        HomeActivity home = startHome();
        tap(home, "Rate this app");
        assertEquals("amzn://apps/android?p=com.ixlerel.dev648196.app837821", shadowOf(home).getNextStartedActivity().getDataString());
        tap(home, "More apps");
        assertEquals("amzn://apps/android?s=audio player", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherMarketOpensOnlyAppDetails() {
        MarketUtils.market = MarketUtils.OTHER;
        HomeActivity home = startHome();
        // Under OTHER the search entry starts nothing and shows no toast, while the rate entry
        // still opens the details link.
        tap(home, "More apps");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        tap(home, "Rate this app");
        assertEquals("market://details?id=com.ixlerel.dev648196.app837821", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void gridKeepsTheConfiguredColumnsAtTheReferenceWidth() {
        // At exactly the reference width of 800, the configured 2 columns stay.
        assertEquals(2, ((GridLayoutManager) recycler(startHome()).getLayoutManager()).getSpanCount());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void gridPicksTheColumnsNearestTheOptimumWidth() {
        // Reference 800 and 2 columns give an optimum of 400; the grid is 1264 wide: 3 columns of
        // 421 are nearest, and 4 of 316 stop the search.
        assertEquals(3, ((GridLayoutManager) recycler(startHome()).getLayoutManager()).getSpanCount());
    }

    private static void addBrowser() {
        // One resolve entry serves both web store intents, matched on action and data, so only
        // these two links find an activity.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ixlerel.dev648196.app837821")), info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=audio player")), info);
    }
}
