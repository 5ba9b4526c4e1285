/*
 * Collects a contact request and posts it as JSON to a web service. The request holds first and
 * last name, NPI number, mobile number, profession and comment. The profession spinner records its
 * selection in contactProfession through onItemSelected. The submit button runs isValidate, which
 * checks the fields in order and stops at the first failure with a toast. When all checks pass,
 * isValidate builds the JSON body and constructs a Contactus, whose constructor sends the request.
 * Contactus then receives the reply and closes the screen on success.
 */
package com.elrivia.chatadoc.loginActivities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.utils.Constants;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactAdmin extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "ContactUs";
    Spinner spin;
    EditText nameVal, nameLVal, npiNo, mobilenumber, ssdocComment;
    Button btnsubmit;
    String contactProfession = null;
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_admin);
        mActivity = this;
        nameVal = findViewById(R.id.nameFVal);
        nameLVal = findViewById(R.id.nameLVal);
        npiNo = findViewById(R.id.npiNo);
        mobilenumber = findViewById(R.id.mobilenumber);
        ssdocComment = findViewById(R.id.ssdocComment);
        btnsubmit = findViewById(R.id.btnsubmit);

        //spinner
        spin = findViewById(R.id.contactSpinner);
        // The activity is its own selection listener, so contactProfession stays null until the
        // spinner reports a selection.
        spin.setOnItemSelectedListener(this);
        ArrayAdapter<String> adp = new ArrayAdapter<String>(ContactAdmin.this,
                android.R.layout.simple_spinner_item, Constants.profession) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                // Recolours only the rows of the open drop-down; the collapsed spinner keeps the
                // plain simple_spinner_item view.
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    // Set the hint text color gray
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }
        };
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adp);

        btnsubmit.setOnClickListener(v -> isValidate());
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns, so only one
     * problem is reported per tap; the comment field is never checked and may be empty.
     */
    private void isValidate() {
        if (nameVal.length() <= 0) {
            Toast.makeText(mActivity, "Invalid first name", Toast.LENGTH_LONG).show();
            return;
        }
        if (nameLVal.length() <= 0) {
            Toast.makeText(mActivity, "Invalid last name ", Toast.LENGTH_LONG).show();
            return;
        }
        if (npiNo.length() < 1) {
            Toast.makeText(mActivity, "Please enter NPI no", Toast.LENGTH_LONG).show();
            return;
        }

        // Only a minimum length is enforced: 9 characters are refused, while 10 or more pass.
        if (mobilenumber.length() < 10) {
            Toast.makeText(mActivity, "Invalid mobile no", Toast.LENGTH_LONG).show();
            return;
        }
        // Null means no selection has been reported yet; a selection equal to the literal
        // placeholder text is refused as well.
        if (contactProfession == null || contactProfession.equals("Select your profession")) {
            Toast.makeText(mActivity, "Select your profession", Toast.LENGTH_LONG).show();
        } else {
            nameVal = findViewById(R.id.nameFVal);
            nameLVal = findViewById(R.id.nameLVal);
            npiNo = findViewById(R.id.npiNo);
            mobilenumber = findViewById(R.id.mobilenumber);
            ssdocComment = findViewById(R.id.ssdocComment);

            JSONObject params = new JSONObject();
            // If a put throws, the trace is printed and the request below is still sent with the
            // keys added so far.
            try {
                params.put("first_name", nameVal.getText().toString());
                params.put("last_name", nameLVal.getText().toString());
                params.put("npiNo", npiNo.getText().toString());
                params.put("profession_type", contactProfession);
                params.put("phone", mobilenumber.getText().toString());
                params.put("comment", ssdocComment.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The Contactus constructor sends the request itself, and replies come back through
            // its callbacks; the object is not stored here.
            new Contactus(params);

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The index maps straight into Constants.profession, the same array that backs the
        // adapter.
        contactProfession = Constants.profession[i];
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class Contactus implements VolleyInterface {
        VolleyPostRequest mVolleyService;
        VolleyInterface mResultCallback = this;

        public Contactus(JSONObject params) {
            mVolleyService = new VolleyPostRequest(this, mActivity);
            mVolleyService.makePOSTRequest("https://service.example/mobileaccount/sentMailByDcotor", params,
                    mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            // A null or empty reply is ignored; a reply that is not JSON, or that lacks message or
            // success, is caught below and only logged.
            if (response != null && !response.equals("")) {

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String message = jsonResponse.getString("message");
                    int responseCode = jsonResponse.getInt("success");
                    // Codes 0 and 1 both count as sent and close the screen; 2 and 3 show the
                    // server's message and keep the form open; any other code does nothing.
                    switch (responseCode) {
                        case 0:
                        case 1:
                            Toast.makeText(mActivity, "Email sent successfully", Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        case 2:
                        case 3:
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            // Joining with an empty string turns a null error into the text null instead of
            // passing null to makeText.
            Toast.makeText(mActivity, "" + error, Toast.LENGTH_SHORT).show();
        }
    }
}
