/*
 * Robolectric tests of the launcher screen, the photo index: its spaced grid of thumbnails, the
 * tap that opens the pager and the long press menu. AsyncTasks run on the calling thread so
 * thumbnails are decoded before the assertions. Its static helpers for launching, long pressing,
 * reading menus and comparing photos are shared with the other tests.
 */
package com.mivorio.dev672710.app681805;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIndexTest {
    /**
     * Asset folder of the full-size photos, relative to the assets root; file names from the
     * resource arrays are appended to it.
     */
    static final String PHOTOS = "Gallery180123/gallery_681805_672710_180123/";

    @Before
    public void decodeOnTheCallingThread() {
        // Without this, the decode would wait on a background executor and thumbnails would not be
        // set when the test asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the app as Android does: the manifest's launcher intent. */
    static Gallery180123 launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent checks that the manifest makes Gallery180123 the entry
        // point, not only that the class can start.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Gallery180123.class.getName(), intent.getComponent().getClassName());
        Gallery180123 activity = Robolectric.buildActivity(Gallery180123.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Long-presses the view and returns the context menu that shows. */
    static AlertDialog longPress(View view) {
        assertTrue(view.performLongClick());
        // The context menu shows as a dialog, so the latest dialog shown is taken to be it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String[] titles(AlertDialog menu) {
        ListView list = menu.getListView();
        String[] titles = new String[list.getCount()];
        for (int i = 0; i < titles.length; i++) {
            // Each row holds a MenuItem, so its title is the text the user sees.
            titles[i] = ((MenuItem) list.getItemAtPosition(i)).getTitle().toString();
        }
        return titles;
    }

    static void choose(AlertDialog menu, String title) {
        ListView list = menu.getListView();
        // The row is clicked at the position of its title, and the looper is idled so the item's
        // action has run.
        int position = java.util.Arrays.asList(titles(menu)).indexOf(title);
        list.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour at the middle of a bitmap: each placeholder photo is one shape of its own colour. */
    static int middle(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int middleOfAsset(String path) throws Exception {
        // Decodes the asset without going through ImageLoader, giving the expected colour for a
        // displayed bitmap.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return middle(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void startShowsSpacedGridOfThumbnailsFromTheAssetsAndNoAd() throws Exception {
        Gallery180123 activity = launch();
        assertEquals("Purple Flower Wallpaper", activity.getSupportActionBar().getTitle());
        RecyclerView grid = activity.recyclerView;
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // At least 3 rather than exactly, since the column count depends on the test screen's
        // width.
        assertTrue(layout.getSpanCount() >= 3);

        String[] files = activity.getResources().getStringArray(R.array.Gallery180123_photo_index_files);
        // Every photo must be laid out at once, so the grid's children match the file list one to
        // one, in order.
        assertEquals(files.length, grid.getChildCount());
        for (int i = 0; i < files.length; i++) {
            View entry = grid.getChildAt(i);
            // Positive left and top insets show that the spacing decoration is attached.
            assertTrue(layout.getLeftDecorationWidth(entry) > 0 && layout.getTopDecorationHeight(entry) > 0);
            ImageView thumbnail = (ImageView) entry.findViewById(R.id.thumbnail);
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // The file name is the failure message; matching centre colours tie each cell to its
            // own asset.
            assertEquals(files[i], middleOfAsset(PHOTOS + files[i]), middle(bitmap));
        }
        // An empty ad container shows that this screen places no ad.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    @Test
    public void tapOpensThePhotoPagerAtThatPhoto() {
        Gallery180123 activity = launch();
        // Child 2 is the third photo; its position must reach the pager as the index_position
        // extra.
        activity.recyclerView.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery180123_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        AlertDialog menu = longPress(launch().recyclerView.getChildAt(1));
        // The full photo in PhotoPagerTest must give this same menu.
        assertEquals("Photo", shadowOf(menu).getTitle());
        assertArrayEquals(new String[] {"Set as wallpaper", "Share"}, titles(menu));
    }
}
