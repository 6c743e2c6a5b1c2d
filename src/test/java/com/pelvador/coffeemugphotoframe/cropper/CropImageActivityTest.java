/*
 * Runs CropImageActivity on a generated 400 by 300 PNG in which every pixel has a distinct colour.
 * The first test maps image coordinates to view coordinates with the fit-and-centre scale, then
 * resizes and moves the crop rectangle with two drags. It presses crop and compares every returned
 * pixel with the colour computed from its source coordinates, so any shift or scaling fails. The
 * second test starts the activity on a missing file and checks that the activity finishes with an
 * error result.
 */
package com.pelvador.coffeemugphotoframe.cropper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.pelvador.coffeemugphotoframe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CropImageActivityTest {
    /**
     * Source image width and height in pixels.
     */
    private static final int W = 400, H = 300;

    // A different colour for every pixel of the 400x300 source.
    private static int color(int x, int y) {
        // Red and green are the low 8 bits of x and y, and blue adds 128 when x ≥ 256 and 64 when
        // y ≥ 256; for example, (300, 10) gives rgb(44, 10, 128), and no two pixels of a 400×300
        // image share a colour.
        return Color.rgb(x & 255, y & 255, (x >> 8) * 128 + (y >> 8) * 64);
    }

    private static CropImageActivity start(Uri source) {
        // Inner bundle with the source URI and default options, wrapped under
        // CROP_IMAGE_EXTRA_BUNDLE, the extra the activity reads.
        Bundle bundle = new Bundle();
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", source);
        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", new CropImageOptions());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Down, one move and up at event times 0, 10 and 20 ms; the single move makes the whole
        // drag one jump.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void cropReturnsTheMovedAndResizedRectangle() throws Exception {
        int[] pixels = new int[W * H];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major fill: index i is pixel (i % W, i / W).
            pixels[i] = color(i % W, i / W);
        }
        // Written to the app cache directory and handed over as a file URI.
        File file = File.createTempFile("source", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri source = Uri.fromFile(file);
        CropImageActivity activity = start(source);

        // The image is fitted and centred in the view; the rectangle starts at (40,30)-(360,270).
        View view = activity.findViewById(R.id.cropImageView);
        // The fit scale is the smaller of the two view-to-image ratios, and ox and oy centre the
        // image, so image point (x, y) is at view (ox + x·s, oy + y·s).
        float s = Math.min(view.getWidth() / (float) W, view.getHeight() / (float) H);
        float ox = (view.getWidth() - W * s) / 2, oy = (view.getHeight() - H * s) / 2;
        // Bottom-right corner 100 left and 50 up, then the whole rectangle 20 right and 10 down.
        drag(view, ox + 360 * s, oy + 270 * s, ox + 260 * s, oy + 220 * s);
        // (150, 125) lies inside the rectangle (40,30)-(260,220) left by the first drag, so this
        // drag moves it to (60,40)-(280,230) rather than resizing it.
        drag(view, ox + 150 * s, oy + 125 * s, ox + 170 * s, oy + 135 * s);
        activity.findViewById(R.id.crop_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CropImage.ActivityResult result = shadowOf(activity).getResultIntent().getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
        assertEquals(source, result.originalImage);
        Bitmap cropped;
        // decodeStream, not decodeFile: Robolectric's FileDescriptor hook needs java.io opened.
        try (FileInputStream in = new FileInputStream(result.croppedImage.getPath())) {
            cropped = BitmapFactory.decodeStream(in);
        }
        // These come from the rectangle after both drags: width 280 − 60 = 220 and height 230 − 40
        // = 190.
        int left = 60, top = 40, width = 220, height = 190;
        assertEquals(width, cropped.getWidth());
        assertEquals(height, cropped.getHeight());
        int[] actual = new int[width * height], expected = new int[width * height];
        cropped.getPixels(actual, 0, width, 0, 0, width, height);
        for (int i = 0; i < expected.length; i++) {
            // Each expected pixel is the source colour at the rectangle offset, so the crop must
            // be unscaled and exact.
            expected[i] = color(left + i % width, top + i / width);
        }
        assertArrayEquals(expected, actual);
    }

    @Test
    public void missingSourceReturnsTheError() {
        // A path that does not exist, so loading the source must fail.
        CropImageActivity activity = start(Uri.fromFile(new File("/no/such/image.png")));

        assertTrue(activity.isFinishing());
        // The activity must finish with result code 204 rather than RESULT_OK, with a non-null
        // error in the result.
        assertEquals(204, shadowOf(activity).getResultCode());
        CropImage.ActivityResult result = shadowOf(activity).getResultIntent().getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
        assertNotNull(result.error);
    }
}
