/*
 * Robolectric tests of the photo pager, Gallery180123_Content: opening at the index_position extra
 * or at 0 without it, swiping, Up, toggling captions across pages and through recreation, and the
 * long press menu. Pages are reached through the adapter's fragment references and checked against
 * the parallel arrays of files, titles and captions. As in PhotoIndexTest, decoding runs on the
 * calling thread.
 */
package com.mivorio.dev672710.app681805;

import static com.mivorio.dev672710.app681805.PhotoIndexTest.PHOTOS;
import static com.mivorio.dev672710.app681805.PhotoIndexTest.middle;
import static com.mivorio.dev672710.app681805.PhotoIndexTest.middleOfAsset;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPagerTest {

    @Before
    public void decodeOnTheCallingThread() {
        // Runs ImageLoadTask inline, so each page's drawable is set before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the pager as the photo index does; a null index leaves the extra out. */
    static ActivityController<Gallery180123_Content> open(Integer index) {
        // ACTION_MAIN with no category is enough, since the intent only has to carry the optional
        // index.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (index != null) {
            intent.putExtra("index_position", index);
        }
        ActivityController<Gallery180123_Content> controller =
                Robolectric.buildActivity(Gallery180123_Content.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static View page(Gallery180123_Content activity, int position) {
        // The second get() unwraps the adapter's stored reference; this works only for pages the
        // pager currently holds.
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    static View captions(Gallery180123_Content activity, int position) {
        return page(activity, position).findViewById(R.id.photo_captions);
    }

    /** The page shows the photo at that index of the three parallel arrays. */
    static void assertShowsPhoto(Gallery180123_Content activity, int index) throws Exception {
        Resources resources = activity.getResources();
        View page = page(activity, index);
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        String file = resources.getStringArray(R.array.Gallery180123_photo_files)[index];
        // The photo's centre colour must match the asset named at the same index of the files
        // array.
        assertEquals(middleOfAsset(PHOTOS + file), middle(((BitmapDrawable) photo.getDrawable()).getBitmap()));
        assertEquals(resources.getStringArray(R.array.Gallery180123_photo_titles)[index],
                ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(resources.getStringArray(R.array.Gallery180123_photo_captions)[index],
                ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
    }

    @Test
    public void opensAtTheIndexAndSwipesToTheNextPhoto() throws Exception {
        Gallery180123_Content activity = open(2).get();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertShowsPhoto(activity, 2);

        // Moves with animation, as a swipe does; idling lets the scroll and the creation of new
        // pages finish.
        activity.viewPager.setCurrentItem(3, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertShowsPhoto(activity, 3);
    }

    @Test
    public void opensAtTheFirstPhotoWithoutAnIndex() throws Exception {
        Gallery180123_Content activity = open(null).get();
        // Without the extra, the index defaults to 0.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertShowsPhoto(activity, 0);
    }

    @Test
    public void upReturnsToTheIndex() {
        Gallery180123_Content activity = open(1).get();
        ActionBar actionBar = activity.getSupportActionBar();
        // Up must be shown, and pressing it finishes this screen.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        ActivityController<Gallery180123_Content> controller = open(2);
        Gallery180123_Content activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.captions);
        // With page 2 current, the pager keeps one neighbour on each side, so pages 1 to 3 are
        // live and all must hide.
        for (int i = 1; i <= 3; i++) {
            assertEquals(View.GONE, captions(activity, i).getVisibility());
        }
        // Only the current page fades; its neighbours are hidden without animation.
        assertNotNull(captions(activity, 2).getAnimation());
        assertNull(captions(activity, 3).getAnimation());

        // A page made after the toggle starts hidden too.
        activity.viewPager.setCurrentItem(5, false);
        // A jump to 5 without animation makes pages 4 to 6 fresh, so they take the new state as
        // they are created.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, captions(activity, 5).getVisibility());

        // Recreation rebuilds the fragments from the state saved in onSaveInstanceState.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, captions(activity, activity.viewPager.getCurrentItem()).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.captions);
        // A second toggle after recreation shows the captions again, so the restored state feeds
        // the toggle.
        assertEquals(View.VISIBLE, captions(activity, activity.viewPager.getCurrentItem()).getVisibility());
    }

    @Test
    public void longPressOnThePhotoOffersWallpaperAndShare() {
        Gallery180123_Content activity = open(0).get();
        // The photo is registered with the activity for its context menu, so the same menu as on
        // the index must appear.
        AlertDialog menu = PhotoIndexTest.longPress(page(activity, 0).findViewById(R.id.photo));
        assertEquals("Photo", shadowOf(menu).getTitle());
        assertArrayEquals(new String[] {"Set as wallpaper", "Share"}, PhotoIndexTest.titles(menu));
    }
}
