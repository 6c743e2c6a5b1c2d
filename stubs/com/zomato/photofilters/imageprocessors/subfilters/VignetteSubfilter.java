/*
 * Stands in for the photofilters library's VignetteSubfilter: darkens towards the edges, by
 * alpha/255 in the corners and not at all in the centre.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubfilter implements SubFilter {
    private final float strength;

    public VignetteSubfilter(Context context, int alpha) {
        strength = alpha / 255f;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        float cx = inputImage.getWidth() / 2f;
        float cy = inputImage.getHeight() / 2f;
        float corner = cx * cx + cy * cy;
        return SubFilter.eachPixel(inputImage, (rgb, x, y) -> {
            float dx = x + 0.5f - cx;
            float dy = y + 0.5f - cy;
            float keep = 1f - strength * (dx * dx + dy * dy) / corner;
            for (int c = 0; c < 3; c++) {
                rgb[c] = Math.round(rgb[c] * keep);
            }
        });
    }
}
