/* Stands in for the photofilters library's ContrastSubFilter: scales each channel about mid-grey (128). */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return SubFilter.eachPixel(inputImage, (rgb, x, y) -> {
            for (int c = 0; c < 3; c++) {
                rgb[c] = Math.round((rgb[c] - 128) * contrast) + 128;
            }
        });
    }
}
