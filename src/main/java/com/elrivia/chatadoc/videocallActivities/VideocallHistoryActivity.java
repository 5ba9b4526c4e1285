/*
 * Lists an HCP's video-call appointments and sends the actions taken on them to the server. The
 * "appointment_status" intent extra decides in onResume which list loads: pending calls filtered
 * by who requested them, approved calls, or past calls, whose type is picked from a spinner in the
 * action bar. Each list request is an inner VolleyInterface object that posts from its constructor
 * and shows a progress dialog. On success it parses the "data" array into CallHistoryDataObject
 * items and hands them to a new VideoCallHistoryRecyclerAdapter. Start, reschedule, status-change,
 * cancel and reject requests post one action, then relaunch this activity with a status or open
 * the calling screen; a "success" code of 1 signs the user out on every path.
 */
package com.elrivia.chatadoc.videocallActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.adapter.VideoCallHistoryRecyclerAdapter;
import com.elrivia.chatadoc.bottomview.BottomViewActivity;
import com.elrivia.chatadoc.structure.CallHistoryDataObject;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Constants;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Lists the HCP's pending, approved and past video calls, and starts, reschedules or changes the status of calls.
   The Tokbox session and token returned by the server are passed on to the video calling activity.
 */
public class VideocallHistoryActivity extends BottomViewActivity implements Constants
{
    /**
     * Tag passed to Utils.printLogs once the activity is created.
     */
    private static final String TAG = "VideocallHistoryActivity";

    /**
     * Status this screen shows; onResume reads it from the intent again and switches on it to pick
     * the list.
     */
    private String appointmentStatus;

    /**
     * Shared request body for the pending list. onResume recreates it, the two filter buttons add
     * "RequestedBy" to it, and PendingCalls adds "RequestType" and posts this same object, so keys
     * set earlier stay in it until the next onResume.
     */
    JSONObject postData;

    /**
     * Set to true by onResume when the status is "past" in any letter case; onCreateOptionsMenu
     * reads it to decide whether the past-call type spinner is built.
     */
    public Boolean videocallHistoryPast = false;
    /**
     * Action bar whose title onResume sets from the status.
     */
    ActionBar actionBar;

    /**
     * Spinner shown as the action view of the past-calls menu item; its selection picks the
     * RequestType sent by CompletedCalls.
     */
    Spinner videocallTypeSelector;

    /**
     * Source of the session id and HCP id put into every request body.
     */
    private AppPreferences mPrefs;

    /**
     * This activity, kept so the inner request classes can use it as the context for requests,
     * dialogs and intents.
     */
    private Activity mActivity;

    private Handler mHandler;

    private Runnable mRunnable;

    public String patientId;

    /**
     * Card holding the Patient and HCP filter buttons; only the Pending case in onResume makes it
     * visible.
     */
    CardView buttonlayout;

    /**
     * Filter buttons for the pending list; the selected one is drawn filled in the app color with
     * white text, the other transparent with app-color text.
     */
    Button requestedByHCP, requestedByPatient;

    String statusofcall;
    /**
     * "No record" text shown when a list response has success code 2 and hidden when a list
     * arrives.
     */
    TextView textNoRecordFound;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The list itself is not loaded here; onResume sends the request for the current status
        // each time the screen comes back to the front.
        super.onCreate(savedInstanceState);
        // Inflated with no parent and not attached, because it is added to the inherited container
        // explicitly on the next step.
        View view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate
                (R.layout.activity_videocall_history_list, null, false);

        // mainview and bt are inherited from BottomViewActivity; inserting at index 0 puts this
        // layout before any view already in the container.
        mainview.addView(view, 0);
        // Marks the options item as checked for now; onResume then checks the bottom item that
        // matches the status.
        bt.getMenu().findItem(R.id.bt_options).setChecked(true);

        textNoRecordFound = this.findViewById(R.id.textNoRecordFound);

