/*
 * Loads and shows a patient's vital-sign history for one vital type and one week or month period.
 * Picking a vital in the spinner, switching between week and month, or stepping with the previous
 * and next arrows changes the shared fields VitalsType, PeriodType and PeriodNo. Each of these
 * actions then calls ApiCall, which posts the fields to the server. The reply comes back to this
 * same object through notifySuccess or notifyError. notifySuccess fills a two-level list (one row
 * per day, each holding a nested list of that day's readings) and, for SpO2 only, draws SpO2 and
 * pulse lines over time on a GraphView.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is its own click listener for the arrows and the week/month tabs, and its own
 * VolleyInterface, so each request it sends is answered through notifySuccess or notifyError on
 * the same instance.
 */
public class VitalsHistoryFragment extends Fragment  implements View.OnClickListener, VolleyInterface {

    private static final String TAG1 = "VitalsHistoryFragment";

    // UI Elements
    Spinner vitalsDropdown;
    RecyclerView vitals_history_recyclerview;
    LinearLayout vitals_history_spo2_title, vitals_history_glucose_title, vitals_history_bp_title, vitals_history_scale_title;
    /**
     * SummeryNotFound is shown only for reply code 3; DataNotFoud shows either the server's
     * message or a fixed "not found" text.
     */
    TextView SummeryNotFound, DataNotFoud;
    TextView firstName, firstMin, firstMax, firstAvg;
    TextView secondName, secondMin, secondMax, secondAvg;
    TextView thirdName, thirdMin, thirddMax, thirdAvg;
    /**
     * Shows the reply's StartDate and EndDate joined by " to ".
     */
    TextView DateBetween;
    TextView week, month;
    GraphView graph;
    ViewGroup layoutGraphView;

