package com.mivorio.dev623845.app656871;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pager that leaves the touch gesture to a child view while that child owns it.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * The child view that owns the current touch gesture, or null when the pager may take it.
     */
    View touchTarget;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchTarget == null && super.onInterceptTouchEvent(event);
    }
}
