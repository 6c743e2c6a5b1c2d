/*
 * Forwards each newly issued messaging token to in-process receivers as a local broadcast with
 * action ImageSelection.ACTION_TOKEN and the token under the "token" extra.
 */
package com.pelvador.coffeemugphotoframe.fcm;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pelvador.coffeemugphotoframe.ImageSelection;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    @Override
    public final void onNewToken(String token) {
        Intent intent = new Intent(ImageSelection.ACTION_TOKEN);
        intent.putExtra("token", token);
        // Only receivers registered through LocalBroadcastManager in this process see this intent.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
