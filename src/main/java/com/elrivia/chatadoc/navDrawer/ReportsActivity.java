/*
 * Lets the signed-in clinician pick a date range and ask the server to email a billing report for
 * it. onCreate places this screen's layout inside the container inherited from BottomViewActivity
 * and fills the header with the clinician's name, country and avatar from AppPreferences. It also
 * attaches a date picker to each of the two date fields. The update button checks both fields and
 * then creates Downloadreports. Its constructor converts the dates and posts the request, and its
 * notifySuccess reacts to the server's status code.
 */
package com.elrivia.chatadoc.navDrawer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.bottomview.BottomViewActivity;
import com.elrivia.chatadoc.structure.HCPDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsActivity extends BottomViewActivity {


    EditText startDateEdit, endDateEdit;
    TextView patientDetails;
    TextView ssPriscriberName;

    CircleImageView patientImage;
    Activity mActivity;

    AppPreferences mPrefs;



    Button btnupdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and then inserted at index 0 of mainview, so it sits before
        // any views the base activity already placed there.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_reports, null, false);
        mainview.addView(view, 0);
        // Marks the options item of the inherited bottom menu as checked, so the bar shows this
        // screen as the current tab.
        bt.getMenu().findItem(R.id.bt_options).setChecked(true);
        mActivity = this;
        mPrefs = new AppPreferences(this);
        setTitle("Report");
        HCPDTO hcp = mPrefs.getHCP();
        patientDetails = findViewById(R.id.patientDetails);
        patientImage = findViewById(R.id.patientImage);
        ssPriscriberName = findViewById(R.id.ssPriscriberName);
        // Any of these fields that is null shows as the text "null", because string concatenation
        // never throws on null.
        ssPriscriberName.setText("Dr." + hcp.FirstName + " " + hcp.LastName);
        patientDetails.setText("" + hcp.country);
        btnupdate = findViewById(R.id.btnupdate);

        startDateEdit = findViewById(R.id.ssdatePriscribed);
        endDateEdit = findViewById(R.id.ssdesignationval);

        // The avatar is loaded only when the stored image name is non-empty; the name is appended
        // to the upload folder URL.
        if (!mPrefs.getHCP().Image.equals("")) {
            Picasso.with(mActivity).load("https://clinic-portal.example/MediaUploads/UserUpload/" + mPrefs.getHCP().Image).into(patientImage);
        }

        startDateEdit.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       // A new Calendar is made on every click, so the picker
                                       // always opens on today rather than on the date chosen
                                       // before; it is final because the listener below writes
                                       // into it.
                                       final Calendar calendar = Calendar.getInstance();
                                       DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                                           public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                               calendar.set(Calendar.YEAR, year);
                                               calendar.set(Calendar.MONTH, monthOfYear);
                                               calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                               // The text is written with Utils.displayDateFormat,
                                               // and Downloadreports parses it back with that same
                                               // format, so both must stay the same pattern.
                                               startDateEdit.setText(Utils.displayDateFormat.format(calendar.getTime()));
                                           }
                                       }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                       // 1000 * 60 * 24 is 1,440,000 ms, which is 24 minutes, so
                                       // the latest selectable day is today unless the current
                                       // time is within 24 minutes of midnight.
                                       datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000 * 60 * 24);
                                       datePickerDialog.show();

                                   }
                               }
        );
        endDateEdit.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       final Calendar calendar = Calendar.getInstance();
                                       DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                                           public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                               calendar.set(Calendar.YEAR, year);
                                               calendar.set(Calendar.MONTH, monthOfYear);
                                               calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                               // Same flow as the start date, but the result goes
                                               // into the end field.
                                               endDateEdit.setText(Utils.displayDateFormat.format(calendar.getTime()));
                                           }
                                       }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                                       // The same 24-minute limit as the start picker.
                                       datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000 * 60 * 24);
                                       datePickerDialog.show();

                                   }
                               }
        );
        btnupdate.setOnClickListener(new View.OnClickListener() {

                                         @Override
                                         public void onClick(View v) {
                                             // Both dates are needed for the report request
                                             if (startDateEdit.length() < 5 || endDateEdit.length() < 5) {

                                                 // A field with fewer than 5 characters counts as
                                                 // unset, so an empty field shows this toast and no
                                                 // request is sent.
                                                 Toast.makeText(ReportsActivity.this, "Please select date", Toast.LENGTH_LONG).show();



                                             } else {

                                                 // Constructing the object sends the request. Volley
                                                 // keeps it as the callback, so no variable is
                                                 // needed.
                                                 new Downloadreports(startDateEdit.getText().toString(), endDateEdit.getText().toString());
                                             }
                                         }
                                     }
        );

    }

    /**
     * Sends one report request and handles its reply. The constructor builds and posts the JSON,
     * and the VolleyInterface callbacks receive the server's answer.
     */
    private class Downloadreports implements VolleyInterface {
        VolleyPostRequest mVolleyService;
        VolleyInterface mRequestCallBack;
        public Downloadreports(String fromdate, String todate) {
            JSONObject request = new JSONObject();

            try {
                request.put("SessionId", mPrefs.getSessionId());
                request.put("hcpId", mPrefs.getHCP().HCPId);
                // Reparses the displayed date and writes it in server format. If parsing fails,
                // the catch below is reached before the POST and before the progress dialog, so
                // nothing is sent and no spinner is left open.
                request.put("startDate", Utils.serverDateFormat.format(Utils.displayDateFormat.parse(fromdate)));
                request.put("endDate", Utils.serverDateFormat.format(Utils.displayDateFormat.parse(todate)));
                mRequestCallBack = this;
                mVolleyService  = new VolleyPostRequest(this,ReportsActivity.this.mActivity);
                mVolleyService.makePOSTRequest("https://clinic-portal.example/mobileappointment/sendPdfTransactionDetails",request,mActivity);
                // The dialog is shown after the request is queued and is closed in notifySuccess.
                Utils.showProgressDialog(mActivity);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void notifySuccess(String response) {
            // Dismissing before parsing means a malformed reply that throws JSONException does not
            // leave the spinner showing.
            Utils.dismissProgressDialog();
            try {
                JSONObject object = new JSONObject(response);
                int success = object.getInt("success");
                String msg = object.getString("message");
                Utils.dismissProgressDialog();
                RecyclerView recycler_view_chathistorylist = findViewById(R.id.recyclerViewCallHistory);
                // Code 0 means the report was sent; codes 1 and 2 show the server's message; any
                // other value is ignored.
                switch (success) {
                    case 0: {
                        ReportsActivity.this.startDateEdit.setText("");
                        ReportsActivity.this.endDateEdit.setText("");
                        Toast.makeText(mActivity,"Billing report is successfully sent to your registered email id -"+mPrefs.getEmail(), Toast.LENGTH_SHORT).show();
                    }
                    // This sits outside case 0's braces but before its break, so only code 0
                    // reaches it. The screen closes after the fields are cleared and the toast is
                    // queued.
                    ReportsActivity.super.onBackPressed();
                    break;

                    case 1: {
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                    break;

                    case 2: {
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                    break;



                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void notifyError(String error) {

        }

    }

}
