package com.galvenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.galvenor.crossPromotion.BxCrossPromotionManager;
import com.galvenor.gameNotifications.GameNotificationsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// A short run of the library as a game and the system call it: not a test, it asserts nothing.
// Run it with: mvn -B -q test -Dtest=GameExample
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
    @Test
    public void run() throws Exception
    {
        // The game's part: queue two notifications, due at once, and schedule the alarm.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameNotificationsManager.InitGameNotifications(activity);
        GameNotificationsManager.AddNotification("Daily reward", "Your reward is waiting", 0, 1, 0, "ic_game", 1);
        GameNotificationsManager.AddNotification("Energy full", "Come back and play", 0, 5, 0, "ic_game", 2);
        GameNotificationsManager.InitGameNotificationsService();

        // The system's part: fire the alarm and run the service that its broadcast started.
        shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(BxService.class, started).create().startCommand(0, 1);

        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        System.out.println("Posted notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " - " + notification.extras.getString(Notification.EXTRA_TEXT));

        BxCrossPromotionManager.GetInstance().AddCrossPromotionAd("https://example.com/game1", "https://example.com/game1.png");
        BxCrossPromotionManager.GetInstance().AddCrossPromotionAd("https://example.com/game2", "https://example.com/game2.png");
        System.out.println("Cross-promotion ads: " + BxCrossPromotionManager.GetInstance().GetCrossPromotionAds());
    }
}
