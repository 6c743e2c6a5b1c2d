/*
 * Robolectric tests of MainActivity and of the menu it shares with the albums and result screens.
 * They cover the tabs and banner, the storage-permission request with its denial dialog, and the
 * promo items that open the market, a share chooser, a website, the store page and the albums.
 * They also check the exit dialog built from cached apps, and push intents that open a store page.
 * next() flattens each started intent into one string so that a single assertEquals checks action,
 * target and data. Before each test, static singletons are reset so topics and broadcast receivers
 * from an earlier test do not carry over.
 */
package com.pelvador.coffeemugphotoframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PKG = "com.pelvador.coffeemugphotoframe";
    /**
     * The form next() gives a VIEW intent on a Play Store details URL; a package name is appended
     * to complete it.
     */
    private static final String STORE = "android.intent.action.VIEW https://play.google.com/store/apps/details?id=";

    @Before
    public void reset() throws Exception {
        // The messaging instance keeps its topics set across tests, so it is emptied before each
        // test.
        FirebaseMessaging.getInstance().topics.clear();
        // LocalBroadcastManager caches a static instance together with its registered receivers.
        // Nulling it drops receivers left by activities from earlier tests, so a broadcast reaches
        // only the current activity.
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity main(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The same push intent serves as a launch intent, as an onNewIntent argument and as a local
     * broadcast.
     */
    private static Intent push(String pkg) {
        return new Intent(ImageSelection.ACTION_NOTIFICATION).putExtra(ImageSelection.EXTRA_PACKAGE, pkg);
    }

    /**
     * Pops the next started activity and returns null when there is none. A chooser is unwrapped
     * and marked "chooser ". An explicit intent gives its class name, and otherwise the result is
     * the action plus the data string, or the type when there is no data. For example, the share
     * item gives "chooser android.intent.action.SEND text/plain".
     */
    private static String next(Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        if (i == null) return null;
        String prefix = "";
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
            prefix = "chooser ";
            i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return prefix + (i.getComponent() != null ? i.getComponent().getClassName()
                : i.getAction() + " " + (i.getData() != null ? i.getDataString() : i.getType()));
    }

    private static AlertDialog deny(MainActivity activity, PermissionsRequest asked) {
        // Reports a denial for request code 5 with the permissions that were asked, which makes
        // the activity show its alert dialog.
        activity.onRequestPermissionsResult(5, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Dialog back(MainActivity activity) {
        // Back opens the exit dialog instead of finishing at once; idling lets it show before it
        // is read.
        activity.onBackPressed();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void mainScreenTabsPermissionAndBanner() {
        // Without the storage permission granted, creating the activity requests it with request
        // code 5.
        MainActivity activity = main(null);
        TabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Frames", tabs.getTabAt(0).getText().toString());
        assertEquals("More Apps [AD]", tabs.getTabAt(1).getText().toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.native_banner_ad_container)).getChildCount());
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        // The denial dialog cannot be cancelled. Its positive button asks again, which yields a
        // new request object, and its negative button finishes the activity.
        AlertDialog dialog = deny(activity, asked);
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());
        deny(activity, asked).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promoMenusOpenMarketShareWebsiteStoreAndAlbums() {
        MainActivity activity = main(null);
        // Menu item ids and the strings next() must return for them are matched by index; albums
        // is last.
        int[] items = {R.id.more, R.id.share_this_app, R.id.privacy_policy, R.id.action_like, R.id.action_albums};
        String[] opened = {"android.intent.action.VIEW market://search?q=pub:Example+Developer",
                "chooser android.intent.action.SEND text/plain",
                "android.intent.action.VIEW https://sites.google.com/view/exampledeveloper",
                STORE + PKG, AlbumsActivity.class.getName()};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(opened[i], next(activity));
        }
        // AlbumsActivity and FinalActivity show the same first four items and are checked only on
        // those. FinalActivity is built on a path with no file behind it.
        Intent result = new Intent().putExtra("final_image_path", "/no/such/image.jpg");
        for (Activity other : new Activity[]{Robolectric.buildActivity(AlbumsActivity.class).setup().get(),
                Robolectric.buildActivity(FinalActivity.class, result).setup().get()}) {
            for (int i = 0; i < 4; i++) {
                shadowOf(other).clickMenuItem(items[i]);
                assertEquals(opened[i], next(other));
            }
        }
    }

    @Test
    public void exitDialogShowsCachedAppsOpensStoreAndExits() throws Exception {
        // Three cached apps are stored with icon links on port 1 of the loopback address. A "Date"
        // entry holding today's date in DateFormat's default form is stored alongside them.
        JSONArray apps = new JSONArray();
        for (String name : new String[]{"beach", "garden", "snow"}) {
            apps.put(new JSONObject().put("name", name).put("package", "com.example." + name)
                    .put("icon_link", "http://127.0.0.1:1/" + name + ".png"));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences(PKG, 0).edit().putString("name", apps.toString())
                .putString("Date", DateFormat.getDateInstance().format(new Date())).commit();
        MainActivity activity = main(null);

        Dialog dialog = back(activity);
        RecyclerView grid = dialog.findViewById(R.id.appgrid);
        // The exit dialog lists the cached apps in a two-column staggered grid in their stored
        // order.
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.app_name)).getText().toString();
        }
        assertEquals(Arrays.asList("beach", "garden", "snow"), Arrays.asList(names));
        View item = grid.findViewHolderForAdapterPosition(1).itemView;
        // A down event and then an up event 50 ms later land at the centre of the second card.
        // This tap must open the store page for garden.
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(STORE + "com.example.garden", next(activity));

        // Cancel closes the dialog and keeps the activity. Exit, in a freshly opened dialog,
        // finishes it.
        dialog.findViewById(R.id.cancelImage).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        back(activity).findViewById(R.id.exitImage).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushPackageOpensStorePageAndTopicsSubscribed() {
        // With the permission granted up front, the activity makes no permission request in this
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A push in the launch intent opens the store page for its package, and startup subscribes
        // both ImageSelection.TOPIC and the app's package name as topics.
        MainActivity activity = main(push("com.example.beach"));
        assertEquals(STORE + "com.example.beach", next(activity));
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(Arrays.asList(ImageSelection.TOPIC, PKG)));
        activity.onNewIntent(push("com.example.snow"));
        assertEquals(STORE + "com.example.snow", next(activity));
        // The broadcast is delivered on the main looper, so idle must run before the started
        // activity can be read.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(push("com.example.sunset"));
        idle();
        assertEquals(STORE + "com.example.sunset", next(activity));
        // Each push started exactly one activity.
        assertNull(next(activity));

        // An empty package starts nothing.
        activity.onNewIntent(push(""));
        assertNull(next(activity));
    }
}
