/*
 * Builds a two-column grid whose rows are other screens of this package. onCreate lets
 * MivorioActivity apply the theme, then initializeActivity sets the photo_index_main layout, the
 * title and the up arrow. Only after that is the recycler looked up and given a
 * ColumnGridLayoutManager and a ScreenAdapter over getActivityClassNames(). Each row turns its
 * entry into a ComponentName and shows that activity's manifest label, or the raw entry when no
 * such activity exists. A tap starts that component through ActivityLauncher.
 */
package com.mivorio.dev623845.app656871;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A screen that lists the screens named by getActivityClassNames(), each titled by its label in
 * the manifest; a tap starts that screen.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    private static final int SPAN_COUNT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById, since it is what sets the content view that holds
        // R.id.recycler.
        initializeActivity();
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, SPAN_COUNT));
        recyclerView.setAdapter(new ScreenAdapter(getActivityClassNames()));
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Entries are class names relative to the package; an entry "Gallery216661" resolves to
     * getPackageName() + ".Gallery216661".
     */
    @Override
    public String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private final class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String[] classNames;

        ScreenAdapter(String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of simple_list_item_1 is a TextView, which is why onBindViewHolder casts
            // itemView to TextView.
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
            // hold the row.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ComponentName component = new ComponentName(MivorioRecyclerActivity.this, getPackageName() + "." + classNames[position]);
            PackageManager packageManager = getPackageManager();
            CharSequence label;
            try {
                // NameNotFoundException means the manifest declares no activity under that name;
                // the row then shows the raw entry instead of a label.
                label = packageManager.getActivityInfo(component, 0).loadLabel(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                label = classNames[position];
            }
            ((TextView) holder.itemView).setText(label);
            // The listener is set again on every bind, so a recycled row starts the component for
            // its current position and not for the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.launch(MivorioRecyclerActivity.this, new Intent().setComponent(component));
                }
            });
        }
    }
}
