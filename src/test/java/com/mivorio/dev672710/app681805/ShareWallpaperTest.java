/*
 * Robolectric tests of sharing a photo and of setting it as wallpaper, from both the index screen
 * (Gallery180123) and the pager (Gallery180123_Content). Sharing must start a chooser that wraps
 * ACTION_SEND with a URI from the file-asset provider, and that provider is also queried directly
 * for the name, size, type and bytes of a photo. Set as wallpaper first goes through the storage
 * permission steps. It then copies the asset into the public Pictures folder, broadcasts a media
 * scan and offers ACTION_ATTACH_DATA on a MediaStore URI. Where no app takes that intent, it falls
 * back to WallpaperManager or to a wallpaper picker. Screens are launched and their long-press
 * menus driven through helpers in PhotoIndexTest and PhotoPagerTest.
 */
package com.mivorio.dev672710.app681805;

import static com.mivorio.dev672710.app681805.PhotoIndexTest.PHOTOS;
import static com.mivorio.dev672710.app681805.PhotoIndexTest.choose;
import static com.mivorio.dev672710.app681805.PhotoIndexTest.longPress;
import static com.mivorio.dev672710.app681805.PhotoIndexTest.middle;
import static com.mivorio.dev672710.app681805.PhotoIndexTest.middleOfAsset;
import static com.mivorio.dev672710.app681805.PhotoIndexTest.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareWallpaperTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Base of every shared URI: the tests append PHOTOS plus a file name, so a photo's provider
     * path mirrors its asset path.
     */
    static final String PROVIDER = "content://com.mivorio.dev672710.app681805.provider.FileAssetProvider/";
    Application app;

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so whatever a click starts in the
        // background has finished by the time the click returns and the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Bytes of a bundled photo, used as the expected content of provider reads and of the
     * wallpaper copies.
     */
    byte[] asset(String file) throws IOException {
        try (InputStream in = app.getAssets().open(PHOTOS + file)) {
            return in.readAllBytes();
        }
    }

    /** The intent that a chooser wraps, after checking that it is one. */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks only the latest
     * start and not one left over from an earlier share.
     */
    static void assertSharesPhoto(Activity activity, String file) {
        Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(PROVIDER + PHOTOS + file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The R.id.photo view inside the pager's page at that position; tests long-press it to open
     * the photo's own menu.
     */
    static View photoOnPage(Gallery180123_Content pager, int position) {
        return PhotoPagerTest.page(pager, position).findViewById(R.id.photo);
    }

    @Test
    public void shareFromBothScreensSendsTheProviderUriOfThePhoto() {
        Gallery180123 index = PhotoIndexTest.launch();
        // As these tests expect, positions map to photos as 0 red_circle, 1 orange_square, 2
        // yellow_triangle, 3 green_diamond, 4 blue_circle and 5 purple_square, so index child 1 is
        // orange_square.jpg.
        choose(longPress(index.recyclerView.getChildAt(1)), "Share");
        assertSharesPhoto(index, "orange_square.jpg");

        Gallery180123_Content pager = PhotoPagerTest.open(3).get();
        shadowOf(pager).clickMenuItem(R.id.share);
        assertSharesPhoto(pager, "green_diamond.jpg");
        // The long-press menu on the current page must share the same photo as the options-menu
        // item above.
        choose(longPress(photoOnPage(pager, 3)), "Share");
        assertSharesPhoto(pager, "green_diamond.jpg");
    }

    @Test
    public void receivingAppQueriesAndReadsTheSharedPhoto() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Uri uri = Uri.parse(PROVIDER + PHOTOS + "red_circle.jpg");
        byte[] photo = asset("red_circle.jpg");
        // A query with a null projection still returns one row carrying both DISPLAY_NAME and
        // SIZE, and SIZE equals the asset's byte count.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("red_circle.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void missingPhotoHasNoSizeAndCannotBeOpened() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Uri uri = Uri.parse(PROVIDER + PHOTOS + "missing.jpg");
        // For a photo that does not exist, the row still has the name, but the SIZE column is left
        // out altogether, so getColumnIndex returns -1 rather than a null or zero value.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
        try {
            // close() is reached only if opening succeeds, and fail() then flags that case; the
            // expected path is a FileNotFoundException whose message carries the full URI.
            resolver.openInputStream(uri).close();
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file: " + uri, e.getMessage());
        }
    }

    /**
     * Runs the storage permission steps of Set as wallpaper on one screen: asked at once where no
     * rationale is due, refusing does nothing, the rationale dialog's Cancel asks nothing and its
     * OK asks, and granting carries on to the Set as chooser.
     */
    void assertAsksForStoragePermission(Activity activity, Runnable setAsWallpaper) {
        ShadowActivity screen = shadowOf(activity);
        setAsWallpaper.run();
        // No rationale flag is set yet, so the first attempt requests the permission at once
        // without a dialog.
        ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        // Request code 2 must match the code passed to onRequestPermissionsResult below, or the
        // screen would not treat those results as answers to this request.
        assertEquals(2, request.requestCode);
        // Started activities are cleared here so that the null check after the denial sees only
        // what the result handler itself starts.
        screen.clearNextStartedActivities();
        activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(screen.getNextStartedActivity());

        // From here on the rationale is due, so each attempt must show the dialog instead of
        // requesting straight away.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // The last request is captured before the attempt and compared by identity afterwards:
            // a new request object appears only if the button asked again.
            request = screen.getLastRequestedPermission();
            setAsWallpaper.run();
            AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.file_save_permission_request),
                    ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
            rationale.getButton(button).performClick();
            // Idling the main looper runs any work that the button click posted before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // With BUTTON_NEGATIVE the captured request must still be the latest one; with
            // BUTTON_POSITIVE a newer request must have replaced it.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, request != screen.getLastRequestedPermission());
        }

        shadowOf(app).grantPermissions(STORAGE);
        screen.clearNextStartedActivities();
        // Once granted, the result handler carries on without a second click and starts a chooser
        // wrapping ATTACH_DATA.
        activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(screen.getNextStartedActivity()).getAction());
    }

    @Test
    public void setAsWallpaperFromTheIndexAsksForStoragePermission() {
        Gallery180123 index = PhotoIndexTest.launch();
        View entry = index.recyclerView.getChildAt(0);
        assertAsksForStoragePermission(index, () -> choose(longPress(entry), "Set as wallpaper"));
    }

    @Test
    public void setAsWallpaperFromThePagerAsksForStoragePermission() {
        Gallery180123_Content pager = PhotoPagerTest.open(0).get();
        assertAsksForStoragePermission(pager, () -> shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper));
    }

    /** Set as wallpaper with the permission granted, through the pager's menu and then the index. */
    @Test
    public void setAsWallpaperCopiesThePhotoAddsItToMediaStoreAndOffersIt() throws Exception {
        // Granting before the click skips the permission steps, so the copy is made directly.
        shadowOf(app).grantPermissions(STORAGE);
        Gallery180123_Content pager = PhotoPagerTest.open(4).get();
        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        // Copies go to a "Purple Flower Wallpaper" folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Purple Flower Wallpaper");
        File copy = new File(folder, "wallpaper.jpg");
        assertArrayEquals(asset("blue_circle.jpg"), Files.readAllBytes(copy.toPath()));
        // The first broadcast must be the media-scanner request for exactly the copied file's
        // path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());

        Intent setAs = chosen(shadowOf(pager).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        // The ATTACH_DATA target is a MediaStore images entry rather than the file or provider
        // URI, and reading it must give back the copied bytes.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        try (InputStream in = app.getContentResolver().openInputStream(setAs.getData())) {
            assertArrayEquals(asset("blue_circle.jpg"), in.readAllBytes());
        }

        Gallery180123 index = PhotoIndexTest.launch();
        choose(longPress(index.recyclerView.getChildAt(0)), "Set as wallpaper");
        // The folder already holds wallpaper.jpg, so the second copy is named wallpaper1.jpg and
        // the first copy is not overwritten.
        assertArrayEquals(asset("red_circle.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(index).getNextStartedActivity()).getAction());
    }

    /**
     * Where no app takes ATTACH_DATA: WallpaperManager gets the photo, the wallpaper-changed
     * broadcast shows the success toast once, and a device with a wallpaper picker gets that.
     */
    void assertSetsWallpaperWithoutAttachData(Activity activity, Runnable setAsWallpaper, String file) throws Exception {
        // Resetting the toast record makes the count below cover only this run.
        ShadowToast.reset();
        setAsWallpaper.run();
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(app));
        // The system wallpaper is compared through PhotoIndexTest's middle helpers rather than as
        // a whole bitmap.
        assertEquals(middleOfAsset(PHOTOS + file), middle(wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The wallpaper-changed broadcast is sent twice, but only one toast may appear, so the
        // success message is shown at most once for each set.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
        ResolveInfo info = new ResolveInfo();
        // A picker activity is registered for ACTION_SET_WALLPAPER, so the next attempt must start
        // that intent.
        info.activityInfo = shadowOf(app.getPackageManager())
                .addActivityIfNotPresent(new android.content.ComponentName("com.example.wallpapers", "Picker"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, info);
        setAsWallpaper.run();
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        // The picker is removed again, because this helper runs twice in one test and the second
        // screen must start with no picker present.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(picker, "com.example.wallpapers");
    }

    @Test
    public void withoutAnAppForSetAsTheWallpaperIsSetDirectlyOrThroughThePicker() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // With activity checking on, starting an intent that no activity resolves fails, which is
        // how this test makes ATTACH_DATA unavailable.
        shadowOf(app).checkActivities(true);
        Gallery180123 index = PhotoIndexTest.launch();
        View entry = index.recyclerView.getChildAt(2);
        assertSetsWallpaperWithoutAttachData(index, () -> choose(longPress(entry), "Set as wallpaper"), "yellow_triangle.jpg");
        Gallery180123_Content pager = PhotoPagerTest.open(5).get();
        assertSetsWallpaperWithoutAttachData(pager, () -> shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper), "purple_square.jpg");
    }

    @Test
    public void wallpaperIsOfferedOnlyWhereTheDeviceAllowsIt() {
        // isWallpaperUnsupported is true when setting a wallpaper is not allowed or when wallpaper
        // is not supported; it is false only when both are allowed.
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(app));
        assertFalse(DeviceUtils.isWallpaperUnsupported());
        wallpapers.setIsSetWallpaperAllowed(false);
        assertTrue(DeviceUtils.isWallpaperUnsupported());
        wallpapers.setIsSetWallpaperAllowed(true);
        wallpapers.setIsWallpaperSupported(false);
        assertTrue(DeviceUtils.isWallpaperUnsupported());

        // The unsupported state set above is still in force, so the pager's options menu must lack
        // the item and the photo's long-press menu must offer only Share.
        Gallery180123_Content pager = PhotoPagerTest.open(0).get();
        MenuBuilder menu = new MenuBuilder(pager);
        pager.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertArrayEquals(new String[] {"Share"}, titles(longPress(photoOnPage(pager, 0))));
    }
}
