/*
 * Runs the Gallery216661 screen and its parts against the packaged assets in PHOTO_DIR, under
 * Robolectric. Helpers start the activity, fetch grid cells, and pick context menu items by group:
 * group 1 sets a wallpaper and group 3 shares. Others read the expected bytes from assets and find
 * the file a wallpaper chooser offers. The tests cover thumbnail loading, opening the viewer, the
 * up arrow, wallpaper copies with and without the storage grant, and the asset provider. The last
 * one checks the image loader's cache directly. Positions are 0-based and file names 1-based, so
 * cell 2 holds photo_3.jpg.
 */
package com.mivorio.dev623845.app656871;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Gallery216661Test {

    /**
     * Used both as the asset folder for asset() and as the path part of provider URIs.
     */
    static final String PHOTO_DIR = "Gallery216661/gallery_656871_623845_216661/";

    private static Gallery216661 start() throws InterruptedException {
        Gallery216661 gallery = Robolectric.buildActivity(Gallery216661.class).setup().get();
        Settle.mainLooper();
        return gallery;
    }

    private static View cell(Gallery216661 gallery, int position) {
        return ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position);
    }

    /** Long-presses a cell's context menu and picks the item of that group. */
    static boolean pickContextItem(android.app.Activity activity, View view, int groupId) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Fills the menu through the listener the activity registered for this view, as a long
        // press would.
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The first item in menu order with that group wins; its result is what
            // onContextItemSelected returns.
            if (item.getGroupId() == groupId) return activity.onContextItemSelected(item);
        }
        // No item in that group is a test failure, not a false result.
        throw new AssertionError("no item of group " + groupId);
    }

    static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PHOTO_DIR + name)) {
            // try-with-resources closes the asset stream even when the read fails.
            return in.readAllBytes();
        }
    }

    static void grantStorage() {
        // Tests that expect a copy call this before start(); the denied-permission test leaves it
        // out on purpose.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The file that an ATTACH_DATA chooser offers, through the MediaStore row inserted for it. */
    static File offeredWallpaper(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String path = null;
        for (org.robolectric.shadows.ShadowContentResolver.InsertStatement insert : shadowOf(resolver).getInsertStatements()) {
            // The chooser's data URI is expected to begin with the table URI the row went into.
            // When several inserts match, the last one wins.
            if (attach.getData().toString().startsWith(insert.getUri().toString())) {
                path = insert.getContentValues().getAsString(MediaStore.Images.Media.DATA);
            }
        }
        // When no insert matched, path is still null and new File throws NullPointerException,
        // which fails the test.
        return new File(path);
    }

    @Test
    public void gridLoadsOneThumbnailPerEntry() throws Exception {
        Gallery216661 gallery = start();
        // Three children are expected because this gallery has three entries and all fit on
        // screen.
        assertEquals(3, ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = cell(gallery, i).findViewById(R.id.thumbnail);
            assertNotNull(thumbnail.getDrawable());
            // A null tag shows the image was placed for the path it was requested for, either at
            // once or through ImageLoadTask.
            assertNull(thumbnail.getTag());
        }
    }

    @Test
    public void tapOpensViewerAtThatPhoto() throws Exception {
        Gallery216661 gallery = start();
        cell(gallery, 1).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery216661_Content.class.getName(), started.getComponent().getClassName());
        // The viewer gets the tapped cell's position under "index_position"; -1 here would mean
        // the extra is missing.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void upArrowBringsBackHomeScreen() throws Exception {
        Gallery216661 gallery = start();
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        // The home screen is started as the package's launch intent with FLAG_ACTIVITY_CLEAR_TOP,
        // as AppSession.handleOptionsItem builds it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void setAsWallpaperCopiesPhotoUnderNextFreeNameAndOffersIt() throws Exception {
        grantStorage();
        Gallery216661 gallery = start();
        assertTrue(pickContextItem(gallery, cell(gallery, 2), 1));
        File first = offeredWallpaper(shadowOf(gallery).getNextStartedActivity());
        assertEquals("wallpaper.jpg", first.getName());
        // The copy goes in a subfolder of the public Pictures directory, so the grandparent is
        // checked, not the parent.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), first.getParentFile().getParentFile());
        assertArrayEquals(asset("photo_3.jpg"), Files.readAllBytes(first.toPath()));

        // The return value is not checked here; the point is the name. wallpaper.jpg now exists,
        // so the next copy becomes wallpaper1.jpg.
        pickContextItem(gallery, cell(gallery, 0), 1);
        File second = offeredWallpaper(shadowOf(gallery).getNextStartedActivity());
        assertEquals("wallpaper1.jpg", second.getName());
        assertArrayEquals(asset("photo_1.jpg"), Files.readAllBytes(second.toPath()));
    }

    @Test
    public void deniedStoragePermissionIsRequestedBeforeSettingWallpaper() throws Exception {
        Gallery216661 gallery = start();
        pickContextItem(gallery, cell(gallery, 0), 1);
        // With no grant, the pick asks for WRITE_EXTERNAL_STORAGE under request code 2 instead of
        // copying the photo.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());

        gallery.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing, and no file is offered.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        gallery.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only the result array grants the permission here, and that is enough for the pending
        // pick to go on with the first free name.
        assertEquals("wallpaper.jpg", offeredWallpaper(shadowOf(gallery).getNextStartedActivity()).getName());
    }

    @Test
    public void shareOffersAssetUriThatProviderOpensAndDescribes() throws Exception {
        Gallery216661 gallery = start();
        // Group 3 on cell 1 shares photo_2.jpg; the pick must report it handled the item.
        assertTrue(pickContextItem(gallery, cell(gallery, 1), 3));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);

        ContentResolver resolver = gallery.getContentResolver();
        byte[] photo = asset("photo_2.jpg");
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The provider answers a query with the asset's file name and its byte length,
            // matching what the asset stream holds.
            assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r"); InputStream in = fd.createInputStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void providerReportsMissingAsset() throws Exception {
        start();
        // The authority is the package name plus ".provider.FileAssetProvider", and the path is
        // the asset path under PHOTO_DIR.
        Uri missing = Uri.parse("content://com.mivorio.dev623845.app656871.provider.FileAssetProvider/" + PHOTO_DIR + "missing.jpg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            // For a missing asset the SIZE column is left out entirely, while DISPLAY_NAME still
            // gives the last path segment.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            assertTrue(cursor.moveToFirst());
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // Opening a missing asset throws FileNotFoundException whose message names the full
            // URI.
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
    }

    @Test
    public void loaderAnswersFromCacheOnceLoaded() throws Exception {
        AsyncImageLoader loader = AsyncImageLoader.create(RuntimeEnvironment.getApplication());
        final BitmapDrawable[] loaded = new BitmapDrawable[1];
        // The first load has nothing cached, so it returns null and delivers the drawable through
        // the callback; the callback has run by the time Settle.mainLooper() returns.
        assertNull(loader.load(PHOTO_DIR + "thumb_1.jpg", drawable -> loaded[0] = drawable));
        Settle.mainLooper();
        assertNotNull(loaded[0]);
        BitmapDrawable cached = loader.load(PHOTO_DIR + "thumb_1.jpg", null);
        // A cache hit returns a drawable around the very same Bitmap instance, checked by
        // identity; a null callback is allowed when the answer is cached.
        assertTrue(cached.getBitmap() == loaded[0].getBitmap());
        // thumb_2 was never requested, so it must not be in the cache; loading one path caches
        // only that path.
        assertFalse(loader.cache.contains(PHOTO_DIR + "thumb_2.jpg"));
    }
}
