package com.ixlerel.dev648196.app837821;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's content screens. It sets the content view through the setContentView() hook,
 * makes the layout's toolbar the action bar, shows the Up arrow back to the home screen when the
 * screen is one of its entries, and hands the toolbar colours to the screen once it is created.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Sets the screen's layout, which holds a Toolbar with the id toolbar when the toolbar is enabled. */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /** Runs after the subclass's onCreate: the toolbar colours are the theme's, the title colour its own (-1). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onToolbarSwatchReady(ThemeUtils.getAttrColor(this, R.attr.colorPrimary), -1);
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /** Called with the toolbar's background and title colours, -1 for a colour that is not known. */
    protected void onToolbarSwatchReady(int primaryColor, int titleColor) {
    }

    /** Called once the screen is shown, to load its ads. */
    public void onDelayedAdLoad() {
    }

    /** Finishes the options menu the screen has filled; the base adds no items of its own. */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addItems) {
        return super.onCreateOptionsMenu(menu);
    }

    /** Up goes back to the home screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Decides whether a screen has a parent to go Up to. */
    static class ParentResolver {

        /**
         * True when the screen is one of the home screen's entries (getParentClassNamesArray), which
         * makes the home screen its parent. style names the navigation style, "material" here.
         */
        boolean canReach(Context context, String style) {
            return Arrays.asList(((AndromoActivity) context).getParentClassNamesArray())
                    .contains(context.getClass().getName());
        }
    }
}
