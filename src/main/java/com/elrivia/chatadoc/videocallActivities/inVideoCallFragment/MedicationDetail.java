/*
 * A fragment that loads one patient's medication records from the server and shows each record as
 * an expandable card. onCreateView reads the patient id, builds the request body and starts
 * GetMedicationDetails. That class's constructor sends the POST and shows a progress dialog, and
 * the reply comes back later through notifySuccess or notifyError. Only on reply code 0 are the
 * layout manager and adapter created and attached, so the list stays empty until then. The adapter
 * reads each card's text directly from the JSON array by position, and each view holder opens or
 * closes its own detail section when tapped.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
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

/**
 * To show the patient's medication details under the in-video call screen
 * using RecyclerView.
 *
 */

public class MedicationDetail extends Fragment {


    /**
     * Bound in onCreateView before the request is sent, so the reply callback can attach the
     * adapter to it.
     */
    RecyclerView medication_details_recyclerview;

    /**
     * Created in notifySuccess on code 0; a later successful reply replaces it with a new adapter
     * over the new array.
     */
    RecyclerView.Adapter medicationDetailsRecyclerAdapter;
    RecyclerView.LayoutManager medicationDetailsLayoutManager;

    private static final String TAG = "MedicationDetail";
    private Activity mActivity;
    private AppPreferences mPrefs;

    /**
     * Read from the fragment arguments under "patientId" and sent to the server as "patient_id".
     */
    String patientId;

