/*
 * Static device helpers: one asks WallpaperManager, through the Application instance rather than a
 * passed Context, whether this app may set a wallpaper, and the other builds a plain-text share
 * chooser from string resources.
 */
package com.mivorio.dev672710.app681805;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * True where the device has no wallpaper, or where its policy forbids this app to set one.
     */
    public static boolean isWallpaperUnsupported() {
        // isSetWallpaperAllowed needs API 24, so on older devices the wallpaper always counts as
        // supported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }

    /**
     * A chooser that shares the app: its name and where to get it.
     */
    public static Intent createShareIntent(Context context) {
        String appName = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        // share_app_text is formatted with the app name and then the package name as its two
        // arguments.
        intent.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.share_app_text, appName, context.getPackageName()));
        return Intent.createChooser(intent, context.getString(R.string.share_using));
    }
}
