package com.mivorio.dev623845.app656871;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: picks the theme, sets the content, title and up arrow, and hands options
 * items to AppSession first.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Reads the app's background-image setting.
     */
    public static class SettingsHelper {

        public boolean isSetTo(Activity activity, String value) {
            return value.equals(activity.getString(R.string.background_image_setting));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    /**
     * Detail screens get an unpinned detail style, chosen by the background-image setting.
     */
    protected int getThemeStyle() {
        if (isDetailActivity()) {
            return checkSetting() ? R.style.DetailOverrides_UnpinnedNoImage : R.style.DetailOverrides_UnpinnedWithBackgroundImage;
        }
        return R.style.AppTheme;
    }

    protected void initializeActivity() {
        setContentLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!isHomeScreen());
        }
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isHomeScreen() {
        return false;
    }

    public void refreshAds() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return AppSession.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    protected abstract void setContentLayout();

    protected abstract String getActivityTitle();

    protected abstract boolean checkSetting();

    public abstract String[] getActivityClassNames();

    protected abstract String getActivityTypeName();
}
