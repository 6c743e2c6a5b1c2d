/*
 * Handles each incoming push message in two independent passes, so one message carrying both a
 * notification and a data payload can trigger both. When NotificationHelper.isAppInBackground
 * reports the app in front, either pass only sends a local ACTION_PUSH_NOTIFICATION broadcast with
 * the text and plays the sound. Otherwise, a notification payload is ignored here. A data payload
 * is instead parsed and handed to NotificationHelper.show, which posts a tray notification that
 * opens MainActivity. The foreground check is repeated in each pass rather than shared.
 */
package com.pelvador.coffeemugphotoframe.fcm;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelvador.coffeemugphotoframe.MainActivity;
import com.pelvador.coffeemugphotoframe.ImageSelection;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Holds the helper from the most recent background data message; a new one is created per
     * message, so no state carries over between messages.
     */
    private NotificationHelper notificationHelper;

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("FirebaseMessagingServic", "From: " + remoteMessage.getFrom());
        // The foreground broadcast and sound below need only the notification body; in the
        // background this block does nothing.
        if (remoteMessage.getNotification() != null) {
            Log.e("FirebaseMessagingServic", "Notification Body: " + remoteMessage.getNotification().getBody());
            String body = remoteMessage.getNotification().getBody();

            if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                Intent pushNotification = new Intent(ImageSelection.ACTION_PUSH_NOTIFICATION);
                pushNotification.putExtra(ImageSelection.EXTRA_MESSAGE, body);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                new NotificationHelper(getApplicationContext()).playSound();
            }
        }

        // Runs whether or not the notification block above ran.
        if (remoteMessage.getData().size() > 0) {
            Log.e("FirebaseMessagingServic", "Data Payload: " + remoteMessage.getData().toString());
            try {
                // The data payload is a string-to-string map, so every value in this object starts
                // out as a string.
                JSONObject json = new JSONObject(remoteMessage.getData());
                Log.e("FirebaseMessagingServic", "push json: " + json.toString());
                try {

                    // Every key read below must be present. A missing one throws JSONException,
                    // which is logged, and no notification appears. is_background and timestamp
                    // are read only, so their values are discarded but their absence still aborts.
                    // Data values are strings, so the "data" value is parsed as JSON here.
                    JSONObject data = new JSONObject(json.getString("data"));

                    String title = data.getString("title");
                    String message = data.getString("message");
                    data.getBoolean("is_background");
                    String imageUrl = data.getString("image");
                    data.getString("timestamp");
                    JSONObject payload = data.getJSONObject("payload");

                    // For a foreground app only message is used; title, image and payload are read
                    // just to validate the shape.
                    if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
                        Intent pushNotification = new Intent(ImageSelection.ACTION_PUSH_NOTIFICATION);
                        pushNotification.putExtra(ImageSelection.EXTRA_MESSAGE, message);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                        new NotificationHelper(getApplicationContext()).playSound();
                    } else {
                        // Built for the background case only; tapping the notification opens
                        // MainActivity with the message as an extra.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra(ImageSelection.EXTRA_MESSAGE, message);

                        // The two branches differ only in the image argument: an empty image
                        // string passes null, giving a plain notification.
                        if (TextUtils.isEmpty(imageUrl)) {
                            // A payload without "description" throws JSONException here, so no
                            // notification is posted.
                            String description = payload.getString("description");
                            notificationHelper = new NotificationHelper(getApplicationContext());
                            // NotificationHelper.show calls setFlags again, so the flags that
                            // reach the PendingIntent are the ones it sets, not these.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            notificationHelper.show(title, message, description, intent, null);
                        } else {
                            String description = payload.getString("description");
                            notificationHelper = new NotificationHelper(getApplicationContext());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            notificationHelper.show(title, message, description, intent, imageUrl);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("FirebaseMessagingServic", "Json Exception: " + e.getMessage());
                } catch (Exception e) {
                    Log.e("FirebaseMessagingServic", "Exception: " + e.getMessage());
                }
            } catch (Exception e) {
                Log.e("FirebaseMessagingServic", "Exception: " + e.getMessage());
            }
        }
    }

}
