// Stand-in for glide-transformations (jp.wasabeef.glide.transformations): a plain box blur for Glide 4.
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Scales the picture down (a large radius blurs a smaller copy), box-blurs it three times
 * horizontally and vertically, and returns the small result; the ImageView scales it up again.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "jp.wasabeef.glide.transformations.BlurTransformation.1";
    private static final int MAX_PASS_RADIUS = 25;

    private final int radius;

    public BlurTransformation(int radius) {
        this.radius = Math.max(1, radius);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Sampling here grows with radius, so radius 60 gives sampling (60+24)/25 = 3 and pass
        // radius 20; glide-transformations' one-argument constructor keeps sampling at 1.
        int sampling = Math.max(1, (radius + MAX_PASS_RADIUS - 1) / MAX_PASS_RADIUS);
        int passRadius = Math.max(1, radius / sampling);
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, width, height, passRadius, true);
            boxBlur(temp, pixels, width, height, passRadius, false);
        }
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        if (small != toTransform) {
            small.recycle();
        }
        return result;
    }

    /** One running-sum box blur along rows (horizontal) or columns, edges clamped. */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = r * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, green = 0, blue = 0;
            for (int k = -r; k <= r; k++) {
                int c = src[index(line, clamp(k, length), width, horizontal)];
                a += c >>> 24;
                red += (c >> 16) & 0xFF;
                green += (c >> 8) & 0xFF;
                blue += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, width, horizontal)] = ((a / window) << 24) | ((red / window) << 16)
                        | ((green / window) << 8) | (blue / window);
                int out = src[index(line, clamp(i - r, length), width, horizontal)];
                int in = src[index(line, clamp(i + r + 1, length), width, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                green += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                blue += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public String toString() {
        return "BlurTransformation(radius=" + radius + ")";
    }
}
