package com.mivorio.dev623845.app656871;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images no larger than the bounds they are shown in.
 */
final class BitmapDecoder {

    /** The bounds' width in pixels, 0 while unset. */
    static int maxWidth;
    /** The bounds' height in pixels, 0 while unset. */
    static int maxHeight;

    static int getMaxWidth() {
        return maxWidth;
    }

    static int getMaxHeight() {
        return maxHeight;
    }

    static boolean hasBounds() {
        return maxWidth > 0 && maxHeight > 0;
    }

    /**
     * Decodes the stream with the largest power-of-two sample size that still fills maxWidth by
     * maxHeight (no subsampling when a bound is 0), or returns null when it can't be decoded.
     */
    static Bitmap decode(InputStream inputStream, int maxWidth, int maxHeight) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = inputStream.read(buffer)) != -1) out.write(buffer, 0, length);
        byte[] data = out.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;

        int sampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
