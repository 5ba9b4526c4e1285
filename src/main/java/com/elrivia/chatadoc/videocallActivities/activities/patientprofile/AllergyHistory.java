/*
 * Shows the allergy names of one patient under a header with that patient's picture, name and
 * details. initiateView copies the patient id, name, image file name and details from the intent
 * extras into static fields and fills the header. If the device is online, loaddata then sends the
 * session id and patient id as a POST to the clinical-profile endpoint. The notifySuccess callback
 * reads patientAllergyData from the response and binds each entry's name to the RecyclerView
 * through AllergyAdapter. A progress dialog is shown before the request, and each success branch,
 * the catch block and notifyError close it.
 */
package com.elrivia.chatadoc.videocallActivities.activities.patientprofile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.adapter.AllergyAdapter;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllergyHistory extends AppCompatActivity {
    private Activity mActivity;
    private AppPreferences mPrefs;
    CircleImageView patientImage;
    TextView tv_no_data,patientName,patientDetails;
    /**
     * This field is static, so its value lasts past this instance. The ClinicalProfileData
     * constructor reads it when it builds the request body.
     */
    private static String patientId;
    RecyclerView allergylist;
    ArrayList<String> arrayList;
    /**
     * These statics start as empty strings. When a launch carries no extras, they keep whatever an
     * earlier launch in the same process stored in them.
     */
    private static String patientNameVal="";
    private static String PatientImage="";
    private static String PatientDetails="";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allergy_history);
        mActivity = AllergyHistory.this;
        mPrefs = new AppPreferences(this);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("Allergy History");
        initiateView();
    }

    private void initiateView() {
        allergylist = findViewById(R.id.allergylist);
        tv_no_data = findViewById(R.id.tv_no_data);
        patientName = findViewById(R.id.patientName);
        patientDetails = findViewById(R.id.patientDetails);
        patientImage = findViewById(R.id.patientImage);
        // The keys, including the spelling "patinetdetails", must match the extras that
        // ClinicalProfile puts on its intent. With any other key, getString returns null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            patientId=b.getString("patientId");
            patientNameVal=b.getString("patientname");
            PatientImage=b.getString("patientimage");
            PatientDetails=b.getString("patinetdetails");
        }
        // The server writes a missing image as the literal text "null", so loading is skipped only
        // for that text. Any other value is added to the end of the upload base address.
        if(!PatientImage.equals("null")) {
            Picasso.with(mActivity)
                    .load("https://clinic-app.example/MediaUploads/UserUpload/" + PatientImage)
                    .into(patientImage);
        }
        patientName.setText(patientNameVal);
        patientDetails.setText(PatientDetails);
        loaddata();
    }
    /**
     * When offline, only a message dialog is shown and no request is made. When online, the
     * progress dialog opens first, and every response branch closes it.
     */
    private void loaddata() {
        if (!Utils.isOnline(mActivity)) {
            Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
        } else {
            Utils.showProgressDialog(this);
            // Creating the object is what sends the request: its constructor passes itself to
            // VolleyPostRequest as the callback. The reference is not stored anywhere.
            new ClinicalProfileData();

        }
    }
    /**
     * Builds and sends the request when it is created, then handles the result through the
     * VolleyInterface callbacks.
     */
    private class ClinicalProfileData implements VolleyInterface {
        JSONObject request = new JSONObject();
        public ClinicalProfileData() {
            try {
                request.put("SessionId", mPrefs.getSessionId());
                request.put("patientId", patientId);
                VolleyPostRequest volleyRequest = new VolleyPostRequest(this, mActivity);
                String url = "https://clinic-app.example/mobilepatient/getClinicalProfile";
                volleyRequest.makePOSTRequest(url, request,mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String Response) {
            try {
                JSONObject j = new JSONObject(Response);
                // A new list is created for each response, so names from an earlier response are
                // never carried over.
                arrayList =new ArrayList<>();
                String message = j.getString("message");
                int success = j.getInt("success");
                arrayList.clear();
                // Codes 1 and 0 are parsed the same way. Code 2 means no data. Any other code
                // shows the server's message.
                switch (success) {

                    case 1:
                    case 0:
                        String data = j.getString("data");
                        // When data is the text "null", the no-data label is shown. When the
                        // allergy array is empty, neither the list nor the label changes.
                        if(!data.equals("null")) {
                            JSONObject jsonHcp = new JSONObject(data);
                            JSONArray jsonArray = jsonHcp.getJSONArray("patientAllergyData");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element is parsed again from its string form, and only
                                    // its name is kept. A missing name throws a JSONException,
                                    // which the outer catch handles.
                                    JSONObject allergy = new JSONObject(jsonArray.getString(i));
                                    String name=allergy.getString("name");
                                    arrayList.add(name);
                                }
                                //call adapter to populate the data
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                                // The layout manager and a new adapter are attached only after the
                                // whole array has been read. The adapter is replaced on each
                                // successful response.
                                allergylist.setLayoutManager(mLayoutManager);
                                AllergyAdapter adapter = new AllergyAdapter(arrayList);
                                allergylist.setAdapter(adapter);

                            }
                        }
                        else
                        {
                            tv_no_data.setVisibility(View.VISIBLE);
                        }
                        Utils.dismissProgressDialog();
                        break;

                    case 2:
                        tv_no_data.setVisibility(View.VISIBLE);
                        Utils.dismissProgressDialog();
                        break;

                    default:
                        Utils.dismissProgressDialog();
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception ex) {
                Toast.makeText(mActivity, ex + " ", Toast.LENGTH_SHORT).show();
                Utils.dismissProgressDialog();
            }
        }

        @Override
        public void notifyError(String error) {
            // Closes the dialog and shows the error text in a long toast.
            Utils.dismissProgressDialog();
            Toast.makeText(AllergyHistory.this,error,Toast.LENGTH_LONG).show();
        }
    }
}
