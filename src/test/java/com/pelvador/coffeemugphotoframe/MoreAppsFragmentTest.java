/*
 * Checks MainActivity's More Apps tab against a local catalog HTTP server, which the app finds
 * through the catalog.url system property. startCatalog gives each test a fresh server on a free
 * port and a handle on the app's shared preferences, and stopCatalog tears both servers down. Each
 * test opens MainActivity with open(), which pumps the main looper until the progress view is
 * gone, then reads the grid titles with shown(). The tests cover the list and its cache under the
 * "name" and "Date" keys, reuse of a same-day cache without the server, and an empty grid and
 * cache after a refused answer or with no network.
 */
package com.pelvador.coffeemugphotoframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import catalog.CatalogServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsFragmentTest {
    /**
     * Started anew in each test on a port the OS picks, so tests never share a server; stopCatalog
     * stops it.
     */
    private CatalogServer catalog;
    /**
     * Set only by the bad-status test; stopCatalog stops it when it is not null.
     */
    private HttpServer badCatalog;
    /**
     * The preferences file named after the app package, from which the tests read the cached list
     * ("name") and the fetch date ("Date").
     */
    private SharedPreferences prefs;

    @Before
    public void startCatalog() throws Exception {
        // Port 0 takes any free port; the data file path is relative to the working directory, so
        // tests must run from the project folder.
        catalog = CatalogServer.start(0, new File("stubs/catalog/catalog.json"));
        // MainActivity reads the catalog address from this property, so it must be set before
        // open() builds the activity.
        System.setProperty("catalog.url", catalog.url());
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.pelvador.coffeemugphotoframe", 0);
    }

    @After
    public void stopCatalog() {
        // Cleared so that later tests do not point the app at a server that has been stopped.
        System.clearProperty("catalog.url");
        catalog.stop();
        if (badCatalog != null) badCatalog.stop(0);
    }

    private static String today() {
        // Uses the default locale's date style, the form the tests expect to find stored under
        // "Date".
        return DateFormat.getDateInstance().format(new Date());
    }

    /** Builds the main screen and waits (up to 10 s) for the More Apps tab to settle. */
    private static MainActivity open() throws InterruptedException {
        // setup() runs create, start and resume, which start the tab's fetch; the loop below then
        // waits for it to finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10_000;
        do {
            // Each pass sleeps 20 ms of real time so the fetch's background thread can progress,
            // then runs main-looper tasks due within the next 100 ms of virtual time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (activity.findViewById(R.id.progress_view).getVisibility() != View.GONE && System.currentTimeMillis() < end);
        // After at most about 10 s of wall time, the test fails if the progress view is still
        // showing.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
        return activity;
    }

    private static List<String> shown(MainActivity activity) {
        // Only children the GridView has laid out are read, so an unset or empty adapter yields an
        // empty list.
        GridView grid = activity.findViewById(R.id.gg1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    @Test
    public void catalogAppsNotInstalledAreShownCachedAndOpenStore() throws Exception {
        // Registers one package with the shadow PackageManager before the activity opens, so the
        // tab sees it as installed; only four named apps are expected after that.
        PackageInfo garden = new PackageInfo();
        garden.packageName = "com.example.garden";
        garden.applicationInfo = new ApplicationInfo();
        garden.applicationInfo.packageName = garden.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(garden);

        MainActivity activity = open();
        // The grid order and the cached order must both match this list.
        List<String> names = Arrays.asList("Beach Photo Frames", "Sunset Photo Frames", "Night Sky Photo Frames", "Snow Photo Frames");
        assertEquals(names, shown(activity));
        // The "[]" default turns a missing cache into a length mismatch rather than an exception.
        JSONArray cached = new JSONArray(prefs.getString("name", "[]"));
        assertEquals(4, cached.length());
        for (int i = 0; i < 4; i++) {
            assertEquals(names.get(i), cached.getJSONObject(i).getString("name"));
        }
        assertEquals(today(), prefs.getString("Date", null));

        GridView grid = activity.findViewById(R.id.gg1);
        // Clicking position 3, the fourth item, must start an activity whose data is the Play
        // Store details page for that item's package.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.snow",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameDayCacheIsReusedWithoutFetching() throws Exception {
        // Seeds a two-app cache dated today; commit() writes synchronously, so the activity built
        // next sees it.
        prefs.edit().putString("Date", today()).putString("name", "[{\"name\":\"Cached A\",\"package\":\"com.example.a\",\"icon_link\":\"a.png\"},"
                + "{\"name\":\"Cached B\",\"package\":\"com.example.b\",\"icon_link\":\"b.png\"}]").commit();
        // With the server stopped, any fetch would fail, so seeing both cached names shows that
        // the cache was used.
        catalog.stop();
        assertEquals(Arrays.asList("Cached A", "Cached B"), shown(open()));
    }

    @Test
    public void badStatusOrOfflineShowsNothingAndCachesNothing() throws Exception {
        // Counts requests, so the test can require exactly one fetch.
        AtomicInteger asked = new AtomicInteger();
        badCatalog = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Always answers HTTP 200, but with status "0" and one app; the app must treat this as a
        // refusal.
        badCatalog.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] body = "{\"status\":\"0\",\"data\":[{\"name\":\"X\",\"package\":\"com.example.x\",\"icon_link\":\"x.png\"}]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        badCatalog.start();
        // The path does not matter, because the "/" context matches every request.
        System.setProperty("catalog.url", "http://127.0.0.1:" + badCatalog.getAddress().getPort() + "/getjson.php");
        // The grid never receives an adapter when the status is refused.
        assertNull(((GridView) open().findViewById(R.id.gg1)).getAdapter());
        assertEquals(1, asked.get());
        // A refused answer must not write anything to the cache.
        assertFalse(prefs.contains("name"));

        // The working server is restored here so that only the lack of a network can explain an
        // empty result below.
        System.setProperty("catalog.url", catalog.url());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every known network as disconnected, so the app should not fetch at all.
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // With no network, the grid is expected to be empty and nothing is cached.
        assertTrue(shown(open()).isEmpty());
        assertFalse(prefs.contains("name"));
    }
}
