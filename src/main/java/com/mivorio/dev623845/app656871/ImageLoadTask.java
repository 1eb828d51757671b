package com.mivorio.dev623845.app656871;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded image on its view, unless the view has moved on to another path meanwhile.
 */
public class ImageLoadTask implements AsyncImageLoader.LoadCallback {

    private final ImageView view;
    private final String path;

    public ImageLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    public void onImageLoaded(BitmapDrawable drawable) {
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
