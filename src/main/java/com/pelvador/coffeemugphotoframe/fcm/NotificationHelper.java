/*
 * Posts app notifications on one channel, plays the bundled raw "notification" sound, and tells
 * whether the app's package is in the foreground. Callers construct a helper, which creates the
 * channel on Android O and later, and then call show. show builds the PendingIntent and a per-call
 * id. It then takes one of two routes: showBigPicture when an image URL downloads and decodes, or
 * showNotification otherwise. Each route posts through NotificationManager and then calls
 * playSound, so the raw sound plays on top of the builder's sound setting. isAppInBackground is
 * static and independent of any instance.
 */
package com.pelvador.coffeemugphotoframe.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.pelvador.coffeemugphotoframe.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public final class NotificationHelper {

    /**
     * The same id names the channel created below and the channel every builder in show posts to.
     */
    String channelId = "NotificationService";
    private Context context;
    public NotificationHelper(Context context) {
        this.context = context;

        // Runs on every construction; re-creating an existing channel id updates its name and
        // description instead of adding a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, this.context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(this.context.getString(R.string.app_name));
            this.context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Blocks the calling thread until the download ends. It returns null on any IOException,
     * including an HTTP error status raised by getInputStream, and also when the bytes are not a
     * decodable image.
     */
    private static Bitmap downloadBitmap(String url) {
        try {
            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showBigPicture(Bitmap icon, NotificationCompat.Builder notBuilder, String mTitle, String mMessage, PendingIntent resultIntent, Uri soundUri, int mNotificationId) {
        NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle();
        bigStyle.setBigContentTitle(mTitle);
        // Html.fromHtml strips markup for the expanded summary, while the collapsed content text
        // below keeps the raw string.
        bigStyle.setSummaryText(Html.fromHtml(mMessage).toString());
        bigStyle.bigPicture(icon);

        NotificationCompat.Builder notBuilders = notBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mTitle)
                .setContentText(mMessage)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setStyle(bigStyle);

        notBuilders.setContentIntent(resultIntent);

        // The downloaded bitmap serves as both the expanded picture and the collapsed large icon.
        notBuilders.setLargeIcon(icon);

        Notification notification = notBuilders.build();
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationmanager.notify(mNotificationId, notification);

        playSound();
    }

    private void showNotification(NotificationCompat.Builder notBuilder, String mTitle, String mMessage, PendingIntent resultIntent, Uri soundUri, int mNotificationId) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(mMessage);

        NotificationCompat.Builder notBuilders = notBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mTitle)
                .setContentText(mMessage)
                .setAutoCancel(true);

        notBuilders.setContentIntent(resultIntent);

        notBuilders.setSound(soundUri);
        // Without a downloaded image, the launcher icon is used as the large icon.
        notBuilders.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

        Notification notification = notBuilders.build();
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationmanager.notify(mNotificationId, notification);

        playSound();
    }

    /**
     * Starts from true and turns false only on a positive match. On API 21 and later, that is any
     * process at foreground importance whose package list contains this package. On older
     * releases, it is the top activity of the single most recent task belonging to this package.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : list) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String string : processInfo.pkgList) {
                        if (string.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Requests only the most recent task, so index 0 is the top task.
            List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(1);
            ComponentName componentInfo = taskList.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

    public final void playSound() {
        try {
            // Points at res/raw/notification in this package. Any failure is caught and printed,
            // so a missing sound never stops the notification that was already posted.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty mMessage posts nothing. The text shown is description; mMessage only decides
     * whether to post.
     */
    public final void show(String mTitle, String mMessage, String description, Intent intent, String imageUrl) {
        if (!TextUtils.isEmpty(mMessage)) {
            // The cast keeps the low 32 bits and can be negative; for example, 1700000000000 ms
            // becomes -807049216. Calls in different milliseconds get distinct ids, while two in
            // the same millisecond share one, and the later notification replaces the earlier.
            int mNotificationId = (int) System.currentTimeMillis();
            // setFlags replaces every flag the caller set on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Lets the opened activity learn which notification id launched it.
            intent.putExtra("UID", mNotificationId);

            // Uses the notification id as request code. FLAG_CANCEL_CURRENT discards any matching
            // earlier PendingIntent, so the new extras are the ones delivered.
            PendingIntent resultIntent = PendingIntent.getActivity(context, mNotificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context, channelId);

            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");

            if (!TextUtils.isEmpty(imageUrl)) {

                // Only a plausible web URL gets a picture download; anything else shows nothing
                if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {

                    // A failed download falls back to the plain notification, so the message is
                    // still shown.
                    Bitmap icon = downloadBitmap(imageUrl);

                    if (icon != null) {
                        showBigPicture(icon, notBuilder, mTitle, description, resultIntent, soundUri, mNotificationId);
                    } else {
                        showNotification(notBuilder, mTitle, description, resultIntent, soundUri, mNotificationId);
                    }
                }
            } else {
                showNotification(notBuilder, mTitle, description, resultIntent, soundUri, mNotificationId);
            }
        }
    }
}
