/*
 * Shows bundled asset photos as a grid of square thumbnails. A tap opens a detail activity at that
 * index, and a long press offers two actions: set as wallpaper and share. PhotoAdapter reads the
 * asset names from a string array and loads thumbnails through ImageLoader. Its view holders send
 * taps back to the activity through OnPhotoClickListener and store the adapter position as the
 * context-menu item id. For a wallpaper, onContextItemSelected checks the storage permission and
 * stores selectedPosition; setAsWallpaper then copies the asset to public Pictures storage, finds
 * or adds its media-store row and offers an ATTACH_DATA chooser, falling back to
 * WallpaperManager.setStream.
 */
package com.mivorio.dev672710.app681805;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery180123 extends MivorioActivity implements OnPhotoClickListener {
	/**
	 * Both flags are static and fixed once the class loads; they decide whether holders register a
	 * context menu, which entries it shows and whether the matching handlers act.
	 */
	private static boolean shareSupported = true;
	private static boolean wallpaperSupported = !DeviceUtils.isWallpaperUnsupported();
	private static MivorioActivity.AdSettings adSettings = new MivorioActivity.AdSettings();

	@Override protected final boolean isAdSupported() {
		return adSettings.isAdEnabled(this, "none");
	}

	@Override public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override protected final String getActivityTitle() {
		return getString(R.string.Gallery180123_activity_title);
	}

	@Override protected final void inflateContent() {
		setContentView(R.layout.photo_index_main);
	}

	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private ImageLoader imageLoader = null;
		/**
		 * This field initializer runs before the constructor body, so the photoPaths lookup in the
		 * constructor always reads this array.
		 */
		int photoArrayId = R.array.Gallery180123_photo_index_files;
		private final LayoutInflater inflater;
		Resources resources;
		String[] photoPaths;
		private int thumbnailSize;
		private OnPhotoClickListener clickListener;

		@Override public final void onBindViewHolder(
				final RecyclerView.ViewHolder holder, final int position) {
			PhotoViewHolder entryHolder = (PhotoViewHolder) holder;

			if (entryHolder != null && entryHolder.thumbnail != null) {
				// The asset path is the gallery folder prefix plus the array entry, so an entry
				// "a.jpg" becomes the prefix followed by "a.jpg".
				String photoUrl = "Gallery180123/gallery_681805_672710_180123/"
						+ photoPaths[position];
				ImageLoadTask loadTask = new ImageLoadTask(entryHolder.thumbnail, photoUrl);
				// Tag the view with the URL it should show. A drawable returned at once is set and
				// the tag cleared; a null return leaves the thumbnail tagged with its URL while
				// loadTask is outstanding.
				entryHolder.thumbnail.setTag(photoUrl);
				BitmapDrawable drawable = imageLoader.loadDrawable(photoUrl, loadTask);
				if (drawable != null) {
					entryHolder.thumbnail.setImageDrawable(drawable);
					entryHolder.thumbnail.setTag(null);
				}
			}
		}

		public PhotoAdapter(final Context context, final int thumbnailSize,
				OnPhotoClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoPaths = resources.getStringArray(photoArrayId);
			// The size in pixels is the column width computed in onCreate, used for both width and
			// height of every thumbnail.
			this.thumbnailSize = thumbnailSize;
			clickListener = listener;
		}

		@Override public final int getItemCount() {
			return photoPaths.length;
		}

		@Override public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
				final int viewType) {
			// attachToRoot is false because RecyclerView adds the item view to the parent itself.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry,
					parent, false);
			return new PhotoViewHolder(v, thumbnailSize, clickListener);
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements
				View.OnClickListener, View.OnCreateContextMenuListener {
			private OnPhotoClickListener clickListener;
			ImageView thumbnail = null;

			public PhotoViewHolder(final View itemView, final int thumbnailSize,
					final OnPhotoClickListener listener) {
				super(itemView);
				clickListener = listener;

				itemView.setOnClickListener(this);
				// With both actions disabled no listener is set, so a long press shows no menu at
				// all.
				if (wallpaperSupported || shareSupported) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Square cell: a 360 px column width gives a 360 x 360 thumbnail.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(thumbnailSize,
							thumbnailSize);
					thumbnail.setLayoutParams(param);
				}
			}

			@Override public final void onClick(final View v) {
				if (clickListener != null) {
					// getAdapterPosition can be RecyclerView.NO_POSITION for a holder that is no
					// longer bound; it is passed on unchanged.
					clickListener.openContentActivity(getAdapterPosition());
				}
			}

			@Override public final void onCreateContextMenu(final ContextMenu menu, final View v,
					final ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the menu item id and the group id (1 or 3) names the
				// action, so onContextItemSelected can recover both from the MenuItem alone.
				int pos = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperSupported) {
					menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareSupported) {
					menu.add(3, pos, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Non-static so it can read and reset the activity's wallpaperPending flag.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override public final void onReceive(final Context context, final Intent intent) {
			// ACTION_WALLPAPER_CHANGED arrives for any wallpaper change; the toast appears only
			// after this activity set the flag before a setStream call, and clearing it stops a
			// later change from elsewhere showing it again.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
						.show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * -1 means the theme has not been resolved yet.
	 */
	int themeId = -1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered before setup; onDestroy unregisters it, and the two calls must stay paired.
		registerReceiver(wallpaperReceiver, filter);

		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		setUpActivity();

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Fit at least three thumbnails across the shorter screen side
			columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// Portrait 1080 x 1920: width 360, 3.0 columns, count 3, width stays 360. Landscape
			// 1920 x 1080: width 360, 5.33 columns, count 5.
			double columnsDouble = (double) display.getWidth() / columnWidth;
			columnCount = display.getWidth() / columnWidth;
			// A fractional column rounds the count up, so landscape becomes 6 columns.
			if (columnCount < columnsDouble) {
				columnCount++;
			}
			// Recompute the width so the columns fill the screen width: 1920 / 6 = 320 px.
			columnWidth = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
			// layoutType is initialized to 1, giving a grid; 0 or any other value gives a
			// single-column list.
			switch (layoutType) {
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				layoutManager = new GridLayoutManager(this, columnCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);
			photoAdapter = new PhotoAdapter(this, columnWidth, this);
			if (layoutType == 1) {
				// Spacing is added only in grid mode.
				recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4f));
			}
			recyclerView.setAdapter(photoAdapter);
		}
		AdManager.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	PhotoAdapter photoAdapter;
	/**
	 * Request code for the storage permission; the rationale dialog passes this field and the
	 * direct request passes the literal 2, and both reach case 2 in onRequestPermissionsResult.
	 */
	int requestCode;

	private int lastIndex = -1;

	@Override public void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the registration in onCreate; leaving it out leaks the
		// receiver when the activity is destroyed.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override protected void onStart() {
		super.onStart();
	}

	@Override protected void onStop() {
		super.onStop();
	}

	@Override protected void onPause() {
		super.onPause();
	}

	@Override protected void onResume() {
		super.onResume();
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
	}

	@Override public final void refreshAd() {
		super.refreshAd();
		AdManager.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	@Override public boolean onContextItemSelected(final MenuItem menuItem) {
		// The item id carries the adapter position set in onCreateContextMenu, and the group id
		// picks the action (1 wallpaper, 3 share). A holder that is no longer bound reports
		// RecyclerView.NO_POSITION, which is passed on unhandled.
		final int pos = menuItem.getItemId();
		if (pos == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(menuItem);
		}

		switch (menuItem.getGroupId()) {
		case 1:
			if (wallpaperSupported) {
				requestCode = 2;
				// Saved because the permission result arrives later in a separate callback that
				// has no access to this menu item.
				selectedPosition = pos;
				if (ContextCompat.checkSelfPermission(this,
						"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
					// True when the user has refused before without choosing not to be asked
					// again; the explanation dialog is shown before asking.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							"android.permission.WRITE_EXTERNAL_STORAGE")) {
						String warning = getString(R.string.file_save_permission_request);
						DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialogInterface,
									final int which) {
								// Only OK requests the permission; Cancel does nothing.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(Gallery180123.this,
											new String[] {
											"android.permission.WRITE_EXTERNAL_STORAGE" },
											requestCode);
								}
							}
						};
						new AlertDialog.Builder(Gallery180123.this)
								.setMessage(warning)
								.setPositiveButton(android.R.string.ok, buttonClickListener)
								.setNegativeButton(android.R.string.cancel, buttonClickListener)
								.create()
								.show();
					} else {
						ActivityCompat.requestPermissions(this,
								new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
										2);
					}
				} else {
					setAsWallpaper(selectedPosition);
				}
			}
			// The event is consumed even when wallpapers are disabled.
			return true;
		case 2:
			return true;
		case 3:
			if (shareSupported) {
				Intent sharingIntent = null;
				if (shareSupported) {
					sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("image/jpeg");
					// The content URI is the provider authority followed by the asset path, so the
					// file is served from the asset path.
					String shareUrl = getPhotoPath(pos);
					// An empty path leaves sharingIntent null and nothing is started.
					if (shareUrl != "") {
						Uri uri = Uri.parse("content://"
								+ "com.mivorio.dev672710.app681805.provider.FileAssetProvider" + "/"
								+ shareUrl);
						sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

						sharingIntent = Intent.createChooser(sharingIntent, getString(
								R.string.share_using));
					} else {
						sharingIntent = null;
					}
				}
				if (sharingIntent != null) {
					startActivity(sharingIntent);
				}
			}
			return true;
		}
		return super.onContextItemSelected(menuItem);
	}

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private int columnWidth = 0;
	private int columnCount = 0;
	private int layoutType = 1;

	private int selectedPosition;

	@Override public void onRequestPermissionsResult(int requestCode,
			String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		case 2:
			// grantResults can be empty when the request is interrupted; then no wallpaper is set.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(selectedPosition);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override public boolean onCreateOptionsMenu(final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the array on each call. pos must be within the array or an
	 * ArrayIndexOutOfBoundsException is thrown; an empty entry yields "".
	 */
	private String getPhotoPath(final int pos) {
		String[] photoUrls = getResources().getStringArray(R.array.Gallery180123_photo_files);
		if (photoUrls[pos] != "") {
			return "Gallery180123/gallery_681805_672710_180123/" + photoUrls[pos];
		} else {
			return "";
		}
	}

	private void setAsWallpaper(int position) {
		if (wallpaperSupported) {
			// From API 9 on, or when WallpaperHelper reports chooser support, the file is copied
			// and offered through a chooser; otherwise the asset stream is handed straight to
			// WallpaperManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserSupported()) {
				if (wallpaperSupported) {
					String photoUrl = getPhotoPath(position);
					if (photoUrl != "") {
						Uri wallpaperUri = createPhotoUri(position, true);

						// Find the saved copy in the media store, registering it if needed
						File wallpaperFile = new File(wallpaperUri.getPath());
						String absolutePath = wallpaperFile.getAbsolutePath();
						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
								"_data=? ", new String[] { absolutePath }, null);
						Uri contentUri;
						// An existing row is reused: an _id of 42 gives EXTERNAL_CONTENT_URI with
						// "/42" appended. A file with no row yet is inserted via WallpaperHelper.
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex("_id"));
							contentUri = Uri.withAppendedPath(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (wallpaperFile.exists()) {
							contentUri = WallpaperHelper.addToMediaStore(getContentResolver(),
									wallpaperFile);
						} else {
							contentUri = null;
						}
						// The cursor is closed whichever branch produced contentUri.
						if (cursor != null) {
							cursor.close();
						}

						if (contentUri != null) {
							Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
							setWallpaperIntent.setDataAndType(contentUri, "image/*");
							setWallpaperIntent.putExtra("mimeType", "image/*");
							// These flags grant the chosen app access to the content URI.
							setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							setWallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent setWallpaperChooser = Intent
									.createChooser(setWallpaperIntent, getString(
											R.string.set_as_chooser_title));
							setWallpaperChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							try {
								startActivity(setWallpaperChooser);
							} catch (ActivityNotFoundException exception) {
								// Used only when no activity can handle the chooser.
								if (WallpaperHelper.hasWallpaperFallback()) {
									WallpaperHelper.showWallpaperFallback(this);
								} else {
									try {
										if (photoUrl != "") {

											// Set before setStream so the resulting
											// ACTION_WALLPAPER_CHANGED broadcast shows the success
											// toast; an IOException clears it again.
											wallpaperPending = true;

											InputStream inputStream = getAssets().open(photoUrl);
											try {
												WallpaperManager.getInstance(this).setStream(inputStream);
											} finally {
												// finally closes the asset stream even when
												// setStream throws.
												inputStream.close();
											}
										}
									} catch (IOException e) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG)
												.show();
									} catch (NullPointerException ignored) {
									}
								}
							}
						} else {
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
									.show();
						}
					}
				}
			} else {
				// Path for builds without chooser support: the asset is set directly, with the
				// same pending-flag handling.
				String photoUrl = getPhotoPath(position);
				if (photoUrl != "") {
					try {
						wallpaperPending = true;

						InputStream inputStream = getAssets().open(photoUrl);
						try {
							WallpaperManager.getInstance(this).setStream(inputStream);
						} finally {
							inputStream.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		}
	}

	private Uri createPhotoUri(final int position, final boolean wallpaper) {
		String photoUrl = getPhotoPath(position);
		if (photoUrl != "") {
			Uri photoUri = Uri.parse(photoUrl);
			if (photoUri != null) {
				String fileName = photoUri.getLastPathSegment();
				// The extension keeps its dot: "rose.jpg" gives ".jpg".
				String extension = fileName.substring(fileName.lastIndexOf("."));
				if (wallpaper) {
					String wallpaperFileName;
					if (fileName != null && !"".equals(fileName)) {
						wallpaperFileName = "wallpaper";
						extension = fileName.substring(fileName.lastIndexOf("."));
					} else {
						wallpaperFileName = "wallpaper";
						extension = ".jpg";
					}
					fileName = wallpaperFileName;
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				File directory = null;
				// From API 8 on, the public Pictures directory API is used; older builds build the
				// same path from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					directory = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator
							+ "Purple Flower Wallpaper");
				} else {
					directory = new File(
							Environment.getExternalStorageDirectory() + File.separator + "Pictures"
									+ File.separator
									+ "Purple Flower Wallpaper");
				}

				// mkdirs also creates any missing parent directories.
				if (!directory.exists()) {
					directory.mkdirs();
				}

				String uniqueFileUrl = directory.getAbsolutePath();
				if (uniqueFileUrl != null) {
					uniqueFileUrl = uniqueFileUrl(uniqueFileUrl, fileName, extension);
				}
				Uri destUri = null;
				if (uniqueFileUrl != null) {
					destUri = Uri.parse(uniqueFileUrl);
				}
				File destFile = null;
				if (destUri != null) {
					destFile = new File(destUri.getPath());
				}
				if (destFile != null) {
					try {
						// After the copy, the media-scanner broadcast asks the system to index the
						// new file.
						copyAsset(getAssets().openFd(photoUrl), destFile);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								destUri));
					} catch (IOException exception) {
						// destUri is still returned after a failed copy; setAsWallpaper then finds
						// no media row and no file and shows the failure toast.
						exception.printStackTrace();
					}
				}
				return destUri;
			}
		}
		return null;
	}

	private static String uniqueFileUrl(final String directory, final String fileName,
			final String extension) {
		String uniqueFileUrl = fileName + extension;
		File uniqueFile = new File(directory, uniqueFileUrl);
		int i = 0;
		while (uniqueFile.exists()) {
			i++;
			uniqueFileUrl = fileName + i + extension;
			uniqueFile = new File(directory, uniqueFileUrl);
		}
		return "file://" + directory + File.separator + uniqueFileUrl;
	}

	/**
	 * Streams the asset into the destination file in 8 KB chunks. Errors are printed and rethrown,
	 * and the streams are closed in finally, input first.
	 */
	private static void copyAsset(final AssetFileDescriptor afd, File to) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[8192];
			is = new BufferedInputStream(afd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(to));

			int count = 0;
			// read returns -1 at end of stream; only the count bytes actually read are written.
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} catch (IOException exception) {
			exception.printStackTrace();
			throw exception;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					// Closing the buffered output stream flushes any bytes still held in its
					// buffer.
					os.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
				throw exception;
			}
		}
	}

	@Override
	public final void openContentActivity(final int index) {
		try {
			// The detail activity is looked up by name; if the class is absent the exception is
			// swallowed and the tap does nothing.
			final Class<?> contentClass = Class
					.forName("com.mivorio.dev672710.app681805.Gallery180123_Content");
			Intent indexIntent = new Intent(this, contentClass);
			// CLEAR_TOP brings back an existing instance of the detail activity instead of
			// stacking a new one on top of it.
			indexIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail screen receives the tapped position under "index_position".
			indexIntent.putExtra("index_position", index);
			Navigator.startActivity(this, indexIntent);
		} catch (final ClassNotFoundException ignored) {
		}
	}

	/**
	 * Set only around the WallpaperManager.setStream fallbacks; read and reset by
	 * WallpaperReceiver.
	 */
	private boolean wallpaperPending = false;

	@Override protected final boolean isHomeEnabled() {
		return false;
	}

	@Override protected final String getScreenName() {
		return "Photo Index";
	}
}
