/*
 * An activity that shows a grid of square thumbnails for photos bundled as app assets. Tapping a
 * photo opens a content screen at that position. A long press opens a context menu that can set
 * the photo as wallpaper or share it. Setting a wallpaper first passes the storage permission
 * check, then copies the asset into the public Pictures folder and finds or adds its MediaStore
 * row. It then offers a "set as" chooser, and when none can start it either calls the fallback
 * handler or sets the wallpaper directly. The chosen position is kept in pendingItemPosition while
 * the permission answer is awaited, and wallpaperPending marks a direct set so the broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, shows its success toast only for
 * that set.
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
import android.content.res.AssetManager;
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

public class Gallery216661 extends MivorioActivity implements PhotoSelectListener
{
    /**
     * Set to 2 before a wallpaper request. The rationale dialog uses it as the request code, and
     * onRequestPermissionsResult handles code 2, so the two must stay equal.
     */
    int permissionRequestCode;
    /**
     * Holds the adapter position of the long-pressed photo while the permission request, which
     * answers later, is pending. Both setWallpaper calls read it.
     */
    private int pendingItemPosition;

    /**
     * -1 means no session id has been fetched yet; onCreate fills it in only while it still holds
     * this value.
     */
    int sessionId = -1;
    private int lastIndex = -1;
    /**
     * Static, so it is worked out once when the class loads. It decides whether the context menu
     * is attached at all and whether it shows the wallpaper item.
     */
    private static boolean wallpaperEnabled = !DeviceUtil.isWallpaperUnsupported();
    private static boolean shareEnabled = true;
    /**
     * One helper shared by every instance; only checkSetting uses it.
     */
    private static MivorioActivity.SettingsHelper settingsHelper = new MivorioActivity.SettingsHelper();

    /**
     * True only between a direct WallpaperManager.setStream call and either the next
     * wallpaper-changed broadcast or an IOException.
     */
    private boolean wallpaperPending = false;
    /**
     * Final, so the same instance is both registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Turns each name in the index array into a grid cell whose thumbnail is fetched through the
     * async image loader, and forwards taps to the listener it was given.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {

        /**
         * Each holder keeps its thumbnail view and passes taps and context-menu requests back
         * through the adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private PhotoSelectListener clickListener;

            /**
             * thumbnailSize is used for both width and height, so every thumbnail is a square of
             * that many pixels.
             */
            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoSelectListener clickListener)
            {
                super(itemView);

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                // With both options off no context menu listener is attached, so a long press
                // shows no menu at all.
                if (Gallery216661.wallpaperEnabled || Gallery216661.shareEnabled)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v)
            {
                if (clickListener != null)
                {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the holder
                    // is waiting for layout, and that value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoSelected(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The item id carries the adapter position and the group id picks the action (1 is
                // wallpaper, 3 is share); onContextItemSelected reads both back.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery216661.wallpaperEnabled)
                {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery216661.shareEnabled)
                {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Thumbnails come from this array, while getPhotoPath reads a different array for the full
         * image. Entries at the same position must therefore describe the same photo.
         */
        int photoArrayRes = R.array.Gallery216661_photo_index_files;

        Resources resources;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private AsyncImageLoader imageLoader = null;
        private int thumbnailSize;
        private PhotoSelectListener listener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoSelectListener listener)
        {
            // note that I could retrieve the layout inflater from the parent view group instead.
            inflater = LayoutInflater.from(context);
            imageLoader = AsyncImageLoader.create(context);
            resources = context.getResources();
            // Read once here; getItemCount and onBindViewHolder both index into this array.
            photoFiles = resources.getStringArray(photoArrayRes);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount()
        {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            if (holder != null && holder.thumbnail != null)
            {
                // Asset paths are relative to the assets root: the fixed gallery folder prefix
                // followed by the array entry.
                String path = "Gallery216661/gallery_656871_623845_216661/" + photoFiles[position];

                ImageLoadTask loadTask = new ImageLoadTask(holder.thumbnail, path);
                // The tag records which path this view is waiting for, so a recycled view can be
                // matched to its pending load.
                holder.thumbnail.setTag(path);
                // When the loader hands back a drawable straight away, it is shown and the tag is
                // cleared. When it returns null, the view keeps its current image and the tag
                // stays set.
                BitmapDrawable imageDrawable = imageLoader.load(path, loadTask);
                if (imageDrawable != null)
                {
                    holder.thumbnail.setImageDrawable(imageDrawable);
                    holder.thumbnail.setTag(null); // Indicates no load pending
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflates with the parent's context rather than the inflater field, so the field is
            // not used on this path.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, this.thumbnailSize, this.listener);
        }

    }

    /**
     * Shows the success toast only while wallpaperPending is set, so wallpaper changes made
     * through the chooser or outside the app show no toast. It also clears the flag so a single
     * toast is shown per direct set.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private static String uniqueFilePath(String location, String fileName, String extension)
    {
        String filename = fileName + extension;

        File file = new File(location, filename);

        int r = 0;
        while (file.exists())
        {
            r++;
            filename = fileName + (r) + extension;
            file = new File(location, filename);
        }
        // The result is a file URI string, not a plain path; callers parse it and use getPath to
        // get the filesystem path back.
        return "file://" + location + File.separator + filename;
    }

    // Copies a photo asset to a uniquely named file in the public pictures folder.
    private Uri copyPhotoToPictures(int position, final boolean asWallpaper)
    {
        File destFile = null;
        // A path relative to the assets root, built from the full-image array at this position.
        String path = getPhotoPath(position);

        Uri result = null;

        if (path != "")
        {
            Uri assetUri = Uri.parse(path);
            if (assetUri != null)
            {
                String assetName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "sunset.jpg" gives ".jpg".
                String extension = assetName.substring(assetName.lastIndexOf("."));
                String actualName;

                // A wallpaper copy is always saved under the base name "wallpaper", so
                // uniqueFilePath yields wallpaper.ext, wallpaper1.ext and so on. Any other copy
                // keeps the asset's own name.
                if (asWallpaper)
                {
                    if (assetName != null && !"".equals(assetName))
                    {
                        extension = assetName.substring(assetName.lastIndexOf("."));
                        actualName = "wallpaper";
                    }
                    else
                    {
                        actualName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else
                {
                    if (assetName != null && !"".equals(assetName))
                    {
                        actualName = assetName;
                    }
                    else
                    {
                        actualName = "image";
                        extension = ".jpg";
                    }
                }

                // Make sure the Pictures directory exists.
                File sdCardDirectory = null;
                // getExternalStoragePublicDirectory exists only from API 8 on. Older builds put
                // together the same Pictures subfolder under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    sdCardDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Gun HD Wallpapers");
                }
                else
                {
                    sdCardDirectory = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Gun HD Wallpapers");
                }
                if (!sdCardDirectory.exists())
                {
                    // The result of mkdirs is not checked. If the folder still does not exist,
                    // opening the output file in copyStream throws an IOException, which the catch
                    // below handles.
                    sdCardDirectory.mkdirs();
                }

                // Generate unique name for image file:
                String filePathParam = sdCardDirectory.getAbsolutePath();
                if (filePathParam != null)
                {
                    filePathParam = Gallery216661.uniqueFilePath(filePathParam, actualName, extension);
                }

                // Copy the source asset to the destination file:
                if (filePathParam != null)
                {
                    // The result is assigned before the copy runs, so a failed copy still returns
                    // this path; it deletes what it wrote, so callers check that the file exists.
                    result = Uri.parse(filePathParam);
                    if (result != null)
                    {
                        destFile = new File(result.getPath());
                    }
                }

                if (destFile != null)
                {
                    try
                    {
                        // Do the copy:
                        AssetManager assets = getResources().getAssets();
                        AssetFileDescriptor afd;
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package; for a compressed asset it throws an IOException, which leads to
                        // the delete below.
                        afd = assets.openFd(path);
                        Gallery216661.copyStream(afd, destFile);

                        // Send the media scanner a hint that there is a new item to scan:
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // Removes whatever part of the file was written, so a failed copy leaves
                        // no file behind.
                        destFile.delete();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Copies the asset's bytes into destFile through buffered streams of 8192 bytes. An
     * IOException from the copy or from closing is printed and then thrown again, so the caller
     * can delete the file.
     */
    private static void copyStream(AssetFileDescriptor srcDescriptor, File destFile) throws IOException
    {
        final int BUFFER_SIZE = 8192;
        InputStream in = null;
        OutputStream out = null;

        try
        {
            byte[] buf = new byte[BUFFER_SIZE];
            // Open the assets
            in = new BufferedInputStream(srcDescriptor.createInputStream());
            // Allocate the destination
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            int len = 0;
            // read returns -1 only at end of stream; each chunk writes exactly len bytes, so the
            // last partial buffer is not padded.
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    // Closing the buffered output flushes its last bytes, so a write error that
                    // shows up only at close still reaches the caller.
                    out.close();
                }
            }
            catch (IOException closeEx)
            {
                closeEx.printStackTrace();
                throw closeEx;
            }
        }
    }

    // Gets the asset path of the photo at the given position, or an empty string.
    private String getPhotoPath(int position)
    {
        // The array is read again on each call. A position outside its bounds throws
        // ArrayIndexOutOfBoundsException, because nothing here checks the range.
        String[] fileNames = getResources().getStringArray(R.array.Gallery216661_photo_files);
        String filePath = "";

        if (fileNames[position] != "")
        {
            filePath = "Gallery216661/gallery_656871_623845_216661/" + fileNames[position];
        }

        return filePath;
    }

    /**
     * Has two routes: the chooser route through a saved copy and MediaStore, and a direct
     * WallpaperManager route for builds older than Gingerbread when the chooser helper is not
     * chosen.
     */
    private void setWallpaper(int position)
    {
        if (wallpaperEnabled)
        {
            // The chooser route runs on Gingerbread (API 9) and later, or on older builds when
            // WallpaperUtil.useSetAsChooser() is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperUtil.useSetAsChooser())
            {
                String path = getPhotoPath(position);
                if (path != "")
                {
                    // wallpaperEnabled is true inside this branch, so the copy is always made in
                    // wallpaper mode and named "wallpaper".
                    Uri savedUri = copyPhotoToPictures(position, wallpaperEnabled);

                    File file = new File(savedUri.getPath());
                    String filePath = file.getAbsolutePath();
                    ContentResolver cr = this.getContentResolver();
                    // Looks for an existing MediaStore row whose DATA column equals the copy's
                    // absolute path, so the file is not indexed twice.
                    Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    Uri imageUri = null;
                    if (c != null && c.moveToFirst())
                    {
                        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        // An existing row becomes its content URI, for example id 42 gives the
                        // images EXTERNAL_CONTENT_URI with "/42" appended.
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                    }
                    else if (file.exists())
                    {
                        // A new row is inserted only when the copy really exists on disk; if the
                        // copy failed, imageUri stays null and nothing is launched.
                        ContentValues value = new ContentValues();
                        value.put(MediaStore.Images.Media.DATA, filePath);

                        imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
                    }
                    // The cursor is closed on both the found and not-found paths, before any
                    // activity is started.
                    if (c != null)
                    {
                        c.close();
                    }

                    if (imageUri != null)
                    {
                        // ATTACH_DATA with an image type lets the user pick which app uses the
                        // picture, such as a wallpaper or contact-photo handler. The flags let
                        // that app read and write the content URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // A chooser is shown even when a default handler exists, so the user
                        // always picks the target.
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try
                        {
                            this.startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // When nothing can handle the chooser, it hands over to
                            // WallpaperUtil's fallback if there is one. Otherwise it sets the
                            // wallpaper straight from the asset stream.
                            if (WallpaperUtil.hasFallbackHandler())
                            {
                                WallpaperUtil.openFallbackHandler(this);
                            }
                            else
                            {
                                // For devices that don't support ATTACH_DATA:
                                try
                                {
                                    if (path != "")
                                    {
                                        try
                                        {
                                            // Set before setStream, so the wallpaper-changed
                                            // broadcast this triggers finds the flag and shows the
                                            // success toast.
                                            wallpaperPending = true;

                                            AssetManager assets = getResources().getAssets();
                                            InputStream stream = assets.open(path);

                                            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(Gallery216661.this);
                                            try
                                            {
                                                myWallpaperManager.setStream(stream);
                                            }
                                            finally
                                            {
                                                // The stream is closed in finally, so it is released
                                                // whether setStream succeeds or throws.
                                                stream.close();
                                            }
                                        }
                                        catch (IOException ioex)
                                        {
                                            // Cleared on failure, so a later wallpaper change from
                                            // elsewhere does not show a stale success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(Gallery216661.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException npe)
                                {
                                    // Fail.
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // Older-build route: sets the wallpaper straight from the asset stream, with no
                // copy to external storage and no MediaStore entry.
                String path = getPhotoPath(position);
                if (path != "")
                {
                    try
                    {
                        AssetManager assets = getResources().getAssets();
                        InputStream stream = assets.open(path);
                        // For Android versions that where too simplistic to really "get" wallpaper:
                        wallpaperPending = true;
                        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
                        try
                        {
                            myWallpaperManager.setStream(stream);
                        }
                        finally
                        {
                            stream.close();
                        }
                    }
                    catch (IOException ioex)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Looks up the content activity by class name at run time and starts it through
     * ActivityLauncher with the tapped position in "index_position". CLEAR_TOP reuses an instance
     * already in the back stack, and a missing class is silently ignored.
     */
    @Override
    public final void onPhotoSelected(int index)
    {
        try
        {
            Class<?> contentClass = Class.forName("com.mivorio.dev623845.app656871.Gallery216661_Content");

            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException cnf)
        {
            // Fail silently
        }
    }

    protected RecyclerView recyclerView;

    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * Fixed at 1, so onCreate always builds a grid with spacing; 0 or any other value would give a
     * plain vertical list.
     */
    private int layoutType = 1;

    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Listens for the system wallpaper-changed broadcast; the matching unregister is in
        // onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);

        if (sessionId == -1)
        {
            sessionId = AppSession.getSessionId(this);
        }

        // Runs before findViewById, which suggests the base class sets the content view here
        // through setContentLayout.
        initializeActivity();

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Takes a third of the shorter side as a starting width. On a 1920x1080 display:
            // min(640, 360) = 360, then 1920 / 360 = 5 columns.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;

            // Rounds the column count up when the width does not divide evenly: 5 < 5.33, so the
            // count becomes 6.
            if (columnCount < (display.getWidth() / (double)columnWidth))
            {
                columnCount++;
            }
            // Spreads the width evenly over the columns with integer division: 1920 / 6 = 320
            // pixels. On a 1080-wide portrait screen the result stays 3 columns of 360.
            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType)
            {
                case 0:
                {
                    layoutManager = new LinearLayoutManager(this);
                }
                break;

                case 1:
                {
                    layoutManager = new GridLayoutManager(this, columnCount);
                }
                break;

                default:
                {
                    layoutManager = new LinearLayoutManager(this);
                }
                break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The final column width becomes the square thumbnail size, and this activity receives
            // the taps.
            adapter = new PhotoAdapter(this, columnWidth, this);

            if (layoutType == 1) // Grid
            {
                // The spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        // Loads the content ad into its layout after the grid is set up; refreshAds does the same
        // again later.
        AdHelper.loadAd(this, contentLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id is the adapter position stored in onCreateContextMenu, and the group id
        // chooses the action.
        final int index = item.getItemId();
        if (index != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled)
                    {
                        // Both values are stored before the permission check, because the grant
                        // may arrive later in onRequestPermissionsResult, which reads them.
                        this.permissionRequestCode = 2;
                        this.pendingItemPosition = index;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            // When the user has already declined once, an explanation dialog is
                            // shown first, and the request runs only after OK is pressed.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Cancel, or any button other than OK, leaves the
                                        // permission unrequested, so no wallpaper is set.
                                        if (which != DialogInterface.BUTTON_POSITIVE)
                                        {
                                            return;
                                        }
                                        ActivityCompat.requestPermissions(Gallery216661.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                };

                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
                            }
                            else
                            {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        }
                        else
                        {
                            // With the permission already granted, the wallpaper is set at once
                            // using the stored position.
                            setWallpaper(this.pendingItemPosition);
                        }
                    }
                    return true;

                case 2:
                    // No menu item with group 2 is added in onCreateContextMenu; the item is
                    // consumed without any action.
                    return true;

                case 3:
                    if (shareEnabled)
                    {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        // Create image path for intent (the image):
                        String path = getPhotoPath(index);
                        if (path != "")
                        {
                            // Points the receiving app at the asset through the app's file-asset
                            // content provider authority followed by the asset path, so the image
                            // is shared without copying it to storage.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623845.app656871.provider.FileAssetProvider/" + path));
                            // Wraps the share intent in a chooser titled with the share_using
                            // string.
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else
                        {
                            shareIntent = null;
                        }
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    // The share item is reported as handled even when sharing is disabled.
                    return true;
            }
        }
        // Reached only for an item id of -1 or a group id other than 1, 2 or 3.
        return super.onContextItemSelected(item); // On failure
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final boolean checkSetting()
    {
        // Delegates to the shared helper, asking whether the "none" setting applies to this
        // activity.
        return settingsHelper.isSetTo(this, "none");
    }

    @Override
    protected final void setContentLayout()
    {
        // Called by the base activity, which sets this grid layout holding the recycler and the ad
        // container.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Gallery216661_activity_title);
    }

    @Override
    protected final boolean isHomeScreen()
    {
        // Marks this activity as not being the home screen for the base activity's logic.
        return false;
    }

    @Override
    public final void refreshAds()
    {
        super.refreshAds();
        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        // Reloads the content ad into the same layout that onCreate filled.
        AdHelper.loadAd(this, contentLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public final String[] getActivityClassNames()
    {
        // Class names for the base activity come from a shared resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTypeName()
    {
        return "Photo Index";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Uses the position stored when the long-press menu item was chosen, because
                    // the permission callback carries no item information.
                    setWallpaper(this.pendingItemPosition);
                }
                break;
            default:
                // Other request codes are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Matches the register call in onCreate; unregistering a receiver that is not registered
        // would throw IllegalArgumentException.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
