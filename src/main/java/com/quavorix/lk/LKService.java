package com.quavorix.lk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.h;

/**
 * Foreground service whose action is chosen by the intent action; it offers no binding.
 */
public class LKService extends Service {

    public static final String ACTION_START_FOREGROUND_SERVICE =
            "ACTION_START_FOREGROUND_SERVICE";

    public static final String ACTION_STOP_FOREGROUND_SERVICE =
            "ACTION_STOP_FOREGROUND_SERVICE";


    private void startForegroundService() {
        // Check if require to create a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }
        else {
            // Construct and display a Notification
            Notification notification = new Notification();
            // Before Android O no channel is needed, so an empty notification is used with ID 1.
            startForeground(1 /* any unique notification-ID*/, notification);
        }

    }



    private void startMyOwnForeground(){
        
        String NOTIFICATION_CHANNEL_ID = "com.quavorix.lk";
        
        String channelName = "LK is running in background";
        
        // A channel is required from Android O on; IMPORTANCE_NONE keeps the notification from
        // showing.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        // We are using "builder-style" here.
        h.d notificationBuilder = new h.d(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.a(true)
        .a(R.drawable.ic_launcher)
        .a((CharSequence)"LK is running in background")
        .d(1)
        .a("service")
        .b();
            
        // The Android O and later path uses notification ID 2, differing from the ID 1 of the
        // older path.
        startForeground(2 /* any unique notification-ID*/, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A null action would throw here, because switching on a String calls hashCode on it.
            switch (intent.getAction()) {
                case ACTION_START_FOREGROUND_SERVICE:
                    startForegroundService();
                    break;
                case ACTION_STOP_FOREGROUND_SERVICE:
                    stopForeground(true);
                    break;
            }
        }
        
        // The system does not restart this service after killing it; it must be started again by
        // intent.
        return START_NOT_STICKY;
    }
    
}
