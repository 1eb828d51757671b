/*
 * Robolectric tests of the photo viewer activity, each started through open() with an index extra
 * and then settled so image loads can finish. currentPage() finds the fragment the pager now
 * shows, and title() and captionShown() read from that page's view. The tests check the first page
 * shown, an index past the end, the caption toggle across pages and recreation, and the storage
 * permission round trip for wallpaper. They also check the share chooser and its content URI, and
 * that a failed share copy starts nothing. The wallpaper and share tests rely on helpers from
 * Gallery216661Test.
 */
package com.mivorio.dev623845.app656871;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class Gallery216661_ContentTest {

    private static ActivityController<Gallery216661_Content> open(int index) throws InterruptedException {
        // The extra key must be "index_position", the name the activity reads; a wrong key would
        // leave the activity at whatever position it uses by default.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery216661_Content.class).putExtra("index_position", index);
        ActivityController<Gallery216661_Content> controller = Robolectric.buildActivity(Gallery216661_Content.class, intent).setup();
        // setup() alone returns before the pages' images are loaded, so tests that check a
        // drawable would see null without this wait.
        Settle.mainLooper();
        return controller;
    }

    /** The view of the page now shown. */
    private static View currentPage(Gallery216661_Content viewer) {
        // Asks the adapter for the item at the pager's current position rather than tracking pages
        // by hand. The cast fails unless the adapter hands back Fragment instances.
        Fragment page = (Fragment) viewer.pagerAdapter.instantiateItem(viewer.pager, viewer.pager.getCurrentItem());
        return page.getView();
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.photo_title)).getText().toString();
    }

    private static boolean captionShown(View page) {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden.
        return page.findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensAtTappedPhotoWithItsImageTitleAndCaption() throws Exception {
        View page = currentPage(open(2).get());
        assertEquals("Blue", title(page));
        assertEquals("A plain blue placeholder photo.", ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        assertTrue(captionShown(page));
        assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());
    }

    @Test
    public void indexOutsidePhotosOpensLastPhoto() throws Exception {
        Gallery216661_Content viewer = open(7).get();
        // Index 7 is past the end, and the test expects position 2, the last page.
        assertEquals(2, viewer.pager.getCurrentItem());
        assertEquals("Blue", title(currentPage(viewer)));
    }

    @Test
    public void captionToggleReachesEveryLivePageAndSurvivesRecreation() throws Exception {
        ActivityController<Gallery216661_Content> controller = open(0);
        Gallery216661_Content viewer = controller.get();
        shadowOf(viewer).clickMenuItem(R.id.captions);
        Settle.mainLooper();
        // Captions start shown (see the first test), so one toggle from the menu must hide them.
        assertTrue(!captionShown(currentPage(viewer)));

        // Moving to page 1 after the toggle checks that the hidden state also reaches a page other
        // than the one shown when it was toggled.
        viewer.pager.setCurrentItem(1, true);
        Settle.mainLooper();
        assertEquals("Green", title(currentPage(viewer)));
        assertTrue(!captionShown(currentPage(viewer)));

        // recreate() builds a new activity instance, so the test re-reads it. Position 1, the
        // title and the hidden caption must all come back, and the image must load again.
        viewer = controller.recreate().get();
        Settle.mainLooper();
        assertEquals(1, viewer.pager.getCurrentItem());
        View page = currentPage(viewer);
        assertEquals("Green", title(page));
        assertTrue(!captionShown(page));
        assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());

        shadowOf(viewer).clickMenuItem(R.id.captions);
        Settle.mainLooper();
        assertTrue(captionShown(currentPage(viewer)));
    }

    @Test
    public void setAsWallpaperOffersCurrentPhotoOnceStorageIsGranted() throws Exception {
        Gallery216661_Content viewer = open(1).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // Without storage granted, the menu item requests permission with code 2. Robolectric
        // records that request as a started activity, which the next line consumes.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(viewer).getNextStartedActivity().getAction());

        Gallery216661Test.grantStorage();
        // Delivers the grant by hand with the same code 2, so the activity finishes the pending
        // wallpaper action.
        viewer.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        java.io.File offered = Gallery216661Test.offeredWallpaper(shadowOf(viewer).getNextStartedActivity());
        // Position 1 is expected to offer the bytes of asset photo_2.jpg, so asset names run one
        // above pager positions.
        assertArrayEquals(Gallery216661Test.asset("photo_2.jpg"), java.nio.file.Files.readAllBytes(offered.toPath()));

        // The long-press menu on the photo takes the same path.
        Gallery216661Test.pickContextItem(viewer, currentPage(viewer).findViewById(R.id.photo), 1);
        // The expected file name carries 1, the position shown since open(1).
        assertEquals("wallpaper1.jpg", Gallery216661Test.offeredWallpaper(shadowOf(viewer).getNextStartedActivity()).getName());
    }

    @Test
    public void shareSendsFileProviderUriWithThePhotosBytes() throws Exception {
        Gallery216661_Content viewer = open(0).get();
        shadowOf(viewer).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus ".provider", and it has to match the provider the
        // app declares for the resolver to open the URI.
        assertEquals("com.mivorio.dev623845.app656871.provider", uri.getAuthority());
        // Reading through the content resolver proves the provider serves the copied file, not
        // just that a URI was built.
        try (InputStream in = viewer.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Gallery216661Test.asset("photo_1.jpg"), in.readAllBytes());
        }
    }

    @Test
    public void shareThatCannotCopyThePhotoStartsNothing() throws Exception {
        Gallery216661_Content viewer = open(0).get();
        // A plain file where the files directory belongs makes the share copy fail.
        java.io.File files = viewer.getFilesDir();
        // delete() only succeeds on an empty directory; if it fails, && skips the create and the
        // assertion stops the test before the share runs.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }
}
