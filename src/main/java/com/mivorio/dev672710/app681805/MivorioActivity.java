/*
 * Abstract base for the app's screens. onCreate applies the theme before the window exists,
 * subclasses call setUpActivity once their content hooks can run, and menu items go to
 * OptionsMenuHelper before the default handling.
 */
package com.mivorio.dev672710.app681805;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the theme, and setUpActivity lays out the content, the title
 * and the Up button from the hooks below.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Whether an ad network serves a placement; the network "none" turns ads off.
     */
    public static class AdSettings {
        public enum Placement { CONTENT }

        public boolean isAdEnabled(Context context, String network) {
            // The comparison is case-sensitive, and a null network counts as enabled.
            return !"none".equals(network);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the window is made in super.onCreate.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    protected void setUpActivity() {
        inflateContent();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        // With no action bar, as under a theme without one, the Up setting is skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isHomeEnabled());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shared items are handled first; only items that it declines reach the framework's
        // handling.
        return OptionsMenuHelper.onItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected abstract void inflateContent();

    protected boolean isAdSupported() {
        return false;
    }

    public void refreshAd() {
    }

    protected boolean isHomeEnabled() {
        return true;
    }

    /**
     * Defaults to the title, so the screen name follows it unless overridden.
     */
    protected String getScreenName() {
        return getActivityTitle();
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected int getThemeStyle() {
        return ThemeHelper.getThemeId(this);
    }

    protected String getActivityType() {
        return "";
    }
}
