/*
 * Tests the push path through the app's Firebase services and NotificationHelper. The foreground
 * helper fakes the running-process list so the messaging service can tell whether the app is in
 * front. The push helper wraps a JSON payload under the "data" key, delivers it to a freshly built
 * service and returns the notifications that were posted. One test walks through the foreground,
 * background and picture cases, one checks that a new token is broadcast locally, and one checks
 * when NotificationHelper posts and what text it shows.
 */
package com.pelvador.coffeemugphotoframe.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.pelvador.coffeemugphotoframe.ImageSelection;
import com.pelvador.coffeemugphotoframe.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import catalog.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The message field carries a package name, which the app turns into this store URL.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.snow";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    private void foreground(boolean fg) {
        // Replaces the process list with one foreground process listing either this app's package
        // or another one.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
                "p", 1, new String[]{fg ? app.getPackageName() : "other.app"});
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
    }

    private List<Notification> push(String image, boolean withTimestamp) throws Exception {
        // The payload is serialised to a string and put under "data" in the bundle.
        JSONObject data = new JSONObject().put("title", "New").put("message", "com.example.snow")
                .put("is_background", true).put("image", image)
                .put("payload", new JSONObject().put("description", "Try it"));
        // Without a timestamp, a background push is expected to post nothing.
        if (withTimestamp) data.put("timestamp", "2024-01-01");
        Bundle b = new Bundle();
        b.putString("from", "x");
        b.putString("data", data.toString());
        // Cleared first so the returned list holds only this message's notifications.
        nm.cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        // Runs any work the service posted to the main thread before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void pushMessageForegroundBackgroundAndPicture() throws Exception {
        // Also serves the icon used for the picture case.
        CatalogServer server = CatalogServer.start(0, new File("stubs/catalog/catalog.json"));
        // Keeps the previous value so the finally block can restore it.
        String oldUrl = System.setProperty("catalog.url", server.url());
        try {
            foreground(true);
            shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
            // In the foreground with MainActivity live, the push posts no notification; the
            // activity opens the store page instead.
            assertTrue(push("", true).isEmpty());
            assertEquals(STORE, shadowOf(m).getNextStartedActivity().getDataString());

            foreground(false);
            assertTrue(push("", false).isEmpty());
            // In the background with a timestamp, exactly one notification is posted, and its
            // content intent targets MainActivity.
            List<Notification> posted = push("", true);
            assertEquals(1, posted.size());
            Intent saved = shadowOf(posted.get(0).contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), saved.getComponent().getClassName());
            MainActivity fromTap = Robolectric.buildActivity(MainActivity.class, saved).setup().get();
            // Building MainActivity from the saved intent must again open the store page.
            assertEquals(STORE, shadowOf(fromTap).getNextStartedActivity().getDataString());

            String icon = server.url().replaceAll("^(http://[^/]+).*", "$1") + "/icons/beach.png";
            posted = push(icon, true);
            assertEquals(1, posted.size());
            Notification n = posted.get(0);
            // The downloaded icon must be both the large icon and the big picture, each 48 px
            // wide.
            assertEquals(48, n.getLargeIcon().loadDrawable(app).getIntrinsicWidth());
            assertEquals(48, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        } finally {
            server.stop();
            // Restores or clears the property so later tests see it as before.
            if (oldUrl == null) System.clearProperty("catalog.url");
            else System.setProperty("catalog.url", oldUrl);
        }
    }

    @Test
    public void newTokenIsBroadcast() {
        List<String> tokens = new ArrayList<>();
        // Collects the "token" extra of every ACTION_TOKEN broadcast on the local manager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                tokens.add(i.getStringExtra("token"));
            }
        }, new IntentFilter(ImageSelection.ACTION_TOKEN));
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("tok");
        // LocalBroadcastManager delivers sendBroadcast through a main-thread handler, so the
        // looper must run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("tok"), tokens);
    }

    @Test
    public void notificationNeedsAMessageAndShowsTheText() {
        NotificationHelper helper = new NotificationHelper(app);
        // An empty message must post nothing.
        helper.show("t", "", "d", new Intent(app, MainActivity.class), null);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        helper.show("t", "m", "d", new Intent(app, MainActivity.class), null);
        // With a message present, the notification text is the description, not the message.
        assertEquals("d", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
