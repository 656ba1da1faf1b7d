/*
 * Drives GameNotificationsManager under Robolectric and checks what it leaves behind: the list and
 * init time in the default shared preferences, the repeating alarm, and the notification that
 * BxService posts. Every case follows the order a game uses: InitGameNotifications, then
 * AddNotification, then InitGameNotificationsService, which stores the list and schedules the
 * alarm. Time is simulated by moving the stored init time back, not by waiting.
 */
package com.galvenor.gameNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galvenor.BxService;
import com.galvenor.StartBxService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class GameNotificationsManagerTest
{
    private Activity activity;
    /**
     * This is the same default store the manager uses, read and edited here directly by its keys.
     */
    private SharedPreferences preferences;
    private NotificationManager notificationManager;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        notificationManager = activity.getSystemService(NotificationManager.class);
        GameNotificationsManager.InitGameNotifications(activity);
    }

    private String storedList()
    {
        // The format is the count, then the seven fields of each entry in constructor order, each
        // field followed by '#'; the value is null if nothing was ever stored.
        return preferences.getString("game_notifications_list", null);
    }

    // The due check reads the wall clock, so the init time is moved back instead of waiting.
    private void passSeconds(long seconds)
    {
        // For example, an init time T with seconds 60 becomes T - 60000, so entries with a time of
        // 60 or less now count as due; a missing key reads as 0.
        long initTime = preferences.getLong("game_notifications_service_init_time", 0);
        preferences.edit().putLong("game_notifications_service_init_time", initTime - seconds * 1000).commit();
    }

    /**
     * This looks at the earliest scheduled alarm without removing it.
     */
    private ScheduledAlarm scheduledAlarm()
    {
        return shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    @Test
    public void queuesTheListAndSchedulesAnHourlyAlarmToStartBxService()
    {
        GameNotificationsManager.AddNotification("Hi", "Come back", 60, 1, 2, "ic_game", 5);
        GameNotificationsManager.AddNotification("Gift", "Ready", 7200, 3, 0, "ic_gift", 6);
        long before = System.currentTimeMillis();
        GameNotificationsManager.InitGameNotificationsService();

        // Times at or above the minimum are stored unchanged, and Gift, added second, is stored
        // first.
        assertEquals("2#Gift#Ready#7200#3#0#ic_gift#6#Hi#Come back#60#1#2#ic_game#5#", storedList());
        ScheduledAlarm alarm = scheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The interval is one hour in milliseconds, and the trigger falls between before and after
        // the call plus one hour, so the first fire comes an hour after
        // InitGameNotificationsService.
        assertEquals(3600 * 1000L, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + 3600 * 1000L);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3600 * 1000L);
        // The alarm targets the receiver, not BxService; the receiver then starts the service.
        assertEquals(StartBxService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firedAlarmPostsTheDueNotificationOfHighestPriority() throws Exception
    {
        GameNotificationsManager.AddNotification("Hi", "Come back", 0, 1, 0, "ic_game", 5);
        GameNotificationsManager.AddNotification("Gift", "Ready", 0, 3, 2, "ic_gift", 6);
        // With a time of 7200, this entry is not due when the alarm is sent at once, so its
        // priority 9 does not count; priority only ranks due entries.
        GameNotificationsManager.AddNotification("Later", "Not yet", 7200, 9, 0, "ic_game", 7);
        GameNotificationsManager.InitGameNotificationsService();

        // Sending the PendingIntent queues the broadcast, and idling the main looper runs
        // onReceive, which records the started service.
        scheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(BxService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BxService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(notificationManager).getNotification(1);

        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready", notification.extras.getString(Notification.EXTRA_TEXT));
        // The count stays 3, because Gift was delivered with repeats 2 and is kept with 1.
        assertEquals("3#Later#Not yet#7200#9#0#ic_game#7#Hi#Come back#0#1#0#ic_game#5#Gift#Ready#0#3#1#ic_gift#6#", storedList());
    }

    @Test
    public void clearedListIsStoredEmpty()
    {
        GameNotificationsManager.AddNotification("Hi", "Come back", 0, 1, 0, "ic_game", 5);
        GameNotificationsManager.ClearNotifications();
        GameNotificationsManager.InitGameNotificationsService();

        // "0#" is how an empty list is stored.
        assertEquals("0#", storedList());
    }

    @Test
    public void deliveryRules()
    {
        // Nothing due: no notification comes back and the service posts nothing.
        GameNotificationsManager.AddNotification("Hi", "Come back", 3600, 1, 0, "ic_game", 5);
        GameNotificationsManager.InitGameNotificationsService();
        // 60 seconds is under the 3600-second time, so the service finds nothing due.
        passSeconds(60);
        Robolectric.buildService(BxService.class).create().startCommand(0, 1);
        assertEquals(0, shadowOf(notificationManager).size());

        // An entry sent with repeats 0 is gone afterwards.
        passSeconds(3600);
        assertEquals("Hi", GameNotificationsManager.GetNextGameNotification(activity).get_gameNotificationTitle());
        assertEquals("0#", storedList());
        assertNull(GameNotificationsManager.GetNextGameNotification(activity));

        // Among due entries of equal priority, the latest time comes first.
        GameNotificationsManager.InitGameNotifications(activity);
        GameNotificationsManager.AddNotification("Early", "", 0, 1, 0, "ic_game", 5);
        GameNotificationsManager.AddNotification("Late", "", 60, 1, 0, "ic_game", 6);
        GameNotificationsManager.InitGameNotificationsService();
        // Both times, 0 and 60, are past at 120 seconds, and both entries have priority 1.
        passSeconds(120);
        assertEquals("Late", GameNotificationsManager.GetNextGameNotification(activity).get_gameNotificationTitle());

        // A time of 30 days is not due an hour after the init time.
        GameNotificationsManager.InitGameNotifications(activity);
        // In milliseconds this is 2,592,000,000, above int's maximum of 2,147,483,647, so this
        // case holds only if the due check does not multiply the time in int.
        GameNotificationsManager.AddNotification("Month", "", 30 * 24 * 3600, 1, 0, "ic_game", 5);
        GameNotificationsManager.InitGameNotificationsService();
        passSeconds(3601);
        assertNull(GameNotificationsManager.GetNextGameNotification(activity));
    }

    @Test
    public void addNotificationRaisesATimeUnderTheMinimum()
    {
        // The minimum is set directly under the manager's key, and the next line shows it applied
        // when the entry is added, not when it is delivered.
        preferences.edit().putInt("game_notifications_min_time", 600).commit();
        GameNotificationsManager.AddNotification("Hi", "Come back", 10, 1, 0, "ic_game", 5);
        GameNotificationsManager.InitGameNotificationsService();

        assertEquals("1#Hi#Come back#600#1#0#ic_game#5#", storedList());
    }
}
