/*
 * Posts a local notification with a given title and message that opens the inbox screen when
 * tapped. A process-wide singleton keeps the first Context passed to getInstance. showNotification
 * creates or updates the notification channel on API 26 and later, builds the notification against
 * that channel id, and posts it with the fixed id 1, so each call replaces the notification shown
 * before.
 */
package com.lannofen.clinicaltreatmentpro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {
    private static NotificationHelper instance;
    private Context context;
    private NotificationHelper(Context context) {
        this.context = context;
    }
    /**
     * synchronized so two threads calling first at the same time create only one instance; later
     * calls ignore their context argument.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }
    public void showNotification(String title, String message){
        // Constants
// The id of the channel.
        String id = "clinicaltreatment";
        // The user-visible name of the channel.
        CharSequence name = "clinicaltreatment";
        // The user-visible description of the channel.
        String description = "www.healthguide.example";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel;
        // Channels exist only from API 26; creating one with an existing id updates it instead of
        // adding another, so repeating this on each call adds no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Durations in milliseconds, alternating off and on, starting with a 100 ms wait
            // before the first buzz.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On API 26 and later, the channel decides sound, lights and vibration; setSound only
        // takes effect on older versions.
        NotificationCompat.Builder notify_builder =
                new NotificationCompat.Builder(context, id)
                        .setSmallIcon(R.drawable.ic_bell_white_24dp)
                        .setContentTitle(title)
                        .setSound(soundUri)
                        .setAutoCancel(true)
                        .setContentText(message);
        Intent notifyIntent = new Intent(context, InboxActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every
        // notification; FLAG_IMMUTABLE is required when targeting API 31 and above.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notify_builder.setContentIntent(intent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager!=null)
        notificationManager.notify(1, notify_builder.build());
    }
}
