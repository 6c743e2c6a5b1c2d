/*
 * Stands in for the photofilters library's SubFilter, one step of a Filter. The library's own
 * pixel work is native code that cannot run here, so the stand-ins do it in Java.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    Bitmap process(Bitmap inputImage);

    /** What a step does to one pixel: its red, green and blue in rgb, changed in place. */
    interface Pixel {
        void apply(int[] rgb, int x, int y);
    }

    /** Runs the rule over every pixel of the mutable bitmap, clamping the channels to 0..255. */
    static Bitmap eachPixel(Bitmap bitmap, Pixel rule) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rgb = new int[3];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            for (int c = 0; c < 3; c++) {
                rgb[c] = (pixel >> (16 - 8 * c)) & 0xff;
            }
            rule.apply(rgb, i % width, i / width);
            pixel &= 0xff000000;
            for (int c = 0; c < 3; c++) {
                pixel |= Math.max(0, Math.min(255, rgb[c])) << (16 - 8 * c);
            }
            pixels[i] = pixel;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
