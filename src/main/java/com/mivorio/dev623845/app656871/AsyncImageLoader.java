/*
 * Loads bitmaps from the app's assets on a background thread and delivers them on the thread that
 * built the loader, keeping decoded images in a soft-reference cache. load answers at once with a
 * drawable when the cache still holds the bitmap; otherwise it queues a request, makes sure a
 * worker thread is running, and returns null. The worker drains the queue in order, reuses cache
 * hits, decodes asset streams within size bounds, stores each result and posts the callback
 * through the Handler. The request list and loaderThread are shared by caller and worker, and both
 * are changed only under the list's lock.
 */
package com.mivorio.dev623845.app656871;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazy Bitmap loading.
 *
 */
public class AsyncImageLoader {
    final BitmapCache cache;
    private final static String TAG = "com.mivorio.dev623845.app656871.y";
    /**
     * Created with no Looper argument, so it binds to the Looper of the constructing thread;
     * callbacks run there, and that thread must have a Looper.
     */
    private final Handler handler = new Handler();
    // task run by the loader thread
    private final LoaderTask loaderTask = new LoaderTask();
    // Shared by the UI thread and the loader thread, so every use holds the list's lock.
    private final List<LoadRequest> pendingRequests;

    /**
     * Weak so queued work does not keep the Context alive; once it is cleared, each remaining
     * request is skipped with no callback.
     */
    private WeakReference<Context> contextRef = null;
    /**
     * When the worker runs out of requests, hasPendingRequests replaces this with a new thread, so
     * load usually finds a NEW thread to start.
     */
    private Thread loaderThread = new Thread(loaderTask);

    private AsyncImageLoader(BitmapCache cache, Context context) {
        this.cache = cache;
        pendingRequests = Collections.synchronizedList(new ArrayList<LoadRequest>());
        contextRef = new WeakReference<Context>(context);
    }

    public static AsyncImageLoader create(Context context) {
        return new AsyncImageLoader(new SoftBitmapCache(), context);
    }


    /**
     * A URL can be contained while its soft reference has been cleared; then get returns null, and
     * the request is queued as if it had missed.
     */
    public final BitmapDrawable load(final String url, final LoadCallback listener) {


        if (cache.contains(url)) {



            Bitmap bitmap = cache.get(url);

            if(bitmap != null)
                return new BitmapDrawable(bitmap);
        }

        // add request to the internal queue
        final LoadRequest request = new LoadRequest(url, listener);
        // Checking thread state under the same lock that hasPendingRequests takes means a request
        // added just as the worker sees an empty list still gets a started thread.
        synchronized (pendingRequests) {
            pendingRequests.add(request);
            // start loading from non-UI thread
            if (loaderThread.getState() == Thread.State.NEW)
                loaderThread.start();
            else if (loaderThread.getState() == Thread.State.TERMINATED) {
                // A finished thread cannot be restarted, so a fresh one runs the same task.
                loaderThread = new Thread(loaderTask);
                loaderThread.start();
            }
        }
        return null;
    }

    protected interface BitmapCache {

        Bitmap get(String url);

        void put(String url, Bitmap image);

        boolean contains(String url);
    }

    public interface LoadCallback {

        void onImageLoaded(BitmapDrawable drawable);
    }

    protected static final class SoftBitmapCache implements BitmapCache {

        // Filled by the loader thread and read by the UI thread.
        private final Map<String, SoftReference<Bitmap>> map =
                Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

        public SoftBitmapCache() {
        }

        /**
         * Returns null when the garbage collector has reclaimed the bitmap.
         */
        public final Bitmap get(final String url) {
            SoftReference<Bitmap> reference = map.get(url);
            return reference.get();
        }

        public final void put(final String url, final Bitmap image) {
            map.put(url, new SoftReference<Bitmap>(image));
        }

        public final boolean contains(final String url) {
            return map.containsKey(url);
        }

    }

    final class LoadRequest {

        final String url;
        final LoadCallback listener;

        public LoadRequest(final String url, LoadCallback listener) {
            this.url = url;
            this.listener = listener;
        }

    }

    final class LoaderTask implements Runnable {


        public final void run() {

            // Only one run of the task proceeds at a time; a second thread running it waits here.
            synchronized (LoaderTask.this) {

                while (hasPendingRequests()) {
                    // Taking index 0 serves requests in the order load added them.
                    final LoadRequest request =  pendingRequests.remove(0);
                    if (request == null) {
                        return;
                    }
                    // try to load from cache
                    if (cache.contains(request.url)) {
                        Bitmap bitmap = cache.get(request.url);
                        if (bitmap != null) {
                            handler.post(new Runnable() {
                                public final void run() {
                                    if (request.listener != null) {
                                        // Read again on the handler's thread because the soft
                                        // reference can be cleared between the check and the post;
                                        // if it is gone, the listener is not called.
                                        Bitmap bitmap1 = cache.get(request.url);
                                        if (bitmap1 != null)
                                            request.listener.onImageLoaded(new BitmapDrawable(bitmap1));
                                    }
                                }
                            });
                            continue;
                        }
                    }

                    Context context = null;

                    if (contextRef != null)
                        context = contextRef.get();

                    if (context != null) {

                        try {
                            final InputStream inputStream = context.getResources().getAssets().open(request.url);

                            try {


                                // Bounds are set only while they are unset, and only with a
                                // positive size, which is used for both width and height.
                                if(!BitmapDecoder.hasBounds()) {

                                    int size = ScreenUtils.getLongerSide(context);

                                    if(size > 0) {
                                        BitmapDecoder.maxWidth = size;
                                        BitmapDecoder.maxHeight = size;
                                    }
                                }



                                final Bitmap bitmap = BitmapDecoder.decode(inputStream, BitmapDecoder.getMaxWidth(), BitmapDecoder.getMaxHeight());

                                if (bitmap != null) {

                                    // update cache
                                    cache.put(request.url, bitmap);
                                    // Built from the Context's resources so density settings apply
                                    // to the bitmap.
                                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                                    handler.post(new Runnable() {
                                        public final void run() {
                                            if (request.listener != null) {
                                                request.listener.onImageLoaded(drawable);
                                            }
                                        }
                                    });
                                }
                            } finally {
                                // Closing in finally releases the asset stream even when decoding
                                // throws; any IOException from open, decode or close drops that
                                // request, and the loop moves to the next.
                                inputStream.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        /**
         * Checked under the same lock as load's add. When the list is empty, this thread is about
         * to finish, so a fresh thread is left in its place for load to start.
         */
        private boolean hasPendingRequests() {
            synchronized (pendingRequests) {
                if (pendingRequests.size() > 0) return true;
                // Replaced while the lock is held, so a load call that follows finds a NEW thread
                // and starts it.
                loaderThread = new Thread(loaderTask);
                return false;
            }
        }

    }


}