        // mActivity must be set before any inner request class runs, since each of them uses it as
        // its context.
        mActivity = this; mPrefs = new AppPreferences(this);

        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);


        buttonlayout = findViewById(R.id.buttonLayout);
        requestedByHCP = findViewById(R.id.requestedbyhcp);
        requestedByPatient = findViewById(R.id.requestbypatient);

        // The extra is a precondition: if the intent carries no extras, getExtras() returns null
        // and this line throws.
        appointmentStatus = getIntent().getExtras().getString("appointment_status");
        // statusofcall keeps the value seen at creation and is the status ChangeStatusOfCall
        // reopens the list with. appointmentStatus is read again in every onResume.
        statusofcall = getIntent().getExtras().getString("appointment_status");

        /* This button is to get all the pending calls requested by the patients */
        requestedByPatient.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same highlight as the Patient branch of onResume, so the look matches whether
                // the filter came from a tap or from a resume.
                requestedByPatient.setBackgroundColor(getResources().getColor(R.color.app_color));
                requestedByPatient.setTextColor(getResources().getColor(R.color.white_color));
                requestedByHCP.setBackgroundColor(Color.TRANSPARENT);
                requestedByHCP.setTextColor(getResources().getColor(R.color.app_color));
                try
                {
                    // Overwrites any earlier RequestedBy on the shared body; SessionId and HCPId
                    // put there by onResume are still present, so the request is complete.
                    postData.put("RequestedBy","Patient");
                    new PendingCalls("Pending");
                    // Stores the choice in a static flag so the next onResume in Pending mode
                    // selects Patient (true) again instead of HCP.
                    Utils.List_Check=true;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

// This button is used to get all the request raised by the HCP.
        requestedByHCP.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                requestedByHCP.setBackgroundColor(getResources().getColor(R.color.app_color));
                requestedByHCP.setTextColor(getResources().getColor(R.color.white_color));
                requestedByPatient.setBackgroundColor(Color.TRANSPARENT);
                requestedByPatient.setTextColor(getResources().getColor(R.color.app_color));
                try
                {
                    // Same shared body as the Patient button, with RequestedBy now "HCP", so the
                    // next PendingCalls sends only HCP-requested calls.
                    postData.put("RequestedBy","HCP");
                    new PendingCalls("Pending");
                    // False makes the next onResume in Pending mode restore the HCP filter, e.g.
                    // after returning from another screen.
                    Utils.List_Check=false;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Logs the tag and leaves a Crashlytics breadcrumb, which shows in crash reports that this
        // screen was created.
        Utils.printLogs(TAG);
        FirebaseCrashlytics.getInstance ().log("6VideocallHistoryActivityonCreate");
        Utils.logfile ();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only the past-calls screen gets a custom menu; for other statuses the default menu from
        // the superclass is used.
        if (videocallHistoryPast)
        {
            getMenuInflater().inflate(R.menu.videocall_history_past_calls_actionbar, menu);
            // The menu item's action view is the Spinner; the cast relies on the menu resource
            // declaring a Spinner there.
            videocallTypeSelector = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.videocall_history_past_calls_spinner));

            String[] data = getResources().getStringArray(R.array.videocall_history_past_calls_types_list);
            // This adapter is replaced two lines later; the selection listener reads its labels
            // from the adapter built from the same string array.
            videocallTypeSelector.setAdapter(Utils.getSpinnerAdapter(mActivity,data, "All calls*"));

            final ArrayAdapter videocall_history_past_calls_types_list_adapter = ArrayAdapter.createFromResource(this, R.array.videocall_history_past_calls_types_list, R.layout.videocall_type_spinner_item);
            videocallTypeSelector.setAdapter(videocall_history_past_calls_types_list_adapter);

            LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Gives the spinner the general margin on the left and right and none at top and
            // bottom.
            spinnerParams.setMargins(((int) getResources().getDimension(R.dimen.general_margin)), 0, ((int) getResources().getDimension(R.dimen.general_margin)), 0);
            videocallTypeSelector.setLayoutParams(spinnerParams);

            /* videocallTypeSelector - All calls, completed calls, cancelled calls, rejected calls and expired calls */
            videocallTypeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() //Select the video call type you want to get the history
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // The label of the chosen row is mapped to the RequestType the server expects,
                    // for example "Completed calls" becomes "completed" and "All calls" becomes
                    // "Past"; matching ignores letter case.
                    String selectedOption = videocall_history_past_calls_types_list_adapter.getItem(position).toString();

                    if (selectedOption.equalsIgnoreCase("all calls"))
                    {
                        selectedOption = "Past";
                    }
                    else if (selectedOption.equalsIgnoreCase("completed calls"))
                    {
                        selectedOption = "completed";
                    }
                    else if (selectedOption.equalsIgnoreCase("cancelled calls"))
                    {
                        selectedOption = "cancelled";
                    }
                    else if (selectedOption.equalsIgnoreCase("rejected calls"))
                    {
                        selectedOption = "rejected";
                    }
                    else if (selectedOption.equalsIgnoreCase("expired calls"))
                    {
                        selectedOption = "expired";
                    }
                    else if (selectedOption.equalsIgnoreCase("Approved Lapsed"))
                    {
                        // Any casing of "approved lapsed" is normalised to "Approved Lapsed"; a
                        // label that matches none of the branches is sent unchanged.
                        selectedOption = "Approved Lapsed";
                    }
                    // The Past case in onResume sends no request, so the past-call list is loaded
                    // only from here, once for each selection.
                    new CompletedCalls(selectedOption);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            // True tells the framework the menu should be shown.
            return true;
        }
        else
        {
            return super.onCreateOptionsMenu(menu);
        }
    }