    public MedicationDetail() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_medication_detail, container, false);

        // Kept in a field because the request, the dialogs and the adapter's inflater all use it
        // after this method returns.
        mActivity = getActivity();
        mPrefs = new AppPreferences(mActivity);

        medication_details_recyclerview = view.findViewById(R.id.medication_details_recyclerview);

        // The fragment must be created with an arguments Bundle, or this call throws
        // NullPointerException; a missing key gives a null id, and put with a null value leaves
        // the key out of the body.
        patientId = getArguments().getString("patientId");

        // The body pairs the stored session id with the patient id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SessionId", mPrefs.getSessionId());
            jsonObject.put("patient_id", patientId);
            // Constructing the object sends the request; the reference is not kept because the
            // reply arrives through the object's own callback methods.
            new GetMedicationDetails(jsonObject);
        } catch (JSONException e) {
            Utils.showMessageDialog(mActivity, e.toString());
        }

        // Adds a breadcrumb to the Crashlytics log, so a later crash report shows this screen was
        // opened.
        FirebaseCrashlytics.getInstance().log("6MedicationDetailonCreate");
        Utils.logfile();
        return view;
    }


    /**
     * Requests the medication list of the patient and shows it in the RecyclerView.
     * <p>
     * Result codes: success = 0, session logged out = 1, error message = 2.
     */
    private class GetMedicationDetails implements VolleyInterface {
        /**
         * Lets the volley request report its outcome back to this same object.
         */
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService;

        public GetMedicationDetails(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            mVolleyService.makePOSTRequest("https://clinic-api.example/mobilepatient/GetPatientMedication", jsonObject, mActivity);
            // The progress dialog is shown right after the request is queued.
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            // A null or empty reply is dropped without any message, and the list stays empty.
            if (!(response == null || response.equals(""))) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws JSONException if "message" is absent, so even a success
                    // reply must carry this key.
                    String message = object.getString("message");
                    int successCode = object.getInt("success");
                    // Any code other than 0, 1 or 2 matches no case, and nothing is shown.
                    switch (successCode) {
                        case 0:
                            // Required on code 0; if "data" is missing or is not an array, the
                            // JSONException is shown in the dialog below.
                            JSONArray medicationDetailsJSONArray = object.getJSONArray("data");


                            // The list is set up here, not in onCreateView, so it has no adapter
                            // until data arrives; for example, a "data" array of 3 objects gives 3
                            // cards.
                            medicationDetailsLayoutManager = new LinearLayoutManager(mActivity);
                            medication_details_recyclerview.setLayoutManager(medicationDetailsLayoutManager);
                            medicationDetailsRecyclerAdapter = new MedicationDetailsRecyclerAdapter(medicationDetailsJSONArray);
                            medication_details_recyclerview.setAdapter(medicationDetailsRecyclerAdapter);
                            break;
                        case 2:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        case 1:
                            Utils.showMessageDialog(mActivity, message);
                            // The server message is shown first, then the session is signed out.
                            Utils.signOut(mActivity);
                            break;
                    }
                } catch (JSONException e) {
                    // Any missing or mistyped field in the reply is shown as the raw exception
                    // text.
                    Utils.showMessageDialog(mActivity, e.toString());
                }
            }

        }

        @Override
        public void notifyError(String error) {
            // A transport or server failure is shown with the error text passed in by the volley
            // layer.
            Utils.showMessageDialog(mActivity, error);
        }
    }

    /**
     * Creates one card per element of the JSON array. The item count is the array length, so an
     * empty array shows no cards.
     */
    public class MedicationDetailsRecyclerAdapter extends RecyclerView.Adapter<MedicationDetailsRecyclerAdapter.MedicationDetailsViewHolder> {

        public JSONArray medicationDetailsJSONArray;

        public MedicationDetailsRecyclerAdapter(JSONArray medicationDetailsJSONArray) {
            this.medicationDetailsJSONArray = medicationDetailsJSONArray;
        }

        @NonNull
        @Override
        public MedicationDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates from the fragment's activity rather than from the parent's context.
            View view = LayoutInflater.from(mActivity).inflate(R.layout.medication_details_card, parent, false);
            return new MedicationDetailsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MedicationDetailsViewHolder holder, int position) {
            // Fields are filled in order; if a key is missing, the views already set keep their
            // new text, the remaining views keep whatever text they held before, and a dialog
            // shows the error.
            try {

                // getString turns non-string values into text, so a numeric dose_qty of 2 shows as
                // "2".
                holder.medication_parent_name.setText(medicationDetailsJSONArray.getJSONObject(position).getString("medicine_name"));
                holder.medication_dose_qty.setText(medicationDetailsJSONArray.getJSONObject(position).getString("dose_qty"));
                holder.medication_dosage_unit.setText(medicationDetailsJSONArray.getJSONObject(position).getString("dose_unit"));
                holder.medication_frequency.setText(medicationDetailsJSONArray.getJSONObject(position).getString("frequency"));
                holder.medication_add_date.setText(medicationDetailsJSONArray.getJSONObject(position).getString("created_date"));
                holder.medication_start.setText(medicationDetailsJSONArray.getJSONObject(position).getString("start_date"));
                holder.medication_end.setText(medicationDetailsJSONArray.getJSONObject(position).getString("end_date"));
                holder.medication_comment.setText(medicationDetailsJSONArray.getJSONObject(position).getString("comment"));

            } catch (JSONException e) {
                Utils.showMessageDialog(mActivity, e.toString());
            }

        }

        @Override
        public int getItemCount() {
            return medicationDetailsJSONArray.length();
        }


        /**
         * Holds the views of one card. The detail section starts hidden, and each tap on the card
         * switches it.
         */
        public class MedicationDetailsViewHolder extends RecyclerView.ViewHolder {


            CardView medication_details_cardview;
            LinearLayout medication_details_container;
            ImageView expand_indicator;

            TextView medication_parent_name, medication_dose_qty, medication_dosage_unit, medication_frequency, medication_add_date, medication_start, medication_end, medication_comment;

            public MedicationDetailsViewHolder(@NonNull View itemView) {
                super(itemView);

                medication_details_cardview = itemView.findViewById(R.id.medication_details_cardview);
                medication_details_container = itemView.findViewById(R.id.medication_details_container);
                // The section is hidden only when the holder is created; onBindViewHolder does not
                // reset it, so a reused holder keeps the open or closed state of the card it
                // showed before.
                medication_details_container.setVisibility(View.GONE);
                expand_indicator = itemView.findViewById(R.id.expand_indicator);

                medication_parent_name = itemView.findViewById(R.id.medication_parent_name);
                medication_dose_qty = itemView.findViewById(R.id.medication_dose_qty);
                medication_dosage_unit = itemView.findViewById(R.id.medication_dosage_unit);
                medication_frequency = itemView.findViewById(R.id.medication_frequency);
                medication_add_date = itemView.findViewById(R.id.medication_add_date);
                medication_start = itemView.findViewById(R.id.medication_start);
                medication_end = itemView.findViewById(R.id.medication_end);
                medication_comment = itemView.findViewById(R.id.medication_comment);

                medication_details_cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only GONE counts as closed: the first tap shows the section with the up
                        // arrow, and the next tap hides it with the down arrow.
                        if (medication_details_container.getVisibility() == View.GONE) {
                            medication_details_container.setVisibility(View.VISIBLE);
                            expand_indicator.setImageResource(R.drawable.expand_up);
                        } else {
                            medication_details_container.setVisibility(View.GONE);
                            expand_indicator.setImageResource(R.drawable.expand_down);
                        }
                    }
                });

            }
        }

    }


}
