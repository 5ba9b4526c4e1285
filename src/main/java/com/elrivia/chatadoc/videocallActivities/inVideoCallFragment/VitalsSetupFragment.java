/*
 * Lets the user choose a vital type, loads that vital's threshold settings and reminder times from
 * the server, and posts the edited values back. Choosing a type in the spinner sets VitalsType and
 * calls ApiCall. ApiCall builds a GetVitalsSetting, whose reply fills up to three Name/Min/Max
 * rows and the schedule list. The save button calls saveVitalSettings, which checks each row,
 * packs the rows and the times in GetVitalsSetupAdaptor.mData, and sends them through SaveSetting.
 * Each inner request class sends its POST from its constructor and gets the answer through its own
 * VolleyInterface callbacks.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyLog;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.adapter.GetVitalsSetupAdaptor;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.views.CustomTimePickerDialog;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the min/max fields and the add-time button. Also implements
 * VolleyInterface, although the requests in this class pass the inner classes as their callbacks.
 */
public class VitalsSetupFragment extends Fragment implements View.OnClickListener, VolleyInterface {
    /**
     * Three rows of name, minimum and maximum fields. Row one is used by every vital type, row two
     * by SpO2 and Blood Pressure, and row three only by Blood Pressure.
     */
    EditText firstName, firstMin, firstMax, secondName, secondMin, secondMax, thirdName, thirdMin, thirddMax;
    TableRow firstRow, secondRow, thirdRow;
    private Activity mActivity;
    private AppPreferences mPrefs;
    Button savebutton;
    Spinner vitalsDropdown;
    /**
     * Read from the fragment arguments and later passed to Integer.parseInt, so both must hold
     * numeric text.
     */
    String patientId, AppointmentId;
    /**
     * Reused across saves, one array per vital type. Indexed put overwrites slots 0 to 2, so a
     * second save replaces the entries instead of appending to them.
     */
    JSONArray spo2Array = new JSONArray();
    JSONArray glucosseArray = new JSONArray();
    JSONArray bpArray = new JSONArray();
    JSONArray scaleArray = new JSONArray();
    /**
     * Static, and reassigned to the new view's RecyclerView each time initialization runs.
     */
    public static RecyclerView listToDisplay;
    FloatingActionButton addSchedule;
    TextView DataNotFoud;
    /**
     * The spinner label last selected. It is sent as VitalType and chooses which rows
     * saveVitalSettings packs, so it stays null until the spinner reports a selection.
     */
    String VitalsType;
    /**
     * Holds the threshold rows. It is hidden together with the list and buttons when the fetch
     * returns code 3.
     */
    LinearLayout mainlayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be read before initialization and the spinner setup, because the
        // spinner listener starts a fetch that uses patientId and AppointmentId.
        View view = inflater.inflate(R.layout.fragment_vitals_setup, container, false);
        mActivity = getActivity();
        mPrefs = new AppPreferences(mActivity);
        patientId = getArguments().getString("patientId");
        AppointmentId = getArguments().getString("AppointmentId");
        initialization(view);
        savebutton = view.findViewById(R.id.savebutton);
        savebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVitalSettings();
            }
        });
        vitalsDropdown = view.findViewById(R.id.vitalsType);
        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        // These labels are sent to the server exactly as written and compared with equals in both
        // the save and fetch paths, so renaming one breaks those matches.
        categories.add("SpO2");
        categories.add("Glucose");
        categories.add("Blood Pressure");
        categories.add("Scale");
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter(mActivity,
                android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        vitalsDropdown.setAdapter(dataAdapter);

        // A Spinner also reports its initial selection once it is laid out, so the first fetch
        // runs for SpO2 without any user action.
        vitalsDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView,
                                       int position, long id) {
                // On selecting a spinner item, load the settings for that vital type
                VitalsType = parent.getSelectedItem().toString();

                // Each selection triggers a new fetch, and the reply then resets the rows and the
                // schedule list for the new type.
                ApiCall();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Utils.logfile();
        return view;
    }

    /**
     * Builds the fetch request for the selected vital. A JSONException only logs a stack trace, in
     * which case no request is sent.
     */
    private void ApiCall() {
        JSONObject json = new JSONObject();
        try {
            json.put("SessionId", mPrefs.getSessionId());
            // parseInt makes the id a JSON number here, while the other values are sent as they
            // are.
            json.put("PatientId", Integer.parseInt(patientId));
            json.put("VitalType", VitalsType);
            json.put("AppointmentId", Integer.parseInt(AppointmentId));
            // The object is not kept, because its constructor sends the request and registers
            // itself for the reply.
            new GetVitalsSetting(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view this fragment uses. The click listeners are attached here, so this must run
     * before the user can tap anything.
     */
    private void initialization(View view) {
        mainlayout = view.findViewById(R.id.mainlayout);
        addSchedule = view.findViewById(R.id.addSchedule);
        DataNotFoud = view.findViewById(R.id.dataNotFound);
        firstRow = view.findViewById(R.id.firstRow);
        secondRow = view.findViewById(R.id.secondRow);
        thirdRow = view.findViewById(R.id.thirdRow);
        firstName = view.findViewById(R.id.firstName);
        firstMin = view.findViewById(R.id.firstMin);
        firstMax = view.findViewById(R.id.firstMax);
        secondName = view.findViewById(R.id.secondName);
        secondMin = view.findViewById(R.id.secondMin);
        secondMax = view.findViewById(R.id.secondMax);
        thirdName = view.findViewById(R.id.thirdName);
        thirdMin = view.findViewById(R.id.thirdMin);
        thirddMax = view.findViewById(R.id.thirdMax);
        listToDisplay = view.findViewById(R.id.ScheduleTimeRecycler);
        // Only the six min/max fields and the add-time button are routed to onClick. The name
        // fields get no listener.
        firstMin.setOnClickListener(this);
        firstMax.setOnClickListener(this);
        secondMin.setOnClickListener(this);
        secondMax.setOnClickListener(this);
        thirddMax.setOnClickListener(this);
        thirdMin.setOnClickListener(this);
        addSchedule.setOnClickListener(this);
    }

    /**
     * Empties all nine fields, including the names. This stops a row that the next reply leaves
     * out from keeping values from the previous vital type.
     */
    private void ClearAll() {
        firstName.setText("");
        firstMin.setText("");
        firstMax.setText("");
        secondName.setText("");
        secondMin.setText("");
        secondMax.setText("");
        thirdName.setText("");
        thirdMin.setText("");
        thirddMax.setText("");
    }

    /**
     * Dispatches on view id. The add-time button opens a time picker, and any min/max field is
     * made editable and focused when tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addSchedule:

                // The picker starts at the device's current hour and minute.
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);
                c.get(Calendar.AM_PM);

                CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Joins the hour and minute into the text that Utils.timeFormat_24 parses.
                        // Utils.displayTimeFormat then renders it for display and storage.
                        String time = hourOfDay + ":" + minute;
                        String timeText = null;
                        try {
                            timeText = Utils.displayTimeFormat.format(Utils.timeFormat_24.parse(time));
                            Log.d("fdfkdh", timeText);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Duplicate times are refused with a toast. A new time is appended to the
                        // shared static list, and the RecyclerView gets a fresh adapter over it so
                        // the list shows the addition.
                        if (!GetVitalsSetupAdaptor.mData.contains(timeText)) {
                            GetVitalsSetupAdaptor.mData.add(timeText);
                            listToDisplay.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                            listToDisplay.setAdapter(new GetVitalsSetupAdaptor(mActivity, GetVitalsSetupAdaptor.mData));
                        } else {
                            Toast.makeText(mActivity, "this time is taken  ", Toast.LENGTH_SHORT).show();
                        }
                        mActivity.setTitle("Select Time");
                    }
                }, mHour, mMinute, false,15);

                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();


                break;
            // Each min/max case follows the same three steps for its own field: allow focus in
            // touch mode, show the cursor, and request focus, so the tapped field is ready for
            // typing.
            case R.id.firstMax:
                firstMax.setFocusableInTouchMode(true);
                firstMax.setCursorVisible(true);
                firstMax.requestFocus();
                break;
            case R.id.firstMin:
                firstMin.setFocusableInTouchMode(true);
                firstMin.setCursorVisible(true);
                firstMin.requestFocus();
                break;
            case R.id.secondMax:
                secondMax.setFocusableInTouchMode(true);
                secondMax.setCursorVisible(true);
                secondMax.requestFocus();
                break;
            case R.id.secondMin:
                secondMin.setFocusableInTouchMode(true);
                secondMin.setCursorVisible(true);
                secondMin.requestFocus();
                break;
            case R.id.thirdMax:
                thirddMax.setFocusableInTouchMode(true);
                thirddMax.setCursorVisible(true);
                thirddMax.requestFocus();
                break;
            case R.id.thirdMin:
                thirdMin.setFocusableInTouchMode(true);
                thirdMin.setCursorVisible(true);
                thirdMin.requestFocus();
                break;
        }
    }

    /**
     * The fragment's own callbacks only close the progress dialog. The fetch and save results are
     * handled by GetVitalsSetting and SaveSetting.
     */
    @Override
    public void notifySuccess(String response) {
        Utils.dismissProgressDialog();
    }

    @Override
    public void notifyError(String error) {
        Utils.dismissProgressDialog();

    }

    /**
     * Builds the save payload from the visible rows and the schedule list, then sends it. A failed
     * range check shows a dialog and returns before anything is sent.
     */
    private void saveVitalSettings() {
        JSONObject json = null;

        try {
            // GetVitalsSetupAdaptor.mData is the static list that the add-time handler appends to,
            // so its current contents become the Schedule array.
            ArrayList<String> values = GetVitalsSetupAdaptor.mData;
            JSONArray scheduleTimeArray = new JSONArray();
            if (values.size() > 0) {
                for (int i = 0; i < values.size(); i++) {
                    // Copies the times in order. An empty list gives an empty Schedule array.
                    scheduleTimeArray.put(i, values.get(i));
                }
            }

            json = new JSONObject();
            json.put("SessionId", mPrefs.getSessionId());
            json.put("VitalType", VitalsType);
            // The save request uses the key Patient_Id, while the fetch request in ApiCall uses
            // PatientId.
            json.put("Patient_Id", Integer.parseInt(patientId));
            json.put("AppointmentId", Integer.parseInt(AppointmentId));
            // The branch must match the labels added to the spinner. If VitalsType matches none of
            // them, no Setting key is added.
            if (VitalsType.equals("SpO2")) {
                try {
                    // The check is strict, so equal values fail. For example, Min 90 and Max 100
                    // passes, while Min 95 and Max 95 shows the dialog and stops the save.
                    if (Double.parseDouble(firstMax.getText().toString()) > Double.parseDouble(firstMin.getText().toString())) {

                    } else {
                        Utils.showMessageDialog(mActivity, firstName.getText().toString() + " Max should be greater than " + firstName.getText().toString() + " min.");
                        return;
                    }

                    if (Double.parseDouble(secondMax.getText().toString()) > Double.parseDouble(secondMin.getText().toString())) {

                    } else {
                        Utils.showMessageDialog(mActivity, secondName.getText().toString() + " Max should be greater than " + secondName.getText().toString() + " min.");
                        return;
                    }

                    // Each entry keeps Min and Max as the typed text, not as numbers. Array
                    // position gives the row order: the first row at 0, the second at 1.
                    JSONObject jSpo2 = new JSONObject();
                    jSpo2.put("Name", firstName.getText().toString());
                    jSpo2.put("Min", firstMin.getText().toString());
                    jSpo2.put("Max", firstMax.getText().toString());
                    JSONObject jPulse = new JSONObject();
                    jPulse.put("Name", secondName.getText().toString());
                    jPulse.put("Min", secondMin.getText().toString());
                    jPulse.put("Max", secondMax.getText().toString());
                    spo2Array.put(0, jSpo2);
                    spo2Array.put(1, jPulse);
                    json.put("Setting", spo2Array);
                } catch (Exception e) {

                    // This catch runs when parseDouble throws, for example on an empty or
                    // non-numeric field. It builds the same two entries with no range check, so
                    // such values are still sent.
                    JSONObject jSpo2 = new JSONObject();
                    jSpo2.put("Name", firstName.getText().toString());
                    jSpo2.put("Min", firstMin.getText().toString());
                    jSpo2.put("Max", firstMax.getText().toString());
                    JSONObject jPulse = new JSONObject();
                    jPulse.put("Name", secondName.getText().toString());
                    jPulse.put("Min", secondMin.getText().toString());
                    jPulse.put("Max", secondMax.getText().toString());
                    spo2Array.put(0, jSpo2);
                    spo2Array.put(1, jPulse);

                    json.put("Setting", spo2Array);
                }

            } else if (VitalsType.equals("Glucose")) {
                // Glucose has one row, so only the first field pair is checked and one entry is
                // written at index 0.
                try {
                    if (Double.parseDouble(firstMax.getText().toString()) > Double.parseDouble(firstMin.getText().toString())) {

                    } else {
                        Utils.showMessageDialog(mActivity, firstName.getText().toString() + " Max should be greater than " + firstName.getText().toString() + " min.");
                        return;
                    }
                    JSONObject jGlucose = new JSONObject();
                    jGlucose.put("Name", firstName.getText().toString());
                    jGlucose.put("Min", firstMin.getText().toString());
                    jGlucose.put("Max", firstMax.getText().toString());
                    glucosseArray.put(0, jGlucose);
                    json.put("Setting", glucosseArray);
                } catch (Exception e) {
                    JSONObject jGlucose = new JSONObject();
                    jGlucose.put("Name", firstName.getText().toString());
                    jGlucose.put("Min", firstMin.getText().toString());
                    jGlucose.put("Max", firstMax.getText().toString());
                    glucosseArray.put(0, jGlucose);
                    json.put("Setting", glucosseArray);
                }
            } else if (VitalsType.equals("Blood Pressure")) {
                // Blood Pressure checks all three rows in order and stops at the first failing
                // one, so later rows are not checked once an earlier row fails.
                try {
                    if (Double.parseDouble(firstMax.getText().toString()) > Double.parseDouble(firstMin.getText().toString())) {

                    } else {
                        Utils.showMessageDialog(mActivity, firstName.getText().toString() + " Max should be greater than " + firstName.getText().toString() + " min.");
                        return;
                    }

                    if (Double.parseDouble(secondMax.getText().toString()) > Double.parseDouble(secondMin.getText().toString())) {

                    } else {
                        Utils.showMessageDialog(mActivity, secondName.getText().toString() + " Max should be greater than " + secondName.getText().toString() + " min.");
                        return;
                    }

                    if (Double.parseDouble(thirddMax.getText().toString()) > Double.parseDouble(thirdMin.getText().toString())) {

                    } else {
                        Utils.showMessageDialog(mActivity, thirdName.getText().toString() + " Max should be greater than " + thirdName.getText().toString() + " min.");
                        return;
                    }

                    // Sent in the order systolic, diastolic, pulse at indexes 0 to 2, which
                    // mirrors the first, second and third rows.
                    JSONObject jSystolic = new JSONObject();
                    JSONObject jDiastolic = new JSONObject();
                    JSONObject jPulse = new JSONObject();
                    jSystolic.put("Name", firstName.getText().toString());
                    jSystolic.put("Min", firstMin.getText().toString());
                    jSystolic.put("Max", firstMax.getText().toString());
                    jDiastolic.put("Name", secondName.getText().toString());
                    jDiastolic.put("Min", secondMin.getText().toString());
                    jDiastolic.put("Max", secondMax.getText().toString());
                    jPulse.put("Name", thirdName.getText().toString());
                    jPulse.put("Min", thirdMin.getText().toString());
                    jPulse.put("Max", thirddMax.getText().toString());
                    bpArray.put(0, jSystolic);
                    bpArray.put(1, jDiastolic);
                    bpArray.put(2, jPulse);
                    json.put("Setting", bpArray);
                } catch (Exception e) {
                    JSONObject jSystolic = new JSONObject();
                    JSONObject jDiastolic = new JSONObject();
                    JSONObject jPulse = new JSONObject();
                    jSystolic.put("Name", firstName.getText().toString());
                    jSystolic.put("Min", firstMin.getText().toString());
                    jSystolic.put("Max", firstMax.getText().toString());
                    jDiastolic.put("Name", secondName.getText().toString());
                    jDiastolic.put("Min", secondMin.getText().toString());
                    jDiastolic.put("Max", secondMax.getText().toString());
                    jPulse.put("Name", thirdName.getText().toString());
                    jPulse.put("Min", thirdMin.getText().toString());
                    jPulse.put("Max", thirddMax.getText().toString());
                    bpArray.put(0, jSystolic);
                    bpArray.put(1, jDiastolic);
                    bpArray.put(2, jPulse);
                    json.put("Setting", bpArray);
                }
            } else if (VitalsType.equals("Scale")) {
                // Scale, like Glucose, uses only the first row.
                try {
                    if (Double.parseDouble(firstMax.getText().toString()) > Double.parseDouble(firstMin.getText().toString())) {

                    } else {
                        Utils.showMessageDialog(mActivity, firstName.getText().toString() + " Max should be greater than " + firstName.getText().toString() + " min.");
                        return;
                    }
                    JSONObject jScale = new JSONObject();
                    jScale.put("Name", firstName.getText().toString());
                    jScale.put("Min", firstMin.getText().toString());
                    jScale.put("Max", firstMax.getText().toString());
                    scaleArray.put(0, jScale);
                    json.put("Setting", scaleArray);
                } catch (Exception e) {
                    JSONObject jScale = new JSONObject();
                    jScale.put("Name", firstName.getText().toString());
                    jScale.put("Min", firstMin.getText().toString());
                    jScale.put("Max", firstMax.getText().toString());
                    scaleArray.put(0, jScale);
                    json.put("Setting", scaleArray);
                }
            }
            // Schedule is added after the type branches, so it is sent even when no Setting key
            // was written.
            json.put("Schedule", scheduleTimeArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if a JSONException was caught above. In that case json may be null or only
        // partly filled.
        new SaveSetting(mActivity, json);
    }

    /**
     * Sends the settings POST as soon as it is constructed and interprets the server's success
     * code when the reply arrives.
     */
    public class SaveSetting implements VolleyInterface {

        VolleyPostRequest mVolleyService;
        VolleyInterface mResultCallback;
        Context context;
        JSONObject object;

        /**
         * The request is issued first and the progress dialog is shown afterwards, both on the
         * fragment's activity.
         */
        SaveSetting(Context context, JSONObject jsonObject) {
            this.context = context;
            this.object = jsonObject;
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(SaveSetting.this, mActivity);
            mVolleyService.makePOSTRequest("https://api.example/mobileappointment/SetVitalSettingForHCP", object, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject json = new JSONObject(response);
                int success = json.getInt("success");
                String message = json.getString("message");
                // Reply codes: 0 shows the message as a toast, 1 shows it and then signs the user
                // out through Utils.signOut, and 2 and 3 show it in a dialog. Any other code does
                // nothing.
                switch (success) {
                    case 0:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        Utils.signOut(mActivity);
                        break;
                    case 2:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                    case 3:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Network or server errors are shown to the user as they are in a message dialog.
         */
        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }
    }

    /**
     * Fetches the saved settings for one patient, appointment and vital type. The constructor
     * sends the request, and notifySuccess rebuilds the form from the reply.
     */
    private class GetVitalsSetting implements VolleyInterface {
        VolleyPostRequest mVolleyService;
        VolleyInterface mResultCallback = null;

        public GetVitalsSetting(JSONObject json) {
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(this, mActivity);
            mVolleyService.makePOSTRequest("https://api.example/mobileappointment/GetVitalSettingForHCP", json, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        /**
         * Parses the reply, clears the rows, and then handles code 0 (show the form and fill it)
         * or code 3 (hide the form and show the server message). Any other code, or a JSON error,
         * leaves the cleared rows and returns.
         */
        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                ClearAll();
                int success = jsonObject.getInt("success");
                switch (success) {
                    // Code 0 makes the form, list and buttons visible and hides the not-found text
                    // before any fields are filled.
                    case 0:
                        listToDisplay.setVisibility(View.VISIBLE);
                        mainlayout.setVisibility(View.VISIBLE);
                        addSchedule.setVisibility(View.VISIBLE);
                        savebutton.setVisibility(View.VISIBLE);
                        DataNotFoud.setVisibility(View.GONE);
                        // getString followed by new JSONObject accepts "data" whether it arrives
                        // as a nested object or as JSON encoded in a string. The same pattern is
                        // used for "Setting" and each entry below.
                        JSONObject data = new JSONObject(jsonObject.getString("data"));
                        Log.d("jkfjkgfdjkgbjf", data.toString());
                        String vitalType = data.getString("VitalType");
                        // Schedule is read as one comma-separated string, which ScheduleTime
                        // splits into list items.
                        String schedule = data.getString("Schedule");

                        // The rows shown depend on the type returned in the reply, not on the
                        // spinner value. SpO2 fills row one from the SpO2 key and row two from
                        // Pulse.
                        if (vitalType.equals("SpO2")) {
                            ClearAll();
                            secondRow.setVisibility(View.VISIBLE);
                            thirdRow.setVisibility(View.GONE);
                            // An empty Setting object skips the filling, so the rows stay blank
                            // but visible for new entry.
                            JSONObject setting = new JSONObject(data.getString("Setting"));
                            if (setting.length() > 0) {
                                JSONObject spo2 = new JSONObject(setting.getString("SpO2"));
                                firstName.setText(spo2.getString("Name"));
                                firstMin.setText(spo2.getString("Min"));
                                firstMax.setText(spo2.getString("Max"));
                                JSONObject pulse = new JSONObject(setting.getString("Pulse"));
                                secondName.setText(pulse.getString("Name"));
                                secondMin.setText(pulse.getString("Min"));
                                secondMax.setText(pulse.getString("Max"));
                            }
                        } else if (vitalType.equals("Glucose")) {
                            ClearAll();
                            thirdRow.setVisibility(View.GONE);
                            secondRow.setVisibility(View.GONE);
                            JSONObject setting = new JSONObject(data.getString("Setting"));
                            if (setting.length() > 0) {
                                JSONObject sugar = new JSONObject(setting.getString("Sugar"));
                                firstName.setText(sugar.getString("Name"));
                                firstMin.setText(sugar.getString("Min"));
                                firstMax.setText(sugar.getString("Max"));
                            }
                        } else if (vitalType.equals("Blood Pressure")) {
                            ClearAll();
                            secondRow.setVisibility(View.VISIBLE);
                            thirdRow.setVisibility(View.VISIBLE);
                            JSONObject setting = new JSONObject(data.getString("Setting"));
                            if (setting.length() > 0) {
                                JSONObject systolic = new JSONObject(setting.getString("Systolic"));
                                firstName.setText(systolic.getString("Name"));
                                firstMin.setText(systolic.getString("Min"));
                                firstMax.setText(systolic.getString("Max"));
                                JSONObject diastolic = new JSONObject(setting.getString("Diastolic"));
                                secondName.setText(diastolic.getString("Name"));
                                secondMin.setText(diastolic.getString("Min"));
                                secondMax.setText(diastolic.getString("Max"));
                                JSONObject pulse = new JSONObject(setting.getString("Pulse"));
                                thirdName.setText(pulse.getString("Name"));
                                thirdMin.setText(pulse.getString("Min"));
                                thirddMax.setText(pulse.getString("Max"));
                            }

                        } else if (vitalType.equals("Scale")) {
                            ClearAll();
                            thirdRow.setVisibility(View.GONE);
                            secondRow.setVisibility(View.GONE);
                            JSONObject setting = new JSONObject(data.getString("Setting"));
                            if (setting.length() > 0) {
                                JSONObject weight = new JSONObject(setting.getString("Weight"));
                                firstName.setText(weight.getString("Name"));
                                firstMin.setText(weight.getString("Min"));
                                firstMax.setText(weight.getString("Max"));
                            }
                        }
                        // The schedule list is rebuilt only for code 0, after the rows are filled.
                        ScheduleTime(schedule);
                        break;
                    // Code 3 hides the whole form and both buttons and shows the server's message
                    // in place of the data.
                    case 3:
                        listToDisplay.setVisibility(View.GONE);
                        mainlayout.setVisibility(View.GONE);
                        addSchedule.setVisibility(View.GONE);
                        savebutton.setVisibility(View.GONE);
                        DataNotFoud.setVisibility(View.VISIBLE);
                        DataNotFoud.setText(jsonObject.getString("message"));
                        return;
                    default:
                        return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            try {
                ArrayList<String> values = GetVitalsSetupAdaptor.mData;
                JSONArray scheduleTimeArray = new JSONArray();
                if (values.size() > 0) {
                    for (int i = 0; i < values.size(); i++) {
                        scheduleTimeArray.put(i, values.get(i));
                    }
                } else {
                    scheduleTimeArray.put("");
                }
                JSONObject json = new JSONObject();
                if (VitalsType.equals("SpO2")) {
                    try {
                        JSONObject jSpo2 = new JSONObject();
                        jSpo2.put("Name", firstName.getText().toString());
                        jSpo2.put("Min", firstMin.getText().toString());
                        jSpo2.put("Max", firstMax.getText().toString());
                        JSONObject jPulse = new JSONObject();
                        jPulse.put("Name", secondName.getText().toString());
                        jPulse.put("Min", secondMin.getText().toString());
                        jPulse.put("Max", secondMax.getText().toString());
                        spo2Array.put(0, jSpo2);
                        spo2Array.put(1, jPulse);
                        json.put("Setting", spo2Array);
                    } catch (Exception e) {
                    }

                } else if (VitalsType.equals("Glucose")) {
                    try {
                        JSONObject jGlucose = new JSONObject();
                        jGlucose.put("Name", firstName.getText().toString());
                        jGlucose.put("Min", firstMin.getText().toString());
                        jGlucose.put("Max", firstMax.getText().toString());
                        glucosseArray.put(0, jGlucose);
                        json.put("Setting", glucosseArray);
                    } catch (Exception e) {

                    }

                } else if (VitalsType.equals("Blood Pressure")) {
                    try {
                        JSONObject jSystolic = new JSONObject();
                        JSONObject jDiastolic = new JSONObject();
                        JSONObject jPulse = new JSONObject();
                        jSystolic.put("Name", firstName.getText().toString());
                        jSystolic.put("Min", firstMin.getText().toString());
                        jSystolic.put("Max", firstMax.getText().toString());
                        jDiastolic.put("Name", secondName.getText().toString());
                        jDiastolic.put("Min", secondMin.getText().toString());
                        jDiastolic.put("Max", secondMax.getText().toString());
                        jPulse.put("Name", thirdName.getText().toString());
                        jPulse.put("Min", thirdMin.getText().toString());
                        jPulse.put("Max", thirddMax.getText().toString());
                        bpArray.put(0, jSystolic);
                        bpArray.put(1, jDiastolic);
                        bpArray.put(2, jPulse);
                        json.put("Setting", bpArray);
                    } catch (Exception e) {

                    }

                } else if (VitalsType.equals("Scale")) {
                    try {
                        JSONObject jScale = new JSONObject();
                        jScale.put("Name", firstName.getText().toString());
                        jScale.put("Min", firstMin.getText().toString());
                        jScale.put("Max", firstMax.getText().toString());
                        scaleArray.put(0, jScale);
                        json.put("Setting", scaleArray);
                    } catch (Exception e) {

                    }

                }
                json.put("Schedule", scheduleTimeArray);
            } catch (JSONException e) {
            }
        }

        /**
         * Fetch errors are shown in a message dialog. In that case the rows keep whatever they
         * showed before.
         */
        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }

        /**
         * Turns the server's comma-separated schedule string into list items and binds a new
         * adapter to the RecyclerView. For example, "a, b" gives the two items "a" and "b" after
         * trimming.
         */
        private void ScheduleTime(String scheduleTime) {
            ArrayList<String> listdata = new ArrayList<String>();
            if (scheduleTime.length() > 0) {
                // Each piece is trimmed, so spaces after the commas do not become part of an item.
                String[] scheduleTimes = scheduleTime.split(",");
                for (int i = 0; i < (scheduleTimes.length); i++) {
                    listdata.add(i, scheduleTimes[i].trim());
                }
                Log.e(VolleyLog.TAG, listdata.toString());
                listToDisplay.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                listToDisplay.setAdapter(new GetVitalsSetupAdaptor(mActivity, listdata));
            } else {
                listToDisplay.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                listToDisplay.setAdapter(new GetVitalsSetupAdaptor(mActivity, listdata));
            }
        }
    }

}
