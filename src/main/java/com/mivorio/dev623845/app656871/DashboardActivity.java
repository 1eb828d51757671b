/*
 * Abstract base for dashboard screens. On creation it either hides the action bar or finds this
 * activity's position in the list of dashboard class names, then loads a content ad when the
 * subclass asks for one and tells AdHelper that a screen was created. The options menu gets a
 * share item added in code. Selections go first to the share intent, then to AppSession, and last
 * to the superclass. Subclasses decide, through the two abstract methods, whether the action bar
 * is hidden and whether an ad is shown.
 */
package com.mivorio.dev623845.app656871;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {

    /**
     * -1 means not located: it stays -1 when the action bar is hidden or no listed name matches
     * this class.
     */
    int currentIndex = -1;
    private ImageView headerImage;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hidesActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else if (currentIndex == -1) {
            String[] dashboardIds = getActivityClassNames();
            int index = -1;
            String className = getClass().getName();
            String pkgName = getPackageName() + ".";
            for (int i = 0, l = dashboardIds.length; i < l; i++) {
                if (className.equals(pkgName + dashboardIds[i])) {
                    index = i;
                    break;
                }
            }
            currentIndex = index;
        }
        // Subclasses that return true must provide a LinearLayout with id contentAdLayout in their
        // layout.
        if (hasContentAd()) {
            LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
            AdHelper.loadAd(this, contentAdLayout, AdConfig.Placement.CONTENT);
        }
        AdHelper.onScreenCreated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }
        // Added after inflation, so it appears alongside the items from the menu resource.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected abstract boolean hidesActionBar();
    protected abstract boolean hasContentAd();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping both drawables and the field stops them from keeping this view and activity
        // reachable after destruction.
        if (headerImage != null) {
    		headerImage.setImageDrawable(null);
    		headerImage.setBackgroundDrawable(null);
    		headerImage = null;
    	}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                startActivity(DeviceUtil.createShareIntent(this));
                return true;
        }
        // Returns false only when neither AppSession nor the superclass handled the item.
        if (!AppSession.handleOptionsItem(this, item)) {
            if (super.onOptionsItemSelected(item)) return true;
        } else return true;
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
