/*
 * Covers two filter helpers: BezierSpline.curveGenerator, through a helper that turns flat x, y
 * pairs into knots, and the static ThumbnailBuilder. The spline test checks the argument errors,
 * that the table has 256 entries and passes through every knot, and that it is monotone, linear
 * for collinear knots and pinned at the ends. The thumbnail test adds grey bitmaps to
 * ThumbnailBuilder's shared list, builds square thumbnails and checks each item's own filter. It
 * also checks that reset starts a new batch.
 */
package com.pelvador.coffeemugphotoframe.filters;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelvador.coffeemugphotoframe.R;
import com.zomato.photofilters.geometry.BezierSpline;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static int[] curve(int... xy) {
        Point[] knots = new Point[xy.length / 2];
        // Pairs consecutive ints as (x, y), so an odd trailing value is dropped.
        for (int i = 0; i < knots.length; i++) knots[i] = new Point(xy[2 * i], xy[2 * i + 1]);
        return BezierSpline.curveGenerator(knots);
    }

    @Test
    public void splineNeedsTwoKnotsPassesThemAndPinsTheEnds() {
        // Null knots throw NullPointerException with that message, and a single knot throws
        // IllegalArgumentException.
        NullPointerException npe = assertThrows(NullPointerException.class, () -> BezierSpline.curveGenerator(null));
        assertEquals("Knots cannot be null", npe.getMessage());
        assertThrows(IllegalArgumentException.class, () -> curve(0, 0));

        int[] knots = {0, 0, 80, 43, 149, 102, 201, 173, 255, 255};
        int[] t = curve(knots);
        // One output for each input value from 0 to 255.
        assertEquals(256, t.length);
        // Each knot (x, y) must satisfy t[x] within 1 of y.
        for (int i = 0; i < knots.length; i += 2) assertEquals(knots[i + 1], t[knots[i]], 1);
        // Non-decreasing and within 0 to 255 across the whole table.
        for (int i = 1; i < 256; i++) assertTrue(t[i - 1] <= t[i] && t[i] <= 255 && t[i - 1] >= 0);

        int[] straight = curve(0, 64, 128, 128, 254, 191);
        // Collinear knots with slope 0.5 give a line; for example, i = 100 must be within 1 of
        // 114.
        for (int i = 0; i < 254; i++) assertEquals(64 + i / 2f, straight[i], 1);

        int[] lifted = curve(0, 20, 128, 120, 255, 230);
        // The ends take the first and last knot values even when those are not 0 and 255.
        assertEquals(20, lifted[0]);
        assertEquals(230, lifted[255]);
    }

    private static FilterItem item(int brightness) {
        // A 100×50 bitmap filled with grey 100; a brightness sub-filter is added only when the
        // value is non-zero.
        FilterItem item = new FilterItem();
        item.bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        item.bitmap.eraseColor(Color.rgb(100, 100, 100));
        if (brightness != 0) item.filter.addSubFilter(new BrightnessSubFilter(brightness));
        // Adds the item to ThumbnailBuilder's static list, which persists until reset.
        ThumbnailBuilder.add(item);
        return item;
    }

    @Test
    public void thumbnailsAreSquareAndFilteredPerItemAndResetStartsANewBatch() {
        Context c = RuntimeEnvironment.getApplication();
        // Thumbnails must be squares of this dimension in pixels.
        int size = (int) c.getResources().getDimension(R.dimen.thumbnail_size);
        // Clears anything earlier tests added to the shared list.
        ThumbnailBuilder.reset();
        item(0);
        item(60);
        List<FilterItem> built = ThumbnailBuilder.buildThumbnails(c);
        assertEquals(2, built.size());
        for (FilterItem f : built) {
            assertEquals(size, f.bitmap.getWidth());
            assertEquals(size, f.bitmap.getHeight());
        }
        assertEquals(Color.rgb(100, 100, 100), built.get(0).bitmap.getPixel(size / 2, size / 2));
        // Brightness 60 lifts each channel of grey 100 to 160, and the unfiltered item stays at
        // 100.
        assertEquals(Color.rgb(160, 160, 160), built.get(1).bitmap.getPixel(size / 2, size / 2));

        ThumbnailBuilder.reset();
        item(0);
        // After reset, only the newly added item is built.
        assertEquals(1, ThumbnailBuilder.buildThumbnails(c).size());
    }
}
