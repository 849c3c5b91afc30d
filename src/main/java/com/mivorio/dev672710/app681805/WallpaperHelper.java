/*
 * Static checks and actions for setting a wallpaper through other apps. Two ask the Application's
 * PackageManager whether a "Set as" target or a wallpaper picker exists, one opens the picker, and
 * addToMediaStore turns a file on external storage into a MediaStore content URI.
 */
package com.mivorio.dev672710.app681805;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * What the device offers for setting a wallpaper, besides WallpaperManager itself.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /** Whether some app takes an image through ACTION_ATTACH_DATA ("Set as"). */
    public static boolean isChooserSupported() {
        // With no flags this lists every matching activity; an empty list means "Set as" has no
        // target.
        return !packageManager().queryIntentActivities(
                new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"), 0).isEmpty();
    }

    /** Whether the device has a wallpaper picker to fall back on. */
    public static boolean hasWallpaperFallback() {
        // resolveActivity returns null when no activity handles the intent, in which case
        // showWallpaperFallback's startActivity would throw ActivityNotFoundException.
        return packageManager().resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
    }

    public static void showWallpaperFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Adds an image file under the external storage to MediaStore and returns its content URI, or
     * null where it cannot be written. Before Android 10 the row names the file itself; from 10 on
     * MediaStore refuses a path, so the row is made from the file's folder and name, and the
     * file's bytes are written into it.
     */
    public static Uri addToMediaStore(ContentResolver resolver, File file) {
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The file's folder must lie below the external storage root: for root /storage/emulated/0
        // and parent /storage/emulated/0/Pictures/App this gives Pictures/App, the +1 dropping the
        // slash between them.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, file.getParent().substring(root.length() + 1));
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
            return uri;
        } catch (IOException e) {
            // After a failed copy the new row is deleted, so MediaStore keeps no empty image.
            resolver.delete(uri, null, null);
            return null;
        }
    }

    private static PackageManager packageManager() {
        return MivorioApplication.getInstance().getPackageManager();
    }
}
