/*
 * Shows a full-screen incoming video call. It loops the device's default ringtone, reads call
 * details from the launching intent, and reports the ring to the server with a RingStarted POST.
 * The Busy and Start buttons stop the sound and post a body with the session id, user type "HCP",
 * the appointment id and IdLog. A once-per-second poll of the shared Utils.callStatus returns to
 * SchedulingActivity when that field becomes "CallEnd" or "CallTimeEnd". Accepting opens
 * VideoCallingNewActivity and sets the connecting label, which ends the poll. Leaving the screen
 * while missed_Call is true and notificationID is 0 writes a missed-call row through DBHelper.
 */
package com.elrivia.chatadoc.videocallActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.SchedulingActivity;
import com.elrivia.chatadoc.newcalllog.DBHelper;
import com.elrivia.chatadoc.services.WSFirebaseMessagingService;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.ApplicationContextProvider;
import com.elrivia.chatadoc.utils.Constants;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallAlarmActivity extends AppCompatActivity implements Constants, View.OnClickListener {

    private static final String TAG = "VideoCallAlarmActivity";
    /**
     * Holds the "HCPImage" extra and is stored with the missed-call row in onPause. It stays null
     * when the extra is absent or holds the text "null" in any letter case.
     */
    private String HcpImage;
    /**
     * Starts as the text "null" and is replaced only by a different extra value. It is sent as-is
     * in the Busy and Start request bodies and is passed on to the calling screen.
     */
    String IdLog = "null";
    /**
     * Parsed from the "RingingTime" extra, and only when a "Token" extra is present.
     */
    private int ringingTime;
    private String strTokboxSessionId;
    private String strToken;
    private String strCallerName;
    /**
     * Stays 0 unless an Integer "notificationId" extra is read. A nonzero value stops the
     * messaging service's static ringtone in onCreate and skips missed-call logging in onPause.
     */
    private int notificationID;
    /**
     * Must be a decimal integer string, because every request body passes it through
     * Integer.parseInt. Only JSONException is caught around that call.
     */
    private String strCallAppointmentId;
    private String apiKEY;

    /**
     * This activity, kept for the inner request classes and handler callbacks to use as context
     * for requests, dialogs, toasts and intents.
     */
    private Activity mActivity;

    private Handler handler;
    private Runnable runnable;
    /**
     * Owns the looping ringtone player. startAlarm replaces it, and stopAlarmSound releases it and
     * sets it back to null.
     */
    private MediaPlayer mPlayer;
    /**
     * Carries the status poll on the thread that ran onCreate. makeStatusBusy clears its queue
     * before finishing the screen.
     */
    private Handler handlerCallStatus;
    private AppPreferences mPrefs;

    String type = "null";
    DBHelper db;
    /**
     * Stays true until Start is pressed. onPause reads it to decide whether leaving the screen
     * counts as a missed call.
     */
    Boolean missed_Call = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_videocall);
        mActivity = this;
        mPrefs = new AppPreferences(this);

        db = new DBHelper(this);

        // show the incoming call over the lock screen and keep the screen on
        Window w = getWindow();
        if (w != null) {
            w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        // Clears any status left from an earlier call before the poll starts. A leftover "CallEnd"
        // would otherwise close this screen on the first tick.
        Utils.callStatus = "";
        // mPlayer is still null here, so the isPlaying check inside startAlarm throws, the
        // exception is caught, and a fresh player is built.
        startAlarm();
        handlerCallStatus = new Handler();
        // Starts the once-per-second status poll. It runs until the status becomes "CallEnd",
        // "CallTimeEnd" or the connecting label, or an accepted Busy finishes the screen.
        changeCallStatus();

        findViewById(R.id.btnBusy).setOnClickListener(this);
        findViewById(R.id.btnStart).setOnClickListener(this);


        TextView titleText = findViewById(R.id.textAlarmTitle);
        TextView drUsernameText = findViewById(R.id.textDrUsername);
        TextView callAlarmText = findViewById(R.id.textCallAlarm);

        drUsernameText.setText(getResources().getString(R.string.lbl_hello) + " " + mPrefs.getHCP().FirstName);


        try {
            // Each extra is read in its own try block. A missing extra, or null extras, leaves the
            // field at its default and reading goes on. The cast works only when the extra was
            // stored as an Integer; otherwise notificationID stays 0.
            if(!getIntent().getExtras().get("notificationId").equals("null")){

                notificationID = (int) getIntent().getExtras().get("notificationId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!getIntent().getExtras().get("HCPImage").toString().
                    equalsIgnoreCase("null")){
                HcpImage = getIntent().getExtras().get("HCPImage").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!getIntent().getExtras().get("IdLog").toString().
                    equalsIgnoreCase("null")){
                IdLog = getIntent().getExtras().get("IdLog").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the app is in the background, the notification that raised this call is cancelled
        // by its id. This line sits outside any try block, so the extra must be present and
        // numeric.
        if (!ApplicationContextProvider.IS_APP_IN_FOREGROUND) {
            String notificationIdText = getIntent().getExtras().get("notificationId").toString();

            // cancel notification
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationManagerCompat.cancel(Integer.parseInt(notificationIdText));

        }




        Bundle data = getIntent().getExtras();

        // Without extras, no caller details are shown and no RingStarted request is sent.
        if (data != null) {
            strTokboxSessionId = getIntent().getExtras().getString("TokboxSessionId");
            apiKEY = getIntent().getExtras().getString("APIKey");

            // A nonzero id means the call came through WSFirebaseMessagingService. That service's
            // static ringtone is stopped so only this screen's player sounds.
            if (notificationID != 0){
                WSFirebaseMessagingService.ringtone.stop();
            }

            // A "Token" extra marks a full call payload. Only then are the caller name and calling
            // label shown and the ring reported. RingingTime must parse as an int.
            if (data.containsKey("Token")) {

                strToken = getIntent().getExtras().getString("Token");
                strCallAppointmentId = getIntent().getExtras().getString("AppointmentId");
                strCallerName = getIntent().getExtras().getString("CallerName");
                ringingTime = Integer.parseInt(getIntent().getExtras().getString("RingingTime"));


                titleText.setText(strCallerName);
                callAlarmText.setText(getResources().getString(R.string.lbl_calling));


                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("SessionId", mPrefs.getSessionId());
                    jsonObject.put("UserType", "HCP");
                    jsonObject.put("AppointmentId", Integer.parseInt(strCallAppointmentId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The constructor sends the request itself. The object is not kept, and the
                // request class reaches its callbacks through the VolleyPostRequest.
                new ringStarted(jsonObject);
            }
        }

        FirebaseCrashlytics.getInstance().log("6VideoCallAlarmActivityonCreate");
        Utils.logfile();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The sound stops whenever the screen leaves the foreground. onResume starts it again
        // unless the call has ended.
        stopAlarmSound();

        // Each pause before Start inserts a row, including a plain trip to the background. The
        // timestamp text looks like two-digit day, short month, four-digit year, " & ", then
        // 12-hour time with seconds and an AM/PM marker.
        if (missed_Call.equals(true) && (notificationID == 0) ){
            Date currentTime = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy & hh:mm:ss a");
            String datetime = dateFormat.format(currentTime);
            db.insertContact(strCallerName, strCallAppointmentId, HcpImage, datetime);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate. At launch startAlarm therefore runs twice: the
        // second call stops and releases the playing first player and starts a new one.
        if (Utils.callStatus.equalsIgnoreCase("CallTimeEnd")) {
            Intent mainActivity = new Intent(mActivity, SchedulingActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
            finish();
        } else if (Utils.callStatus.equalsIgnoreCase("CallEnd")) {
            Intent mainActivity = new Intent(mActivity, SchedulingActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
            finish();
        } else {
            startAlarm();
        }
    }

    @Override
    public void onClick(View v) {
        // The sound is stopped before either request is sent, so the ringtone does not continue
        // while the progress dialog is shown. The status poll goes on, so after a refused or
        // failed request the end of the call still closes the screen.
        stopAlarmSound();

        // Both buttons send this same body. Only the endpoint differs.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SessionId", mPrefs.getSessionId());
            jsonObject.put("UserType", "HCP");
            jsonObject.put("AppointmentId", Integer.parseInt(strCallAppointmentId));
            jsonObject.put("IdLog", IdLog);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (v.getId()) {
            case R.id.btnBusy:
                new makeStatusBusy(jsonObject);
                break;

            case R.id.btnStart:

                // Cleared before the accept request is sent. The onPause that follows the call
                // screen's launch therefore logs nothing, even if the request later fails.
                missed_Call =false;
                // remove this appointment from the missed-call log
                if (db.getAllCotacts() != null && db.getAllCotacts().size() > 0 &&
                        (!db.getAllCotacts().get(db.getAllCotacts().size() - 1).
                        getApptId().equals(strCallAppointmentId) || (notificationID != 0))){
                        db.deleteContact(strCallAppointmentId);
                    }
                new acceptCall(jsonObject);
                break;
        }
    }

    private void startAlarm() {
        try {
            // Uses the device's default ringtone, played on the ring stream so the ringer volume
            // applies to it.
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // The old player is released only while it plays. A null mPlayer throws here, and that
            // exception is swallowed so a new player is still built.
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    mPlayer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayer = null;
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(this, ringtoneUri);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            // A freshly constructed player has not started, so this branch always runs. prepare()
            // is synchronous and blocks the calling thread until the source is ready.
            if (!mPlayer.isPlaying()) {
                mPlayer.setVolume(1.0f, 1.0f);
                // Looping keeps it ringing until stopAlarmSound, whatever the ringtone's length.
                mPlayer.setLooping(true);
                mPlayer.prepare();
                mPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the first call mPlayer is null, so calling it again does nothing. reset() runs before
     * release().
     */
    protected void stopAlarmSound() {
        try {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.setLooping(false);
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty body ignores the back key. The alarm leaves only through Busy, Start or the end of
     * the call.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Sends CallAccepted as soon as it is constructed and shows a progress dialog until a response
     * arrives. An error is shown as a toast.
     */
    private class acceptCall implements VolleyInterface {

        private JSONObject jsonObject;
        VolleyInterface mRequestCallback = this;

        VolleyPostRequest mVolleyService;

        public acceptCall(JSONObject jsonObject) {

            mVolleyService = new VolleyPostRequest(this, mActivity);

            this.jsonObject = jsonObject;

            mVolleyService.makePOSTRequest("https://api.clinic.example/mobilecall/CallAccepted", jsonObject, mActivity);
            // The dialog is shown after the request is queued. notifySuccess dismisses it first,
            // before parsing the response.
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            if (response != null) {
                if (!response.equals("")) {
                    JSONObject jsonObject = null;
                    try {

                        jsonObject = new JSONObject(response);
                        String strMessage = jsonObject.getString("message");
                        int apiCode = jsonObject.getInt("success");

                        // Code 0 opens the call, code 1 signs the user out, and any other code
                        // shows the server message while the alarm stays open.
                        switch (apiCode) {
                            case 0:
                                Utils.printLogs("call success 0");
                                Utils.dismissProgressDialog();
                                // The response must contain a "data" object with "patient_id". If
                                // it is missing, the JSONException is caught below and no call
                                // screen opens.
                                JSONObject object = jsonObject.getJSONObject("data");
                                Intent videoCallingActivity = new Intent(mActivity, VideoCallingNewActivity.class);
                                videoCallingActivity.putExtra("Token", strToken);
                                videoCallingActivity.putExtra("TokboxSessionId", strTokboxSessionId);
                                videoCallingActivity.putExtra("AppointmentId", strCallAppointmentId);
                                videoCallingActivity.putExtra("CallerName", strCallerName);
                                videoCallingActivity.putExtra("IdLog", IdLog);
                                videoCallingActivity.putExtra("APIKey", apiKEY);
                                videoCallingActivity.putExtra("patientId", object.getString("patient_id"));
                                // The connecting label is set before the launch, so the status
                                // poll stops rescheduling on its next tick. This activity is not
                                // finished here.
                                Utils.callStatus = getApplicationContext().getResources().getString(R.string.lbl_connecting);
                                startActivity(videoCallingActivity);
                                break;

                            case 1:
                                Utils.dismissProgressDialog();
                                Utils.signOut(mActivity);
                                break;

                            case 2:
                                Utils.dismissProgressDialog();
                                Toast.makeText(mActivity, strMessage, Toast.LENGTH_SHORT).show();
                                break;

                            case 3:
                            default:
                                Utils.dismissProgressDialog();
                                Toast.makeText(mActivity, strMessage, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (Exception e) {
                        Utils.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void notifyError(String error) {
            // The "" + prefix turns a null error into the text "null" rather than failing.
            Toast.makeText(mActivity, "" + error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends MakeStatusBusy as soon as it is constructed. On code 0 it shows the message, stops the
     * status poll and returns to scheduling.
     */
    private class makeStatusBusy implements VolleyInterface {

        private JSONObject jsonObject;
        VolleyInterface mRequestCallback = this;

        VolleyPostRequest mVolleyService;

        public makeStatusBusy(JSONObject jsonObject) {

            mVolleyService = new VolleyPostRequest(this, mActivity);

            this.jsonObject = jsonObject;

            mVolleyService.makePOSTRequest("https://api.clinic.example/mobilecall/MakeStatusBusy", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            if (response != null) {
                if (!response.equals("")) {
                    JSONObject jsonObject = null;
                    try {

                        jsonObject = new JSONObject(response);
                        String strMessage = jsonObject.getString("message");
                        int apiCode = jsonObject.getInt("success");

                        switch (apiCode) {
                            case 0:
                                Utils.printLogs("call success 0");
                                Toast.makeText(mActivity, strMessage, Toast.LENGTH_SHORT).show();
                                Intent mainActivity = new Intent(mActivity, SchedulingActivity.class);
                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mainActivity);
                                // Drops the pending poll tick so the poll does not run after
                                // finish().
                                handlerCallStatus.removeCallbacksAndMessages(null);
                                finish();
                                break;

                            case 1:
                                Utils.signOut(mActivity);
                                Utils.dismissProgressDialog();
                                break;

                            // Any other code shows the message and keeps the screen open. The poll
                            // keeps running and the sound stays off.
                            case 2:
                            default:
                                Toast.makeText(mActivity, strMessage, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void notifyError(String error) {
            Toast.makeText(mActivity, "" + error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports that the alarm is ringing. It is sent once from onCreate and shows no dialog. Codes
     * 0 and 1 show the server message, code 1 also signs out, and other codes are ignored. A
     * failed request is silent because notifyError is empty.
     */
    private class ringStarted implements VolleyInterface {

        private JSONObject jsonObject;
        VolleyInterface mRequestCallback = this;

        VolleyPostRequest mVolleyService;

        public ringStarted(JSONObject jsonObject) {

            mVolleyService = new VolleyPostRequest(this, mActivity);

            this.jsonObject = jsonObject;

            mVolleyService.makePOSTRequest("https://api.clinic.example/mobilecall/RingStarted", jsonObject, mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            if (response != null) {
                if (!response.equals("")) {
                    JSONObject jsonObject = null;
                    try {

                        jsonObject = new JSONObject(response);
                        String strMessage = jsonObject.getString("message");
                        int apiCode = jsonObject.getInt("success");

                        switch (apiCode) {
                            case 0:
                                Utils.printLogs("call success 0");
                                Toast.makeText(mActivity, strMessage, Toast.LENGTH_SHORT).show();
                                break;

                            case 1:
                                Toast.makeText(mActivity, strMessage, Toast.LENGTH_SHORT).show();
                                Utils.signOut(mActivity);
                                Utils.dismissProgressDialog();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void notifyError(String error) {
        }
    }

    /**
     * Checks Utils.callStatus every 1000 ms. It reschedules itself until the status is "CallEnd",
     * "CallTimeEnd" or the connecting label.
     */
    private void changeCallStatus() {
        // A tick reschedules only from its last branch, so at most one tick is ever pending on
        // handlerCallStatus.
        handlerCallStatus.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.printLogs("changeCallStatus Utils.isRingingCall " + Utils.callStatus);
                if (Utils.callStatus.equalsIgnoreCase("CallEnd") || Utils.callStatus.equalsIgnoreCase("CallTimeEnd")) {
                    // Shows the raw status text, for example "CallEnd", as a long toast.
                    Toast.makeText(mActivity, Utils.callStatus, Toast.LENGTH_LONG).show();
                    // The 2000 ms delay lets the toast be seen before leaving. This runnable goes
                    // on a new Handler, so clearing handlerCallStatus does not cancel it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.printLogs("call alarm finish");
                            // Resets the shared status so the next alarm screen does not close on
                            // its first tick.
                            Utils.callStatus = "";
                            Intent mainActivity = new Intent(mActivity, SchedulingActivity.class);
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainActivity);
                            mActivity.finish();
                        }
                    }, 2000);
                } else if (Utils.callStatus.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.lbl_connecting))) {
                    // The connecting label means the accept succeeded. The poll ends here without
                    // rescheduling, leaving the call to the calling screen.
                    Utils.callStatus = getApplicationContext().getResources().getString(R.string.lbl_connecting);
                } else {
                    // Every other value, including the empty string set in onCreate, keeps the
                    // poll going one second at a time.
                    changeCallStatus();
                }
            }
        }, 1000);
    }
}
