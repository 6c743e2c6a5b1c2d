/*
 * Stands in for Firebase Cloud Messaging's FirebaseMessagingService. There is no push server: a
 * message arrives when whoever plays its part calls onMessageReceived on the running service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
