/*
 * Receives Firebase Cloud Messaging data messages and turns them into local effects:
 * notifications, call-log rows in DBHelper, activity launches, broadcasts, and writes to static
 * fields on Utils that other screens read. onMessageReceived acts only on payloads that carry an
 * UpdateModule key. It first shows a plain notification when NotificationType is "Notification",
 * then branches on UpdateModule and, for calls, on ActionType and the phone's call state. An
 * incoming call while the device is busy is logged and reported to the server through
 * ReceiverOnOtherCall. Otherwise the call screen is started directly or posted as a full-screen
 * notification, whose id and ringtone are kept in static fields so a later CallEnd message can
 * cancel and stop them.
 */
package com.elrivia.chatadoc.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.SchedulingActivity;
import com.elrivia.chatadoc.newcalllog.DBHelper;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.ApplicationContextProvider;
import com.elrivia.chatadoc.utils.Constants;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.videocallActivities.VideoCallAlarmActivity;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WSFirebaseMessagingService extends FirebaseMessagingService implements Constants {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Id of the latest call notification, drawn from 1000 to 9998 in sendNotificationCall. It is
     * static so the CallEnd branch can cancel it from a later message; it stays 0 until a call
     * notification is posted in this process.
     */
    public static int notificationId;
    /**
     * Reassigned at the start of every onMessageReceived; sendNotificationCall writes through it,
     * so that method must only run after this field has been set.
     */
    DBHelper db;
    /**
     * Ringtone started by sendNotificationCall on API 26+, kept static so CallEnd can stop it;
     * null until the first such call.
     */
    public static Ringtone ringtone;

    /**
     * Sends the given JSON to the server's other-call endpoint from inside its constructor and
     * handles the reply itself, so callers just construct it and drop the reference.
     */
    private class ReceiverOnOtherCall implements VolleyInterface {
        VolleyInterface mRequestCallback ;
        JSONObject jsonObject;
        VolleyPostRequest mVolleyService;

        ReceiverOnOtherCall(JSONObject jsonData)
        {
            // The instance is its own callback, so VolleyPostRequest reports the outcome to
            // notifySuccess or notifyError below.
            mRequestCallback=this;
            mVolleyService=new VolleyPostRequest(mRequestCallback,getApplicationContext());
            jsonObject=jsonData;
            mVolleyService.makePOSTRequest("https://api.example/mobilecall/IAmOnOtherCall", jsonData, getApplicationContext());
        }
        @Override
        public void notifySuccess(String response)
        {
            // Dismisses any shared progress dialog before looking at the reply, even when the
            // reply is empty.
            Utils.dismissProgressDialog();
            // Null or empty replies are skipped. A body that is not JSON, or lacks "message" or
            // "success", throws inside the try and is only printed. A success value of 0 is just
            // logged.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject js = new JSONObject(response);
                    js.getString("message");
                    if(js.getInt("success")==0){
                        Utils.printLogs("call success 0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        @Override
        public void notifyError(String error) {

        }
    }

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        // Refreshed registration tokens are only written to AppPreferences here; nothing in this
        // method sends them anywhere.
        super.onNewToken(token);
        // Get updated InstanceID token.
        String refreshedToken = token;
        Utils.printLogs( "FCM Token " + refreshedToken);
        AppPreferences mCommonPreferences=new AppPreferences(getApplicationContext());
        mCommonPreferences.setFCMToken(refreshedToken);

        // Adding 6 to a String concatenates, so the logged text is
        // "6MyFirebaseMsgServiceonCreate".
        FirebaseCrashlytics.getInstance().log( 6 + TAG + "onCreate");
    }

    /**
     * Both notification paths and createNotificationChannel use this one id, so they all post
     * through one channel. Once that channel exists, creating it again leaves its importance and
     * sound unchanged.
     */
    String CHANNEL_ID = "my_channel_01";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Utils.printLogs("-----update---");
        Utils.printLogs("remoteMessage.getData()" + remoteMessage.getData());
        Map<String, String> data = remoteMessage.getData();
        // Created per message so that sendNotification's callers and sendNotificationCall have a
        // database helper to insert call-log rows into.
        db = new DBHelper(this);
        // Messages without UpdateModule only reach the Crashlytics log at the end.
        if (data.containsKey("UpdateModule")) {
            Utils.printLogs("-----update data---");

            Utils.printLogs("data.get(UpdateModule): " + data.get("UpdateModule"));
            // This switch runs before the UpdateModule switch, so one message can both show a
            // plain notification and drive call or appointment handling. "None" and "Alarm" do
            // nothing.
            switch (data.get("NotificationType")) {
                case "Notification":
                    sendNotification(data.get("NotificationTitle"), data.get("NotificationText"));
                    // A case-sensitive text match decides whether to log a missed call. The row's
                    // time text has the form day, short month name, four-digit year, "&", then
                    // 12-hour time with an AM/PM marker.
                    if (data.get("NotificationText").contains("You Missed one call from")) {
                        Date date = new Date();
                        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy & hh:mm:ss a");
                        String targetDate = format.format(date);
                        db.insertContact(data.get("CallerName"), data.get("AppointmentId"), data.get("userImage"), targetDate);
                    }
                    break;
                case "None":
                    break;
                case "Alarm":
                    break;
            }

            switch (data.get("UpdateModule")) {
                case "Logout":
                    Utils.signOut(getApplicationContext());
                    Utils.dismissProgressDialog();
                    break;
                case "Call":
                    // An incoming call is handled by the phone's state: IDLE may show the call
                    // screen, while OFFHOOK and RINGING both count as busy and go the missed-call
                    // route.
                    if (data.get("ActionType").equalsIgnoreCase("CallReceived")) {
                        AppPreferences mCommonPreferences = new AppPreferences(getApplicationContext());
                        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                            // When Utils.Call_Flag is 1, an idle phone is treated like the busy
                            // branches: missed-call notification, log row, and a report to the
                            // server.
                            if (Utils.Call_Flag == 1) {
                                JSONObject jsonBody = new JSONObject();
                                try {
                                    jsonBody.put("SessionId", mCommonPreferences.getSessionId());
                                    jsonBody.put("UserType", "HCP");
                                    // Sent here as an int parsed from the payload, while the
                                    // OFFHOOK and RINGING branches put the raw string.
                                    jsonBody.put("AppointmentId", Integer.parseInt(data.get("AppointmentId")));
                                    sendNotification("You missed the call from " + data.get("CallerName"), data.get("NotificationText"));
                                    Date date = new Date();
                                    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy & hh:mm:ss a");
                                    String targetDate = format.format(date);
                                    db.insertContact(data.get("CallerName"), data.get("AppointmentId"), data.get("userImage"), targetDate);

                                    // Constructing the object fires the POST; the reply is handled
                                    // asynchronously in notifySuccess.
                                    new ReceiverOnOtherCall(jsonBody);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (!ApplicationContextProvider.IS_APP_IN_FOREGROUND) {
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                                    Intent intent = new Intent(getApplicationContext(), VideoCallAlarmActivity.class);
                                    intent.putExtra("TokboxSessionId", data.get("TokboxSessionId"));
                                    intent.putExtra("Token", data.get("Token"));
                                    intent.putExtra("AppointmentId", data.get("AppointmentId"));
                                    intent.putExtra("CallerName", data.get("CallerName"));
                                    intent.putExtra("RingingTime", data.get("RingingTime"));
                                    intent.putExtra("IdLog", data.get("IdLog"));
                                    intent.putExtra("APIKey", data.get("APIKey"));
                                    // NEW_TASK is required to start an activity from a service
                                    // context, and CLEAR_TASK replaces whatever task the app
                                    // already had.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                } else {
                                    sendNotificationCall(data, data.get("NotificationTitle") + " from " + data.get("CallerName"), data.get("NotificationText"));
                                }
                            } else {
                                // App in foreground: the call activity is started directly on
                                // every API level with the same extras.
                                Intent intent = new Intent(getApplicationContext(), VideoCallAlarmActivity.class);
                                intent.putExtra("TokboxSessionId", data.get("TokboxSessionId"));
                                intent.putExtra("Token", data.get("Token"));
                                intent.putExtra("AppointmentId", data.get("AppointmentId"));
                                intent.putExtra("CallerName", data.get("CallerName"));
                                intent.putExtra("RingingTime", data.get("RingingTime"));
                                intent.putExtra("IdLog", data.get("IdLog"));
                                intent.putExtra("APIKey", data.get("APIKey"));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        } else if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                            JSONObject jsonBody = new JSONObject();
                            try {
                                jsonBody.put("SessionId", mCommonPreferences.getSessionId());
                                jsonBody.put("UserType", "HCP");
                                jsonBody.put("AppointmentId", data.get("AppointmentId"));
                                sendNotification("You missed the call from " + data.get("CallerName"), data.get("NotificationText"));
                                Date date = new Date();
                                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy & hh:mm:ss a");
                                String targetDate = format.format(date);
                                db.insertContact(data.get("CallerName"), data.get("AppointmentId"), data.get("userImage"), targetDate);
                                new ReceiverOnOtherCall(jsonBody);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                            JSONObject jsonBody = new JSONObject();
                            try {
                                jsonBody.put("SessionId", mCommonPreferences.getSessionId());
                                jsonBody.put("UserType", "HCP");
                                jsonBody.put("AppointmentId", data.get("AppointmentId"));
                                sendNotification("You missed the call from " + data.get("CallerName"), data.get("NotificationText"));
                                Date date = new Date();
                                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy & hh:mm:ss a");
                                String targetDate = format.format(date);
                                db.insertContact(data.get("CallerName"), data.get("AppointmentId"), data.get("userImage"), targetDate);
                                new ReceiverOnOtherCall(jsonBody);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } else if (data.get("ActionType").equalsIgnoreCase("ReceiverIsBusy")) {
                        // Busy replies set callStatus to the literal "CallEnd", so screens reading
                        // Utils see the same status as a normal call end.
                        Utils.callEndIdLog = data.get("IdLog");
                        Utils.notification_message = data.get("NotificationText");
                        Utils.callStatus = "CallEnd";
                    } else if (data.get("ActionType").equalsIgnoreCase("CallTimeEnd")) {
                        Utils.callEndIdLog = data.get("IdLog");
                        Utils.notification_message = data.get("NotificationText");
                        Utils.callStatus = data.get("ActionType");
                        // The title is joined with ReceiverName, not CallerName, by a single
                        // space.
                        sendNotification(data.get("NotificationTitle") + " " + data.get("ReceiverName"), data.get("NotificationText"));
                    } else if (data.get("ActionType").equalsIgnoreCase("RingingStarted")) {

                        Utils.notification_message = data.get("NotificationText");
                        Utils.printLogs("Ring started");
                        // Stores the localized ringing label rather than the ActionType text, so
                        // readers compare against that resource string.
                        Utils.callStatus = getApplicationContext().getResources().getString(R.string.lbl_ringing);
                    } else if (data.get("ActionType").equalsIgnoreCase("CallEnd")) {
                        Utils.callEndIdLog = data.get("IdLog");
                        Utils.notification_message = data.get("NotificationText");
                        Utils.callStatus = data.get("ActionType");
                        // Only when the app is in the background: below API 26 SchedulingActivity
                        // opens in a fresh task; on 26+ the call notification is cancelled by its
                        // saved id and the ringtone is stopped. In the foreground only the Utils
                        // fields change.
                        if (!ApplicationContextProvider.IS_APP_IN_FOREGROUND) {
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O){
                                Intent intent=new Intent(this,SchedulingActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                this.startActivity(intent);
                            }else {
                                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
                                notificationManagerCompat.cancel(notificationId);
                                if (ringtone != null)
                                    ringtone.stop();
                            }
                        }

                    } else if (data.get("ActionType").equalsIgnoreCase("InCallNotification")) {
                        Utils.printLogs("call end***********");
                        Utils.notification_message = data.get("NotificationText");
                        Utils.callStatus = data.get("ActionType");

                    } else if (data.get("ActionType").equalsIgnoreCase("AskToExtend")) {
                        Utils.notification_message = data.get("NotificationText");
                        Utils.dialogTitle = data.get("NotificationTitle");
                        Utils.callStatus = data.get("ActionType");
                        // AskToExtend also passes the call's start and end times through Utils for
                        // the screen that asks the user.
                        Utils.call_start_time = data.get("call_start_time");
                        Utils.call_end_time = data.get("call_end_time");
                    } else if (data.get("ActionType").equalsIgnoreCase("ImageCapture")) {
                        Utils.notification_message = data.get("NotificationText");
                        Utils.dialogTitle = data.get("NotificationTitle");
                        Utils.callStatus = data.get("ActionType");
                    }
                    break;

                case "Appointment":
                    // Relayed as a broadcast with action "Appointment"; receivers get the title,
                    // the text, and the ActionType under the key "callStatus".
                    Intent intent = new Intent("Appointment");
                    intent.putExtra("NotificationTitle", data.get("NotificationTitle"));
                    intent.putExtra("callStatus", data.get("ActionType"));
                    intent.putExtra("NotificationText", data.get("NotificationText"));
                    sendBroadcast(intent);

                    break;
                default:
                    break;
            }
        }

        // Runs for every message, including those ignored above.
        FirebaseCrashlytics.getInstance().log( 6 + TAG + "onCreate");

    }

    /**
     * Posts with the fixed id 111, so each new plain notification replaces the previous one.
     * Tapping it opens SchedulingActivity in a cleared task.
     */
    private void sendNotification(String title, String messageBody) {
        Log.d("Notification 1:", title + " :" + messageBody);
        Intent notificationIntent = new Intent(this, SchedulingActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_ONE_SHOT gives a PendingIntent that can be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        Uri uri_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = null;
        NotificationChannel notificationChannel = null;
        NotificationCompat.Builder mBuilder;
        CharSequence name = getString(R.string.channel_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // On API 26+ the channel is built with IMPORTANCE_HIGH and registered below; on those
        // versions channel settings, not the builder's priority or sound, decide how the alert
        // behaves.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.chat_a_doc))
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSound(uri_sound)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setChannelId(CHANNEL_ID);
        } else {
            // Builder for versions before API 26, where the channel id set on it has no effect and
            // priority and sound come from the builder.
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.chat_a_doc))
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSound(uri_sound)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setChannelId(CHANNEL_ID);

        }
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The channel must be registered before notify on API 26+, because a notification
                // on an unknown channel is not shown.
                notificationManager.createNotificationChannel(notificationChannel);
            }

        notificationManager.notify(111, mBuilder.build());

    }



    /**
     * Registers the shared channel with IMPORTANCE_DEFAULT and a description. If a notification
     * method already created CHANNEL_ID with high importance, the importance it was created with
     * stays.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }



    /**
     * Logs the call in DBHelper, then posts a high-priority call notification under a fresh random
     * id. Its full-screen intent, tap and "START CALL" action all open VideoCallAlarmActivity with
     * the call's payload, the ActionType as "click", and the id itself.
     */
    private void sendNotificationCall(Map<String, String> data, String title, String messageBody) {
        Log.d("Notification 1:", title + " :" + messageBody);
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy & hh:mm:ss a");
        String targetDate = format.format(date);
        db.insertContact(data.get("CallerName"), data.get("AppointmentId"), data.get("userImage"), targetDate);

        Random rand = new Random();
        // nextInt(8999) returns 0 to 8998, so the id falls in 1000 to 9998; for example, 0 gives
        // 1000 and 8998 gives 9998.
        notificationId = rand.nextInt(8999) + 1000;
        Intent notificationIntent = new Intent(this, VideoCallAlarmActivity.class);
        notificationIntent.putExtra("TokboxSessionId", data.get("TokboxSessionId"));
        notificationIntent.putExtra("Token", data.get("Token"));
        notificationIntent.putExtra("AppointmentId", data.get("AppointmentId"));
        notificationIntent.putExtra("CallerName", data.get("CallerName"));
        notificationIntent.putExtra("RingingTime", data.get("RingingTime"));
        notificationIntent.putExtra("IdLog", data.get("IdLog"));
        notificationIntent.putExtra("APIKey", data.get("APIKey"));
        notificationIntent.putExtra("click", data.get("ActionType"));
        notificationIntent.putExtra("notificationId", notificationId);
        notificationIntent.putExtra("HCPImage", data.get("userImage"));


        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means a newer call's extras overwrite those of
        // any still-pending intent for this activity; FLAG_ONE_SHOT lets it fire once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri uri_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        NotificationChannel notificationChannel = null;
        // Ongoing keeps the notification from being swiped away, setTimeoutAfter removes it after
        // 30 000 ms, and auto-cancel clears it on tap. The vibration pattern is a 0 ms wait, 10 s
        // on, 5 s off, then 10 s on.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.chat_a_doc))
                .setContentTitle(title)
                .setContentText(messageBody)
                .setFullScreenIntent(contentIntent, true)
                .addAction(R.drawable.nav_call, "START CALL", contentIntent)
                .setAutoCancel(true)
                .setOngoing(true)
                .setSound(uri_sound)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setVibrate(new long[]{0, 10000, 5000, 10000})
                .setTimeoutAfter(30000L)
                .setChannelId(CHANNEL_ID);

        int importance = NotificationManager.IMPORTANCE_HIGH;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ the device is woken first, then the default ringtone is played by hand
            // and kept in the static field. Any failure to play is printed and the notification is
            // still posted.
            wakecall();
            CharSequence name = getString(R.string.channel_name);
            notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            try {
                Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Lock-screen visibility is set on the channel before it is registered, so it only
            // applies when this call is the one that creates the channel.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        // The random id lets a later CallEnd message cancel exactly this notification.
        notificationManager.notify(notificationId, mBuilder.build());

    }

    /**
     * Acts only when the screen is not interactive. It then takes a partial wake lock, which keeps
     * the CPU running but does not turn the screen on.
     */
    private void wakecall() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (!powerManager.isInteractive()) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // The tag is fixed. The lock is acquired with a 6000 ms timeout and never released
            // explicitly, so it ends when the timeout runs out.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HCP::MyWakelockTagHCP");
            //Acquire the lock
            wl.acquire(6000);

        }
    }

}
