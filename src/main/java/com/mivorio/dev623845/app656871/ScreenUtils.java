package com.mivorio.dev623845.app656871;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display measurements for laying out grids and sizing decoded images.
 */
public final class ScreenUtils {

    /**
     * The width in pixels that a requested span count is meant for: the display's shorter side.
     */
    public static int getTargetWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The largest side, in pixels, that a decoded image needs: the display's longer side.
     */
    public static int getLongerSide(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * True when the display is wider than the target width, so the span count should change.
     */
    public static boolean shouldAdjustColumns(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels > getTargetWidth(context);
    }
}
