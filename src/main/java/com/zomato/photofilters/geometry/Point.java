package com.zomato.photofilters.geometry;

/**
 * A point of a tone curve: X and Y, both on the 0..255 scale.
 */
public class Point {
    public float X;
    public float Y;

    public Point(float x, float y) {
        this.X = x;
        this.Y = y;
    }
}
