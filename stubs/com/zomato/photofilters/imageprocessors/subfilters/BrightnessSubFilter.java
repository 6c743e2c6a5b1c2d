/* Stands in for the photofilters library's BrightnessSubFilter: adds the brightness to each channel. */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return SubFilter.eachPixel(inputImage, (rgb, x, y) -> {
            for (int c = 0; c < 3; c++) {
                rgb[c] += brightness;
            }
        });
    }
}
