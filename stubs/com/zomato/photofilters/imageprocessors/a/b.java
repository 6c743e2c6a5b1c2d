/*
 * Stands in for the photofilters library's sub-filter imageprocessors.a.b. Nothing in the app
 * tells what it does, so it leaves the pixels as they are.
 */
package com.zomato.photofilters.imageprocessors.a;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class b implements SubFilter {
    @Override
    public Bitmap process(Bitmap inputImage) {
        return inputImage;
    }
}
