/*
 * Shows a patient's medical history during a video call as a vertical list of diagnosis cards.
 * onCreateView posts the session id and the "patientId" argument to the server through
 * GetMedicalHistory, which sends the request from its constructor and receives the reply as its
 * own callback. On status 0 the reply's data array is handed to MedicalHistoryRecyclerAdapter,
 * which binds a disease name, diagnosis date and comment from each entry; status 1 shows the
 * message and signs out, and status 2 only shows the message.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalHistoryFragment extends Fragment {
    private static final String TAG = "MedicalHistoryFragment";
    private Activity mActivity;
    private AppPreferences mPrefs;
    public RecyclerView medical_history_recycler;
    public RecyclerView.LayoutManager medicalHistoryLayoutManager;
    public RecyclerView.Adapter medicalHistoryRecyclerAdapter;
    /**
     * Read once in onCreateView and sent as "patient_id" in the request body.
     */
    String patientId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_medical_history, container, false);
        mActivity = getActivity();
        mPrefs = new AppPreferences(mActivity);
        medical_history_recycler = view.findViewById(R.id.medical_history_recycler);

        // The fragment must be created with an arguments Bundle holding "patientId"; without a
        // Bundle getArguments() returns null and this line throws.
        patientId = getArguments().getString("patientId");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SessionId", mPrefs.getSessionId());
            jsonObject.put("patient_id", patientId);
            // Only the constructor call is needed: the request goes out at once and the list is
            // filled later in notifySuccess, so the returned view starts out empty.
            new GetMedicalHistory(jsonObject);
        } catch (JSONException e) {
            Utils.showMessageDialog(mActivity, e.toString());
        }

        FirebaseCrashlytics.getInstance().log("6"+TAG+"onCreate");
        Utils.logfile();
        return view;
    }

    private class GetMedicalHistory implements VolleyInterface {
        /**
         * Set by a field initializer, which runs before the constructor body, so it is non-null
         * when passed to VolleyPostRequest.
         */
        VolleyInterface mResultCallback = GetMedicalHistory.this;
        VolleyPostRequest mVolleyService;

        public GetMedicalHistory(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            mVolleyService.makePOSTRequest("https://telehealth.example/mobilepatient/GetPatientMedicalHistory", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String s) {
            // A null or empty reply is ignored without any message.
            if (s != null && !s.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // "message" is read before the switch, so a reply without it fails into the
                    // JSONException branch even with status 0.
                    String strMessage = jsonObject.getString("message");
                    int intStatus = jsonObject.getInt("success");
                    // Statuses other than 0, 1 and 2 leave the list as it was and show nothing.
                    switch (intStatus) {
                        //API hit successfully
                        case 0:
                            JSONArray medicalHistoryJSONArray = jsonObject.getJSONArray("data");
                            // A fresh layout manager and adapter per reply replace any list shown
                            // before.
                            medicalHistoryLayoutManager = new LinearLayoutManager(mActivity);
                            medical_history_recycler.setLayoutManager(medicalHistoryLayoutManager);
                            medicalHistoryRecyclerAdapter = new MedicalHistoryRecyclerAdapter(medicalHistoryJSONArray);
                            medical_history_recycler.setAdapter(medicalHistoryRecyclerAdapter);
                            break;
                        case 1:
                            Utils.showMessageDialog(mActivity, strMessage);
                            Utils.signOut(mActivity);
                            break;
                        case 2:
                            Utils.showMessageDialog(mActivity, strMessage);
                            break;
                    }
                } catch (JSONException e) {
                    Utils.showMessageDialog(mActivity, e.toString());
                }
            }
        }

        @Override
        public void notifyError(String s) {
            // The error text from the request layer is shown as is.
            Utils.showMessageDialog(mActivity, s);
        }
    }

    public class MedicalHistoryRecyclerAdapter extends RecyclerView.Adapter<MedicalHistoryRecyclerAdapter.MedicalHistoryViewHolder> {
        /**
         * Each entry must be an object with "disease_name", "diagnose_date" and "comment" strings.
         */
        public JSONArray medicalHistoryJSONArray;

        public MedicalHistoryRecyclerAdapter(JSONArray medicalHistoryJSONArray) {
            this.medicalHistoryJSONArray = medicalHistoryJSONArray;
        }

        @NonNull
        @Override
        public MedicalHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.medical_history_cardview, parent, false);
            return new MedicalHistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MedicalHistoryViewHolder holder, int position) {
            try {
                // Keys are read in order, so if only "comment" is missing the name and date are
                // already set when the error dialog appears, and a recycled row keeps its old
                // comment.
                holder.diagnosis_name.setText(medicalHistoryJSONArray.getJSONObject(position).getString("disease_name"));
                holder.diagnosis_date.setText(medicalHistoryJSONArray.getJSONObject(position).getString("diagnose_date"));
                holder.diagnosis_comment.setText(medicalHistoryJSONArray.getJSONObject(position).getString("comment"));
            } catch (JSONException e) {
                Utils.showMessageDialog(mActivity, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            return medicalHistoryJSONArray.length();
        }

        public class MedicalHistoryViewHolder extends RecyclerView.ViewHolder {

            TextView diagnosis_name, diagnosis_date, diagnosis_comment;

            public MedicalHistoryViewHolder(@NonNull View itemView) {
                super(itemView);
                diagnosis_name = itemView.findViewById(R.id.diagnosis_name);
                diagnosis_date = itemView.findViewById(R.id.diagnosis_date);
                diagnosis_comment = itemView.findViewById(R.id.diagnosis_comment);
            }
        }
    }
}
