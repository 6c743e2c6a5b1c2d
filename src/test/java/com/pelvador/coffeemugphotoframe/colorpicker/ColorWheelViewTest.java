package com.pelvador.coffeemugphotoframe.colorpicker;

import static org.junit.Assert.assertEquals;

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
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        wheel.measure(spec, spec);
        wheel.layout(0, 0, 400, 400);

        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200 - 58, 0));
        assertEquals(Color.HSVToColor(new float[]{90, 0.5f, 1}), wheel.getColor());
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200 + 150, 200, 0));
        assertEquals(Color.HSVToColor(new float[]{90, 0.5f, 0.5f}), wheel.getColor());
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200 - 150, 200, 0));
        assertEquals(Color.HSVToColor(new float[]{90, 0.5f, 0.5f}), wheel.getColor());
    }
}