/* Builds the request parameters for the call list
*  SessionId - session id
*  HCPId - HCP ID
*  RequestedBy - request with patient or HCP (pending calls only)
*
* The appointment status passed in the intent decides which list is loaded and which bottom view item is selected.
* */

    @Override
    protected void onResume()
    {
        super.onResume();

        // Rebuilt on every resume, which drops RequestedBy and RequestType left from earlier
        // requests; the Pending case below then adds RequestedBy again.
        postData = new JSONObject();
        try
        {
            postData.put("SessionId", mPrefs.getSessionId());
            // getHCP() must return a profile here; its HCPId identifies whose appointments are
            // listed.
            postData.put("HCPId", mPrefs.getHCP().HCPId);

            appointmentStatus = getIntent().getExtras().getString("appointment_status");

            // This check ignores letter case, but the switch below matches exactly, so "past" in
            // lower case sets the flag yet matches no case, and no title or bottom item is set.
            if (appointmentStatus.equalsIgnoreCase("past"))
            {
                videocallHistoryPast=true;  // done so that call logs can be selected using another dropdown list
            }

            // String switch compares with equals; any status other than "Pending", "Approved" or
            // "Past" changes nothing and loads no list.
            switch (appointmentStatus)
            {
                case "Pending":
                    actionBar.setTitle("Pending Calls");
                    bt.getMenu().findItem(R.id.bt_pendingappointment).setChecked(true);
                    bt.getMenu().findItem(R.id.bt_pendingappointment).setIcon(R.drawable.icon_f_pending);


                    // The static flag carries the last filter across visits: true loads the
                    // patient-requested calls, false the HCP-requested ones.
                    if (Utils.List_Check)
                    {
                        postData.put("RequestedBy","Patient");
                        // Only the Pending case shows the filter buttons, since the other lists
                        // are not split by requester.
                        buttonlayout.setVisibility(View.VISIBLE);
                        requestedByPatient.setBackgroundColor(getResources().getColor(R.color.app_color));
                        requestedByPatient.setTextColor(getResources().getColor(R.color.white_color));
                        requestedByHCP.setBackgroundColor(Color.TRANSPARENT);
                        requestedByHCP.setTextColor(getResources().getColor(R.color.app_color));
                        // Sends the shared body with RequestedBy "Patient" plus the RequestType
                        // that PendingCalls adds.
                        new PendingCalls("Pending");
                    }
                    else
                    {
                        postData.put("RequestedBy","HCP");
                        buttonlayout.setVisibility(View.VISIBLE);
                        requestedByHCP.setBackgroundColor(getResources().getColor(R.color.app_color));
                        requestedByHCP.setTextColor(getResources().getColor(R.color.white_color));
                        requestedByPatient.setBackgroundColor(Color.TRANSPARENT);
                        requestedByPatient.setTextColor(getResources().getColor(R.color.app_color));
                        new PendingCalls("Pending");
                    }
                    break;

                case "Approved":
                    actionBar.setTitle(getResources().getString(R.string.lbl_approved_calls));
                    bt.getMenu().findItem(R.id.bt_approvedappointment).setChecked(true);
                    bt.getMenu().findItem(R.id.bt_approvedappointment).setIcon(R.drawable.icon_f_approved);
                    // Leaving for the approved list resets the filter flag, so the next visit to
                    // Pending starts on the patient filter.
                    Utils.List_Check=true;
                    // The approved list is requested with a new body of its own, not with the
                    // shared postData.
                    new ApprovedCalls("Approved");
                    break;

                case "Past":
                    actionBar.setTitle("Call Logs");
                    bt.getMenu().findItem(R.id.bt_calllogs).setChecked(true);
                    bt.getMenu().findItem(R.id.bt_calllogs).setIcon(R.drawable.icon_f_calllogs);
                    // No request is sent here; the past list is fetched by the spinner listener
                    // built in onCreateOptionsMenu.
                    Utils.List_Check=true;
                    break;
            }
        }
        catch (JSONException e)
        {
            // put only throws for values such as NaN numbers; when it throws, the remaining steps
            // of the switch are skipped.
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /* This method is used to start a call */
    public void startCall(JSONObject jsonObject, String PatientName, String PatientId)
    {
        // The request object is not stored; its constructor posts, and its callbacks handle the
        // reply.
        new startCall(jsonObject, PatientName,PatientId);
    }

    // This method sends the new schedule of the appointment to the server.
    public void RescheduleAppointment(JSONObject jsonObject, String status)
    {
        // status is the appointment_status this screen is reopened with once the server accepts
        // the new schedule.
        new RescheduleAppointment(jsonObject, status);
    }
    public void ChangeStatusOfCall(JSONObject jsonObject, String status)
    {
        // Runs on the thread-pool executor, so the post does not wait behind other AsyncTasks that
        // share the default serial executor.
        new VideocallHistoryActivity.ChangeStatusOfCall(jsonObject, status).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts a start-call request with the body built by the caller and, on success, opens
     * VideoCallingNewActivity with the session id, token, API key, log id, appointment id, caller
     * name and patient id.
     */
    private class startCall implements VolleyInterface
    {
        VolleyInterface mRequestCallback = this;
        VolleyPostRequest mVolleyService;

        /**
         * The request body is kept because notifySuccess reads "AppointmentId" back from it; a
         * body without that key makes the success path throw and no call screen opens.
         */
        private JSONObject jsonObject;
        private String PatientName;
        private String PatientId;

        public startCall(JSONObject jsonObject, String PatientName, String PatientId)
        {
            this.mVolleyService = new VolleyPostRequest(this, mActivity);
            this.jsonObject = jsonObject;
            this.PatientName = PatientName;
            this.PatientId = PatientId;
            // The request is sent before the progress dialog is shown; the dialog is dismissed
            // first thing in notifySuccess.
            this.mVolleyService.makePOSTRequest("https://api.telehealth.example/mobilecall/StartCall", this.jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        public void notifySuccess(String result)
        {
            Utils.dismissProgressDialog();

            // A null or empty reply ends the flow here, with the dialog already dismissed and
            // nothing shown.
            if (!(result == null || result.equals("")))
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.getString("message");
                    int success = jsonObject.getInt("success");

                    // 0 opens the call screen and 1 signs out; any other code only dismisses the
                    // dialog.
                    switch (success)
                    {
                        case 0:
                            Utils.printLogs("call success 0");
                            // The reply's inner object now stands in for the reply; the
                            // appointment id is taken from this.jsonObject, the request body, not
                            // from the reply.
                            jsonObject = jsonObject.getJSONObject("data");

                            String TokboxSessionID = jsonObject.getString("TokboxSessionId");
                            String TokboxToken = jsonObject.getString("Token");

                            Intent intent = new Intent(mActivity, VideoCallingNewActivity.class);
                            intent.putExtra("TokboxSessionId", TokboxSessionID);
                            intent.putExtra("Token", TokboxToken);
                            intent.putExtra("CallerName", this.PatientName);
                            intent.putExtra("AppointmentId", this.jsonObject.getString("AppointmentId"));
                            intent.putExtra("IdLog", jsonObject.getString("IdLog"));
                            intent.putExtra("APIKey",jsonObject.getString("APIKey"));
                            // The inner "data" value is read as text and parsed a second time to
                            // reach "patient_id", so it can arrive either as a JSON string or as a
                            // nested object.
                            jsonObject = new JSONObject(jsonObject.getString("data"));
                            intent.putExtra("patientId",jsonObject.getString("patient_id"));
                            // The calling screen finds the "connecting" label in this shared
                            // status before it opens.
                            Utils.callStatus = getApplicationContext().getResources().getString(R.string.lbl_connecting);
                            startActivity(intent);
                            break;

                        case 1:
                            Utils.signOut(mActivity);
                            Utils.dismissProgressDialog();
                            break;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        public void notifyError(String error){
            // The error text is shown in a dialog; prefixing "" turns a null error into the text
            // "null".
            Utils.showMessageDialog(mActivity, "" + error);
        }
    }

    /**
     * Posts a new schedule for an appointment and, unless the reply says to sign out, reopens this
     * list with the given status.
     */
    private class RescheduleAppointment implements VolleyInterface
    {
        VolleyInterface mRequestCallback = this;
        VolleyPostRequest mVolleyService;

        private JSONObject jsonObject;
        String status;
        RescheduleAppointment(JSONObject jsonObject, String status)
        {
            this.mVolleyService = new VolleyPostRequest(this, mActivity);
            this.jsonObject = jsonObject;
            this.status = status;
            this.mVolleyService.makePOSTRequest("https://api.telehealth.example/mobileappointment/RescheduleAppointment", this.jsonObject, mActivity);

            Utils.showProgressDialog(mActivity);
        }

        public void notifySuccess(String result)
        {
            Utils.dismissProgressDialog();
            try
            {
                // A null reply makes this constructor throw JSONException, which is caught below,
                // so nothing happens after the dialog is dismissed.
                JSONObject jsonObject = new JSONObject(result);
                String message = jsonObject.getString("message");
                int success = jsonObject.getInt("success");

                // Built before the switch because both the success code and the fallback code
                // launch it; unlike the status-change paths, it carries no clear flags.
                Intent intent = new Intent(mActivity, VideocallHistoryActivity.class);
                intent.putExtra("appointment_status", status);

                switch (success)
                {
                    case 0:
                        startActivity(intent);
                        break;

                    case 1:
                        Utils.signOut(mActivity);
                        break;

                    // Codes other than 0 and 1 also reopen the list, so the user sees the server's
                    // current state even when the reschedule was not accepted.
                    default:
                        startActivity(intent);
                        break;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        public void notifyError(String error)
        {
            // Shows the network error text; the screen is left as it was.
            Utils.showMessageDialog(mActivity, "" + error);
        }
    }
/* Loads the past calls of the selected type (all, completed, cancelled, rejected, expired or approved lapsed)
*   Parameters
*   JSON object -   SessionId - session id
*                   HCPId - HCP ID
*                   RequestType - type of past calls
* */
    private class CompletedCalls implements VolleyInterface
    {
        VolleyInterface mRequestCallBack;
        VolleyPostRequest mVolleyService;

        /**
         * Builds a new body rather than using postData, so no RequestedBy is sent and the server
         * filters only by RequestType.
         */
        public CompletedCalls(String keyAppointmentStatusPast)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("SessionId", mPrefs.getSessionId());
                jsonObject.put("HCPId", mPrefs.getHCP().HCPId);
                jsonObject.put("RequestType", keyAppointmentStatusPast);
                this.mRequestCallBack = this;
                this.mVolleyService = new VolleyPostRequest(this, mActivity);

                // Same list endpoint as the approved and pending requests; the RequestType value
                // alone chooses which calls come back.
                this.mVolleyService.makePOSTRequest("https://api.telehealth.example/mobileappointment/GetAppointmentListForHCP", jsonObject, mActivity);
                // In this class the dialog is dismissed inside each handled success branch and in
                // the catch, not at the start of notifySuccess.
                Utils.showProgressDialog(mActivity);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        public void notifySuccess(String result)
        {
            try
            {
                // A missing "success" or "message" key throws at this point and goes to the catch,
                // which only dismisses the dialog.
                JSONObject jsonObject = new JSONObject(result);
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");

                // Looked up on each reply, since the view may have been rebuilt after the request
                // was sent.
                RecyclerView recyclerViewCallHistory = findViewById(R.id.recyclerViewCallHistory);

                switch (success)
                {
                    case 0:
                        JSONArray result_array = jsonObject.getJSONArray("data");

                        ArrayList<CallHistoryDataObject> call_History_data_objects = new ArrayList<>();

                        // Each field is read with getString, which throws on a missing key, so one
                        // incomplete record aborts the whole list and the previous list stays on
                        // screen.
                        for (int i = 0; i < result_array.length(); i++)
                        {
                            CallHistoryDataObject call_History_data_object = new CallHistoryDataObject();

                            JSONObject result_array_data = result_array.getJSONObject(i);

                            call_History_data_object.setId(result_array_data.getString("id"));
                            call_History_data_object.setPatient_id(result_array_data.getString("patient_id"));
                            call_History_data_object.setPreferred_from_time(result_array_data.getString("preferred_from_time"));
                            call_History_data_object.setPreferred_to_time(result_array_data.getString("preferred_to_time"));
                            call_History_data_object.setApproved_start_time(result_array_data.getString("approved_start_time"));
                            call_History_data_object.setApproved_end_time(result_array_data.getString("approved_end_time"));
                            call_History_data_object.setReason(result_array_data.getString("reason"));
                            call_History_data_object.setStatus(result_array_data.getString("status"));
                            call_History_data_object.setTokbox_session_id(result_array_data.getString("tokbox_session_id"));
                            call_History_data_object.setRequested_time(result_array_data.getString("requested_time"));
                            call_History_data_object.setApproved_on_time(result_array_data.getString("approved_on_time"));
                            call_History_data_object.setPatient_status(result_array_data.getString("patient_status"));
                            call_History_data_object.setHcp_status(result_array_data.getString("hcp_status"));
                            call_History_data_object.setCancelled_reason(result_array_data.getString("cancelled_reason"));
                            call_History_data_object.setCancelled_by(result_array_data.getString("cancelled_by"));
                            call_History_data_object.setRejected_by(result_array_data.getString("rejected_by"));
                            call_History_data_object.setRequestedBy(result_array_data.getString("RequestedBy"));

                            // The past-call list reads more patient fields than the approved and
                            // pending lists: gender, age, address, email, phone and medical_id as
                            // well.
                            JSONObject data = result_array_data.getJSONObject("Patient");
                            call_History_data_object.setGender(data.getString("gender"));
                            call_History_data_object.setAge(data.getString("age"));
                            call_History_data_object.setPatient_MedicalId(data.getString("Patient_MedicalId"));
                            call_History_data_object.setPatientName(data.getString("PatientName"));
                            call_History_data_object.setPatientImage(data.getString("PatientImage"));
                            call_History_data_object.setWeight(data.getString("weight"));
                            call_History_data_object.setHeight(data.getString("height"));
                            call_History_data_object.setIsFingerprintRegister(data.getString("IsFingerprintRegister"));
                            call_History_data_object.setSecondary_contact_firstname(data.getString("secondary_contact_firstname"));
                            call_History_data_object.setSecondary_contact_Lasttname(data.getString("secondary_contact_Lasttname"));
                            call_History_data_object.setSecondary_contact_relation(data.getString("secondary_contact_relation"));
                            call_History_data_object.setSecondary_contact_number((data.getString("secondary_contact_number")));
                            call_History_data_object.setSharePHI(data.getString("SharePHI"));
                            call_History_data_object.setCountry(data.getString("country"));
                            call_History_data_object.setAddress(data.getString("address"));
                            call_History_data_object.setEmail(data.getString("email"));
                            call_History_data_object.setPhone(data.getString("phone"));
                            call_History_data_object.setMedical_id(data.getString("medical_id"));

                            // "Transaction" and "Symptoms" must be objects in every record; only
                            // "vitalTest" may be absent.
                            JSONObject dataTransaction = result_array_data.getJSONObject("Transaction");
                            call_History_data_object.setTransactionId(dataTransaction.getString("TransactionId"));
                            call_History_data_object.setType(dataTransaction.getString("Type"));
                            call_History_data_object.setMethodType(dataTransaction.getString("MethodType"));
                            call_History_data_object.setMethodAccount(dataTransaction.getString("MethodAccount"));
                            call_History_data_object.setAmount(dataTransaction.getString("Amount"));
                            call_History_data_object.setTransactionStatus(dataTransaction.getString("TransactionStatus"));
                            call_History_data_object.setTimestamp(dataTransaction.getString("Timestamp"));
                            call_History_data_object.setPurpose(dataTransaction.getString("Purpose"));

                            JSONObject objectSymtoms = result_array_data.getJSONObject("Symptoms");
                            String otherSymtoms = objectSymtoms.getString("otherSymptoms");
                            call_History_data_object.setOtherSymptoms(otherSymtoms);

                            // Both checks are needed: has() covers a missing key and isNull()
                            // covers an explicit JSON null; in either case the vitals stay unset
                            // on the item.
                            if (result_array_data.has("vitalTest"))
                            {
                                if (!result_array_data.isNull("vitalTest"))
                                {
                                    JSONObject dataVitalTest = result_array_data.getJSONObject("vitalTest");
                                    call_History_data_object.setBp(dataVitalTest.getString("Bp"));
                                    call_History_data_object.setSugar(dataVitalTest.getString("Sugar"));
                                    call_History_data_object.setTemperature(dataVitalTest.getString("Temperature"));
                                    call_History_data_object.setPulse(dataVitalTest.getString("Pulse"));
                                }
                            }
                            call_History_data_objects.add(call_History_data_object);
                        }

                        // A code 0 reply with an empty array still shows the list, with zero rows,
                        // and hides the "no record" text.
                        textNoRecordFound.setVisibility(View.GONE);
                        recyclerViewCallHistory.setVisibility(View.VISIBLE);

                        // A new layout manager and adapter are set on every reply, replacing the
                        // previous list completely rather than appending to it.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
                        recyclerViewCallHistory.setLayoutManager(linearLayoutManager);

                        VideoCallHistoryRecyclerAdapter videoCallHistoryRecyclerAdapter = new VideoCallHistoryRecyclerAdapter(mActivity, call_History_data_objects);
                        recyclerViewCallHistory.setAdapter(videoCallHistoryRecyclerAdapter);
                        Utils.dismissProgressDialog();
                        break;

                    case 1:
                        Utils.dismissProgressDialog();
                        Utils.signOut(mActivity);
                        break;

                    // Code 2 means there is nothing to show; the list is hidden and the "no
                    // record" text shown instead.
                    case 2:
                        Utils.dismissProgressDialog();
                        recyclerViewCallHistory.setVisibility(View.GONE);
                        textNoRecordFound.setVisibility(View.VISIBLE);
                        break;
                }
            }
            catch (JSONException e)
            {
                // Parse failures dismiss the dialog but leave whatever list was shown before.
                Utils.dismissProgressDialog();
                e.printStackTrace();
            }
        }

        /**
         * Shows the network error text in a dialog.
         */
        public void notifyError(String error) { Utils.showMessageDialog(mActivity, "" + error); }
    }
/* This function is used to connect with the server to get the approved calls
*   Parameters
*   JSON object -   SessionId - session id
*                   HCPId - HCP ID
*                   RequestType - Approved
* */
    private class ApprovedCalls implements VolleyInterface
    {
        /**
         * Both references are kept on the instance, so the request and its callback stay reachable
         * from this object.
         */
        VolleyInterface mRequestCallBack;
        VolleyPostRequest mVolleyService;

        public  ApprovedCalls(String keyAppointmentStatusApproved)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("SessionId", mPrefs.getSessionId());
                jsonObject.put("HCPId", mPrefs.getHCP().HCPId);
                jsonObject.put("RequestType", keyAppointmentStatusApproved);
                this.mRequestCallBack = this;
                this.mVolleyService = new VolleyPostRequest(this, mActivity);

                this.mVolleyService.makePOSTRequest("https://api.telehealth.example/mobileappointment/GetAppointmentListForHCP", jsonObject, mActivity);
                Utils.showProgressDialog(mActivity);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        public void notifySuccess(String result)
        {
            // The dialog is dismissed before parsing, so a failed parse leaves no dialog open.
            Utils.dismissProgressDialog();
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");

                Utils.dismissProgressDialog();

                // Looked up on each reply, as in CompletedCalls.
                RecyclerView recyclerViewCallHistory = findViewById(R.id.recyclerViewCallHistory);

                // Same codes as the past-call list: 0 fills the list, 1 signs out, 2 shows the "no
                // record" text; other codes change nothing.
                switch (success)
                {
                    case 0:
                        JSONArray result_array = jsonObject.getJSONArray("data");

                        ArrayList<CallHistoryDataObject> call_History_data_objects = new ArrayList<>();

                        for (int i = 0; i < result_array.length(); i++)
                        {
                            CallHistoryDataObject call_History_data_object = new CallHistoryDataObject();

                            JSONObject result_array_data = result_array.getJSONObject(i);

                            call_History_data_object.setId(result_array_data.getString("id"));
                            call_History_data_object.setPatient_id(result_array_data.getString("patient_id"));
                            call_History_data_object.setPreferred_from_time(result_array_data.getString("preferred_from_time"));
                            call_History_data_object.setPreferred_to_time(result_array_data.getString("preferred_to_time"));
                            call_History_data_object.setApproved_start_time(result_array_data.getString("approved_start_time"));
                            call_History_data_object.setApproved_end_time(result_array_data.getString("approved_end_time"));
                            call_History_data_object.setReason(result_array_data.getString("reason"));
                            call_History_data_object.setStatus(result_array_data.getString("status"));
                            call_History_data_object.setTokbox_session_id(result_array_data.getString("tokbox_session_id"));
                            call_History_data_object.setRequested_time(result_array_data.getString("requested_time"));
                            call_History_data_object.setApproved_on_time(result_array_data.getString("approved_on_time"));
                            call_History_data_object.setPatient_status(result_array_data.getString("patient_status"));
                            call_History_data_object.setHcp_status(result_array_data.getString("hcp_status"));
                            call_History_data_object.setCancelled_reason(result_array_data.getString("cancelled_reason"));
                            call_History_data_object.setCancelled_by(result_array_data.getString("cancelled_by"));
                            call_History_data_object.setRejected_by(result_array_data.getString("rejected_by"));
                            call_History_data_object.setRequestedBy(result_array_data.getString("RequestedBy"));

                            // Unlike the past-call parser, this one leaves gender, age, address,
                            // email, phone and medical_id unset on each item.
                            JSONObject data = result_array_data.getJSONObject("Patient");
                            call_History_data_object.setPatient_MedicalId(data.getString("Patient_MedicalId"));
                            call_History_data_object.setPatientName(data.getString("PatientName"));
                            call_History_data_object.setPatientImage(data.getString("PatientImage"));
                            call_History_data_object.setWeight(data.getString("weight"));
                            call_History_data_object.setHeight(data.getString("height"));
                            call_History_data_object.setIsFingerprintRegister(data.getString("IsFingerprintRegister"));
                            call_History_data_object.setSecondary_contact_firstname(data.getString("secondary_contact_firstname"));
                            call_History_data_object.setSecondary_contact_Lasttname(data.getString("secondary_contact_Lasttname"));
                            call_History_data_object.setSecondary_contact_relation(data.getString("secondary_contact_relation"));
                            call_History_data_object.setSecondary_contact_number((data.getString("secondary_contact_number")));
                            call_History_data_object.setSharePHI(data.getString("SharePHI"));
                            call_History_data_object.setCountry(data.getString("country"));

                            JSONObject dataTransaction = result_array_data.getJSONObject("Transaction");
                            call_History_data_object.setTransactionId(dataTransaction.getString("TransactionId"));
                            call_History_data_object.setType(dataTransaction.getString("Type"));
                            call_History_data_object.setMethodType(dataTransaction.getString("MethodType"));
                            call_History_data_object.setMethodAccount(dataTransaction.getString("MethodAccount"));
                            call_History_data_object.setAmount(dataTransaction.getString("Amount"));
                            call_History_data_object.setTransactionStatus(dataTransaction.getString("TransactionStatus"));
                            call_History_data_object.setTimestamp(dataTransaction.getString("Timestamp"));
                            call_History_data_object.setPurpose(dataTransaction.getString("Purpose"));

                            JSONObject objectSymtoms = result_array_data.getJSONObject("Symptoms");
                            String otherSymtoms = objectSymtoms.getString("otherSymptoms");
                            call_History_data_object.setOtherSymptoms(otherSymtoms);

                            // Vitals are copied only when "vitalTest" is present and not JSON
                            // null.
                            if (result_array_data.has("vitalTest"))
                            {
                                if (!result_array_data.isNull("vitalTest"))
                                {
                                    JSONObject dataVitalTest = result_array_data.getJSONObject("vitalTest");
                                    call_History_data_object.setBp(dataVitalTest.getString("Bp"));
                                    call_History_data_object.setSugar(dataVitalTest.getString("Sugar"));
                                    call_History_data_object.setTemperature(dataVitalTest.getString("Temperature"));
                                    call_History_data_object.setPulse(dataVitalTest.getString("Pulse"));
                                }
                            }
                            call_History_data_objects.add(call_History_data_object);
                        }

                        // An empty array still shows an empty list rather than the "no record"
                        // text.
                        textNoRecordFound.setVisibility(View.GONE);
                        recyclerViewCallHistory.setVisibility(View.VISIBLE);

                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
                        recyclerViewCallHistory.setLayoutManager(linearLayoutManager);

                        VideoCallHistoryRecyclerAdapter videoCallHistoryRecyclerAdapter = new VideoCallHistoryRecyclerAdapter(mActivity, call_History_data_objects);
                        // The new adapter replaces any list shown before, for example the pending
                        // list the user had open.
                        recyclerViewCallHistory.setAdapter(videoCallHistoryRecyclerAdapter);
                        break;

                    case 1:
                        // Code 1 ends the session through Utils.signOut.
                        Utils.signOut(mActivity);
                        break;

                    case 2:
                        // Code 2 hides the list and shows the "no record" text.
                        recyclerViewCallHistory.setVisibility(View.GONE);
                        textNoRecordFound.setVisibility(View.VISIBLE);
                        break;
                }
            }
            catch (JSONException e)
            {
                // Parse errors are only printed; the dialog was already dismissed at the start.
                e.printStackTrace();
            }
        }

        public void notifyError(String error) { Utils.showMessageDialog(mActivity, "" + error); }
    }



/* This function is used to connect with the server to get the pending calls
*   Parameters
*   JSON object -   SessionId - session id
*                   HCPId - HCP ID
*                   RequestType - Pending
*                   RequestedBy - With Patient or HCP
* */

    private class PendingCalls implements VolleyInterface
    {
        VolleyInterface mRequestCallback;
        VolleyPostRequest mVolleyService;
        /**
         * The same instance as postData, not a copy, so the RequestType put here is also visible
         * to later requests that use postData.
         */
        JSONObject object;
        public PendingCalls(String keyAppointmentStatusPending)
        {
            try
            {
                // The body posted is whatever postData holds now: SessionId and HCPId from
                // onResume, RequestedBy from the filter, and this RequestType.
                postData.put("RequestType", keyAppointmentStatusPending);
                object = postData;
                this.mRequestCallback = this;
                this.mVolleyService = new VolleyPostRequest(this, mActivity);

                this.mVolleyService.makePOSTRequest("https://api.telehealth.example/mobileappointment/GetAppointmentListForHCP", object, mActivity);
                Utils.showProgressDialog(mActivity);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        public void notifySuccess(String result)
        {
            // Dismissed before parsing, so a failed parse or a null reply leaves no dialog on
            // screen.
            Utils.dismissProgressDialog();
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");

                Utils.dismissProgressDialog();

                RecyclerView recyclerViewCallHistory = findViewById(R.id.recyclerViewCallHistory);

                // Codes match the other lists: 0 fills the list, 1 signs out, 2 shows the "no
                // record" text.
                switch (success)
                {
                    case 0:
                        JSONArray result_array = jsonObject.getJSONArray("data");

                        ArrayList<CallHistoryDataObject> call_History_data_objects = new ArrayList<>();

                        // Each record is parsed into the same fields as the approved list; any
                        // missing key throws and drops the whole reply.
                        for (int i = 0; i < result_array.length(); i++)
                        {
                            CallHistoryDataObject call_History_data_object = new CallHistoryDataObject();

                            JSONObject result_array_data = result_array.getJSONObject(i);

                            call_History_data_object.setId(result_array_data.getString("id"));
                            call_History_data_object.setPatient_id(result_array_data.getString("patient_id"));
                            call_History_data_object.setPreferred_from_time(result_array_data.getString("preferred_from_time"));
                            call_History_data_object.setPreferred_to_time(result_array_data.getString("preferred_to_time"));
                            call_History_data_object.setApproved_start_time(result_array_data.getString("approved_start_time"));
                            call_History_data_object.setApproved_end_time(result_array_data.getString("approved_end_time"));
                            call_History_data_object.setReason(result_array_data.getString("reason"));
                            call_History_data_object.setStatus(result_array_data.getString("status"));
                            call_History_data_object.setTokbox_session_id(result_array_data.getString("tokbox_session_id"));
                            call_History_data_object.setRequested_time(result_array_data.getString("requested_time"));
                            call_History_data_object.setApproved_on_time(result_array_data.getString("approved_on_time"));
                            call_History_data_object.setPatient_status(result_array_data.getString("patient_status"));
                            call_History_data_object.setHcp_status(result_array_data.getString("hcp_status"));
                            call_History_data_object.setCancelled_reason(result_array_data.getString("cancelled_reason"));
                            call_History_data_object.setCancelled_by(result_array_data.getString("cancelled_by"));
                            call_History_data_object.setRejected_by(result_array_data.getString("rejected_by"));
                            call_History_data_object.setRequestedBy(result_array_data.getString("RequestedBy"));

                            // As in ApprovedCalls, gender, age, address, email, phone and
                            // medical_id are not read for pending calls.
                            JSONObject data = result_array_data.getJSONObject("Patient");
                            call_History_data_object.setPatient_MedicalId(data.getString("Patient_MedicalId"));
                            call_History_data_object.setPatientName(data.getString("PatientName"));
                            call_History_data_object.setPatientImage(data.getString("PatientImage"));
                            call_History_data_object.setWeight(data.getString("weight"));
                            call_History_data_object.setHeight(data.getString("height"));
                            call_History_data_object.setIsFingerprintRegister(data.getString("IsFingerprintRegister"));
                            call_History_data_object.setSecondary_contact_firstname(data.getString("secondary_contact_firstname"));
                            call_History_data_object.setSecondary_contact_Lasttname(data.getString("secondary_contact_Lasttname"));
                            call_History_data_object.setSecondary_contact_relation(data.getString("secondary_contact_relation"));
                            call_History_data_object.setSecondary_contact_number((data.getString("secondary_contact_number")));
                            call_History_data_object.setSharePHI(data.getString("SharePHI"));
                            call_History_data_object.setCountry(data.getString("country"));

                            JSONObject dataTransaction = result_array_data.getJSONObject("Transaction");
                            call_History_data_object.setTransactionId(dataTransaction.getString("TransactionId"));
                            call_History_data_object.setType(dataTransaction.getString("Type"));
                            call_History_data_object.setMethodType(dataTransaction.getString("MethodType"));
                            call_History_data_object.setMethodAccount(dataTransaction.getString("MethodAccount"));
                            call_History_data_object.setAmount(dataTransaction.getString("Amount"));
                            call_History_data_object.setTransactionStatus(dataTransaction.getString("TransactionStatus"));
                            call_History_data_object.setTimestamp(dataTransaction.getString("Timestamp"));
                            call_History_data_object.setPurpose(dataTransaction.getString("Purpose"));

                            JSONObject objectSymtoms = result_array_data.getJSONObject("Symptoms");
                            String otherSymtoms = objectSymtoms.getString("otherSymptoms");
                            call_History_data_object.setOtherSymptoms(otherSymtoms);

                            // Optional vitals: a missing key or a JSON null leaves them unset.
                            if (result_array_data.has("vitalTest"))
                            {
                                if (!result_array_data.isNull("vitalTest"))
                                {
                                    JSONObject dataVitalTest = result_array_data.getJSONObject("vitalTest");
                                    call_History_data_object.setBp(dataVitalTest.getString("Bp"));
                                    call_History_data_object.setSugar(dataVitalTest.getString("Sugar"));
                                    call_History_data_object.setTemperature(dataVitalTest.getString("Temperature"));
                                    call_History_data_object.setPulse(dataVitalTest.getString("Pulse"));
                                }
                            }
                            call_History_data_objects.add(call_History_data_object);
                        }
                        // An empty array gives an empty list, not the "no record" text.
                        recyclerViewCallHistory.setVisibility(View.VISIBLE);
                        textNoRecordFound.setVisibility(View.GONE);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
                        recyclerViewCallHistory.setLayoutManager(linearLayoutManager);

                        // The adapter is rebuilt for each reply, so switching the filter replaces
                        // the rows instead of adding to them.
                        VideoCallHistoryRecyclerAdapter videoCallHistoryRecyclerAdapter = new VideoCallHistoryRecyclerAdapter(mActivity, call_History_data_objects);
                        recyclerViewCallHistory.setAdapter(videoCallHistoryRecyclerAdapter);
                        break;

                    case 1:
                        Utils.signOut(mActivity);
                        break;

                    case 2:
                        // Code 2, for example no calls pending from the chosen requester, shows
                        // the "no record" text.
                        textNoRecordFound.setVisibility(View.VISIBLE);
                        recyclerViewCallHistory.setVisibility(View.GONE);
                        break;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Shows the network error text; the previous list stays.
         */
        public void notifyError(String error) { Utils.showMessageDialog(mActivity, "" + error); }
    }

    /**
     * Changes an appointment's status with a blocking post: onPreExecute shows the dialog on the
     * UI thread, doInBackground posts through Utils.postJSON off the UI thread, and onPostExecute
     * parses the reply back on the UI thread.
     */
    public class ChangeStatusOfCall extends AsyncTask<Void,Void,String>
    {
        JSONObject jsonObject;
        /**
         * Stored but not read; the relaunch below uses statusofcall instead.
         */
        String status;
        ChangeStatusOfCall(JSONObject jsonObject, String status)
        {
            this.jsonObject = jsonObject;
            this.status = status;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            Utils.showProgressDialog(mActivity);
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String responseData = null;
            try
            {
                // Utils.postJSON blocks, which is why the call is made from doInBackground and not
                // from the UI thread.
                responseData = Utils.postJSON("https://api.telehealth.example/mobileappointment/ChangeStatusOfAppointment", jsonObject);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // An IOException returns null, which onPostExecute treats like an empty reply: the
                // dialog is dismissed and nothing else happens.
                return null;
            }
            return responseData;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            Utils.dismissProgressDialog();
            // A null or empty reply leaves the user on the current list with no message.
            if (!(result == null || result.equals("")))
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.getString("message");
                    int success = jsonObject.getInt("success");

                    // Relaunches with statusofcall, the status this screen was first created with,
                    // so the user returns to the same list after the change, for example
                    // "Pending".
                    Intent intent = new Intent(mActivity, VideocallHistoryActivity.class);
                    // The clear flags are meant to drop the current list from the task, so the
                    // relaunched one does not sit on top of a stale copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("appointment_status", statusofcall);

                    switch (success)
                    {
                        // Code 0 reloads the list, so the changed appointment moves to its new
                        // list.
                        case 0:
                            Utils.printLogs("call success 0");
                            startActivity(intent);
                            break;

                        case 1:
                            Utils.signOut(mActivity);
                            Utils.dismissProgressDialog();
                            break;

                        // Codes other than 0 and 1 also reload, so the list reflects the server
                        // whether or not the change was accepted.
                        default:
                            startActivity(intent);
                            break;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Posts a status change through Volley to the same endpoint as ChangeStatusOfCall; on code 0
     * it reopens this screen with the status passed in, and on 1 it signs out.
     */
    public class CancelCall implements VolleyInterface
    {
        VolleyInterface mRequestCallback;
        VolleyPostRequest mVolleyService;
        /**
         * The appointment_status the list is reopened with after the server accepts the change.
         */
        String status;

        public CancelCall(JSONObject jsonObject, String status)
        {
            this.status = status;
            mRequestCallback = this;
            mVolleyService = new VolleyPostRequest(this, mActivity);
            // The body comes from the caller as given; this class adds no session or HCP keys of
            // its own.
            mVolleyService.makePOSTRequest("https://api.telehealth.example/mobileappointment/ChangeStatusOfAppointment", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String result)
        {
            Utils.dismissProgressDialog();
            try
            {
                // A reply that is not JSON throws and is caught below, leaving the screen as it
                // is.
                JSONObject jsonObject = new JSONObject(result);
                String message = jsonObject.getString("message");
                int success = jsonObject.getInt("success");
                Utils.dismissProgressDialog();

                // Codes other than 0 and 1 do nothing after the dialog is dismissed, unlike
                // ChangeStatusOfCall, which reloads on them.
                switch (success)
                {
                    case 0:
                        Intent i = new Intent(mActivity,VideocallHistoryActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("appointment_status", status);
                        // Launched before the log line, so the list reload is not held up by the
                        // log.
                        startActivity(i);
                        Utils.printLogs("call success 0");
                        break;

                    case 1:
                        // Code 1 ends the session through Utils.signOut.
                        Utils.signOut(mActivity);
                        break;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) { Utils.showMessageDialog(mActivity, "" + error); }
    }

    /**
     * Same flow as CancelCall with the same endpoint and codes; the body built by the caller
     * decides which status the appointment gets.
     */
    public class RejectCall implements VolleyInterface
    {
        VolleyInterface mRequestCallback;
        VolleyPostRequest mVolleyService;
        /**
         * The status this screen is reopened with once the server accepts the change.
         */
        String status;

        public RejectCall(JSONObject jsonObject, String status)
        {
            this.status = status;

            mRequestCallback = this;
            mVolleyService = new VolleyPostRequest(this, mActivity);
            // The caller's body is posted unchanged to the status-change endpoint.
            mVolleyService.makePOSTRequest("https://api.telehealth.example/mobileappointment/ChangeStatusOfAppointment", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String result)
        {
            Utils.dismissProgressDialog();
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                String message = jsonObject.getString("message");
                int success = jsonObject.getInt("success");
                Utils.dismissProgressDialog();

                // Only code 0 reloads and code 1 signs out; any other code leaves the current list
                // shown.
                switch (success)
                {
                    case 0:
                        Intent i = new Intent(mActivity, VideocallHistoryActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The reopened screen runs onResume with this status and requests the
                        // matching list.
                        i.putExtra("appointment_status", status);
                        startActivity(i);
                        Utils.printLogs("call success 0");
                        break;

                    case 1:
                        Utils.signOut(mActivity);
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) { Utils.showMessageDialog(mActivity, "" + error); }
    }
}
