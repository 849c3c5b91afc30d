/*
 * Robolectric tests of shared parts: the dashboard's menu, title and place in the screen list,
 * grid columns that adapt to the width, a grid dropping its adapter when detached, an AudioItem
 * parcel round trip, and Glide's setup from the manifest's module. Dashboard reads static fields
 * that dashboard() sets before the activity is built, so the values are in place while it sets
 * itself up.
 */
package com.mivorio.dev672710.app681805;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {

    /** A dashboard screen: implements only the abstract hooks. */
    public static class Dashboard extends DashboardActivity {
        /**
         * Static so that dashboard() can set them before Robolectric creates the instance; each
         * call overwrites the previous values.
         */
        static boolean hideActionBar;
        static String[] classes;

        @Override
        protected boolean shouldHideActionBar() {
            return hideActionBar;
        }

        @Override
        protected boolean shouldShowAds() {
            return true;
        }

        @Override
        public String[] getActivityClasses() {
            return classes;
        }

        @Override
        protected String getActivityTitle() {
            return "Dashboard";
        }
    }

    static Dashboard dashboard(boolean hideActionBar, String... classes) {
        Dashboard.hideActionBar = hideActionBar;
        Dashboard.classes = classes;
        Dashboard activity = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Idling the main looper runs posted work, such as the first layout, before the test
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void dashboardMenuSharesTheAppAndPassesOtherItemsOn() {
        Dashboard activity = dashboard(false, "Gallery180123", "PartsTest$Dashboard");
        assertTrue(activity.recyclerView.getLayoutManager() instanceof ColumnGridLayoutManager);
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        MenuItemImpl share = (MenuItemImpl) menu.findItem(R.id.share);
        assertTrue(share.requiresActionButton());
        assertNotNull(share.getIcon());

        // Clicking share must start a chooser wrapping an ACTION_SEND whose text contains id=
        // followed by the package name.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Purple Flower Wallpaper", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + activity.getPackageName()));

        // Up goes through OptionsMenuHelper, which finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dashboardFindsItsPlaceInTheScreenListUnlessItHidesTheActionBar() {
        Dashboard listed = dashboard(false, "Gallery180123", "PartsTest$Dashboard");
        // navIndex is this class's place in getActivityClasses, here 1 for PartsTest$Dashboard; a
        // list without it, or a screen that hides its action bar, gives -1.
        assertEquals(1, listed.navIndex);
        assertTrue((listed.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
        assertEquals(-1, dashboard(false, "Gallery180123").navIndex);
        Dashboard hidden = dashboard(true, "PartsTest$Dashboard");
        assertEquals(-1, hidden.navIndex);
        // Hiding the action bar also turns off its title.
        assertEquals(0, hidden.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void columnCountFollowsTheWidthOnlyWithAdaptiveColumns() {
        // Laid out 1080 wide with reference 720, the dashboard's 2 spans become 3. Its grid was
        // attached before any layout, so this count came once it was laid out.
        Dashboard activity = dashboard(false, "PartsTest$Dashboard");
        RecyclerView adaptive = activity.recyclerView;
        assertEquals(1080, adaptive.getWidth());
        assertEquals(3, ((GridLayoutManager) adaptive.getLayoutManager()).getSpanCount());
        // Detached and attached again, as on a return to the screen, it keeps 3 columns.
        ViewGroup parent = (ViewGroup) adaptive.getParent();
        parent.removeView(adaptive);
        parent.addView(adaptive);
        assertEquals(3, ((GridLayoutManager) adaptive.getLayoutManager()).getSpanCount());

        Resources base = activity.getResources();
        // A copy of the activity's Resources that answers false only for adaptive_columns, so the
        // same width and reference width must now keep the constructor's span count.
        Resources fixedColumns = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id != R.bool.adaptive_columns && super.getBoolean(id);
            }
        };
        // The wrapper hands the patched Resources to both the RecyclerView and the layout manager
        // built from this context.
        Context context = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return fixedColumns;
            }
        };
        RecyclerView fixed = new RecyclerView(context);
        ((ViewGroup) adaptive.getParent()).addView(fixed, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        // This view is laid out before its layout manager is set, the reverse of the dashboard's
        // order tested above.
        shadowOf(Looper.getMainLooper()).idle();
        fixed.setLayoutManager(new ColumnGridLayoutManager(context, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1080, fixed.getWidth());
        // With adaptive columns off, the 1080 width is ignored and the grid keeps 2 spans.
        assertEquals(2, ((GridLayoutManager) fixed.getLayoutManager()).getSpanCount());
    }

    @Test
    public void detachedGridHoldsNoAdapter() {
        // Borrows the photo index's launch to get a grid whose adapter is already set.
        RecyclerView grid = PhotoIndexTest.launch().recyclerView;
        assertNotNull(grid.getAdapter());
        ((ViewGroup) grid.getParent()).removeView(grid);
        // Removing the grid from its parent must leave it with no adapter.
        assertNull(grid.getAdapter());
    }

    @Test
    public void audioItemRoundTripsThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        // Reading from an empty parcel must still give an item; it is then written back and read
        // again from position 0 to test both directions.
        AudioItem item = AudioItem.CREATOR.createFromParcel(parcel);
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNotNull(AudioItem.CREATOR.createFromParcel(parcel));
        assertEquals(3, AudioItem.CREATOR.newArray(3).length);
        parcel.recycle();
    }

    @Test
    public void glideSetsItselfUpThroughTheManifestsModule() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // getDecodeFormat is reached by reflection and made accessible; PREFER_ARGB_8888 shows
        // that the manifest's module configured Glide.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertSame(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
    }
}
