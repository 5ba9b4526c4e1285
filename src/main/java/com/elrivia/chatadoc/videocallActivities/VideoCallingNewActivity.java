package com.elrivia.chatadoc.videocallActivities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.structure.HCPDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.BackgroundCallUpdateService;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.AllergyFragment;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.DrawerAdapter;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.ExerciseFragment;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.LabReportFragment;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.MedicalHistoryFragment;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.MedicationDetail;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.NotesFragment;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.PatientInfo;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.RegisteredServices;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.SignatureFragment;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.VitalsHistoryFragment;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.VitalsSetupFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The in-call screen. It shows the caller and the call state, an end-call button, and one of the
 * patient sections of inVideoCallFragment, picked from a drawer. While it runs, Utils.Call_Flag is
 * 1 (so a second incoming call is answered as busy) and BackgroundCallUpdateService shows the
 * "You are on call" notification that brings this screen back. The video stream itself is not
 * part of this app: the screen holds the session data (Token, TokboxSessionId, APIKey) but shows
 * no video.
 */
public class VideoCallingNewActivity extends AppCompatActivity {

    private static final String TAG = "VideoCallingNewActivity";
    /**
     * Drawer positions, in the order of R.array.in_call_sections.
     */
    private static final int SECTION_PATIENT_INFO = 0;
    private static final int SECTION_MEDICAL_HISTORY = 1;
    private static final int SECTION_MEDICATIONS = 2;
    private static final int SECTION_ALLERGIES = 3;
    private static final int SECTION_LAB_REPORTS = 4;
    private static final int SECTION_NOTES = 5;
    private static final int SECTION_SERVICES = 6;
    private static final int SECTION_EXERCISES = 7;
    private static final int SECTION_VITALS_HISTORY = 8;
    private static final int SECTION_VITALS_SETUP = 9;
    private static final int SECTION_SIGNATURE = 10;

    private String strToken;
    private String strTokboxSessionId;
    private String apiKEY;
    private String strAppointmentId;
    private String strCallerName;
    private String IdLog;
    private String patientId;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private TextView callStatusText;
    private ArrayList<String> sections;
    private AppPreferences mPrefs;

    private Handler handlerCallStatus;
    /**
     * The call state last shown under the caller's name.
     */
    private String shownStatus = "";
    private boolean callEnded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = new AppPreferences(this);

        Bundle data = getIntent().getExtras();
        if (data == null || data.getString("AppointmentId") == null) {
            // Opened from the "You are on call" notification after this screen was closed: there
            // is no call left to show.
            Utils.Call_Flag = 0;
            stopService(new Intent(this, BackgroundCallUpdateService.class));
            finish();
            return;
        }
        strToken = data.getString("Token");
        strTokboxSessionId = data.getString("TokboxSessionId");
        apiKEY = data.getString("APIKey");
        strAppointmentId = data.getString("AppointmentId");
        strCallerName = data.getString("CallerName");
        IdLog = data.getString("IdLog");
        patientId = data.getString("patientId");

        setContentView(R.layout.activity_video_calling_new);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The doctor is busy from now on, and the notification keeps the call reachable.
        Utils.Call_Flag = 1;
        startService(new Intent(this, BackgroundCallUpdateService.class));

