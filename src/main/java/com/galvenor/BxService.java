/*
 * Turns the notification that GameNotificationsManager picks into a system notification, then
 * stops the service. On API 26 and up, builders need a channel id, so the channel is created
 * first. A tap opens the app's launch activity when the package has one. The notification id is
 * fixed, so a new post replaces one that is still showing.
 */
package com.galvenor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.galvenor.gameNotifications.GameNotification;
import com.galvenor.gameNotifications.GameNotificationsManager;

// Started by StartBxService when the alarm fires: posts the due game notification, if any, as
// notification 1, then stops.
public class BxService extends Service
{
    /**
     * The same id creates the channel and builds the notification; if the two differed, the
     * notification would name a channel that was never created.
     */
    private static final String CHANNEL_ID = "game_notifications";
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null result means nothing is due, so only stopSelf runs and nothing is posted.
        GameNotification gameNotification = GameNotificationsManager.GetNextGameNotification(this);
        if (gameNotification != null)
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26)
            {
                // Creating a channel that already exists does not recreate it, so this can run on
                // every post.
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game notifications", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(this, CHANNEL_ID);
            }
            else
            {
                builder = new Notification.Builder(this);
            }
            
            // The icon is a drawable of the game that uses this library, found by its name.
            int iconId = getResources().getIdentifier(gameNotification.get_gameNotificationIconName(), "drawable", getPackageName());
            builder.setSmallIcon(iconId)
                   .setContentTitle(gameNotification.get_gameNotificationTitle())
                   .setContentText(gameNotification.get_gameNotificationMessage())
                   .setAutoCancel(true);
            
            // This is null when the package has no launcher activity; the notification is then
            // posted with no tap action.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null)
            {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across posts,
                // and FLAG_IMMUTABLE is required for PendingIntents from API 31.
                builder.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            notificationManager.notify(1, builder.build());
        }
        // The work above is synchronous, so the service can stop here, and START_NOT_STICKY keeps
        // the system from restarting it; the next alarm starts it again.
        stopSelf();
        return START_NOT_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service only runs through startService.
        return null;
    }
}
