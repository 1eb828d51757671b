/*
 * Shows the photos listed in a string-array resource as swipeable pages and lets the user toggle
 * captions, share a photo or set it as wallpaper from the options menu or a context menu. The
 * inner pager adapter builds one PhotoViewerFragment per asset path and keeps weak references by
 * position, so the shared captionsVisible flag can be pushed to pages that are still alive; that
 * flag is also saved and restored across configuration changes. A wallpaper request first passes a
 * storage permission check. It then either streams the asset straight to WallpaperManager, or
 * copies it into a Pictures subfolder, registers the copy with the media store and opens a "set
 * as" chooser. A receiver registered in onCreate and unregistered in onDestroy shows a toast when
 * a direct wallpaper write completes. Sharing copies the asset into the app's files directory and
 * sends a FileProvider content URI.
 */
package com.mivorio.dev623845.app656871;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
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

/**
 * Registers itself as the pager's page change listener, so caption state follows the user while
 * paging.
 */
public class Gallery216661_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
  /**
   * Request code for the storage permission request; onRequestPermissionsResult matches on it to
   * carry on with setting the wallpaper.
   */
  private static final int RESULT_SET_WALLPAPER = 2;

  /**
   * Set to RESULT_SET_WALLPAPER before each check, because the rationale dialog's OK button reads
   * it later as its request code.
   */
  private int permissionRequestCode;

  /**
   * Static, so it is shared by every instance of this screen; checkSetting asks it whether the
   * setting is "none".
   */
  private static MivorioActivity.SettingsHelper settingsHelper = new MivorioActivity.SettingsHelper();

  int lastIndex = -1;
  PhotoViewPager pager;
  PhotoPagerAdapter pagerAdapter;
  /**
   * When true, onCreate opens the pager at the "index_position" intent extra instead of the first
   * page.
   */
  private boolean useIntentIndex = true;
  /**
   * Fixed when the activity is constructed; it gates the menu items, the context menu entry and
   * both branches of setAsWallpaper.
   */
  private boolean wallpaperEnabled = !DeviceUtil.isWallpaperUnsupported();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  /**
   * True only while a direct WallpaperManager write started here is in flight. The chooser path
   * never sets it, so wallpaper changes from other apps or from the chooser show no toast.
   */
  private boolean wallpaperPending = false;
  /**
   * Initial value only; onCreate and onRestoreInstanceState overwrite it from saved state.
   */
  private boolean captionsVisible = captionsEnabled;
  private AsyncImageLoader imageLoader = null;

  private final class WallpaperSetReceiver extends BroadcastReceiver {
    /** Confirms to the user that a wallpaper set from this screen has been applied. */
    @Override
    public final void onReceive(Context context, Intent intent) {
      // Clearing the flag after the toast gives one confirmation per request, even if more
      // wallpaper-changed broadcasts arrive.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }

    }
  }

  /**
   * Copy an asset to a unique file in the Pictures directory and return its URI.
   *
   * @param itemIndex Index of the photo to copy.
   * @param appendIncremental Set to true to save the copy under the name "wallpaper", with an incremental number added if that name is taken
   */
  private Uri copyAssetToPictures(final int itemIndex, final boolean appendIncremental) {
    // An out-of-range index gives "", and in that case the method skips the copy and returns null.
    String assetName = getPhotoAssetPath(itemIndex);
    File outFile = null;

    if (assetName != "") {
      Uri assetFileUri = Uri.parse(assetName);
      if (assetFileUri != null) {
        String fileName = assetFileUri.getLastPathSegment();
        // Keeps the dot: "sunset.jpg" gives ".jpg".
        String fileExt = fileName.substring(fileName.lastIndexOf("."));
        // With appendIncremental the base name becomes "wallpaper" and the extension is kept, so
        // successive copies become wallpaper.jpg, wallpaper1.jpg, and so on. Without it, the
        // asset's own name is the base.
        if (appendIncremental) {
          if (fileName != null && !"".equals(fileName)) {
            fileExt = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          } else {
            fileName = "wallpaper";
            fileExt = ".jpg";
          }
        } else if (fileName == null || "".equals(fileName)) {
          fileName = "image";
          fileExt = ".jpg";
        }

        File picturesDir;
        // API 8 and above have the public Pictures directory call; older versions build the same
        // path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          picturesDir =
              new File(
                  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                  File.separator + "Gun HD Wallpapers");
        }
        // Prior to 2.2 we have to construct the path like so
        else {
          picturesDir =
              new File(
                  Environment.getExternalStorageDirectory()
                      + File.separator
                      + "Pictures"
                      + File.separator
                      + "Gun HD Wallpapers");
        }

        // Creates the subfolder and any missing parents on first use, so the existence probes in
        // uniqueFileUrl look in the right place.
        if (!picturesDir.exists()) picturesDir.mkdirs();

        String filePath = picturesDir.getAbsolutePath();

        if (filePath != null) {
          filePath = uniqueFileUrl(filePath, fileName, fileExt);
        }

        Uri fileUri;
        if (filePath != null) {
          fileUri = Uri.parse(filePath);
          if (fileUri != null) {
            outFile = new File(fileUri.getPath());
          }
        } else {
          fileUri = null;
        }

        // Copy asset file
        if (outFile != null) {
          try {
            // AssetManager.openFd only works for assets stored uncompressed in the APK. A
            // compressed asset throws an IOException here, which removes the output file below.
            copyAssetToFile(this.getResources().getAssets().openFd(assetName), outFile);

            // Tell the media scanner about the new file
            sendBroadcast(
                new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    fileUri));
          } catch (IOException e) {
            e.printStackTrace();
            // Removes the partially written file so that no broken image is left in Pictures.
            outFile.delete();
          }
        }

        // Returned even when the copy threw, which deletes what it wrote, so callers that need the
        // bytes must check that the file exists.
        return fileUri;
      }
    }

    // Reached only when the asset path is empty or cannot be parsed.
    return null;
  }

  private static String uniqueFileUrl(String basePath, String commonName, String ext) {
    String commonFile = commonName + ext;
    String fullPath = File.separator + commonFile;
    File f = new File(basePath, commonFile);
    int i = 0;
    while (f.exists()) {
      i++;
      commonFile = commonName + i + ext;
      fullPath = File.separator + commonFile;
      f = new File(basePath, commonFile);
    }

    return "file://" + basePath + fullPath;
  }

  /**
   * instantiateItem hands back the fragment the adapter already holds for the position, or creates
   * it, and in doing so refreshes fragmentRefs. The range check skips positions outside the pager,
   * such as one past the last page.
   */
  private void applyFragmentState(int position, boolean captionVisible, boolean animateShowHide) {
    if (position >= 0 && position < pagerAdapter.getCount()) {
      PhotoViewerFragment prioritizedFragment =
          (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
      if (prioritizedFragment != null) {
        prioritizedFragment.setCaptionVisibility(captionVisible, animateShowHide);
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(final int state) {}

  @Override
  public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    // Update the status of the fragments during paging.
    applyFragmentState(position, captionsVisible, false);
    // During a swipe, the page at position and the one after it are both on screen, so both get
    // the caption state without animation. On the last page, position + 1 equals getCount and is
    // skipped.
    applyFragmentState(position + 1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(final int position) {
    // Reset the pager's touch target, then update the selected page.
    pager.touchTarget = null;
    applyFragmentState(position, captionsVisible, false);
  }

  /**
   * Streams the asset to outFile in 8 KB chunks, overwriting any existing content. Failures are
   * logged and rethrown so that copyAssetToPictures can delete the output.
   */
  private static void copyAssetToFile(AssetFileDescriptor src, File outFile) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      byte[] buff = new byte[8192]; // "big" buffer, more or less arbitrary size
      int len;
      in = new BufferedInputStream(src.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(outFile));
      while ((len = in.read(buff)) != -1) out.write(buff, 0, len);
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (in != null) in.close();
        if (out != null) out.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Returns null when sharing is off, when the path is empty, or when any copy or URI error
   * occurs, since those exceptions are swallowed. Each call writes a new copy named by the current
   * time in milliseconds plus the asset's extension, such as "<millis>.png".
   */
  private Intent createShareIntent(final int itemIndex) {
    Intent shareIntent = null;
    if (shareEnabled) {
      Intent share = new Intent(Intent.ACTION_SEND);
      share.setType("image/*");
      // Find the image location
      String assetName = getPhotoAssetPath(itemIndex);
      if (assetName != "") {
        // Copy to files directory
        String fileLetters = assetName.substring(assetName.lastIndexOf("."));
        String newFileName = System.currentTimeMillis() + fileLetters;
        File imageFile = new File(getFilesDir(), newFileName);

        try {
          byte[] buffer = new byte[1024];
          int bytesReaded = 0;
          // try-with-resources closes both streams even if a read or write fails part way.
          try (InputStream is = getAssets().open(assetName);
              FileOutputStream fos = new FileOutputStream(imageFile)) {
            while ((bytesReaded = is.read(buffer, 0, 1024)) > 0) fos.write(buffer, 0, bytesReaded);
          }

          // Create content URI for the image (recommended in Intent.EXTRA_STREAM)
          Uri uri =
              FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", imageFile);

          // Let the receiving app read the content URI
          share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

          // The intent is returned only after the copy and the URI lookup have both succeeded;
          // until then shareIntent stays null.
          share.putExtra(Intent.EXTRA_STREAM, uri);
          shareIntent = share;
        } catch (Exception e) {
        }
      }
    }
    return shareIntent;
  }

  /**
   * Wraps the share intent in a chooser titled with share_using. A null from createShareIntent
   * passes through, so callers must check before starting it.
   */
  private Intent createShareChooser(final int itemIndex) {
    Intent shareIntent = null;
    if (shareEnabled) {
      Intent share = createShareIntent(itemIndex);
      if (share != null) {
        shareIntent = Intent.createChooser(share, getString(R.string.share_using));
      }
    }
    return shareIntent;
  }

  /**
   * Maps a pager position to its asset path, using the same folder prefix as
   * PhotoPagerAdapter.getItem, so menu actions act on the file the page shows. Positions outside
   * the array, or blank entries, give "".
   */
  private String getPhotoAssetPath(final int position) {
    String path = "";
    String[] photoNames =
        getResources().getStringArray(R.array.Gallery216661_photo_files);
    if (position >= 0 && position < photoNames.length) {
      String photoName = photoNames[position];
      if (photoName != "") path = "Gallery216661/gallery_656871_623845_216661/" + photoName;
    }

    return path;
  }

  private void setAsWallpaper(final int itemIndex) {
    // The direct write is used only below API 9 and only when WallpaperUtil does not ask for a
    // chooser. Every other case with wallpaper enabled takes the copy-and-chooser branch.
    if (wallpaperEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperUtil.useSetAsChooser()) {
      String assetPath = getPhotoAssetPath(itemIndex);
      if (assetPath != "")
        try {
          // Set before writing, so the wallpaper-changed broadcast that follows finds it true.
          wallpaperPending = true;

          InputStream is = getResources().getAssets().open(assetPath);
          WallpaperManager wm = WallpaperManager.getInstance(this);
          try {
            wm.setStream(is);
          } finally {
            is.close();
          }
        } catch (IOException e) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
              .show();
        }
    } else if (wallpaperEnabled) {
      String assetPath = getPhotoAssetPath(itemIndex);
      if (assetPath != "") {
        // wallpaperEnabled is true in this branch, so the copy is saved under the incremental
        // "wallpaper" name.
        final Uri fileUri = copyAssetToPictures(itemIndex, wallpaperEnabled);
        Uri myUri = null;

        final File file = new File(fileUri.getPath());
        final String path = file.getAbsolutePath();

        final ContentResolver contentResolver = getContentResolver();

        // Look up the copied image in the media store, adding it if it isn't there yet
        final Cursor cursor =
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { path },
                null);
        // An existing media store row for the same path is reused. Otherwise a row is inserted
        // only if the copy really exists, because a failed copy deletes its file; if neither
        // applies, myUri stays null and nothing is launched.
        if (cursor != null && cursor.moveToFirst()) {
          final int idCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
          final int id = cursor.getInt(idCol);
          final Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          myUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else if (file.exists()) {
          final ContentValues values = new ContentValues();
          values.put(MediaStore.Images.Media.DATA, path);

          myUri =
              contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) cursor.close();

        if (myUri != null) {
          Intent setTo = new Intent(Intent.ACTION_ATTACH_DATA);
          setTo.setDataAndType(myUri, "image/*");
          setTo.putExtra("mimeType", "image/*");
          // Grants the receiving app read and write access to the media store URI.
          setTo.addFlags(
              Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          final Intent openInChooser = Intent.createChooser(setTo, getString(
              R.string.set_as_chooser_title));
          // NEW_TASK launches the chooser in a new task.
          openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          try {
            startActivity(openInChooser);
          } catch (ActivityNotFoundException e) {
            // When nothing handles the chooser, a fallback handler is preferred. Without one, the
            // asset is written straight to WallpaperManager, as in the older-API branch, with the
            // same pending flag and failure toast.
            if (WallpaperUtil.hasFallbackHandler()) {
              WallpaperUtil.openFallbackHandler(this);
            } else {
              // No app handles "set as", so set the wallpaper directly
              try {
                if (assetPath != "")
                  try {
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(assetPath);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    try {
                      wm.setStream(is);
                    } finally {
                      is.close();
                    }
                  } catch (IOException ex) {
                    wallpaperPending = false;
                    Toast.makeText(this,
                            R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG)
                        .show();
                  }
              } catch (NullPointerException ex) {
              }
            }
          }
        }
      }
    }
  }

  /**
   * Three outcomes. If permission is already granted, the current page is set at once. If a
   * rationale should be shown, a dialog's OK button requests the permission. Otherwise the
   * permission is requested directly. Both requests resume in onRequestPermissionsResult, which
   * uses the page that is current at that moment.
   */
  private void checkPermissionAndSetWallpaper() {
    permissionRequestCode = RESULT_SET_WALLPAPER;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(
          this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener onClickListener =
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(final DialogInterface dialog, final int which) {
                // Cancel falls to the default case and does nothing, so no request is made.
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    {
                      ActivityCompat.requestPermissions(
                          Gallery216661_Content.this,
                          new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                          permissionRequestCode);
                    }
                    break;
                  default:
                }
              }
            };
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
      } else {
        ActivityCompat.requestPermissions(
            this,
            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
            RESULT_SET_WALLPAPER);
      }
    } else {
      setAsWallpaper(pager.getCurrentItem());
    }
  }

  @Override
  public boolean onContextItemSelected(final MenuItem menuItem) {
    int itemIndex = pager.getCurrentItem();
    if (itemIndex == -1) return super.onContextItemSelected(menuItem);

    // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
    // is consumed, but no menu item is added with it.
    switch (menuItem.getGroupId()) {
      case 1:
        if (wallpaperEnabled) {
          checkPermissionAndSetWallpaper();
        }
        return true;
      case 2:
        return true;
      case 3:
        if (shareEnabled) {
          Intent shareIntent = createShareChooser(itemIndex);
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        return true;
    }

    return super.onContextItemSelected(menuItem);
  }

  @Override
  protected final int getThemeStyle() {
    // Swaps the two unpinned detail styles for their pinned counterparts; any other style is
    // returned unchanged.
    int styleRes = super.getThemeStyle();
    if (styleRes == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      styleRes = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (styleRes == R.style.DetailOverrides_UnpinnedNoImage) {
      styleRes = R.style.DetailOverrides_PinnedNoImage;
    }

    return styleRes;
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.Gallery216661_activity_title);
  }

  @Override
  protected final String getActivityTypeName() {
    return "Photo";
  }

  @Override
  protected final void setContentLayout() {
    setContentView(R.layout.photo_main);
  }

  @Override
  public final String[] getActivityClassNames() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final boolean isDetailActivity() {
    return true;
  }

  @Override
  protected final boolean checkSetting() {
    // True when the helper reports the setting as "none".
    return settingsHelper.isSetTo(this, "none");
  }

  @Override
  public final void refreshAds() {
    super.refreshAds();
    LinearLayout adContent = findViewById(R.id.contentAdLayout);
    AdHelper.loadAd(this, adContent, AdConfig.Placement.CONTENT);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initializeActivity();

    // Restore the caption visibility after a configuration change
    captionsVisible =
        (savedInstanceState != null
            ? savedInstanceState.getBoolean("CaptionState", true)
            : captionsEnabled);
    // Created once here and handed to every fragment the adapter builds.
    imageLoader = AsyncImageLoader.create(this);

    // Register a receiver for WallpaperChangedIntents so that we may inform the user when the
    // wallpaper has been successfully set
    final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Must stay paired with the unregisterReceiver call in onDestroy.
    registerReceiver(wallpaperReceiver, wallpaperFilter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);

    // Converts 16 dp to pixels; at a density of 2.0 this gives a 32 px gap between pages.
    int pageMargin =
        (int)
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics());
    pager.setPageMargin(pageMargin);

    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    if (this.useIntentIndex) {
      int itemIndex = -1;
      final Bundle intentExtras = this.getIntent().getExtras();
      if (intentExtras != null) {
        itemIndex = intentExtras.getInt("index_position", -1);
      }

      // -1 means the extra was absent. Jumping without animation makes the requested photo the
      // first one shown.
      if (itemIndex != -1) {
        pager.setCurrentItem(itemIndex, false);
      }
    }

    LinearLayout adContent = findViewById(R.id.contentAdLayout);
    AdHelper.loadAd(this, adContent, AdConfig.Placement.CONTENT);
  }

  @Override
  public void onCreateContextMenu(
      ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(contextMenu, view, menuInfo);

    contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

    if (wallpaperEnabled) {
      // Group id 1 is what onContextItemSelected treats as wallpaper.
      contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }

    if (shareEnabled) {
      contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater()
        .inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      // Items for disabled features are removed from the inflated menu rather than hidden.
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }

      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      MenuItem shareAction =
          menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
      if (shareAction != null) {
        shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareAction.setIcon(R.drawable.ic_share_black_24dp);
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Unregister the WallpaperChangedIntent receiver
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.captions:
        {
          // getItem also reads this flag, so pages created later start in the new state.
          captionsVisible = !captionsVisible;
          // Update the current page first, with animation
          int selectedItemIndex = pager.getCurrentItem();
          applyFragmentState(selectedItemIndex, captionsVisible, true);

          // Update the captions of the other fragments that are still alive
          for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = null;
            WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
            if (ref != null) {
              fragment = ref.get();
            }
            PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
            if (i != selectedItemIndex && photoFragment != null) {
              photoFragment.setCaptionVisibility(captionsVisible, false);
            }
          }
        }
        return true;
      case R.id.set_as_wallpaper:
        {
          checkPermissionAndSetWallpaper();
        }
        return true;

      case R.id.share:
        {
          Intent shareChooser = createShareChooser(pager.getCurrentItem());
          if (shareChooser != null) startActivity(shareChooser);
        }

        return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Uses the same key and default as onCreate.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {

    switch (requestCode) {
      case RESULT_SET_WALLPAPER:
        {
          // Resumes only if the first result is a grant; a denial silently drops the request.
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pager.getCurrentItem());
          }
        }
        break;
      default:
        {
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        break;
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Written under "CaptionState", which onCreate and onRestoreInstanceState read back.
    if (outState != null) outState.putBoolean("CaptionState", captionsVisible);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * The page count is the length of the photo file array. getItem indexes the title and caption
   * arrays with the same position, so those arrays must be at least as long.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    // Weak references to the instantiated fragments, by position
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Clearing the reference makes the caption loop skip this page; the map entry itself is
      // kept.
      WeakReference<Fragment> ref = fragmentRefs.get(position);
      if (ref != null) {
        ref.clear();
      }
    }

    @Override
    public final int getCount() {
      // Reads the resource array on every call rather than caching the count.
      return getResources().getStringArray(R.array.Gallery216661_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
      Resources resources = getResources();
      if (resources != null) {
        String[] photoFileNames =
            resources.getStringArray(R.array.Gallery216661_photo_files);
        String[] photoTitles =
            resources.getStringArray(R.array.Gallery216661_photo_titles);
        String[] photoCaptions =
            resources.getStringArray(R.array.Gallery216661_photo_captions);
        if (photoFileNames != null && photoTitles != null && photoCaptions != null) {
          return PhotoViewerFragment.newInstance(
              "Gallery216661/gallery_656871_623845_216661/" + photoFileNames[position],
              photoTitles[position],
              photoCaptions[position],
              captionsVisible,
              imageLoader);
        }
      }
      // Reached only if resources or one of the arrays is unavailable.
      return null;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // super returns the retained fragment for this position or builds one through getItem. The
      // old reference is cleared and replaced, so the map always points at the live instance.
      Object item = super.instantiateItem(container, position);
      if (item != null) {
        PhotoViewerFragment pv = (PhotoViewerFragment) item;
        WeakReference<Fragment> ref = fragmentRefs.get(position);
        if (ref != null) {
          ref.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(pv));
      }
      return item;
    }
  }
}
