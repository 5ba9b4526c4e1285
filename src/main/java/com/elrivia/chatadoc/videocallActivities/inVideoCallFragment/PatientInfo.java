/*
 * A fragment that fetches a patient's profile and insurance details when its view is created and
 * shows them in text views. onCreateView binds the views through initialization first, then reads
 * the patient and appointment ids from the arguments. It converts both ids to integers and starts
 * ProfileDetaile, whose constructor posts the request and shows a progress dialog. On reply code
 * 0, notifySuccess copies fields from "data" and from its nested "PatientInsurance" object into
 * the views. Code 1 signs the user out, and any other code shows the server message.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To show the Patient Profile details under the in-video call screen.
 *
 */

public class PatientInfo extends Fragment {

    private static final String TAG = "PatientInfoFragment";
    TextView patientName, patientDob, address, state, zipcode, city, medicalId, email, contactnumber, country, gender, policyholder, policyholderdob, insuracecompany, insuranceId, groupno, policyholderphone;
    String patientId, AppointmentId;

    private Activity mActivity;
    private AppPreferences mPrefs;

    public PatientInfo() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_info, container, false);

        // Kept in a field because the request callbacks and dialogs use it after this method
        // returns.
        mActivity = getActivity();
        mPrefs = new AppPreferences(mActivity);
        // Views are bound before the request starts, so the reply callback can fill them.
        initialization(view);

        patientId = getArguments().getString("patientId");
        // The argument key is "AppointmentId" with a capital A, unlike the "appointmentId" key
        // read in NotesFragment.
        AppointmentId = getArguments().getString("AppointmentId");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SessionId", mPrefs.getSessionId());
            // Integer.parseInt needs plain decimal digits, so "42" is sent as the JSON number 42;
            // a null or non-numeric id such as "12a" throws NumberFormatException, which the
            // JSONException catch below does not handle.
            jsonObject.put("PatientId", Integer.parseInt(patientId));
            jsonObject.put("AppointmentId", Integer.parseInt(AppointmentId));
            new ProfileDetaile(jsonObject);
        } catch (JSONException e) {
            Utils.showMessageDialog(mActivity, e.toString());
        }

        // Adds a breadcrumb to the Crashlytics log for crash reports.
        FirebaseCrashlytics.getInstance().log("6PatientInfoFragmentonCreate");
        Utils.logfile();
        return view;
    }

    private void initialization(View view) {

        patientName = view.findViewById(R.id.nameofpatient);
        patientDob = view.findViewById(R.id.DOB);
        gender = view.findViewById(R.id.gender);
        address = view.findViewById(R.id.address);
        city = view.findViewById(R.id.city);
        country = view.findViewById(R.id.country);
        state = view.findViewById(R.id.state);
        zipcode = view.findViewById(R.id.zip);
        contactnumber = view.findViewById(R.id.phone);
        email = view.findViewById(R.id.email);
        medicalId = view.findViewById(R.id.medicalid);
        policyholder = view.findViewById(R.id.policyholdername);
        policyholderdob = view.findViewById(R.id.policyholderdob);
        insuracecompany = view.findViewById(R.id.insurancecompany);
        insuranceId = view.findViewById(R.id.insuranceId);
        groupno = view.findViewById(R.id.groupno);
        policyholderphone = view.findViewById(R.id.policyholderphone);
    }


    /**
     * Requests the profile and insurance details of the patient and shows them.
     * <p>
     * Result codes: success = 0, session logged out = 1, any other code shows the message.
     */
    private class ProfileDetaile implements VolleyInterface {
        /**
         * Lets the volley request report its outcome back to this same object.
         */
        VolleyInterface mResultCallback = this;

        VolleyPostRequest mVolleyService;

        public ProfileDetaile(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            mVolleyService.makePOSTRequest("https://clinic-api.example/mobileappointment/GetPatientProfileInformationForHCP", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            // A null or empty reply is dropped without any message.
            if (!(response == null || response.equals(""))) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getString requires "message" to be present even on success, or parsing stops
                    // at the catch below.
                    String message = object.getString("message");
                    int successCode = object.getInt("success");
                    switch (successCode) {
                        case 0:
                            // The first and last names are joined with one space, so "First" and
                            // "Last" show as "First Last"; each getString throws if its key is
                            // missing, and the views filled before that point keep their new text.
                            patientName.setText(object.getJSONObject("data").getString("Name") + " " + object.getJSONObject("data").getString("LastName"));
                            patientDob.setText(object.getJSONObject("data").getString("DOB"));
                            gender.setText(object.getJSONObject("data").getString("Gender"));
                            address.setText(object.getJSONObject("data").getString("Address"));
                            city.setText(object.getJSONObject("data").getString("City"));
                            country.setText(object.getJSONObject("data").getString("Country"));
                            state.setText(object.getJSONObject("data").getString("State"));
                            zipcode.setText(object.getJSONObject("data").getString("zip"));
                            contactnumber.setText(object.getJSONObject("data").getString("Phone"));
                            email.setText(object.getJSONObject("data").getString("Email"));
                            medicalId.setText(object.getJSONObject("data").getString("MedicalId"));
                            // The nested "PatientInsurance" object is required; if it is missing,
                            // the patient fields above are already shown and the insurance views
                            // are left unchanged.
                            policyholder.setText(object.getJSONObject("data").getJSONObject("PatientInsurance").getString("Name"));
                            policyholderdob.setText(object.getJSONObject("data").getJSONObject("PatientInsurance").getString("DOB"));
                            insuracecompany.setText(object.getJSONObject("data").getJSONObject("PatientInsurance").getString("Insurer"));
                            insuranceId.setText(object.getJSONObject("data").getJSONObject("PatientInsurance").getString("InsuranceId"));
                            groupno.setText(object.getJSONObject("data").getJSONObject("PatientInsurance").getString("GroupId"));
                            policyholderphone.setText(object.getJSONObject("data").getJSONObject("PatientInsurance").getString("PhoneNumber"));
                            break;
                        case 1:
                            // The session is signed out first, and then the server message is
                            // shown as a short toast.
                            Utils.signOut(mActivity);
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            break;
                        // Every code except 0 and 1, for example 2, shows the server message in a
                        // dialog.
                        default:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                    }
                } catch (JSONException e) {
                    // Parse errors here are only printed to the stack trace; no dialog is shown.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }
    }

}
