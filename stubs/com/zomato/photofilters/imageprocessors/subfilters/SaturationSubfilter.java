/*
 * Stands in for the photofilters library's SaturationSubfilter: moves each pixel away from its grey
 * (luma) by the factor 1 + level, never below 0, so a level of -1 or less gives grey.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float factor;

    public SaturationSubfilter(float level) {
        factor = Math.max(0f, 1f + level);
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return SubFilter.eachPixel(inputImage, (rgb, x, y) -> {
            float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
            for (int c = 0; c < 3; c++) {
                rgb[c] = Math.round(grey + (rgb[c] - grey) * factor);
            }
        });
    }
}