        TextView callerNameText = findViewById(R.id.textInCallCallerName);
        callerNameText.setText(strCallerName);
        callStatusText = findViewById(R.id.textInCallStatus);
        showStatus();
        findViewById(R.id.btnEndCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCall("CallEnd");
            }
        });

        sections = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.in_call_sections)));
        drawerLayout = findViewById(R.id.in_call_drawer_layout);
        drawerList = findViewById(R.id.in_call_drawer_list);
        drawerList.setAdapter(new DrawerAdapter(this, sections));
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSection(position);
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.in_call_drawer_open, R.string.in_call_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After a re-creation the framework restores the section that was shown.
        if (savedInstanceState == null) {
            showSection(SECTION_PATIENT_INFO);
        }

        handlerCallStatus = new Handler();
        watchCallStatus();

        FirebaseCrashlytics.getInstance().log("6" + TAG + "onCreate");
        Utils.logfile();
    }

    /**
     * The notification of BackgroundCallUpdateService reopens this screen without call data, so
     * the running call is kept as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Utils.printLogs("in-call screen brought back");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the drawer. Otherwise it only puts the app in the background: the call goes on,
     * and the "You are on call" notification brings this screen back. The call ends only through
     * the end button or the server.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * A screen that goes away without the call being ended (for example when the system removes
     * it) must not leave the doctor marked busy.
     */
    @Override
    protected void onDestroy() {
        if (handlerCallStatus != null) {
            handlerCallStatus.removeCallbacksAndMessages(null);
        }
        if (isFinishing() && !callEnded && strAppointmentId != null) {
            Utils.Call_Flag = 0;
            stopService(new Intent(this, BackgroundCallUpdateService.class));
        }
        super.onDestroy();
    }

    /**
     * Shows the section at the given drawer position in the container, with the arguments every
     * section reads, and titles the screen with its name.
     */
    private void showSection(int position) {
        Fragment fragment = newSection(position);
        fragment.setArguments(sectionArguments());
        getFragmentManager().beginTransaction()
                .replace(R.id.in_call_section_container, fragment)
                .commit();
        drawerList.setItemChecked(position, true);
        setTitle(sections.get(position));
    }

    private Fragment newSection(int position) {
        switch (position) {
            case SECTION_MEDICAL_HISTORY:
                return new MedicalHistoryFragment();
            case SECTION_MEDICATIONS:
                return new MedicationDetail();
            case SECTION_ALLERGIES:
                return new AllergyFragment();
            case SECTION_LAB_REPORTS:
                return new LabReportFragment();
            case SECTION_NOTES:
                return new NotesFragment();
            case SECTION_SERVICES:
                return new RegisteredServices();
            case SECTION_EXERCISES:
                return new ExerciseFragment();
            case SECTION_VITALS_HISTORY:
                return new VitalsHistoryFragment();
            case SECTION_VITALS_SETUP:
                return new VitalsSetupFragment();
            case SECTION_SIGNATURE:
                return new SignatureFragment();
            case SECTION_PATIENT_INFO:
            default:
                return new PatientInfo();
        }
    }

    /**
     * The sections read the appointment id under two spellings: "AppointmentId" (PatientInfo,
     * RegisteredServices, ExerciseFragment, VitalsSetupFragment) and "appointmentId"
     * (LabReportFragment, NotesFragment). NotesFragment also reads the signed-in HCP as doctorId
     * and doctorName.
     */
    private Bundle sectionArguments() {
        HCPDTO hcp = mPrefs.getHCP();
        Bundle arguments = new Bundle();
        arguments.putString("patientId", patientId);
        arguments.putString("AppointmentId", strAppointmentId);
        arguments.putString("appointmentId", strAppointmentId);
        arguments.putString("doctorId", hcp.HCPId);
        arguments.putString("doctorName", (hcp.FirstName + " " + hcp.LastName).trim());
        return arguments;
    }

    /**
     * Checks Utils.callStatus, which the push service writes, once a second until the call ends.
     * "CallEnd" and "CallTimeEnd" end the call; "InCallNotification", "AskToExtend" and
     * "ImageCapture" carry a notice for the doctor, shown once; any other value is a call state
     * (connecting, ringing) shown under the caller's name.
     */
    private void watchCallStatus() {
        handlerCallStatus.postDelayed(new Runnable() {
            @Override
            public void run() {
                String status = Utils.callStatus;
                if (status.equalsIgnoreCase("CallEnd") || status.equalsIgnoreCase("CallTimeEnd")) {
                    String message = Utils.notification_message;
                    Toast.makeText(VideoCallingNewActivity.this,
                            message == null || message.isEmpty() ? getString(R.string.in_call_ended) : message,
                            Toast.LENGTH_LONG).show();
                    endCall(status);
                    return;
                }
                if (status.equalsIgnoreCase("InCallNotification")) {
                    Utils.callStatus = shownStatus;
                    showNotice(null, Utils.notification_message);
                } else if (status.equalsIgnoreCase("AskToExtend") || status.equalsIgnoreCase("ImageCapture")) {
                    Utils.callStatus = shownStatus;
                    showNotice(Utils.dialogTitle, Utils.notification_message);
                } else if (!status.equals(shownStatus)) {
                    showStatus();
                }
                handlerCallStatus.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Shows the current call state, or the connecting label while none is set.
     */
    private void showStatus() {
        shownStatus = Utils.callStatus;
        callStatusText.setText(shownStatus.isEmpty() ? getString(R.string.lbl_connecting) : shownStatus);
    }

    private void showNotice(String title, String message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Leaves the call: the status stays "CallEnd" (or "CallTimeEnd"), so an incoming-call screen
     * left underneath closes instead of ringing again; the doctor is no longer busy and the
     * on-call notification goes away.
     */
    private void endCall(String status) {
        if (callEnded) {
            return;
        }
        callEnded = true;
        handlerCallStatus.removeCallbacksAndMessages(null);
        Utils.callStatus = status;
        Utils.Call_Flag = 0;
        stopService(new Intent(this, BackgroundCallUpdateService.class));
        finish();
    }
}
