/*
 * Shows a patient's clinical-profile header and opens the diagnosis, allergy and medication
 * screens for that patient. onCreate and onResume both call initiateView, which binds the views,
 * reads patientId from the extras and sets the click listeners. onResume then calls loaddata,
 * which POSTs the session id and patient id. notifySuccess builds the patient's name and details
 * from each profile entry's tbl_user object, shows them, and stores them in instance fields. The
 * allergy and medication listeners read those fields at click time, so a click before the first
 * response arrives passes empty strings.
 */
package com.elrivia.chatadoc.videocallActivities.activities.patientprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.model.ClinicalProfileModel;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClinicalProfile extends AppCompatActivity {
    private Activity mActivity;
    private AppPreferences mPrefs;
    LinearLayout clinicalLayout, allergyLayout, medicationLayout;
    RecyclerView clinicalprofilelist;
    /**
     * patientId is static and outlives this instance. The patient's name, image and details belong
     * to this instance: notifySuccess writes them, and they are passed as extras to the allergy and
     * medication screens.
     */
    private static String patientId = "";
    TextView patientDetails,ssPatientName;
    CircleImageView patientImage;
    private String patientNameVal = "";
    private String PatientImage = "";
    private String PatientDetails = "";
    TextView heading, title_tv;
    ImageView back_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_clinicalprofile);
        mActivity = ClinicalProfile.this;
        mPrefs = new AppPreferences(this);
        initiateView();
    }

    /**
     * Only hands off to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * onResume also runs after onCreate, so on first show initiateView runs twice. The profile is
     * fetched again each time the screen comes back into view, for example after a child screen
     * closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initiateView();
        loaddata();
    }

    /**
     * Each call finds the views again and replaces their click listeners. Calling it again does no
     * harm beyond repeating that work.
     */
    private void initiateView() {
        this.title_tv = this.findViewById(R.id.title_tv);
        this.title_tv.setText("Clinical Profile");
        back_iv = findViewById(R.id.back_iv);
        clinicalprofilelist = findViewById(R.id.clinicalprofilelist);
        clinicalLayout = findViewById(R.id.clinicalLayout);
        allergyLayout = findViewById(R.id.allergyLayout);
        medicationLayout = findViewById(R.id.medicationLayout);
        ssPatientName = findViewById(R.id.ssPatientName);
        heading = findViewById(R.id.heading);
        patientDetails = findViewById(R.id.patientDetails);
        patientImage = findViewById(R.id.patientImage);
        Bundle b = getIntent().getExtras();
        // Without extras, the static patientId keeps its earlier value, which starts as "".
        if (b != null) {
            patientId = b.getString("patientId");
        }

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClinicalProfile.this.finish();
            }
        });

        // This reads the name of this screen's last completed response; notifySuccess sets it again
        // for the patient being fetched now.
        heading.setText(patientNameVal+" History");
        clinicalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The diagnosis screen receives only the patient id.
                Intent i = new Intent(ClinicalProfile.this, DiagnosisHistory.class);
                i.putExtra("patientId", patientId);
                startActivity(i);
            }
        });
        allergyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ClinicalProfile.this, AllergyHistory.class);

                // These keys match the ones AllergyHistory reads, including "patinetdetails". The
                // values are whatever notifySuccess last stored.
                i.putExtra("patientimage", PatientImage);
                i.putExtra("patientname", patientNameVal);
                i.putExtra("patinetdetails", PatientDetails);
                i.putExtra("patientId", patientId);
                startActivity(i);
            }
        });
        medicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ClinicalProfile.this, MedicationHistory.class);

                i.putExtra("patientimage", PatientImage);
                i.putExtra("patientname", patientNameVal);
                i.putExtra("patinetdetails", PatientDetails);
                i.putExtra("patientId", patientId);
                startActivity(i);
            }
        });

    }

    /**
     * The request is made only when Utils.isOnline reports a connection. Otherwise the no-internet
     * message is shown.
     */
    private void loaddata() {
        if (!Utils.isOnline(mActivity)) {
            Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
        } else {
            new ClinicalProfileData();
        }
    }

    private class ClinicalProfileData implements VolleyInterface {
        JSONObject request = new JSONObject();

        public ClinicalProfileData() {
            try {
                request.put("SessionId", mPrefs.getSessionId());
                request.put("patientId", patientId);
                VolleyPostRequest volleyRequest = new VolleyPostRequest(this, mActivity);
                String url = "https://clinic-app.example/mobilepatient/getClinicalProfile";
                volleyRequest.makePOSTRequest(url, request, mActivity);
                // The progress dialog is opened after makePOSTRequest returns. A JSONException
                // while building the request skips both the send and the dialog.
                Utils.showProgressDialog(mActivity);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String Response) {
            try {
                JSONObject j = new JSONObject(Response);
                String message = j.getString("message");
                int success = j.getInt("success");

                // Codes 1 and 0 share the parsing path. Code 2 only closes the dialog. Any other
                // code shows the server's message.
                switch (success) {

                    case 1:
                    case 0:
                        String data = j.getString("data");
                        if (!data.equals("null")) {
                            JSONObject jsonHcp = new JSONObject(data);
                            JSONArray jsonArray = jsonHcp.getJSONArray("clinicalProfile");
                            if (jsonArray.length() > 0) {
                                // Each entry overwrites the header views and the stored fields. If
                                // the array holds several entries, the last one is what stays on
                                // screen and what is passed on.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ClinicalProfileModel model=new ClinicalProfileModel();
                                    JSONObject entry = new JSONObject(jsonArray.getString(i));
                                    // profile is held as a JSON string inside each entry, and
                                    // tbl_user is held as a string inside profile. Each level is
                                    // parsed separately.
                                    JSONObject profile = new JSONObject(entry.getString("profile"));

                                    JSONObject tbl_user = null;
                                    // If tbl_user cannot be parsed, it stays null. The next call
                                    // then throws, and the outer catch turns that into a toast.
                                    try {
                                        tbl_user = new JSONObject(profile.getString("tbl_user"));

                                    } catch (Exception ex) {
                                    }
                                    model.setPatientImage(tbl_user.getString("image"));

                                    // Fields that are empty or the text "null" are skipped, while
                                    // a missing key throws. For example, gender "F", an age of 30
                                    // from Utils.getAge, state "S" and country "C" give "F/
                                    // 30Years, S, C".
                                    String details="";
                                    if (tbl_user.getString("gender").length() > 0 && !tbl_user.getString("gender").equals("null")) {
                                        details += tbl_user.getString("gender")+"/ ";
                                    }
                                    if (tbl_user.getString("dob").length() > 0 && !tbl_user.getString("dob").equals("null")) {
                                        details += Utils.getAge(tbl_user.getString("dob"))+ "Years";
                                    }

                                    if (tbl_user.getString("state").length() > 0 && !tbl_user.getString("state").equals("null")) {
                                        details += ", "+ tbl_user.getString("state");
                                    }
                                    if (tbl_user.getString("country").length() > 0 && !tbl_user.getString("country").equals("null")) {
                                        details += ", "+ tbl_user.getString("country");
                                    }
                                    patientDetails.setText(details);

                                    // Each name part that is present is followed by a space. For
                                    // example, first "A", middle "null" and last "B" give "A B ",
                                    // so the heading becomes "A B  History".
                                    String patientName="";
                                    if (tbl_user.getString("first_name").length() > 0 && !tbl_user.getString("first_name").equals("null")) {
                                        patientName += tbl_user.getString("first_name")+" ";
                                    }
                                    if (tbl_user.getString("middle_name").length() > 0 && !tbl_user.getString("middle_name").equals("null")) {
                                        patientName += tbl_user.getString("middle_name")+" ";
                                    }
                                    if (tbl_user.getString("last_name").length() > 0 && !tbl_user.getString("last_name").equals("null")) {
                                        patientName += tbl_user.getString("last_name")+" ";
                                    }
                                    ssPatientName.setText(patientName);


                                    // The image is loaded only when the value is not the text
                                    // "null". The same value is stored as PatientImage either way.
                                    if (!tbl_user.getString("image").equals("null")) {
                                        Picasso.with(mActivity)
                                                .load("https://clinic-app.example/MediaUploads/UserUpload/" + tbl_user.getString("image"))
                                                .into(patientImage);
                                    }

                                    // These are kept so that the next initiateView can use them
                                    // for the heading and the extras.
                                    patientNameVal=patientName;
                                    heading.setText(patientNameVal+" History");
                                    PatientImage = tbl_user.getString("image");
                                    PatientDetails=details;
                                }

                            } else {
                                // An empty clinicalProfile array shows the server's message and
                                // leaves the header as it was.
                                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        Utils.dismissProgressDialog();
                        break;

                    case 2:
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
            // Only closes the dialog and shows no message. The header keeps its previous values.
            Utils.dismissProgressDialog();
        }
    }
}
