/*
 * Shows a patient's medications in a RecyclerView. Each onResume shows a progress dialog and reads
 * the patient id, name, image and details from the intent extras into static fields. When online,
 * it then creates MedicationProfileData, whose constructor posts the session and patient id.
 * notifySuccess turns each element of patientMedicationdata into a MedicationsDataObject, copies
 * the patient fields from the extras into it, and installs the list in a new adapter; notifyError
 * closes the dialog and shows the error.
 */
package com.elrivia.chatadoc.videocallActivities.activities.patientprofile;

import android.app.Activity;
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
import com.elrivia.chatadoc.adapter.MadicationAdapter;
import com.elrivia.chatadoc.adapter.MedicationsDataObject;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationHistory extends AppCompatActivity implements MadicationAdapter.ItemClickListener {
    /**
     * Rebuilt by each reply that parses; it holds one row per medication, or a single placeholder
     * row when the array is empty.
     */
    ArrayList<MedicationsDataObject> arrayList;


    RecyclerView clinicalprofilelist;
    RadioGroup radioButton;
    MadicationAdapter adapter;
    TextView tv_no_data;
    private AppPreferences mPrefs;
    private Activity mActivity;
    /**
     * Static, so these values outlive this instance and are shared by all instances; initiateView
     * overwrites them only when the intent has extras.
     */
    private static String patientId;
    /**
     * Bundle.getString gives null for a missing key, so these "" defaults are replaced by null
     * when the extras lack that key.
     */
    private static String patientNameVal = "";
    private static String PatientImage = "";
    private static String PatientDetails = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_history);
        mActivity = this;
        mPrefs = new AppPreferences(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        //Setting Action Bar Name
        actionBar.setTitle("Medication History");
        initiateView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog is closed in notifySuccess or notifyError, or at once in loaddata when
        // offline.
        Utils.showProgressDialog(this);
        // do the setup

        initiateView();
        loaddata();
    }

    private void loaddata() {
        // Offline: no request is made, a message is shown, and the previously shown list stays.
        if (!Utils.isOnline(mActivity)) {
            Utils.dismissProgressDialog();
            String message = getResources().getString(R.string.nointernate_msg);
            Utils.showMessageDialog(mActivity, message);
        } else {
            // Not stored; the constructor sends the request and the reply arrives through the
            // VolleyInterface callbacks.
            new MedicationProfileData();
        }
    }

    //connecting with userinterface
    private void initiateView() {
        tv_no_data = findViewById(R.id.tv_no_data);
        clinicalprofilelist = findViewById(R.id.medications_expandable);

        Bundle menu = getIntent().getExtras();
        if (menu != null) {
            patientId = menu.getString("patientId");
            // Keys are matched exactly as spelled here, so the launching screen must use the same
            // spelling.
            patientNameVal = menu.getString("patientname");
            PatientImage = menu.getString("patientimage");
            PatientDetails = menu.getString("patinetdetails");
        }

    }

    /**
     * Rows are given this listener, but a tap has no effect.
     */
    @Override
    public void onItemClick(View view, final int position) {
    }

    //sending session and patient id to server and on response filling the medication list
    private class MedicationProfileData implements VolleyInterface {
        JSONObject request = new JSONObject();


        public MedicationProfileData() {
            try {
                request.put("SessionId", mPrefs.getSessionId());
                request.put("patientId", patientId);

                // Same endpoint and body shape as the diagnosis screen; the reply is read for a
                // patientMedicationdata array instead.
                new VolleyPostRequest(this, mActivity).makePOSTRequest("https://clinic-api.example/mobilepatient/getClinicalProfile", request, mActivity);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                arrayList = new ArrayList<>();
                String message = jsonObject.getString("message");
                int jsonStatus = jsonObject.getInt("success");
                arrayList.clear();

                // Status 0 and 1 are handled alike; 2 shows the empty view; any other status shows
                // the server message and returns after closing the dialog.
                switch (jsonStatus) {
                    case 0:
                    case 1:
                        String data = jsonObject.getString("data");
                        // When data is JSON null it reads as "null": nothing is shown and the
                        // empty view is not made visible, but the dialog is still closed below.
                        if (!data.equals("null")) {
                            JSONObject dataObj = new JSONObject(data);
                            // Created before the loop so that, when the array is empty, this
                            // object becomes the single placeholder row carrying only the patient
                            // fields.
                            MedicationsDataObject medicationsDataObject = new MedicationsDataObject();
                            JSONArray jsonArray = dataObj.getJSONArray("patientMedicationdata");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    medicationsDataObject = new MedicationsDataObject();
                                    medicationsDataObject.setId(obj.getString("id"));
                                    medicationsDataObject.setPatientDetails(PatientDetails);
                                    medicationsDataObject.setPatientName(patientNameVal);
                                    medicationsDataObject.setPatientImage(PatientImage);
                                    medicationsDataObject.setPatientId(obj.getString("patient_id"));
                                    // Optional keys are checked for presence only; a key present
                                    // with JSON null is stored as the text "null".
                                    if (obj.has("medicine_name"))
                                        medicationsDataObject.setMedicationName(obj.getString("medicine_name"));
                                    if (obj.has("dose_qty"))
                                        medicationsDataObject.setMedicationDoseQuantity(obj.getString("dose_qty"));
                                    if (obj.has("dose_unit"))
                                        medicationsDataObject.setMedicationDosageUnit(obj.getString("dose_unit"));
                                    if (obj.has("frequency"))
                                        medicationsDataObject.setMedicationFrequency(obj.getString("frequency"));
                                    if (obj.has("created_date"))
                                        medicationsDataObject.setMedicationCreatedDate(Utils.changeDate(obj.getString("created_date")));

                                    // A start_date in yyyy-MM-dd form is shown in MMM-dd-yyyy
                                    // form, with the month abbreviation taken from the device
                                    // locale.
                                    DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                    DateFormat displayFormat = new SimpleDateFormat("MMM-dd-yyyy", Locale.getDefault());
                                    // Both dates share one try, so a start_date that fails to
                                    // parse also skips end_date; the row is still added without
                                    // them.
                                    try {
                                        if (obj.has("start_date")) {
                                            medicationsDataObject.setMedicationStartDate(displayFormat.format(serverFormat.parse(obj.getString("start_date"))));
                                        }
                                        if (obj.has("end_date")) {
                                            medicationsDataObject.setMedicationEndDate(displayFormat.format(serverFormat.parse(obj.getString("end_date"))));
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    if (obj.has("comment"))
                                        medicationsDataObject.setMedicationComment(obj.getString("comment"));
                                    arrayList.add(medicationsDataObject);
                                }

                                adapter = new MadicationAdapter(MedicationHistory.this, arrayList);
                                adapter.setClickListener(MedicationHistory.this);
                                clinicalprofilelist.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                                clinicalprofilelist.setAdapter(adapter);
                            } else {
                                medicationsDataObject.setPatientDetails(PatientDetails);
                                medicationsDataObject.setPatientName(patientNameVal);
                                medicationsDataObject.setPatientImage(PatientImage);
                                arrayList.add(medicationsDataObject);
                                // The placeholder row keeps the list non-empty, so the adapter
                                // still shows the patient name, image and details.
                                adapter = new MadicationAdapter(MedicationHistory.this, arrayList);
                                adapter.setClickListener(MedicationHistory.this);
                                clinicalprofilelist.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                                clinicalprofilelist.setAdapter(adapter);

                            }
                        }
                        break;
                    case 2:
                        tv_no_data.setVisibility(View.VISIBLE);
                        break;
                    default:
                        Utils.dismissProgressDialog();
                        Toast.makeText(MedicationHistory.this.mActivity, message, Toast.LENGTH_SHORT).show();
                        return;
                }
                // Reached for status 0, 1 and 2.
                Utils.dismissProgressDialog();
            } catch (Exception e) {
                // Any other parse failure ends here with no new adapter set, so rows added so far
                // are not shown.
                Toast.makeText(MedicationHistory.this.mActivity, e + " ", Toast.LENGTH_SHORT).show();
                Utils.dismissProgressDialog();
            }
        }


        @Override
        public void notifyError(String error) {
            // Closes the dialog opened in onResume and shows the error text.
            Utils.dismissProgressDialog();
            Toast.makeText(MedicationHistory.this, error, Toast.LENGTH_LONG).show();
        }
    }

}
