/*
 * Runs the real Dashboard under Robolectric and checks four things. The first list row carries its
 * manifest label, and a tap on it starts the gallery. The share menu item builds a chooser around
 * plain text. On a wide display the grid changes its column count, and under the default
 * qualifiers it keeps the requested one.
 */
package com.mivorio.dev623845.app656871;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Takes the activity through its full setup and lets Settle.mainLooper() run before any test
     * looks at views or started intents.
     */
    private static Dashboard start() throws InterruptedException {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        Settle.mainLooper();
        return dashboard;
    }

    @Test
    public void listsGalleryByItsLabelAndTapStartsIt() throws Exception {
        Dashboard dashboard = start();
        RecyclerView recycler = dashboard.findViewById(R.id.recycler);
        TextView entry = (TextView) recycler.getChildAt(0);
        // "Gallery" is the manifest label of the first entry's activity, not its class name, which
        // is the fallback text.
        assertEquals("Gallery", entry.getText().toString());
        entry.performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Gallery216661.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void shareItemSharesAppNameAndStorePage() throws Exception {
        Dashboard dashboard = start();
        shadowOf(dashboard).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start and end of the text are fixed: the app name comes from share_app_text's
        // first argument and the package name from its second.
        assertTrue(text, text.startsWith("Photo Wallpapers: ") && text.endsWith("?id=com.mivorio.dev623845.app656871"));
    }

    @Test
    @Config(qualifiers = "w900dp-h600dp-xhdpi")
    public void wideScreenTakesColumnCountNearestTheTargetWidth() throws Exception {
        // The worked example of ColumnGridLayoutManager: 1800 px wide, target 1200, 2 requested.
        Dashboard dashboard = start();
        RecyclerView recycler = dashboard.findViewById(R.id.recycler);
        // At xhdpi (scale 2), 900 dp gives 1800 px and the shorter 600 dp side gives 1200 px, the
        // value ScreenUtils.getTargetWidth returns.
        assertEquals(1800, recycler.getWidth());
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());

        // Attached again, it starts once more from the requested 2, not from the 3 it applied.
        ViewGroup parent = (ViewGroup) recycler.getParent();
        // Detaching and attaching the recycler again makes the layout manager work out its span
        // count once more.
        parent.removeView(recycler);
        parent.addView(recycler);
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    }

    @Test
    public void narrowScreenKeepsRequestedColumnCount() throws Exception {
        RecyclerView recycler = start().findViewById(R.id.recycler);
        // Under the runner's default display the test expects the requested 2 to stay.
        assertEquals(2, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    }
}
