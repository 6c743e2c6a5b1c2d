/*
 * Exercises ColorWheelView through touch events and through drawing at exact layout sizes. The
 * first test lays the wheel out at 400 by 400 and checks, by touch, how the inner disc and the two
 * side rings change the colour. The second test draws a wheel laid out once at 300 px and a wheel
 * laid out at 400 px and then at 300 px. It requires the two bitmaps to match, so anything the
 * view keeps from an earlier size must be rebuilt.
 */
package com.pelvador.coffeemugphotoframe.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorWheelViewTest {
    @Test
    public void discSetsHueAndSaturationRightRingSetsValueLeftRingIgnored() {
        ColorWheelView wheel = new ColorWheelView(RuntimeEnvironment.getApplication());
        // An EXACTLY spec forces a 400 px square, which puts the centre at (200, 200).
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        wheel.measure(spec, spec);
        wheel.layout(0, 0, 400, 400);

        // A touch 58 px above the centre falls in the disc and must give hue 90, saturation 0.5
        // and full value.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200 - 58, 0));
        assertEquals(Color.HSVToColor(new float[]{90, 0.5f, 1}), wheel.getColor());
        // A touch 150 px right of the centre must change only the value, to 0.5, and keep hue and
        // saturation.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200 + 150, 200, 0));
        assertEquals(Color.HSVToColor(new float[]{90, 0.5f, 0.5f}), wheel.getColor());
        // The same distance to the left must leave the colour as it was.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200 - 150, 200, 0));
        assertEquals(Color.HSVToColor(new float[]{90, 0.5f, 0.5f}), wheel.getColor());
    }

    private static Bitmap draw(ColorWheelView wheel, int... sizes) {
        // Measures and lays out at each size in turn; only the last size sets the bitmap and the
        // drawn result.
        for (int size : sizes) {
            int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            wheel.measure(spec, spec);
            wheel.layout(0, 0, size, size);
        }
        Bitmap b = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(b));
        return b;
    }

    @Test
    public void resizedWheelDrawsAsANewOne() {
        Context c = RuntimeEnvironment.getApplication();
        // sameAs compares every pixel, so a 400-then-300 wheel must draw exactly like a fresh 300
        // wheel.
        assertTrue(draw(new ColorWheelView(c), 300).sameAs(draw(new ColorWheelView(c), 400, 300)));
    }
}
