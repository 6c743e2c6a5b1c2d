/*
 * Stands in for the photofilters library's ToneCurveSubFilter. The curves come from the project's
 * spline (com.zomato.photofilters.geometry.BezierSpline); the rgb curve applies to every channel,
 * then each channel's own curve. A null curve leaves its channel as it is.
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.geometry.BezierSpline;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ToneCurveSubFilter implements SubFilter {
    private final int[] rgbCurve;
    private final int[][] channelCurves;

    public ToneCurveSubFilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        rgbCurve = curve(rgbKnots);
        channelCurves = new int[][]{curve(redKnots), curve(greenKnots), curve(blueKnots)};
    }

    private static int[] curve(Point[] knots) {
        return knots == null ? null : BezierSpline.curveGenerator(knots);
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return SubFilter.eachPixel(inputImage, (rgb, x, y) -> {
            for (int c = 0; c < 3; c++) {
                if (rgbCurve != null) {
                    rgb[c] = rgbCurve[rgb[c]];
                }
                if (channelCurves[c] != null) {
                    rgb[c] = channelCurves[c][rgb[c]];
                }
            }
        });
    }
}
