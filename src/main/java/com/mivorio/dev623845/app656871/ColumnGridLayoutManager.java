/*
 * Grid layout manager that swaps the requested span count for one whose column width lands nearest
 * a target width, using the attached RecyclerView's real width. The requested count is held in the
 * spanCount field, and adjusted counts go straight to the superclass setter. Attaching records a
 * weak reference to the view and applies the adjusted count at once. If the view has no width yet,
 * a one-shot global-layout listener repeats the computation after layout. Detaching clears the
 * reference, so later computations return the requested count unchanged.
 */
package com.mivorio.dev623845.app656871;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A grid layout manager that picks the span count so that the column width
 * stays close to a target width derived from the requested span count.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    protected int spanCount;
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Tries the requested count and up to eight more, dividing the width by each and keeping the
     * count whose column width is closest to the target. Example: width 1800, target width 1200,
     * requested 2 gives a target column of 600. Two columns are 900 (delta 300), three are 600
     * (delta 0), four are 450 (delta 150), so the search stops and returns 3. The argument must be
     * positive or the division fails.
     */
    protected final int computeSpanCount(final int spanCountInternal) {
        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) return spanCountInternal;
        // Every call made while the width is still zero registers its own listener.
        if (recyclerView.getWidth() == 0) {
            // not laid out yet: recompute once the width is known
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
            return spanCountInternal;
        }
        final Context context = recyclerView.getContext();
        if (ScreenUtils.shouldAdjustColumns(context)) {
            int width = recyclerView.getWidth();

            // Integer division, so a target width of 1000 over 3 spans gives 333.
            final int targetColumnWidth = ScreenUtils.getTargetWidth(context) / spanCountInternal;

            int bestDelta = Integer.MAX_VALUE;
            int bestSpanCount = spanCountInternal;
            int previousDelta = bestDelta;
            for (int i = 0; i < 9; i++) {
                int columnCount = spanCountInternal + i;
                int columnWidth = width / columnCount;
                int delta = Math.abs(columnWidth - targetColumnWidth);
                if (delta < bestDelta) {
                    bestDelta = delta;
                    bestSpanCount = columnCount;
                } else if (delta > previousDelta) return bestSpanCount;
                previousDelta = delta;
            }

            return bestSpanCount;
        }
        return spanCountInternal;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // Starts from the stored requested count rather than the current adjusted one, so
        // attaching again does not compound earlier adjustments.
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // With the reference cleared, computeSpanCount returns its argument unchanged until the
        // next attach.
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // This field feeds every later recomputation, so it tracks the requested count; adjusted
        // counts are applied through super.setSpanCount and never stored here.
        this.spanCount = spanCount;
    }

    /**
     * One-shot listener that waits for the first layout pass, when the RecyclerView has a real
     * width.
     */
    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Removes itself before recomputing so it runs once; older platforms only offer the
            // deprecated method name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            else recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // If the width is still zero here, computeSpanCount registers a fresh listener and
            // keeps the requested count.
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }

    }

}
