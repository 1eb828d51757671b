/*
 * Stand-in for the app's link to its ad network, which isn't rebuilt here: it shows no ad and
 * leaves the ad slot empty.
 */
package com.mivorio.dev623845.app656871;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {

    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
    }

    public static void onScreenCreated() {
    }
}
