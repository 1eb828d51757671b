/*
 * Starts the given intent from the given activity, adding no flags or checks; callers build the
 * intent.
 */
package com.mivorio.dev623845.app656871;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityLauncher {

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
