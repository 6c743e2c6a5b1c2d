package com.zomato.photofilters.a;

/**
 * A point of a tone curve: a is x and b is y, both on the 0..255 scale.
 */
public class b {
    public float a;
    public float b;

    public b(float a, float b) {
        this.a = a;
        this.b = b;
    }
}
