/*
 * Posts a notification that leads back to the barcode install screen, but only when the
 * broadcast's data string names the Google Play services package, compared case-insensitively.
 * Tapping the notification fires a PendingIntent that starts the activity in a fresh task. On
 * Android O and later, a notification channel with the same ID is created before posting, because
 * the builder's channel must exist for the notification to appear there.
 */
package com.mivivik.bosemmstaging.Receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.mivivik.bosemmstaging.Activities.BarcodeInstallActivity;
import com.mivivik.bosemmstaging.R;

public class gmsUpgradeReceiver extends BroadcastReceiver {

    /**
     * Used by both the builder and the channel created on O and later; the two must match.
     */
    private final static String CHANNEL_ID = "test";
    /**
     * A fixed ID means a later post replaces an earlier notification rather than adding a second
     * one.
     */
    private final static int NOTIFICATION_ID = 187;
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCompat.Builder notificationBuilder;

            if(intent.getDataString().equalsIgnoreCase("package:com.google.android.gms")){

                Intent resultIntent = new Intent(context,BarcodeInstallActivity.class);
                // CLEAR_TASK together with NEW_TASK clears any existing task for the activity
                // before it starts.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // it on each post.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setContentTitle("Proceed with staging");
                notificationBuilder.setSmallIcon(R.drawable.ic_warning_black_24dp);
                notificationBuilder.setContentText("google play services updated successfully.Click to proceed with BOS EMM Staging");

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.getSystemService(NotificationManager.class).createNotificationChannel(
                            new NotificationChannel(CHANNEL_ID, "Staging", NotificationManager.IMPORTANCE_DEFAULT));
                }
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }

    }
}
