/*
 * Read-only content provider that serves files from the app's assets, using the URI path without
 * its leading slash as the asset name. The open methods return asset file descriptors, and query
 * returns one metadata row with the size when it can be read. getType reports image/jpeg for every
 * URI. The insert, update and delete methods change nothing and return null or 0.
 */
package com.mivorio.dev623845.app656871;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    /**
     * Formats the string resource with the URI as its argument, through the application singleton.
     */
    private static String getErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Every open and query below depends on this manager being set here.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash, so a path of /photos/a.jpg names the asset photos/a.jpg.
        String fileName = uri.getPath().substring(1);
        if (fileName == null) throw new FileNotFoundException(getErrorMessage(uri));
        AssetFileDescriptor fd;
        try {
            // openFd works only for assets stored uncompressed; for any other asset, or a missing
            // one, the IOException becomes FileNotFoundException.
            fd = assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
        return fd;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Returns null; file access goes through the overridden openAssetFile and
        // openTypedAssetFile instead.
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Same lookup as openAssetFile; the MIME filter and options are ignored.
        String fileName = uri.getPath().substring(1);
        if (fileName == null) throw new FileNotFoundException(getErrorMessage(uri));
        AssetFileDescriptor fd;
        try {
            fd = assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
        return fd;
    }


    /**
     * Reads the length by opening and closing a descriptor. A missing or compressed asset gives 0,
     * which cannot be told apart from an empty asset.
     */
    private static long querySize(Uri uri, AssetManager assetManager) {
        String fileName = uri.getPath().substring(1);
        long size = 0;
        if (fileName != null) {
            try {
            	AssetFileDescriptor afd = assetManager.openFd(fileName);
            	if (afd != null) {
                    size = afd.getLength();
                    try {
            			afd.close();
            		} catch (IOException ex) {
            		}
            	}
            } catch (IOException e) {
                // Do nothing: size should already be zero
            }
        }
        return size;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selectionClause, String[] selectionArgs, String sortOrder) {
        long size = querySize(uri, assetManager);
        String[] columns;
        // With a size of 0, the SIZE column is left out altogether rather than reported as zero.
        if (size == 0) columns = new String[]{
                OpenableColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
        };
        else columns = new String[]{
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
        };
        MatrixCursor cursor = new MatrixCursor(columns);
        // Values must follow the column order above; the display name and data columns both hold
        // the last path segment.
        if (size == 0) cursor.addRow(new Object[]{uri.getLastPathSegment(),"image/jpeg", uri.getLastPathSegment()});
        else cursor.addRow(new Object[]{uri.getLastPathSegment(), size,"image/jpeg", uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
