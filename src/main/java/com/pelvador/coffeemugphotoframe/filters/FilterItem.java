/*
 * Holds one filter and the bitmap it previews; the bitmap starts null.
 */
package com.pelvador.coffeemugphotoframe.filters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public final class FilterItem {
    public Bitmap bitmap = null;
    public Filter filter = new Filter();
}
