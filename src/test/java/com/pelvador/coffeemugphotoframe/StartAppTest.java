/*
 * Drives the real start sequence in virtual time. The test records uptime before building the
 * splash, then advances the main looper to 1999 ms after that point and then by 1 ms more. This
 * pins the exact moment the splash hands over to MainActivity. The captured intent then builds
 * MainActivity. The test checks both tab labels and polls until the More Apps grid has an adapter,
 * then draws the decor view into a PNG. The server and the property are cleaned up in finally even
 * if an assertion fails.
 */
package com.pelvador.coffeemugphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.tabs.TabLayout;

import catalog.CatalogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start as Android gives it: SplashScreenActivity, then after 2000 ms MainActivity, with the
 * More Apps tab served by the catalog stand-in. Leaves target/start.png, the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void launchOpensMainScreenAfterSplash() throws Exception {
        // A private server on a free port; the finally block stops it.
        CatalogServer catalog = CatalogServer.start(0, new File("stubs/catalog/catalog.json"));
        System.setProperty("catalog.url", catalog.url());
        try {
            // Read before setup, so the 2000 ms delay is measured from a moment no later than when
            // the splash schedules it.
            long start = SystemClock.uptimeMillis();
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            ViewGroup content = splash.findViewById(android.R.id.content);
            // Takes the first child of the content root's first child, so the splash layout must
            // keep the name TextView in that position.
            TextView name = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            assertEquals(splash.getString(R.string.app_name), name.getText().toString());
            assertTrue(AudienceNetworkAds.isInitialized(splash));
            // Subtracts the virtual time that setup already used, landing exactly at start + 1999
            // ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1999 - SystemClock.uptimeMillis()));
            // At 1999 ms the splash must still be running.
            assertFalse(splash.isFinishing());
            // One more millisecond reaches 2000 ms, when MainActivity must be started and the
            // splash finished.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(splash.isFinishing());

            // Built from the captured intent, so any extras the splash set are passed on.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            TabLayout tabs = main.findViewById(R.id.tab);
            assertEquals("Frames", tabs.getTabAt(0).getText().toString());
            assertEquals("More Apps [AD]", tabs.getTabAt(1).getText().toString());
            GridView apps = main.findViewById(R.id.gg1);
            // Polls at most 100 times, each running 100 ms of looper time and then sleeping 50 ms
            // of real time for the fetch thread, and stops once the adapter has items.
            for (int i = 0; i < 100 && (apps.getAdapter() == null || apps.getAdapter().getCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertNotNull(apps.getAdapter());

            View screen = main.getWindow().getDecorView();
            // Sized to the decor view as laid out under the class's screen qualifiers.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // The path is relative to the working directory, and the target folder must already
            // exist or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            System.clearProperty("catalog.url");
            catalog.stop();
        }
    }
}
