/*
 * Shows one clinical-profile entry using only intent extras, without any network request. The
 * extras supply the patient's image file name, name, details, disease, current and resolved dates,
 * and a comment. When extras are present, the action bar title is built from the displayed name.
 * Back presses are ignored.
 */
package com.elrivia.chatadoc.videocallActivities.activities.patientprofile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ClinicalProfileDetails extends AppCompatActivity {
    String patientId,hcpId,noteId,currentHCPID,createdate,patientNameVal;
    private Activity mActivity;
    private AppPreferences mPrefs;
    TextView txtdateresolved;
    CircleImageView patientImage;
    TextView patientName,patientDetails,patientDisease,diseaseNotes,diseaseCurrentDate,diseaseResolvedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinicalprofiledetails);
        mActivity = ClinicalProfileDetails.this;
        mPrefs = new AppPreferences(this);
        // The value returned by getHCP is not used here.
        mPrefs.getHCP();
        ActionBar actionBar=getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        patientImage = findViewById(R.id.patientImage);
        patientName=findViewById(R.id.patientName);
        patientDetails=findViewById(R.id.patientDetails);
        patientDisease=findViewById(R.id.patientDisease);
        diseaseCurrentDate=findViewById(R.id.diseaseCurrentDate);
        diseaseResolvedDate=findViewById(R.id.diseaseResolvedDate);
        txtdateresolved=findViewById(R.id.txtdateresolved);
        diseaseNotes=findViewById(R.id.diseaseNotes);

        Bundle bundle=getIntent().getExtras();
        // Without extras, the views keep their layout defaults and the title is left unset.
        if(bundle!=null)
        {
            // The image name extra is added to the end of the upload base address and loaded
            // whenever extras exist.
            Picasso.with(mActivity)
                    .load("https://clinic-app.example/MediaUploads/UserUpload/" + bundle.getString("patientImage"))
                    .into(patientImage);
            patientName.setText(bundle.getString("patientName"));
            patientDetails.setText(bundle.getString("patientDetails"));
            patientDisease.setText(bundle.getString("patientDisease"));
            diseaseCurrentDate.setText(bundle.getString("currentDisease"));
            diseaseResolvedDate.setText(bundle.getString("resolvedDisease"));
            // hide the resolved date row when there is no resolved date
            if(bundle.getString("resolvedDisease")==null){
                diseaseResolvedDate.setVisibility(View.GONE);
                txtdateresolved.setVisibility(View.GONE);
            }
            diseaseNotes.setText(bundle.getString("patientComment"));
            // The title is read back from the name view, so it matches what is shown. For example,
            // "A B" gives "A B, Clinical Profile".
            actionBar.setTitle(patientName.getText().toString()+", Clinical Profile");

        }
    }
    /**
     * The body is empty and does not call super, so pressing back does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
