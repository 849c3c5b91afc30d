package android.app.wallpaper;

/**
 * Test-only shim: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its
 * method signatures, and SDK 35's android-all lacks it, so WallpaperManager would not load. Only
 * Android 16 calls those methods.
 */
public final class WallpaperDescription {
}
