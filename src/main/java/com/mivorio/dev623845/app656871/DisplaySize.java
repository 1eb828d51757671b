package com.mivorio.dev623845.app656871;

import android.util.DisplayMetrics;

/**
 * The size that decoded images are made for.
 */
final class DisplaySize {

    /**
     * The largest side, in pixels, that a decoded image needs: the display's longer side, or 0
     * while no application is running.
     */
    static int getLongerSide() {
        MivorioApplication application = MivorioApplication.getInstance();
        if (application == null) return 0;
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