    // Logic & Data
    private AppPreferences mPrefs;
    private Activity mActivity;
    /**
     * Set in onCreateView to the upper-cased class name and used in the Crashlytics log line.
     */
    private String TAG;
    /**
     * Text of the selected spinner item, sent as VitalType; the four spinner strings are the
     * values the switches below compare against.
     */
    String VitalsType;
    /**
     * Counts periods back from the current one: 0 is the newest week or month, Previous raises it
     * and Next lowers it, and a new vital or period type resets it to 0.
     */
    int PeriodNo;
    /**
     * Either "Week" or "Month"; the default matches the week tab that onCreateView highlights.
     */
    String PeriodType = "Week";
    String patientId;
    /**
     * Built with this fragment as its callback, so replies arrive in notifySuccess and
     * notifyError.
     */
    VolleyPostRequest mVolleyService;
    VolleyInterface mResultCallback;
    ImageView PreviousSchedule, NextSchedule;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_vitals_history, container, false);

        mActivity = getActivity();
        mPrefs = new AppPreferences(mActivity);
        TAG = this.getClass().getName().toUpperCase();
        mResultCallback = VitalsHistoryFragment.this;
        mVolleyService = new VolleyPostRequest(this, mActivity);

        // The fragment must be created with an arguments bundle holding "patientId"; getArguments
        // returns null when no bundle was set, and this line would then throw.
        patientId = getArguments().getString("patientId");
        // List order gives the spinner positions; these exact strings are also sent to the server
        // and matched in every switch over the vital type, so a rename must be made everywhere.
        List<String> vitalsArray = new ArrayList<>();
        vitalsArray.add("SpO2");
        vitalsArray.add("Glucose");
        vitalsArray.add("Blood Pressure");
        vitalsArray.add("Scale");

        // Populate dropdown items
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, vitalsArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vitalsDropdown = view.findViewById(R.id.vitalsDropdown);
        vitalsDropdown.setAdapter(adapter);

        // Set listener for the vitals dropdown
        vitalsDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                // The chosen item's text becomes the vital type for the next request.
                VitalsType = parentView.getSelectedItem().toString();
                // A new vital always starts at the current period.
                PeriodNo = 0;
                // A Spinner reports its initial selection as well, so this runs once without user
                // input and loads the first item, SpO2, for the current week.
                ApiCall();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Runs before the view is returned, so every view notifySuccess touches is found before
        // any reply can arrive.
        initialize(view);

        // Firebase logging and utility calls
        FirebaseCrashlytics.getInstance().log("6" + TAG + "onCreate");
        Utils.logfile();

        // Highlights the week tab so the screen agrees with PeriodType's default of "Week".
        week.setBackgroundColor(getResources().getColor(R.color.app_color));
        month.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }

    /**
     * Finds the views and hides all four title rows until a reply says which vital type to show;
     * it also registers this fragment as the click listener for the arrows and the two tabs.
     */
    private void initialize(View view) {
        vitals_history_spo2_title = view.findViewById(R.id.vitals_history_spo2_title);
        vitals_history_glucose_title = view.findViewById(R.id.vitals_history_glucose_title);
        vitals_history_bp_title = view.findViewById(R.id.vitals_history_bp_title);
        vitals_history_scale_title = view.findViewById(R.id.vitals_history_scale_title);
        vitals_history_spo2_title.setVisibility(View.GONE);
        vitals_history_glucose_title.setVisibility(View.GONE);
        vitals_history_bp_title.setVisibility(View.GONE);
        vitals_history_scale_title.setVisibility(View.GONE);
        vitals_history_recyclerview = view.findViewById(R.id.vitals_history_recyclerview);
        SummeryNotFound = view.findViewById(R.id.SummaryNotFound);
        DataNotFoud = view.findViewById(R.id.dataNotFound);
        firstName = view.findViewById(R.id.firstName);
        firstMin = view.findViewById(R.id.firstMin);
        firstMax = view.findViewById(R.id.firstMax);
        firstAvg = view.findViewById(R.id.firstAvg);
        secondName = view.findViewById(R.id.secondName);
        secondMin = view.findViewById(R.id.secondMin);
        secondMax = view.findViewById(R.id.secondMax);
        secondAvg = view.findViewById(R.id.secondAvg);
        thirdName = view.findViewById(R.id.thirdName);
        thirdMin = view.findViewById(R.id.thirdMin);
        thirddMax = view.findViewById(R.id.thirdMax);
        thirdAvg = view.findViewById(R.id.thirdAvg);
        DateBetween = view.findViewById(R.id.DateBetween);
        PreviousSchedule = view.findViewById(R.id.PreviousSchedule);
        NextSchedule = view.findViewById(R.id.NextSchedule);
        // Both arrows and both tabs are routed to onClick.
        PreviousSchedule.setOnClickListener(this);
        NextSchedule.setOnClickListener(this);
        week = view.findViewById(R.id.week);
        week.setOnClickListener(this);
        month = view.findViewById(R.id.month);
        month.setOnClickListener(this);
        // The graph is drawn only for SpO2 replies; for other types it is left empty.
        graph = view.findViewById(R.id.graph);
        layoutGraphView = view.findViewById(R.id.layoutGraphView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each branch that changes the query updates the shared fields first and then calls ApiCall,
     * because ApiCall reads them when it builds the request.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Next moves toward the present. Example: at PeriodNo 2 it becomes 1 and a request is
        // sent; at 0 no request is sent and Next is made unclickable.
        if (id == R.id.NextSchedule) {
            if (PeriodNo > 0) {
                PeriodNo--;
                ApiCall();
                // After moving forward there is always an older period to return to, so Previous
                // is enabled again.
                PreviousSchedule.setClickable(true);
            } else {
                NextSchedule.setClickable(false);
            }
        } else if (id == R.id.PreviousSchedule) {
            // Previous moves back while PeriodNo is at most 12. Example: at 12 it becomes 13 and a
            // request is sent; pressing again at 13 sends nothing and makes Previous unclickable.
            if (PeriodNo <= 12) {
                PeriodNo++;
                ApiCall();
                NextSchedule.setClickable(true);
            } else {
                PreviousSchedule.setClickable(false);
            }
        } else if (id == R.id.week) {
            // Switching to week highlights that tab and clears the month tab.
            week.setBackgroundColor(getResources().getColor(R.color.app_color));
            month.setBackgroundColor(Color.TRANSPARENT);
            // The period type changes and the view returns to the current period; Next is disabled
            // because there is no newer period, and Previous is enabled.
            PeriodType = "Week";
            PeriodNo = 0;
            NextSchedule.setClickable(false);
            PreviousSchedule.setClickable(true);
            ApiCall();
        } else if (id == R.id.month) {
            // Mirror of the week branch: it highlights the month tab, resets to the current month
            // and sets the arrows the same way.
            month.setBackgroundColor(getResources().getColor(R.color.app_color));
            week.setBackgroundColor(Color.TRANSPARENT);
            PeriodType = "Month";
            PeriodNo = 0;
            NextSchedule.setClickable(false);
            PreviousSchedule.setClickable(true);
            ApiCall();
        }
    }

    /**
     * Builds the request from the session id, patient id and the three shared query fields. The
     * reply is handled asynchronously in notifySuccess or notifyError, not here.
     */
    private void ApiCall() {
        JSONObject params = new JSONObject();
        try {
                params.put("SessionId", mPrefs.getSessionId());
                params.put("Patient_Id", patientId);
                params.put("VitalType", VitalsType);
                params.put("PeriodType", PeriodType);
                params.put("PeriodNo", PeriodNo);
                mVolleyService.makePOSTRequest("https://telehealth-app.example/mobilevital/GetVitalHistory", params, mActivity); //ServerRequest
                // The progress dialog is shown once the request has been queued.
                Utils.showProgressDialog(mActivity);
        }
        catch (JSONException e) {e.printStackTrace();}
    }

    //Below notifySuccess methods are used for communication between the Server and android via response
    @Override
    public void notifySuccess(String response) {
        // The whole reply is parsed inside one try, so a malformed reply or one without "success"
        // leaves the screen as it was.
        try {
            JSONObject mainObject = new JSONObject(response);
            int success = mainObject.getInt("success");
            // Only codes 0 and 3 change the screen; any other code is ignored.
            switch (success) {
                case 0:
                    // A data reply hides both placeholders before the content is filled in.
                    DataNotFoud.setVisibility(View.GONE);
                    SummeryNotFound.setVisibility(View.GONE);
                    // getString returns the nested value as text whether the server sent an object
                    // or a JSON string, and re-parsing it here accepts either shape; "History"
                    // below is read the same way.
                    JSONObject dataObject = new JSONObject(mainObject.getString("data"));
                    Log.d("jkfjkgfdjkgbjf", dataObject.toString());

                    String StartDate = dataObject.getString("StartDate");
                    String EndDate = dataObject.getString("EndDate");
                    // The list, the title row and the graph follow the vital type named in the
                    // reply, not the spinner field, so they always match the data received.
                    String vitalType = dataObject.getString("VitalType");
                    DateBetween.setText(StartDate + " to " + EndDate);
                    // This inner try keeps the date range shown even if "History" cannot be
                    // parsed.
                    try {
                        JSONArray historyJSONArray = new JSONArray(dataObject.getString("History"));
                        // A non-empty history shows the list and hides the not-found text.
                        if (historyJSONArray.length() > 0) {
                            vitals_history_recyclerview.setVisibility(View.VISIBLE);
                            DataNotFoud.setVisibility(View.GONE);

                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                            vitals_history_recyclerview.setLayoutManager(linearLayoutManager);
                            // A new adapter is made for each reply, which replaces all rows from
                            // the previous reply.
                            VitalsHistoryDateRecyclerAdapter mAdapter = new VitalsHistoryDateRecyclerAdapter(historyJSONArray, vitalType);
                            vitals_history_recyclerview.setAdapter(mAdapter);
                            // The title row and graph of an earlier type go before this type's show.
                            graph.removeAllSeries();
                            vitals_history_spo2_title.setVisibility(View.GONE);
                            vitals_history_glucose_title.setVisibility(View.GONE);
                            vitals_history_bp_title.setVisibility(View.GONE);
                            vitals_history_scale_title.setVisibility(View.GONE);

                            // Exactly one title row becomes visible, and only SpO2 also gets a
                            // graph; a type outside these four cases leaves every title hidden.
                            switch (vitalType) {
                                case "SpO2":
                                    vitals_history_spo2_title.setVisibility(View.VISIBLE);
                                    spo2Graph(historyJSONArray);
                                    break;
                                case "Glucose":
                                    vitals_history_glucose_title.setVisibility(View.VISIBLE);
                                    break;
                                case "Blood Pressure":
                                    vitals_history_bp_title.setVisibility(View.VISIBLE);
                                    break;
                                case "Scale":
                                    vitals_history_scale_title.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                        else {
                            // An empty history clears the graph and the title rows, hides the list
                            // and shows a fixed message instead.
                            graph.removeAllSeries();
                            vitals_history_spo2_title.setVisibility(View.GONE);
                            vitals_history_glucose_title.setVisibility(View.GONE);
                            vitals_history_bp_title.setVisibility(View.GONE);
                            vitals_history_scale_title.setVisibility(View.GONE);

                            vitals_history_recyclerview.setVisibility(View.GONE);
                            DataNotFoud.setVisibility(View.VISIBLE);
                            DataNotFoud.setText("Vital History Not Found");

                        }

                    }
                catch (JSONException e) {e.printStackTrace();}
                    break;
                // For code 3 the server's message fills both the history and summary placeholders,
                // and the list, graph and title row of an earlier reply go.
                case 3:
                    vitals_history_recyclerview.setVisibility(View.GONE);
                    graph.removeAllSeries();
                    vitals_history_spo2_title.setVisibility(View.GONE);
                    vitals_history_glucose_title.setVisibility(View.GONE);
                    vitals_history_bp_title.setVisibility(View.GONE);
                    vitals_history_scale_title.setVisibility(View.GONE);
                    DataNotFoud.setVisibility(View.VISIBLE);
                    DataNotFoud.setText(mainObject.getString("message"));
                    SummeryNotFound.setVisibility(View.VISIBLE);
                    SummeryNotFound.setText(mainObject.getString("message"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String error) {
        // Errors only open a dialog; the list and graph from the last good reply stay on screen.
        Utils.showMessageDialog(mActivity, error);
    }

    /**
     * Outer list adapter with one row per day. Each element of "History" must hold a "Date" string
     * and a "Data" array of that day's readings.
     */
    public class VitalsHistoryDateRecyclerAdapter extends RecyclerView.Adapter<VitalsHistoryDateRecyclerAdapter.VitalsHistoryDateObjectHolder> {
        private JSONArray historyJSONArray;
        private String vitaltype;

        public VitalsHistoryDateRecyclerAdapter(JSONArray historyJSONArray, String vitaltype) {
            this.historyJSONArray = historyJSONArray;
            this.vitaltype = vitaltype;
        }

        @Override
        public VitalsHistoryDateObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the day card; its holder constructor sizes the nested list by vital type.
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vitals_history_date_card, parent, false);
            return new VitalsHistoryDateObjectHolder(mView);
        }

        @Override
        public void onBindViewHolder(VitalsHistoryDateObjectHolder holder, int position) {
            try {
                // Reads this position's day object; on a JSONException the row is left as the
                // stack trace is printed.
                JSONObject historyDateJSONObject = historyJSONArray.getJSONObject(position);

                holder.vitals_history_date.setText(historyDateJSONObject.getString("Date"));
                JSONArray historyTimeJSONArray = historyDateJSONObject.getJSONArray("Data");
                // Each bind gives the nested list a new layout manager and a new inner adapter,
                // because a recycled holder may still show another day's readings.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                holder.vitals_history_date_recyclerview.setLayoutManager(linearLayoutManager);
                VitalsHistoryRecyclerAdapter mAdapter = new VitalsHistoryRecyclerAdapter(historyTimeJSONArray, vitaltype);
                holder.vitals_history_date_recyclerview.setAdapter(mAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return historyJSONArray.length();
        }

        /**
         * Holder for a day card, holding the date label and the nested list of readings.
         */
        public class VitalsHistoryDateObjectHolder extends RecyclerView.ViewHolder {

            TextView vitals_history_date;
            RecyclerView vitals_history_date_recyclerview;

            public VitalsHistoryDateObjectHolder(View itemView) {
                super(itemView);

                vitals_history_date = itemView.findViewById(R.id.spo2_history_date);
                vitals_history_date_recyclerview = itemView.findViewById(R.id.vitals_history_date_recyclerview);
                ViewGroup.LayoutParams params = vitals_history_date_recyclerview.getLayoutParams();
                // Width 0 with a weight lets the weight decide the nested list's share of the row
                // in a LinearLayout parent. The original layout params read just above are not
                // reused.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Types that show two values (SpO2 with pulse, blood pressure with pulse) get
                // weight 3, and single-value types get 2; any other type keeps the default weight
                // of 0.
                switch (vitaltype) {
                    case "SpO2":
                        layoutParams.weight = 3.0f;
                        break;
                    case "Glucose":
                        layoutParams.weight = 2.0f;
                        break;
                    case "Blood Pressure":
                        layoutParams.weight = 3.0f;
                        break;
                    case "Scale":
                        layoutParams.weight = 2.0f;
                        break;
                }

                // The new params replace the ones from the layout file.
                vitals_history_date_recyclerview.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Inner list adapter with one row per reading in a day's "Data" array; the card layout and the
     * fields it binds are chosen by the vital-type string.
     */
    public class VitalsHistoryRecyclerAdapter extends RecyclerView.Adapter<VitalsHistoryRecyclerAdapter.VitalsHistoryObjectHolder> {
        private JSONArray vitalsHistoryJSONArray;
        private String vitaltype;

        public VitalsHistoryRecyclerAdapter(JSONArray vitalsHistoryJSONArray, String vitaltype) {
            this.vitalsHistoryJSONArray = vitalsHistoryJSONArray;
            this.vitaltype = vitaltype;
        }

        @Override
        public VitalsHistoryObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = null;

            // One card layout per vital type; the case strings must match the spinner items.
            switch (vitaltype) {
                case "SpO2":
                    mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vitals_history_spo2_card, parent, false);
                    break;
                case "Glucose":
                    mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vitals_history_glucose_card, parent, false);
                    break;
                case "Blood Pressure":
                    mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vitals_history_bp_card, parent, false);
                    break;
                case "Scale":
                    mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vitals_history_scale_card, parent, false);
                    break;
                default:
                    return null;
            }
            return new VitalsHistoryObjectHolder(mView);
        }

        @Override
        public void onBindViewHolder(VitalsHistoryObjectHolder holder, int position) {
            try {
                JSONObject vitalsHistoryJSONObject = vitalsHistoryJSONArray.getJSONObject(position);

                // Each type reads its own keys: "TestTime" always, then "SpO2_value" and
                // "Pulse_value", "Sugar_value", "BloodPressure_value" and "Pulse_value", or
                // "Weight_value".
                switch (vitaltype) {
                    case "SpO2":
                        holder.spo2_history_time.setText(vitalsHistoryJSONObject.getString("TestTime"));
                        holder.spo2_history_SpO2_value.setText(vitalsHistoryJSONObject.getString("SpO2_value"));
                        holder.spo2_history_Pulse_value.setText(vitalsHistoryJSONObject.getString("Pulse_value"));
                        // getBoolean throws when "critical_flag" is missing; the catch below then
                        // leaves the time and values already set. A true flag colours the row's
                        // line with the critical colour.
                        if (vitalsHistoryJSONObject.getBoolean("critical_flag")) {
                            holder.spo2_history_line.setBackgroundColor(getResources().getColor(R.color.vital_history_critical_reading));
                        }
                        break;
                    case "Glucose":
                        holder.glucose_history_time.setText(vitalsHistoryJSONObject.getString("TestTime"));
                        holder.glucose_history_glucose_value.setText(vitalsHistoryJSONObject.getString("Sugar_value"));
                        if (vitalsHistoryJSONObject.getBoolean("critical_flag")) {
                            holder.glucose_history_line.setBackgroundColor(getResources().getColor(R.color.vital_history_critical_reading));
                        }
                        break;
                    case "Blood Pressure":
                        holder.bp_history_time.setText(vitalsHistoryJSONObject.getString("TestTime"));
                        holder.bp_history_bp_value.setText(vitalsHistoryJSONObject.getString("BloodPressure_value"));
                        holder.bp_history_Pulse_value.setText(vitalsHistoryJSONObject.getString("Pulse_value"));
                        if (vitalsHistoryJSONObject.getBoolean("critical_flag")) {
                            holder.bp_history_line.setBackgroundColor(getResources().getColor(R.color.vital_history_critical_reading));
                        }
                        break;
                    case "Scale":
                        holder.scale_history_time.setText(vitalsHistoryJSONObject.getString("TestTime"));
                        holder.scale_history_scale_value.setText(vitalsHistoryJSONObject.getString("Weight_value"));
                        if (vitalsHistoryJSONObject.getBoolean("critical_flag")) {
                            holder.scale_history_line.setBackgroundColor(getResources().getColor(R.color.vital_history_critical_reading));
                        }
                        break;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return vitalsHistoryJSONArray.length();
        }

        /**
         * Holder with one field group per vital type. Only the group matching vitaltype is looked
         * up and the others stay null, so binding must use the same type as creation, which holds
         * because both read the same adapter field.
         */
        public class VitalsHistoryObjectHolder extends RecyclerView.ViewHolder {

            LinearLayout spo2_history_line;
            TextView spo2_history_time;
            TextView spo2_history_SpO2_value;
            TextView spo2_history_Pulse_value;

            LinearLayout glucose_history_line;
            TextView glucose_history_time;
            TextView glucose_history_glucose_value;

            LinearLayout bp_history_line;
            TextView bp_history_time;
            TextView bp_history_bp_value;
            TextView bp_history_Pulse_value;

            LinearLayout scale_history_line;
            TextView scale_history_time;
            TextView scale_history_scale_value;

            public VitalsHistoryObjectHolder(View itemView) {
                super(itemView);
                // Uses the enclosing adapter's vitaltype to decide which view ids exist in the
                // inflated card.
                switch (vitaltype) {
                    case "SpO2":
                        spo2_history_line = itemView.findViewById(R.id.spo2_history_line);
                        spo2_history_time = itemView.findViewById(R.id.spo2_history_time);
                        spo2_history_SpO2_value = itemView.findViewById(R.id.spo2_history_SpO2_value);
                        spo2_history_Pulse_value = itemView.findViewById(R.id.spo2_history_Pulse_value);
                        break;
                    case "Glucose":
                        glucose_history_line = itemView.findViewById(R.id.glucose_history_line);
                        glucose_history_time = itemView.findViewById(R.id.glucose_history_time);
                        glucose_history_glucose_value = itemView.findViewById(R.id.glucose_history_glucose_value);
                        break;
                    case "Blood Pressure":
                        bp_history_line = itemView.findViewById(R.id.bp_history_line);
                        bp_history_time = itemView.findViewById(R.id.bp_history_time);
                        bp_history_bp_value = itemView.findViewById(R.id.bp_history_bp_value);
                        bp_history_Pulse_value = itemView.findViewById(R.id.bp_history_Pulse_value);
                        break;
                    case "Scale":
                        scale_history_line = itemView.findViewById(R.id.scale_history_line);
                        scale_history_time = itemView.findViewById(R.id.scale_history_time);
                        scale_history_scale_value = itemView.findViewById(R.id.scale_history_scale_value);
                        break;

                }
            }
        }

    }

    /**
     * Turns the SpO2 history into two time series, SpO2 and pulse, that share x values, and sets
     * the graph's axes, legend and zooming.
     */
    private void spo2Graph(JSONArray vitalsHistoryArray) {
        System.out.println("print" + vitalsHistoryArray.toString());

        Calendar calendar1 = Calendar.getInstance();
        // Clears any earlier series so that repeated replies do not stack lines.
        graph.removeAllSeries();
        LineGraphSeries<DataPoint> spo2Series = new LineGraphSeries<>();
        LineGraphSeries<DataPoint> pulseSeries = new LineGraphSeries<>();
        pulseSeries.setColor(getResources().getColor(R.color.app_color));
        // Both loops walk from the end of their arrays. GraphView's appendData expects each x
        // value to be greater than the previous one, so when the reply lists newest first the
        // points are appended oldest first.
        for (int i = vitalsHistoryArray.length() - 1; i >= 0; i--) {
            try {
                JSONObject spo2HistoryDateJSONObject = vitalsHistoryArray.getJSONObject(i);

                String date = spo2HistoryDateJSONObject.getString("Date");
                JSONArray spo2HistoryTimeJSONArray = spo2HistoryDateJSONObject.getJSONArray("Data");

                for (int j = spo2HistoryTimeJSONArray.length() - 1; j >= 0; j--) {
                    JSONObject vitalsHistoryTimeJSONObject = spo2HistoryTimeJSONArray.getJSONObject(j);

                    String testTime = vitalsHistoryTimeJSONObject.getString("TestTime");
                    int SpO2Value = vitalsHistoryTimeJSONObject.getInt("SpO2_value");
                    int Pulsevalue = vitalsHistoryTimeJSONObject.getInt("Pulse_value");

                    // Date and TestTime are joined with a space and parsed by
                    // Utils.dateTimeFormat; the resulting epoch milliseconds become the x value.
                    Date tDate = Utils.dateTimeFormat.parse(date + " " + testTime);

                    // Each series keeps at most 100 points and scrolls to the newest one. Example:
                    // 130 readings leave only the last 100 appended on the graph.
                    spo2Series.appendData(new DataPoint(tDate.getTime(), SpO2Value), true, 100);
                    pulseSeries.appendData(new DataPoint(tDate.getTime(), Pulsevalue), true, 100);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        GridLabelRenderer gridLabel = graph.getGridLabelRenderer();
        // The x values are epoch milliseconds, so this formatter labels them as dates.
        gridLabel.setLabelFormatter(new DateAsXAxisLabelFormatter(mActivity));
        graph.getGridLabelRenderer().setNumHorizontalLabels(4);
        graph.getGridLabelRenderer().setHorizontalAxisTitle("Date & Time");
        graph.getGridLabelRenderer().setVerticalAxisTitle("Value");

        // X bounds are fixed by hand from the SpO2 series below instead of being computed by the
        // graph.
        graph.getViewport().setXAxisBoundsManual(true);

        pulseSeries.setTitle("Pulse");
        spo2Series.setTitle("SpO2");
        graph.addSeries(spo2Series);
        graph.addSeries(pulseSeries);
        // The margin is 1 ms on each side. Example: readings at times t1 and t2 give a viewport
        // from t1-1 to t2+1. Pulse points share the same x values, so they fit in the same range.
        graph.getViewport().setMinX(spo2Series.getLowestValueX() - 1);
        graph.getViewport().setMaxX(spo2Series.getHighestValueX() + 1);
        graph.getGridLabelRenderer().setHumanRounding(true);
        LegendRenderer renderer = graph.getLegendRenderer();
        renderer.setVisible(true);
        renderer.setTextColor(Color.WHITE);
        // Sets the view's horizontal scroll offset to 4 pixels; this is the View scroll offset,
        // not the graph viewport.
        graph.setScrollX(4);
        graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
        // Lets the user zoom and scroll on both axes.
        graph.getViewport().setScalable(true);
        graph.getViewport().setScalableY(true);

    }

}
