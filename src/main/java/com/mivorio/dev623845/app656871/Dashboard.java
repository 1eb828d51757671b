/*
 * Sets up the home screen. It keeps its action bar, shows a content ad, and uses the app name as
 * its title. It reports itself as the home screen, so initializeActivity leaves the up arrow off.
 */
package com.mivorio.dev623845.app656871;

/**
 * The home screen: lists the app's galleries.
 */
public class Dashboard extends DashboardActivity {

    private static MivorioActivity.SettingsHelper settingsHelper = new MivorioActivity.SettingsHelper();

    @Override
    protected boolean hidesActionBar() {
        return false;
    }

    @Override
    protected boolean hasContentAd() {
        return true;
    }

    @Override
    protected boolean isHomeScreen() {
        return true;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeName() {
        return "Dashboard";
    }

    @Override
    protected boolean checkSetting() {
        // True only when the background_image_setting string reads exactly "none". The helper
        // keeps no state, so one static instance serves every Dashboard.
        return settingsHelper.isSetTo(this, "none");
    }
}
