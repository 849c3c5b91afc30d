/*
 * Menu handling shared by all screens, called first from MivorioActivity.onOptionsItemSelected; a
 * false result lets the activity's default handling take the item.
 */
package com.mivorio.dev672710.app681805;

import android.app.Activity;
import android.view.MenuItem;

public final class OptionsMenuHelper {
    private OptionsMenuHelper() {
    }

    /**
     * Handles the menu items that every screen shares: Up finishes the screen. Returns false for
     * any other item.
     */
    public static boolean onItemSelected(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
