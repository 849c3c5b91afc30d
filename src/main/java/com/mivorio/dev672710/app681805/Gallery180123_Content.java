/*
 * Shows a swipeable full-screen viewer over the photos listed in a string-array resource, with one
 * fragment per page and actions to share a photo, set it as wallpaper and toggle captions. The
 * pager adapter builds each page from the parallel file, title and caption arrays. It keeps weak
 * references to live fragments so a caption toggle can reach pages other than the current one.
 * Setting a wallpaper first checks the storage permission. It then either streams the asset
 * straight into the wallpaper service, or copies it to a public pictures folder, finds or inserts
 * its media store row and offers an attach-data chooser. A registered broadcast receiver reports
 * success only while a direct-stream attempt is pending.
 */
package com.mivorio.dev672710.app681805;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery180123_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    int lastPosition = -1;

    /**
     * Static, so one AdSettings serves every instance of this activity.
     */
    private static MivorioActivity.AdSettings adSettings = new MivorioActivity.AdSettings();

    /**
     * When true, onCreate moves the pager to the launching intent's index_position extra; nothing
     * in this class sets it to false, so the start index is always applied.
     */
    private boolean applyIntentIndex = true;

    /**
     * Fixed when the activity is constructed; gates the wallpaper options item, the wallpaper
     * context entry and both branches of setWallpaper.
     */
    private boolean wallpaperSupported = !DeviceUtils.isWallpaperUnsupported();
    /**
     * Both flags start true and nothing here changes them; when false, the matching menu items are
     * removed and no share intent is built.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    /**
     * Final so the same instance registered in onCreate is the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before the asset is streamed into the wallpaper service and cleared on IOException
     * or when the change broadcast arrives, so each direct attempt yields at most one success
     * toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Caption state shared by all pages: it starts from captionsEnabled, is overridden by a saved
     * bundle in onCreate and onRestoreInstanceState, and is handed to each new fragment in
     * getItem.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Null until onCreate; getItem passes it to every page it builds.
     */
    private ImageLoader imageLoader = null;

    @Override
    protected final boolean isAdSupported() {
        // Delegates to the static settings, so every instance of this activity gives the same
        // answer.
        return adSettings.isAdEnabled(this, "none");
    }

    @Override
    protected final boolean isDetailActivity() {
        return true;
    }

    @Override
    protected final int getThemeStyle() {
        // Swaps the two unpinned detail styles for their pinned counterparts; any other style from
        // the base class is returned unchanged.
        int style = super.getThemeStyle();
        switch (style) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                return R.style.DetailOverrides_PinnedWithBackgroundImage;
            case R.style.DetailOverrides_UnpinnedNoImage:
                return R.style.DetailOverrides_PinnedNoImage;
        }

        return style;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery180123_activity_title);
    }

    @Override
    protected final String getActivityType() {
        return "Photo";
    }

    @Override
    protected final void inflateContent() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Required by the listener interface; scroll state plays no part here.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActivity();

        if (savedInstanceState != null) {
            // Same key that onSaveInstanceState writes; a bundle without the key defaults to
            // visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // Set before the adapter is attached, because getItem hands this loader to each page it
        // creates.
        imageLoader = ImageLoader.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Lives for the whole activity: registered here and unregistered in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at density 2.0 that gives a 32 px
        // margin.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        // The activity listens itself so onPageScrolled can update the caption state of both pages
        // in view.
        viewPager.setOnPageChangeListener(this);

        if (applyIntentIndex) {
            // Check starting view index from the Intent
            Bundle b = getIntent().getExtras();
            int itemIndex = -1;
            if (b != null) {
                itemIndex = b.getInt("index_position", -1);
            }

            // -1 means there are no extras or no index key, so the pager stays on its first page;
            // passing false jumps to the page without animating the scroll.
            if (itemIndex != -1) {
                viewPager.setCurrentItem(itemIndex, false);
            }
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Same call as refreshAd, so a refresh re-fills the same content placement.
        AdManager.showAd(this, adLayout, AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unregister broadcast receiver
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public final void refreshAd() {
        super.refreshAd();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdManager.showAd(this, adLayout, AdSettings.Placement.CONTENT);
    }

    /**
     * Wraps an ACTION_SEND for the photo at position in a chooser, with EXTRA_STREAM set to a
     * content URI built from the provider authority and the photo's asset path. Returns null when
     * sharing is off or the position has no asset path.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String assetPath = getPhotoPath(position);
            if (assetPath != "") {
                // For example, a file entry a.jpg gives the authority followed by
                // /Gallery180123/gallery_681805_672710_180123/a.jpg.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev672710.app681805.provider.FileAssetProvider/" + assetPath));
            }
            else
                shareIntent = null;
        }
        if (shareIntent != null)
        {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Maps a page index to its photo's asset path inside the gallery folder, or an empty string
     * when the index is out of range. getItem uses the same prefix, so share and wallpaper work on
     * the file each page displays.
     */
    private String getPhotoPath(int position) {
        String strAssetPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery180123_photo_files);
        if (position >= 0 && position < photoFiles.length && photoFiles[position] != "") {
            strAssetPath = "Gallery180123/gallery_681805_672710_180123/" + photoFiles[position];
        }
        return strAssetPath;
    }

    /**
     * Pushes the caption state to the fragment at position and skips indices outside the adapter's
     * range, such as position + 1 on the last page. The fragment comes from the adapter's
     * instantiateItem, which also refreshes its weak reference in fragmentRefs.
     */
    private void updateFragmentState(int position, boolean captionsVisible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment current = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
            if (current != null) {
                current.showCaptions(captionsVisible, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // While dragging, the page at position and the one to its right are both on screen, so
        // both get the current state without animation; dragging from page 2 updates pages 2 and
        // 3.
        updateFragmentState(position, captionsVisible, false);
        updateFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.setOnPageChangeListener(null);
        updateFragmentState(position, captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Entries for features that are switched off are removed after inflation, so the menu
        // offers only actions that can run.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Added in code with R.id.share so onOptionsItemSelected can match it, then pinned to
            // the action bar with the share icon.
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;

            case R.id.set_as_wallpaper:
                // The wallpaper is set at once if permission is already held, or later from
                // onRequestPermissionsResult.
                checkStoragePermissionAndSetWallpaper();
                return true;

            case R.id.captions:
                // Flips the shared state first so pages created afterwards by getItem also pick it
                // up.
                captionsVisible = !captionsVisible;

                int currentItem = viewPager.getCurrentItem();

                // Only the visible page animates; the loop below updates the other cached pages
                // silently.
                updateFragmentState(currentItem, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    // A reference may already be cleared by destroyItem or by the garbage
                    // collector, so a null is skipped; such pages get the new state from getItem
                    // when they are rebuilt.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != currentItem && fragment != null) {
                        fragment.showCaptions(captionsVisible, false);
                    }
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Holds MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, so the rationale-dialog
     * request and the direct request land in the same case of onRequestPermissionsResult.
     */
    private int storagePermissionRequestCode;
    /**
     * Sets the wallpaper at once if WRITE_EXTERNAL_STORAGE is granted. Otherwise it requests the
     * permission, first explaining why in a dialog when the platform says a rationale should be
     * shown. Both request paths use the same request code, so a grant from either lands in the
     * same case of onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndSetWallpaper() {
        // Request code used when the permission is requested from the rationale dialog.
        storagePermissionRequestCode = MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String rationalText = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener diaListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel shares this listener, so only the positive button sends the
                        // request; cancelling leaves the wallpaper unchanged and nothing is
                        // retried.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery180123_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    storagePermissionRequestCode);
                        }
                    }
                };

                new AlertDialog.Builder(this).setMessage(rationalText)
                        .setPositiveButton(android.R.string.ok, diaListener)
                        .setNegativeButton(android.R.string.cancel, diaListener)
                        .create()
                        .show();

            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                // MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        }
        else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Request code echoed back to onRequestPermissionsResult; results with any other code go to
     * the base class.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page that is current when the result arrives, which can differ from
                    // the page when the request was made.
                    setWallpaper(viewPager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            // Entries are told apart by group ID, 1 for wallpaper and 3 for share, because
            // onContextItemSelected switches on the group rather than the item ID.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = viewPager.getCurrentItem();
        // A pager index of -1 skips the switch and goes straight to the base class.
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperSupported) {
                        checkStoragePermissionAndSetWallpaper();
                    }
                    break;

                case 2:
                    break;

                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentItem);
                        // The current page can still lack an asset path, in which case
                        // createShareIntent returns null and nothing is started.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Chooses between two strategies for the photo at currentItem. Before Gingerbread, and only
     * when the helper reports no chooser support, the asset is streamed straight into
     * WallpaperManager. Otherwise the asset is copied to public storage and offered to an
     * attach-data chooser, with a helper screen or the direct stream as fallback when no activity
     * can handle it. An out-of-range page does nothing.
     */
    private void setWallpaper(int currentItem) {
        if (wallpaperSupported) {
            String photoPath;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
                photoPath = getPhotoPath(currentItem);
                if (photoPath != "") {
                    try {
                        // Set before streaming so WallpaperChangeReceiver shows the success toast
                        // when the change broadcast comes in; reset on IOException so a failed
                        // attempt leaves nothing pending.
                        wallpaperPending = true;
                        InputStream istr = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(istr);
                        } finally {
                            // In finally so the asset stream is released even if setStream throws.
                            istr.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // Ends here so the copy-and-chooser path below never runs on these old versions.
                return;
            }

            // Copy the asset to external storage and obtain a media store URI for it.
            if (wallpaperSupported) {
                photoPath = getPhotoPath(currentItem);
                if (photoPath != "") {
                    Uri contentUri = null;
                    Uri uri = prepareWallpaperUri(currentItem, wallpaperSupported);
                    File file = new File(uri.getPath());
                    String filePath = file.getAbsolutePath();

                    // If we can obtain the system ID of the file then we have a URI we can use with the attached-data mime type.
                    ContentResolver contentResolver = getContentResolver();
                    // Looks for an existing MediaStore row by absolute path so repeated requests
                    // reuse its ID. A new row is inserted only when the copied file exists. If
                    // neither applies, contentUri stays null and the failure toast is shown.
                    Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (c != null && c.moveToFirst()) {
                        // Builds the row's content URI, e.g. ID 42 gives EXTERNAL_CONTENT_URI with
                        // /42 appended.
                        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        contentUri = WallpaperHelper.addToMediaStore(getContentResolver(), file);
                    }
                    if (c != null) {
                        // Closed whichever branch ran, including when no row matched.
                        c.close();
                    }

                    if (contentUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets the app picked in the chooser read and write the media URI for this
                        // request.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // No activity handles ACTION_ATTACH_DATA: use the helper's fallback
                            // when it offers one, or else stream the asset directly as on old
                            // versions.
                            if (WallpaperHelper.hasWallpaperFallback()) {
                                WallpaperHelper.showWallpaperFallback(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream istr = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(istr);
                                            } finally {
                                                istr.close();
                                            }
                                        } catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // Ignored.
                                }
                            }
                        }
                        // Returns once the chooser or a fallback has run; the toast below is
                        // reached only when no media store URI was obtained.
                        return;
                    }
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private Uri prepareWallpaperUri(int currentItem, boolean wallpaper) {
        Uri uri = null;
        File folder = null;
        File file = null;
        String photoPath = getPhotoPath(currentItem);
        if (photoPath != "") {
            uri = Uri.parse(photoPath);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                // The extension starts at the last dot, so "rose.large.jpg" gives ".jpg".
                String fileExtension = filename.substring(filename.lastIndexOf("."));
                String fileNameWithoutExt = filename;
                // For a wallpaper, the base name is always "wallpaper" and the asset's
                // extension is kept: "x.png" becomes "wallpaper.png".
                if (wallpaper) {
                    if (filename == null || "".equals(filename)) {
                        fileNameWithoutExt = "wallpaper";
                        fileExtension = ".jpg";
                    }
                    else {
                        fileExtension = filename.substring(filename.lastIndexOf("."));
                        fileNameWithoutExt = "wallpaper";
                    }
                }
                else {
                    if (filename == null || "".equals(filename)) {
                        fileNameWithoutExt = "image";
                        fileExtension = ".jpg";
                    }
                }
                // FROYO added getExternalStoragePublicDirectory; older versions build the same
                // Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    folder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Purple Flower Wallpaper");
                }
                else
                {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Purple Flower Wallpaper");
                }
                if (!folder.exists()) {
                    // mkdirs also creates any missing parent directories.
                    folder.mkdirs();
                }
                String path = folder.getAbsolutePath();

                if (path != null) {
                    // Picks the first free name, e.g. wallpaper.jpg, then wallpaper1.jpg and so
                    // on.
                    path = uniqueFilePath(path, fileNameWithoutExt, fileExtension);
                }
                if (path != null) {
                    uri = Uri.parse(path);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
                else {
                    uri = null;
                }
                if (file != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), file);
                        // Asks the media scanner to index the new copy so it can appear in the
                        // media store.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return uri;
    }

    private static String uniqueFilePath(String parentPath, String fileNameWithoutExtension, String fileExtension)
    {
        String firstFileName = fileNameWithoutExtension + fileExtension;
        File firstFile = new File(parentPath, firstFileName);

        // While that exists, try with an increasing number
        int index = 0;
        String newFileName = firstFileName;
        File newFile = firstFile;
        while (newFile.exists())
        {
            newFileName = fileNameWithoutExtension + ++index + fileExtension;
            newFile = new File(parentPath, newFileName);
        }

        // Returned as a URI string; prepareWallpaperUri parses it and uses getPath to get the file
        // back.
        return "file://" + parentPath + File.separator + newFileName;
    }

    static final int BUFFER = 8192;
    /**
     * Copies the asset's bytes into dst in chunks of BUFFER bytes, replacing any existing content.
     * IOExceptions from the copy or from closing the streams are printed and then rethrown to the
     * caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
        InputStream assetStream = null;
        OutputStream fileStream = null;

        try {
            byte data[] = new byte[BUFFER];
            assetStream = new BufferedInputStream(src.createInputStream());
            fileStream = new BufferedOutputStream(new FileOutputStream(dst));
            int count;

            // read returns -1 at end of stream; only the count actually read is written, so a
            // short last chunk is copied exactly.
            while ((count = assetStream.read(data)) != -1) {
                fileStream.write(data, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (assetStream != null) {
                    assetStream.close();
                }
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
	        // Save UI state changes to the savedInstanceState.
	        // This bundle will be passed to onCreate if the process is
	        // killed and restarted.
	        // save caption state in case user disabled them during runtime
        	outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null)
        {
        	// Same key and default as onCreate.
        	captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);

        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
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
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Assigned in onCreate; the menu, context-menu and permission handlers read the current page
     * from it.
     */
    PhotoViewPager viewPager;

    /**
     * Receives every wallpaper change while the activity is alive, including changes made by other
     * apps. The pending flag limits the toast to this activity's direct-stream attempts, and
     * clearing it allows one toast per attempt.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Creates one PhotoViewerFragment per entry in the photo file array. It keeps a weak reference
     * to each live fragment by position, set in instantiateItem and cleared in destroyItem, so the
     * activity can reach cached pages without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Entries are cleared but never removed, so a position can map to a cleared reference that
         * yields null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The file array sets the page count; getItem reads titles and captions at the same
            // index, so those arrays need at least as many entries.
            return getResources().getStringArray(R.array.Gallery180123_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery180123_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery180123_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery180123_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // Each new page starts with the current caption state and the shared image
                    // loader.
                    fragment = PhotoViewerFragment.newInstance("Gallery180123/gallery_681805_672710_180123/" + files[i], titles[i], captions[i], captionsVisible, imageLoader);
                }
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Once the base class has released the page, its reference is cleared so the caption
            // loop skips it.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already attached at this position, or builds one
            // through getItem; either way the stored reference is replaced so it points to the
            // fragment now in use.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }

    /**
     * Created in onCreate before the pager gets it; updateFragmentState and the caption toggle
     * read its count and reference map.
     */
    PhotoPagerAdapter pagerAdapter;
}
