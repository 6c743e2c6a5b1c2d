/*
 * Robolectric check of the album screen. With nothing saved, the image view shows and the grid is
 * hidden; after three JPEGs and one PNG are written to the "Coffee Mug Photo Frame" folder, the
 * grid shows with two columns and three items, each tap starts FinalActivity with that file's
 * path, and the Up button finishes the screen.
 */
package com.pelvador.coffeemugphotoframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AlbumsActivityTest {
    /**
     * Sends a down and an up at the child's centre, in the grid's own coordinates, so the grid's
     * touch handling sees a tap on that item.
     */
    private static void tap(View v, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void albumsGridTapOpensImageAndUpFinishes() throws Exception {
        // Built before any file is written, so this instance sees an empty folder.
        Activity empty = Robolectric.buildActivity(AlbumsActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.card_recycler).getVisibility());

        File dir = new File(Environment.getExternalStorageDirectory(), "Coffee Mug Photo Frame");
        dir.mkdirs();
        Set<String> jpgs = new HashSet<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.png"}) {
            File f = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Every file holds PNG data whatever its name, so only the extension can keep
                // d.png out of the grid.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (name.endsWith(".jpg")) jpgs.add(f.getPath());
        }
        Activity a = Robolectric.buildActivity(AlbumsActivity.class).setup().get();
        // Runs the tasks queued on the main looper so the grid is filled and laid out before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = a.findViewById(R.id.card_recycler);
        assertEquals(View.GONE, a.findViewById(R.id.image).getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());

        Set<String> opened = new HashSet<>();
        // Each position is tapped once; collecting the paths in a set checks that the three taps
        // open exactly the three JPEGs, in whatever order the grid lists them.
        for (int i = 0; i < 3; i++) {
            tap(grid, grid.getLayoutManager().findViewByPosition(i));
            android.content.Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
            opened.add(next.getStringExtra("final_image_path"));
        }
        assertEquals(jpgs, opened);

        // android.R.id.home is the action bar's Up button.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }
}
