/*
 * A read-only content provider that serves the app's asset files and reports each one as
 * image/jpeg. The URI path without its leading slash is the asset path. query opens the asset only
 * to learn its length, then returns one row with name, optional size, MIME type and _data.
 * openAssetFile and openTypedAssetFile return the asset descriptor itself and turn open failures
 * into FileNotFoundException with a localized message. insert, update and delete change nothing.
 */
package com.mivorio.dev672710.app681805;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        // Every query and open reads through this AssetManager, so onCreate must run before them,
        // as the platform ensures for providers.
        this.assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Writes are not supported, so no rows are ever reported as affected.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AssetFileDescriptor assetFileDescriptor;
        long length;
        // Dropping the first character turns "/images/a.jpg" into the asset path "images/a.jpg".
        String path = uri.getPath().substring(1);
        long size = 0;
        if (path != null) {
            try {
                // openFd fails for assets stored compressed as well as for missing ones; both end
                // with length 0.
                assetFileDescriptor = this.assetManager.openFd(path);
                if (assetFileDescriptor != null) {
                    length = assetFileDescriptor.getLength();
                    try {
                        // The descriptor was needed only for its length, so it is closed right
                        // away, and a close failure does not affect the length already read.
                        assetFileDescriptor.close();
                    } catch (IOException closeException) {
                    }
                } else {
                    length = 0;
                }
            } catch (IOException openException) {
                length = 0;
            }
            size = length;
        }
        // With size 0 the _size column is left out instead of reporting 0, so unreadable and empty
        // assets look alike. The column arrays and row arrays below must stay in the same order.
        MatrixCursor matrixCursor = new MatrixCursor(size == 0 ? new String[]{"_display_name", "mime_type", "_data"} : new String[]{"_display_name", "_size", "mime_type", "_data"});
        if (size == 0) {
            // _data carries the last path segment, the same value as the display name.
            matrixCursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            matrixCursor.addRow(new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        }
        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return this.assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    /**
     * The MIME filter and options bundle are ignored; the result is the same descriptor
     * openAssetFile gives.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle bundle) throws FileNotFoundException {
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return this.assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    /**
     * The message comes from a string resource with the URI formatted into it, through the
     * application singleton, so that instance must exist when an open fails.
     */
    private static String buildErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
