package com.mivorio.dev672710.app681805;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * What the device offers for setting a wallpaper, besides WallpaperManager itself.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /** Whether some app takes an image through ACTION_ATTACH_DATA ("Set as"). */
    public static boolean isChooserSupported() {
        return !packageManager().queryIntentActivities(
                new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"), 0).isEmpty();
    }

    /** Whether the device has a wallpaper picker to fall back on. */
    public static boolean hasWallpaperFallback() {
        return packageManager().resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
    }

    public static void showWallpaperFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static PackageManager packageManager() {
        return MivorioApplication.getInstance().getPackageManager();
    }
}
