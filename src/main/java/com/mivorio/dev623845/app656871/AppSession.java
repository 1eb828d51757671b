package com.mivorio.dev623845.app656871;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;

/**
 * Per-run state shared by every screen, and the options items that every screen handles alike.
 */
public final class AppSession {

    private static final String PREFS_NAME = "app_session";
    private static final String KEY_SESSION_COUNT = "session_count";

    /**
     * Counted once per process start; -1 until the first call of this run.
     */
    private static int sessionId = -1;

    public static synchronized int getSessionId(Context context) {
        if (sessionId == -1) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            sessionId = prefs.getInt(KEY_SESSION_COUNT, 0) + 1;
            prefs.edit().putInt(KEY_SESSION_COUNT, sessionId).apply();
        }
        return sessionId;
    }

    /**
     * The up arrow brings back the home screen; any other item is left to the caller.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent home = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityLauncher.launch(activity, home);
            return true;
        }
        return false;
    }
}
