/*
 * Shows a patient's diagnosis history in a RecyclerView, with a radio group that switches between
 * all, current and resolved diagnoses. Each onResume shows a progress dialog and rewires the
 * views. When online, it then creates ClinicalProfileData, whose constructor posts the session and
 * patient id. notifySuccess parses the reply into three lists and installs the full list in a new
 * adapter. The radio listener later swaps in a new adapter built from the chosen list, and
 * onItemClick reads the tapped row from that adapter's data and opens ClinicalProfileDetails with
 * the row's fields as extras.
 */
package com.elrivia.chatadoc.videocallActivities.activities.patientprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.adapter.ClinicalProfileAdapter;
import com.elrivia.chatadoc.model.ClinicalProfileModel;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiagnosisHistory extends AppCompatActivity implements ClinicalProfileAdapter.ItemClickListener {
    /**
     * Every parsed entry, in server order; the "all" filter and the first adapter after each load
     * use this list.
     */
    ArrayList<ClinicalProfileModel> arrayList;
    /**
     * Entries whose clinical record has iscured other than "1", plus entries with no clinical
     * record, and possibly the placeholder row added at the end of notifySuccess.
     */
    ArrayList<ClinicalProfileModel> currentarrayList;
    /**
     * Entries whose clinical record has iscured equal to "1", plus entries with no clinical
     * record, and possibly the placeholder row added at the end of notifySuccess.
     */
    ArrayList<ClinicalProfileModel> resolvedarrayList;
    RadioGroup radioButton;
    RecyclerView clinicalprofilelist;
    /**
     * Replaced rather than updated whenever the filter changes or data arrives; onItemClick relies
     * on it holding the list currently shown.
     */
    ClinicalProfileAdapter adapter;
    TextView tv_no_data;
    /**
     * Static, so it is shared by all instances and outlives this one; initiateView overwrites it
     * only when the launching intent has extras, otherwise the previous value is sent to the
     * server.
     */
    private static String patientId;
    private AppPreferences mPrefs;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_history);
        mActivity = this;
        mPrefs = new AppPreferences(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        //Setting Name of the toolbar
        actionBar.setTitle("Diagnosis History");
        initiateView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is dismissed in notifySuccess or notifyError, or at once when offline.
        Utils.showProgressDialog(this);
        // do the setup
        initiateView();
        // Rerunning initiateView first resets the filter to "all", so the checked button matches
        // the adapter that notifySuccess installs, which always shows the full list.
        loaddata();
    }

    private void loaddata() {
        // Offline: the dialog opened in onResume is closed at once and a message is shown; no
        // request is made and the lists keep what the last load left.
        if (!Utils.isOnline(mActivity)) {
            Utils.dismissProgressDialog();
            String message = getResources().getString(R.string.nointernate_msg);
            Utils.showMessageDialog(mActivity, message);
        } else {
            // The instance is not stored; its constructor sends the request and the reply comes
            // back through its VolleyInterface callbacks.
            new ClinicalProfileData();
        }
    }

    //connecting with userinterface
    private void initiateView() {
        tv_no_data = findViewById(R.id.tv_no_data);
        clinicalprofilelist = findViewById(R.id.clinicalprofilelist);
        radioButton = findViewById(R.id.radio_group);
        // Checking "all" here, before the listener below is replaced, fires the listener set by an
        // earlier call when another filter was selected, so the old full list is shown until the
        // new data arrives.
        radioButton.check(R.id.all);

        Bundle menu = getIntent().getExtras();
        if (menu != null) {
            patientId = menu.getString("patientId");
        }

        //switching the list between all, current and resolved diagnoses
        radioButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each case builds a fresh adapter and layout manager over the chosen list and
                // reattaches the click listener, so onItemClick reads the filtered rows.
                switch (i) {
                    case R.id.all:
                        adapter = new ClinicalProfileAdapter(mActivity, arrayList);
                        adapter.setClickListener(DiagnosisHistory.this);
                        clinicalprofilelist.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                        clinicalprofilelist.setAdapter(adapter);
                        break;
                    case R.id.current:
                        adapter = new ClinicalProfileAdapter(mActivity, currentarrayList);
                        adapter.setClickListener(DiagnosisHistory.this);
                        clinicalprofilelist.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                        clinicalprofilelist.setAdapter(adapter);
                        break;
                    case R.id.resolved:
                        adapter = new ClinicalProfileAdapter(mActivity, resolvedarrayList);
                        adapter.setClickListener(DiagnosisHistory.this);
                        clinicalprofilelist.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                        clinicalprofilelist.setAdapter(adapter);
                        break;
                }
            }
        });

    }

    //getting the position of the item in recyclerview and we then sending some data to new activity
    @Override
    public void onItemClick(View view, final int position) {
        // The extra names do not match their content. "currentDisease" carries the formatted
        // diagnose date, "resolvedDisease" the cured date, and "patientComment" the diagnosis
        // notes. The row is read from the list the shown filter put in the adapter.
        ArrayList<ClinicalProfileModel> arrayList = adapter.mData;
        Intent intent = new Intent(this, ClinicalProfileDetails.class);
        intent.putExtra("patientId", arrayList.get(position).getPatientId());
        intent.putExtra("patientName", arrayList.get(position).getPatientName());
        intent.putExtra("patientDetails", arrayList.get(position).getPatientDetails());
        intent.putExtra("patientDisease", arrayList.get(position).getPatientDisease());
        intent.putExtra("currentDisease", arrayList.get(position).getDiseaseCurrentDate());
        intent.putExtra("resolvedDisease", arrayList.get(position).getDiseaseResolvedDate());
        intent.putExtra("patientImage", arrayList.get(position).getPatientImage());
        intent.putExtra("patientComment", arrayList.get(position).getDiseaseNotes());
        startActivity(intent);

    }

    //sending session and patient id to server and on response filling the all, current and resolved lists
    private class ClinicalProfileData implements VolleyInterface {
        /**
         * Request body, filled in the constructor with the session id from AppPreferences and the
         * static patientId.
         */
        JSONObject request = new JSONObject();


        public ClinicalProfileData() {
            try {
                request.put("SessionId", mPrefs.getSessionId());
                request.put("patientId", patientId);

                // Sending from the constructor makes creating the object the whole call; if
                // building the body throws, nothing is sent and neither callback runs.
                new VolleyPostRequest(this, mActivity).makePOSTRequest("https://clinic-api.example/mobilepatient/getClinicalProfile", request, mActivity);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void notifySuccess(String response) {
            try {
                // Reused across the loop: afterwards it holds the image, details and name of the
                // last entry and no clinical fields, and serves as the placeholder row added
                // below.
                ClinicalProfileModel clinicalProfileModel;


                JSONObject jsonObject = new JSONObject(response);
                // All three lists are replaced before the status check, so any reply that parses
                // drops the previous results, even one with an error status.
                arrayList = new ArrayList<>();
                currentarrayList = new ArrayList<>();
                resolvedarrayList = new ArrayList<>();
                arrayList = new ArrayList<>();
                String message = jsonObject.getString("message");
                int jsonStatus = jsonObject.getInt("success");
                arrayList.clear();


                // Status 0 and 1 are handled alike; 2 only shows the empty view; any other status
                // shows the server message and returns after closing the dialog.
                switch (jsonStatus) {
                    case 0:
                    case 1:
                        String data = jsonObject.getString("data");
                        // A JSON null for data comes back from getString as the text "null", which
                        // marks a patient with no records.
                        if (data.equals("null")) {
                            tv_no_data.setVisibility(View.VISIBLE);
                        } else {
                            JSONObject dataObj = new JSONObject(data);
                            clinicalProfileModel = new ClinicalProfileModel();
                            JSONArray jsonArray = dataObj.getJSONArray("clinicalProfile");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ClinicalProfileModel entryModel = new ClinicalProfileModel();
                                    // Elements and the nested profile and tbl_user values are read
                                    // as strings and reparsed, so each may arrive either as an
                                    // object or as a string holding JSON.
                                    JSONObject detailsObj = new JSONObject(jsonArray.getString(i));
                                    JSONObject profileObj = new JSONObject(detailsObj.getString("profile"));
                                    JSONObject userObj = new JSONObject(profileObj.getString("tbl_user"));
                                    entryModel.setPatientImage(userObj.getString("image"));
                                    // Each part is added only when its text is non-empty and not
                                    // "null". With gender "Male", a dob for which Utils.getAge
                                    // gives 34, state "Goa" and country "India", the result is
                                    // "Male/ 34Years, Goa, India"; without state and country it is
                                    // "Male/ 34Years".
                                    String patientDetails = "";
                                    if ((userObj.getString("gender").length() > 0 && !userObj.getString("gender").equals("null"))) {
                                        patientDetails += userObj.getString("gender") + "/ ";
                                    }
                                    if (userObj.getString("dob").length() > 0 && !userObj.getString("dob").equals("null")) {
                                        patientDetails += Utils.getAge(userObj.getString("dob")) + "Years";
                                    }


                                    if (userObj.getString("state").length() > 0 && !userObj.getString("state").equals("null"))
                                        patientDetails += ", " + userObj.getString("state");

                                    if (userObj.getString("country").length() > 0 && !userObj.getString("country").equals("null"))
                                        patientDetails += ", " + userObj.getString("country");
                                    entryModel.setPatientDetails(patientDetails);
                                    // Each name part keeps a trailing space, so "Ann" and "Lee"
                                    // give "Ann Lee " with a space at the end.
                                    String patientName = "";
                                    if (userObj.getString("first_name").length() > 0 && !userObj.getString("first_name").equals("null"))
                                        patientName += userObj.getString("first_name") + " ";
                                    if (userObj.getString("middle_name").length() > 0 && !userObj.getString("middle_name").equals("null"))
                                        patientName += userObj.getString("middle_name") + " ";
                                    if (userObj.getString("last_name").length() > 0 && !userObj.getString("last_name").equals("null"))
                                        patientName += userObj.getString("last_name") + " ";

                                    entryModel.setPatientName(patientName);

                                    // With a clinical record the entry goes into the full list and
                                    // into exactly one of resolved or current; without one it goes
                                    // into all three lists and carries only the patient fields.
                                    if (detailsObj.has("clinical")) {
                                        JSONObject clinicalObj = new JSONObject(detailsObj.getString("clinical"));
                                        entryModel.setPatientId(clinicalObj.getString("patient_id"));
                                        entryModel.setPatientDisease(clinicalObj.getString("disease_name"));
                                        // The diagnose date is converted from
                                        // Utils.serverDateFormat to Utils.displayDateFormat; text
                                        // that does not parse throws ParseException, which ends
                                        // the whole parse in the outer catch before any adapter is
                                        // set.
                                        if (!clinicalObj.getString("diagnose_date").equals("null")) {
                                            String serverDate = clinicalObj.getString("diagnose_date");
                                            Date newDate = null;
                                            newDate = Utils.serverDateFormat.parse(serverDate);
                                            String displayDate = Utils.displayDateFormat.format(newDate);
                                            entryModel.setDiseaseCurrentDate(displayDate);
                                        }

                                        entryModel.setDiseaseNotes(clinicalObj.getString("comment"));
                                        arrayList.add(entryModel);

                                        // Only the exact text "1" counts as cured; a cured date is
                                        // set only then, and only when it is not "null".
                                        if (clinicalObj.getString("iscured").equals("1")) {
                                            if (!clinicalObj.getString("cured_date").equals("null")) {
                                                String curedServerDate = clinicalObj.getString("cured_date");
                                                Date curedDate = null;
                                                curedDate = Utils.serverDateFormat.parse(curedServerDate);
                                                String curedDisplayDate = Utils.displayDateFormat.format(curedDate);
                                                entryModel.setDiseaseResolvedDate(curedDisplayDate);
                                            }
                                            resolvedarrayList.add(entryModel);
                                        } else {
                                            currentarrayList.add(entryModel);
                                        }

                                    } else {
                                        arrayList.add(entryModel);
                                        resolvedarrayList.add(entryModel);
                                        currentarrayList.add(entryModel);
                                    }
                                    clinicalProfileModel.setPatientImage(userObj.getString("image"));
                                    clinicalProfileModel.setPatientDetails(patientDetails);
                                    clinicalProfileModel.setPatientName(patientName);
                                }
                                // Each entry lands in at least one of these two lists, so at most
                                // one is empty here; the empty one gets the placeholder row
                                // holding only a patient name, image and details.
                                if (resolvedarrayList.size() < 1)
                                    resolvedarrayList.add(clinicalProfileModel);
                                else if (currentarrayList.size() < 1)
                                    currentarrayList.add(clinicalProfileModel);
                                // The full list is shown after each load, matching the "all"
                                // button that initiateView checked.
                                adapter = new ClinicalProfileAdapter(DiagnosisHistory.this, arrayList);
                                adapter.setClickListener(DiagnosisHistory.this);
                                clinicalprofilelist.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                                clinicalprofilelist.setAdapter(adapter);
                            } else {
                                // An empty clinicalProfile array shows the empty view and the
                                // server message.
                                tv_no_data.setVisibility(View.VISIBLE);
                                Toast.makeText(DiagnosisHistory.this.mActivity, message, Toast.LENGTH_SHORT).show();

                            }
                        }
                        break;
                    case 2:
                        tv_no_data.setVisibility(View.VISIBLE);
                        break;
                    default:
                        Utils.dismissProgressDialog();
                        Toast.makeText(DiagnosisHistory.this.mActivity, message, Toast.LENGTH_SHORT).show();

                        return;
                }
                // Reached for status 0, 1 and 2; the default case closes the dialog itself before
                // returning.
                Utils.dismissProgressDialog();
            } catch (Exception e) {
                // Any JSON or date parse failure lands here and shows the exception text; the
                // lists may be partly filled and no new adapter is set.
                Toast.makeText(DiagnosisHistory.this.mActivity, e + " ", Toast.LENGTH_SHORT).show();
                Utils.dismissProgressDialog();

            }
        }


        @Override
        public void notifyError(String error) {
            // Called by the request on failure; closes the dialog opened in onResume and shows the
            // error text.
            Utils.dismissProgressDialog();
            Toast.makeText(DiagnosisHistory.this, error, Toast.LENGTH_LONG).show();
        }
    }

}
