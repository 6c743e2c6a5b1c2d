/*
 * Stands in for the photofilters library's geometry.Point. It is the project's own spline point
 * (com.zomato.photofilters.a.b: a is x, b is y), so tone curves hand it straight to the spline.
 */
package com.zomato.photofilters.geometry;

public class Point extends com.zomato.photofilters.a.b {
    public Point(float x, float y) {
        super(x, y);
    }
}
