package com.mivorio.dev623845.app656871;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Build;

/**
 * Device capabilities and the app's share text.
 */
public final class DeviceUtil {

    /**
     * A chooser that shares the app's name and its store page.
     */
    public static Intent createShareIntent(Activity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text,
                activity.getString(R.string.app_name), activity.getPackageName()));
        return Intent.createChooser(send, activity.getString(R.string.share_using));
    }

    /**
     * True when the system says that this device or user can't have its wallpaper set.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed()) return true;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported();
    }
}
