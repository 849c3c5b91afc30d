/*
 * A base activity for dashboard screens; subclasses choose whether the action bar title is hidden
 * and whether a banner ad is shown. onCreate either hides the title or looks up this class's
 * position in getActivityClasses and stores it in navIndex. It then sets up the banner in
 * contentAdLayout if wanted and always calls AdManager.prepare. The options menu inflates the
 * dashboard menu and adds a share action. Share starts the share intent, and other items go to
 * OptionsMenuHelper before the superclass.
 */
package com.mivorio.dev672710.app681805;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

public abstract class DashboardActivity extends MivorioRecyclerActivity {
    private ImageView imageView;
    /**
     * -1 means this class was not found in getActivityClasses, or the lookup has not run yet.
     */
    int navIndex = -1;

    protected abstract boolean shouldHideActionBar();

    protected abstract boolean shouldShowAds();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int length;
        if (shouldHideActionBar()) {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
        } else if (this.navIndex == -1) {
            String[] names = getActivityClasses();
            String name = getClass().getName();
            String prefix = getPackageName() + ".";
            int index = 0;
            length = names.length;
            while (index < length) {
                // Entries are names relative to the package, so an entry "X" matches a class named
                // getPackageName() + ".X".
                if (name.equals(prefix + names[index])) {
                    break;
                }
                index++;
            }
            // A loop that ends without a break leaves index equal to length, which is mapped to -1
            // for not found.
            if (index == length) {
                index = -1;
            }
            this.navIndex = index;
        }
        if (shouldShowAds()) {
            AdManager.setupBanner(this, findViewById(R.id.contentAdLayout));
        }
        // Called whether or not a banner is shown.
        AdManager.prepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.imageView != null) {
            this.imageView.setImageDrawable(null);
            this.imageView.setBackgroundDrawable(null);
            this.imageView = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }
        // Added after the inflated menu, with a share icon, so share appears as its own item.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            // SHOW_AS_ACTION_ALWAYS keeps share in the action bar.
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.share) {
            // The helper gets the first chance; only if it returns false does the superclass
            // handle the item.
            return OptionsMenuHelper.onItemSelected(this, menuItem) || super.onOptionsItemSelected(menuItem);
        }
        // Share always consumes the selection by returning true.
        startActivity(DeviceUtils.createShareIntent(this));
        return true;
    }
}
