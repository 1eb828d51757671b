package com.mivorio.dev623845.app656871;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * The ways this platform offers to set a wallpaper.
 */
public final class WallpaperUtil {

    /**
     * The "set as" chooser (ACTION_ATTACH_DATA) is there from API 9 on.
     */
    public static boolean useSetAsChooser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Whether some activity handles the system's set-wallpaper intent.
     */
    public static boolean hasFallbackHandler() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void openFallbackHandler(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
