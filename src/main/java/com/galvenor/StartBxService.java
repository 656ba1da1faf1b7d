package com.galvenor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the alarm set by GameNotificationsManager.InitGameNotificationsService() and starts
// BxService, which posts the due notification.
public class StartBxService extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        context.startService(new Intent(context, BxService.class));
    }
}
