package com.ixlerel.dev648196.app837821;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void resetMarket() {
        MarketUtils.market = MarketUtils.GOOGLE_PLAY;
    }

    static HomeActivity startHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        return activity;
    }

    static void tap(HomeActivity home, String title) {
        RecyclerView recycler = (RecyclerView) home.findViewById(R.id.recycler);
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
        HomeActivity home = startHome();
        RecyclerView recycler = (RecyclerView) home.findViewById(R.id.recycler);
        assertEquals(2, recycler.getChildCount());
        assertEquals("Rate this app", ((TextView) recycler.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void storeLinkOpensTheMarketLink() {
        HomeActivity home = startHome();
        tap(home, "Rate this app");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.ixlerel.dev648196.app837821", intent.getDataString());
    }
}
