/*
 * Robolectric tests of the result screen, which previews a saved JPEG and lets the user share, set
 * or delete it. Each test writes a small JPEG into the app's folder on external storage and opens
 * FinalActivity on its path. The tests then check the preview, the share grid and its chooser
 * intents, the promoted-app cards read from shared preferences, and the menu actions for
 * wallpaper, delete and albums. The static Wall.set and AlbumsActivity's static fields carry state
 * that the assertions read across activities.
 */
package com.pelvador.coffeemugphotoframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * Installs the Wall shadow for every test here, so any WallpaperManager.setBitmap call in the
 * activity lands in Wall.set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FinalActivityTest.Wall.class)
public class FinalActivityTest {
    /** Robolectric's own wallpaper shadow needs an SDK 36 class, so this one records the bitmap. */
    @Implements(WallpaperManager.class)
    public static class Wall {
        /**
         * Last bitmap handed to setBitmap. It is static and never cleared, so it is only
         * meaningful after a wallpaper call in the same test.
         */
        static Bitmap set;

        /**
         * Stands in for the four-argument setBitmap. It returns a nonzero id, which
         * WallpaperManager uses to signal success.
         */
        @Implementation
        protected int setBitmap(Bitmap b, Rect crop, boolean backup, int which) {
            set = b;
            return 1;
        }
    }

    /**
     * FileProvider keeps its parsed path roots per authority in the static sCache. Clearing it
     * makes each test rebuild them against its own storage directories instead of roots cached by
     * an earlier test.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Writes a blank 60x40 JPEG at quality 90 as Image-1.jpg. The mkdirs result is ignored because
     * the folder may already exist. The width and the file name are what later assertions check.
     */
    private static File saveJpeg() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Coffee Mug Photo Frame");
        dir.mkdirs();
        File f = new File(dir, "Image-1.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Passes the path in the "final_image_path" extra and runs the activity through setup. It then
     * drains the main looper so posted work such as loading the image and laying out the grids has
     * finished before the caller asserts.
     */
    private static FinalActivity open(String path) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FinalActivity.class).putExtra("final_image_path", path);
        FinalActivity a = Robolectric.buildActivity(FinalActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void target(String label, String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.nonLocalizedLabel = label;
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Share";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), ri);
    }

    /**
     * Clicks the share icon of grid cell i and expects a chooser wrapping an ACTION_SEND. The
     * stream must be a content URI under the app's provider authority that ends in the saved file
     * name. It returns the inner send intent so the caller can check which package it targets.
     */
    private static Intent tapShare(Activity a, GridView grid, int i) {
        grid.getChildAt(i).findViewById(R.id.shareicon).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String stream = send.getParcelableExtra(Intent.EXTRA_STREAM).toString();
        // The URI itself is the failure message, so a mismatch shows what was actually sent.
        assertTrue(stream, stream.startsWith("content://com.pelvador.coffeemugphotoframe.provider/") && stream.endsWith("/Image-1.jpg"));
        return send;
    }

    @Test
    public void resultScreenShareTargetsAndAppCards() throws Exception {
        // Five handlers are registered, but the grid shows only WhatsApp, Facebook and Instagram,
        // in that order rather than registration order, followed by a More cell. Notes and Gmail
        // never appear.
        String[][] targets = {{"Notes", "n.notes"}, {"Gmail", "g.mail"}, {"Instagram", "i.insta"}, {"Facebook", "f.fb"}, {"WhatsApp", "w.wa"}};
        for (String[] t : targets) target(t[0], t[1]);
        // Three promoted apps are stored under key "name" as JSON with unquoted keys and values;
        // they are the source of the appgrid cards checked below.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.pelvador.coffeemugphotoframe", 0).edit().putString("name",
                "[{name:A,package:com.example.a,icon_link:x},{name:B,package:com.example.b,icon_link:x},{name:C,package:com.example.c,icon_link:x}]").commit();
        FinalActivity a = open(saveJpeg().getPath());

        // A width of 60 matches the JPEG written by saveJpeg.
        assertEquals(60, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.saved_image)).getDrawable()).getBitmap().getWidth());
        GridView grid = a.findViewById(R.id.share_grid);
        String[] labels = {"WhatsApp", "Facebook", "Instagram", "More"};
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++)
            assertEquals(labels[i], ((TextView) grid.getChildAt(i).findViewById(R.id.appnametv)).getText().toString());
        // The Facebook cell pins the send to package f.fb, while the More cell leaves the package
        // null so the chooser can list every handler.
        assertEquals("f.fb", tapShare(a, grid, 1).getPackage());
        assertNull(tapShare(a, grid, 3).getPackage());

        RecyclerView apps = a.findViewById(R.id.appgrid);
        // Each card is scrolled into view and given 50 ms so its holder is bound. The view type
        // alternates by position: i % 2 * 2 gives 0, 2, 0 for positions 0, 1, 2.
        for (int i = 0; i < 3; i++) {
            apps.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertEquals(i % 2 * 2, apps.findViewHolderForAdapterPosition(i).getItemViewType());
        }
        // Card 2 holds package com.example.c, so its install button opens that package's Play
        // Store details URL.
        apps.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.install_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.c", shadowOf(a).getNextStartedActivity().getDataString());

        // A path with no file behind it leaves the preview without any drawable.
        assertNull(((ImageView) open("/nowhere/missing.jpg").findViewById(R.id.saved_image)).getDrawable());
    }

    @Test
    public void resultMenuWallpaperDeleteAlbums() throws Exception {
        File f = saveJpeg();
        // Building AlbumsActivity first fills its static imagePaths from storage, so the delete
        // below can be seen removing the path from that list.
        Robolectric.buildActivity(AlbumsActivity.class).setup();
        assertTrue(AlbumsActivity.imagePaths.contains(f.getPath()));
        FinalActivity a = open(f.getPath());

        shadowOf(a).clickMenuItem(R.id.setWallpaper);
        assertEquals("Updated wallpaper successfully", ShadowToast.getTextOfLatestToast());
        // The wallpaper bitmap is the display width minus 10 pixels; for example, a 320-pixel-wide
        // display gives 310.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels - 10, Wall.set.getWidth());
        shadowOf(open("/nowhere/missing.jpg")).clickMenuItem(R.id.setWallpaper);
        assertEquals("Image not found", ShadowToast.getTextOfLatestToast());

        // The first delete is cancelled, which must close the dialog and keep the file. The second
        // is confirmed, which removes the file, finishes the activity and updates AlbumsActivity's
        // static list and empty view.
        shadowOf(a).clickMenuItem(R.id.delete);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete?", ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        assertTrue(f.exists());
        shadowOf(a).clickMenuItem(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertFalse(f.exists());
        assertTrue(a.isFinishing());
        assertFalse(AlbumsActivity.imagePaths.contains(f.getPath()));
        assertEquals(View.VISIBLE, AlbumsActivity.emptyView.getVisibility());

        // The albums menu item starts AlbumsActivity by explicit component.
        shadowOf(a).clickMenuItem(R.id.action_albums);
        assertEquals(AlbumsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
