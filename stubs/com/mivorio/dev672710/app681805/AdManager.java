/*
 * Each static entry point has an empty body and returns at once.
 */
package com.mivorio.dev672710.app681805;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the app's ad service, which is not part of this project: it shows no ad and leaves
 * the ad layout empty.
 */
public final class AdManager {
    private AdManager() {
    }

    public static void setupBanner(Activity activity, LinearLayout adLayout) {
    }

    public static void prepare() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }

    public static void showAd(Activity activity, LinearLayout adLayout, MivorioActivity.AdSettings.Placement placement) {
    }
}
