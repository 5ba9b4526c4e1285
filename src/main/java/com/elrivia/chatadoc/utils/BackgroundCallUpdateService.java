/*
 * Runs a sticky foreground service while a call is active, showing an "on call" notification that
 * reopens VideoCallingNewActivity when tapped. onStartCommand first promotes the service with
 * StartForeground, then starts a main-thread Handler loop that reposts itself every timeinterval
 * seconds. onDestroy sets stopService, which ends the loop at its next run. The loop body does
 * nothing except check that flag.
 */
package com.elrivia.chatadoc.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.videocallActivities.VideoCallingNewActivity;

import java.util.concurrent.TimeUnit;

public class BackgroundCallUpdateService extends Service {
    private final String TAG = "BackgroundLocationCAD";
    private final String TAG_LOCATION = "TAG_LOCATION";
    private Context context;
    /**
     * Read as seconds by TimeUnit.SECONDS.toMillis, so 3 * 60 * 1 = 180 s gives a repost every
     * 180000 ms, three minutes.
     */
    long timeinterval = 3 * 60 * 1;
    /**
     * Set only in onDestroy, and read by the Handler runnable, which runs on the same main thread.
     */
    private boolean stopService =false;
    private String strApikey,strCallerName;
    private String strToken, strAppoinmentId, strVCSessionId,logId,hcpimage;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Promotes the service before any other work. Each onStartCommand call also starts another
        // Handler loop, and stopService ends all of them.
        StartForeground(intent);
        final Handler handler = new Handler();
        // Reschedules itself every timeinterval seconds until the service is destroyed
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(stopService)
                        return;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // finally runs even when the try block returns, so this second check is what
                    // actually stops the rescheduling once stopService is true.
                    if (stopService)
                        return;
                    handler.postDelayed(this, TimeUnit.SECONDS.toMillis(timeinterval));
                }
            }
        }, 3000);
        // START_STICKY lets the system recreate the service after it is killed, and onStartCommand
        // may then get a null intent. StartForeground never reads its intent, so a null one causes
        // no error.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        Log.e(TAG,"Service Stopped");
        stopService = true;
        super.onDestroy();
    }
    private void StartForeground(Intent intent){

        Intent activityIntent = new Intent(context, VideoCallingNewActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        pendingIntent=PendingIntent.getActivity(this,0,activityIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // Notification channels exist only from Android O on. Below that, the channel id given to
        // the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "channel_location", "channel_location",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(getApplicationContext(),"channel_location");
            builder.setChannelId("channel_location");
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);

        } else {
            builder = new NotificationCompat.Builder(getApplicationContext(), "channel_location");
        }
        builder.setContentTitle("Chat A Doc");
        builder.setContentText("You are on call");
        builder.setSound(RingtoneManager.getActualDefaultRingtoneUri(BackgroundCallUpdateService.this, RingtoneManager.TYPE_NOTIFICATION));
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setContentIntent(pendingIntent);

        // The fixed id 101 means repeated starts replace the same notification instead of adding
        // new ones.
        startForeground(101, builder.build());
    }

}
