/*
 * Collects game notifications in a static in-memory list, stores them in the default
 * SharedPreferences as one '#'-separated string, and sets a repeating wake-up alarm that
 * broadcasts to StartBxService. InitGameNotifications must run first, because it sets the shared
 * _mainActivity that AddNotification and InitGameNotificationsService read preferences through.
 * Callers then add entries with AddNotification and call InitGameNotificationsService, which
 * records a start time, sorts and saves the list, and arms the alarm. The public
 * GetNextGameNotification needs only a Context. It rebuilds the list from preferences, picks the
 * highest-priority due entry, and saves the list again.
 */
package com.galvenor.gameNotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvenor.BxService;
import com.galvenor.StartBxService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameNotificationsManager
{
    /**
     * Exists only in this process. GetNextGameNotification never reads it and works from the saved
     * string instead.
     */
    private static List<GameNotification> _notificationsList = null;
    private static Activity _mainActivity = null;
        
    /**
     * Orders entries by descending time, so they are saved longest-delay first.
     */
    private static void SortNotificationsList()
    {
        if (_notificationsList != null)
        {
            Collections.sort(_notificationsList, new CustomComparator());
        }
    }
    
    /**
     * Raises a time below the stored minimum up to that minimum. For example, with a minimum of
     * 600 and a time of 120, the entry is stored with 600. The default minimum here is 0, while
     * InitGameNotificationsService defaults to 3600. Entries are only held in memory until
     * InitGameNotificationsService saves them.
     */
    public static void AddNotification(String title, String message, int time, int priority, int repeats, String iconName, int id)
    {
        if (_notificationsList == null)
        {
            _notificationsList = new ArrayList<GameNotification>();
        }
        
        int gameNotificationsMinTime = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_min_time", 0);
        if (time < gameNotificationsMinTime)
        {
            time = gameNotificationsMinTime;
        }
        
        _notificationsList.add(new GameNotification(title,message,time,priority,repeats,iconName,id));
    }
    
    /**
     * Resets everything to an empty start: it stops BxService, removes the posted notification
     * with id 1, and writes an empty list, a zero start time and zero current repeats. commit()
     * writes synchronously, so the reset has been stored when this returns.
     */
    public static void InitGameNotifications(Activity mainActivity)
    {
        _mainActivity = mainActivity;
        _notificationsList = new ArrayList<GameNotification>();
        
        _mainActivity.stopService(new Intent(_mainActivity, BxService.class));
        
        NotificationManager notificationManager = (NotificationManager) _mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
        sharedPreferencesEditor.putString("game_notifications_list", "0#");
        sharedPreferencesEditor.putLong("game_notifications_service_init_time", 0);
        sharedPreferencesEditor.putInt("game_notifications_current_repeats", 0);
        sharedPreferencesEditor.commit();
    }
    
    /**
     * Does nothing until InitGameNotifications has set _mainActivity.
     */
    public static void InitGameNotificationsService()
    {   
        if (_mainActivity == null)
        {
            return;
        }
        
        _mainActivity.stopService(new Intent(_mainActivity, BxService.class));
        
        long actualTime = Calendar.getInstance().getTimeInMillis();
        final int gameNotificationsMinTime = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_min_time", 3600);
        final int gameNotificationsRepeatTime = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_repeat_time", 3600);
        
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
        // Becomes the reference point for the due check in GetNextGameNotification. Notification
        // times are measured in seconds from this moment.
        sharedPreferencesEditor.putLong("game_notifications_service_init_time", actualTime);
        sharedPreferencesEditor.commit();
        
        //Guardamos en el Shared Preferences la lista defenitiva. También el service puede usar esta lista
        SortNotificationsList();
        SaveNotificationsList(_mainActivity, _notificationsList);
        
        // The alarm is created from the UI thread, using the application context so the
        // PendingIntent is not tied to the activity.
        _mainActivity.runOnUiThread(new Runnable() {
            @Override 
            public void run() {
                AlarmManager am = (AlarmManager) _mainActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(_mainActivity.getApplicationContext(), StartBxService.class);			
				// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so a
				// second call moves the alarm instead of adding another.
				PendingIntent pi = PendingIntent.getBroadcast(_mainActivity.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				Calendar cal = Calendar.getInstance();
				// The first alarm fires gameNotificationsMinTime seconds from now. After that it
				// repeats roughly every gameNotificationsRepeatTime seconds, since both values are
				// converted to milliseconds and the alarm is inexact.
				cal.add(Calendar.SECOND, gameNotificationsMinTime);
				am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), gameNotificationsRepeatTime * 1000, pi);
           }
        });
    }
    
    /**
     * Writes the format that GetNextGameNotification parses: the count, then seven fields per
     * entry. For example, one entry ("Hi","Back",600,2,1,"icon",5) becomes
     * "1#Hi#Back#600#2#1#icon#5#".
     */
    private static void SaveNotificationsList(Context context, List<GameNotification> notificationsList)
    {
        if (context == null || notificationsList == null)
        {
            return;
        }
        
        String notificationData = "";
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        notificationData += notificationsList.size() + "#";
        for (int i = 0; i < notificationsList.size(); i++)
        {
            GameNotification currentGameNotification = notificationsList.get(i);
            notificationData += currentGameNotification.get_gameNotificationTitle() + "#";
            notificationData += currentGameNotification.get_gameNotificationMessage() + "#";
            notificationData += currentGameNotification.get_gameNotificationTime() + "#";
            notificationData += currentGameNotification.get_gameNotificationPriority() + "#";
            notificationData += currentGameNotification.get_gameNotificationRepeats() + "#";
            notificationData += currentGameNotification.get_gameNotificationIconName() + "#";
            notificationData += currentGameNotification.get_gameNotificationId() + "#";
            
            // Overwritten on each pass, so it ends as the id of the last entry in list order plus
            // one. An empty list leaves the stored value unchanged.
            sharedPreferencesEditor.putInt("game_notifications_lastid", currentGameNotification.get_gameNotificationId() + 1);
        }
        sharedPreferencesEditor.putString("game_notifications_list", notificationData);
        sharedPreferencesEditor.commit();
        
        Log.v("BxAds", "Saving notification list: - " + notificationData);
    }
    
    public static GameNotification GetNextGameNotification(Context context)
    {
        Log.v("BxAds", "GameNotifications - Line: " + PreferenceManager.getDefaultSharedPreferences(context).getString("game_notifications_list", "0#"));
        // split drops trailing empty strings, so the default "0#" gives ["0"], a count of 0, and a
        // null result.
        String notificationData[] = PreferenceManager.getDefaultSharedPreferences(context).getString("game_notifications_list", "0#").split("#");
        int index = 0;
        
        int notificationsCount = Integer.parseInt(notificationData[index]);
        if (notificationsCount > 0)
        {
            List<GameNotification> gameNotifications = new ArrayList<GameNotification>();
            for(int i = 0; i < notificationsCount; i++)
            {
                // index moves through the fields in the same order SaveNotificationsList writes
                // them. The pre-increment skips the leading count.
                String gameNotificationTitle = notificationData[++index];
                String gameNotificationMessage = notificationData[++index];

                int gameNotificationTime = Integer.parseInt(notificationData[++index]);
                int gameNotificationPriority = Integer.parseInt(notificationData[++index]);
                int gameNotificationRepeat = Integer.parseInt(notificationData[++index]);
                String gameNotificationIconName = notificationData[++index];
                int gameNotificationId = Integer.parseInt(notificationData[++index]);
                            
                gameNotifications.add(new GameNotification(gameNotificationTitle, gameNotificationMessage, gameNotificationTime, gameNotificationPriority, gameNotificationRepeat, gameNotificationIconName, gameNotificationId));
                Log.v("BxAds", "GameNotifications - Added to list");
            }

            return GameNotificationsManager.GetNextGameNotification(context, gameNotifications);
        }
        return null;
    }
    /**
     * Chooses among due entries that have repeats of 0 or more, taking the highest priority.
     * Because the comparison is strictly greater, a priority tie keeps the earlier entry. For
     * example, with 700 s elapsed, A (600 s, priority 1) and B (300 s, priority 3) are due, while
     * C (900 s, priority 5) is not, so B is returned.
     */
    private static GameNotification GetNextGameNotification(Context context, List<GameNotification> gameNotifications)
    {
        int returningIndex = -1;
        GameNotification returnGameNotification = null;
        
        if (gameNotifications != null)
        {
            // A stored value of 0, as left by InitGameNotifications, makes the elapsed time the
            // full epoch time, so every entry counts as due.
            long gameNotificationServiceInitTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("game_notifications_service_init_time", 0);
            
            long actualTime = Calendar.getInstance().getTimeInMillis();
            
            int maxPriority = -9999;
            for (int i = 0; i < gameNotifications.size(); i++)
            {
                GameNotification currentGameNotification = gameNotifications.get(i);

                //Comprobamos si ha pasado el tiempo                
                Log.v("BxAds", "GameNotifications - Going to check the time");
                // The 1000L keeps the seconds-to-milliseconds product in long arithmetic.
                if (actualTime-gameNotificationServiceInitTime >= currentGameNotification.get_gameNotificationTime() * 1000L)
                {
                    //Comprobamos si tiene mayor prioridad que las anteriores ya pasadas
                    if (currentGameNotification.get_gameNotificationPriority() > maxPriority)
                    {
                        //Comprobamos si le quedan repeticiones por realizar
                        Log.v("BxAds", "GameNotifications - Time Passed. Going to check repeats");
                        if (currentGameNotification.get_gameNotificationRepeats() >= 0)
                        {
                            Log.v("BxAds", "GameNotifications - Repeats Passed. Sending...");
                            maxPriority = currentGameNotification.get_gameNotificationPriority();
                            returningIndex = i;
                            returnGameNotification = currentGameNotification;
                        }
                    }
                }
            }
            
            if (returningIndex != -1)
            {
                // The chosen entry is updated before saving. If its repeats then fall below zero,
                // it is removed, so later calls cannot pick it again.
                returnGameNotification.Update();
                if (returnGameNotification.get_gameNotificationRepeats() < 0)
                {
                    gameNotifications.remove(returningIndex);
                }

                // The list is saved again only when an entry was chosen. An unchanged list is
                // never rewritten.
                GameNotificationsManager.SaveNotificationsList(context, gameNotifications);
            }
        }
        
        return returnGameNotification;
    }
    
    /**
     * Empties only the in-memory list. The saved string and the alarm stay as they are until the
     * next save or InitGameNotifications.
     */
    public static void ClearNotifications()
    {
        if (_notificationsList != null)
        {
            _notificationsList.clear();
        }
    }
    
    private static class CustomComparator implements Comparator<GameNotification>
    {
        @Override
        public int compare(GameNotification o1, GameNotification o2)
        {
            // Returns -1 when o1 has the larger time, putting larger times first. For example,
            // times 60 and 300 sort as 300, 60.
            return o1.get_gameNotificationTime() > o2.get_gameNotificationTime() ? -1 : (o1.get_gameNotificationTime() == o2.get_gameNotificationTime() ? 0 : 1);
        }
    }
}
