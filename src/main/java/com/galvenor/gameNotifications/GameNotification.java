/*
 * Holds one queued game notification: its title and message, a time that the manager tests treat
 * as seconds after the service init time, a priority, remaining repeats, an icon drawable name and
 * an id. The constructor sets every field once, and Update is the only method that changes a
 * field. BxService reads the title, message and icon name when it posts the notification.
 */
package com.galvenor.gameNotifications;

public class GameNotification
{
    private String _gameNotificationTitle;
    private String _gameNotificationMessage;
    /**
     * Seconds after the init time; the manager raises a value under the stored minimum, as in 10
     * becoming 600.
     */
    private int _gameNotificationTime;
    private int _gameNotificationPriority;
    /**
     * The entry is still delivered at 0; the manager removes it after the delivery that takes it
     * below 0.
     */
    private int _gameNotificationRepeats;
    private String _gameNotificationIconName;
    private int _gameNotificationId;
    
    public GameNotification(String title, String message, int time, int priority, int repeats, String iconName, int id)
    {
        _gameNotificationTitle = title;
        _gameNotificationMessage = message;
        _gameNotificationTime = time;
        _gameNotificationPriority = priority;
        _gameNotificationRepeats = repeats;
        _gameNotificationIconName = iconName;
        _gameNotificationId = id;
    }
    
    // Counts one delivery: the manager drops the entry once its repeats fall below 0.
    public void Update()
    {
        // There is no floor; for example, 2 becomes 1 after one send, and the entry stays stored
        // with that value.
        _gameNotificationRepeats -= 1;
    }
    
    public String get_gameNotificationTitle()
    {
        return _gameNotificationTitle;
    }
    
    public String get_gameNotificationMessage()
    {
        return _gameNotificationMessage;
    }
    
    public int get_gameNotificationTime()
    {
        return _gameNotificationTime;
    }
    
    /**
     * Among due entries the higher value wins, as when priority 3 beats priority 1 in the manager
     * tests.
     */
    public int get_gameNotificationPriority()
    {
        return _gameNotificationPriority;
    }
    
    public int get_gameNotificationRepeats()
    {
        return _gameNotificationRepeats;
    }
    
    public String get_gameNotificationIconName()
    {
        return _gameNotificationIconName;
    }
    
    public int get_gameNotificationId()
    {
        return _gameNotificationId;
    }
}
