/*
 * Loads one patient's allergy list from the clinic portal and shows it in a RecyclerView.
 * onCreateView reads the patient id from the fragment arguments, posts it with the stored session
 * id through VolleyPostRequest, and shows a progress dialog. The fragment is its own callback, so
 * the reply arrives in notifySuccess. That method hides the dialog and acts on the response's
 * success code: it either fills allergiesList and attaches an AllergyRecyclerAdapter, or shows the
 * server's message, also signing the user out for code 1.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.adapter.AllergyRecyclerAdapter;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllergyFragment extends Fragment implements VolleyInterface {
    private static final String TAG = AllergyFragment.class.getSimpleName();
    public RecyclerView allergiesRecyclerView;
    public RecyclerView.Adapter allergiesAdapter;
    public RecyclerView.LayoutManager allergiesLayoutManager;
    String patientId;
    private Activity mActivity;
    private AppPreferences mPrefs;
    /**
     * Each allergy is stored in an AppPreferences instance, which serves as the record through its
     * allergy id, name and comment setters.
     */
    private ArrayList<AppPreferences> allergiesList;
    private VolleyInterface mResultCallback;
    private VolleyPostRequest mVolleyService;

    public AllergyFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allergy, container, false);
        mActivity = getActivity();
        mPrefs = new AppPreferences(mActivity);
        // The fragment must be created with an arguments Bundle that holds "patientId". Without a
        // Bundle, getArguments() returns null and this line throws NullPointerException.
        patientId = getArguments().getString("patientId");
        allergiesRecyclerView = view.findViewById(R.id.vitals_allergies_recycler);
        allergiesList = new ArrayList<AppPreferences>();

        // Because this fragment is the callback, notifySuccess and notifyError below receive the
        // reply to the request sent next.
        mResultCallback = AllergyFragment.this;
        mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
        JSONObject data = new JSONObject();
        // If a put fails, the exception is only printed, and the request is still sent with
        // whatever fields were already added.
        try {
            data.put("SessionId", mPrefs.getSessionId());
            data.put("patient_id", patientId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mVolleyService.makePOSTRequest("https://clinic-portal.example/mobilepatient/GetPatientAllergy", data, mActivity);
        Utils.showProgressDialog(mActivity);

        FirebaseCrashlytics.getInstance().log("6" + TAG + "onCreate");
        Utils.logfile();
        return view;
    }

    @Override
    public void notifySuccess(String response) {
        Utils.dismissProgressDialog();
        Utils.dismissProgressDialog();
        try {
            JSONObject json = new JSONObject(response);
            int success = json.getInt("success");
            // "data" is read as text and reparsed as an array only in case 0, but it must be
            // present for every code. A missing key throws JSONException here, so the switch never
            // runs.
            String data = json.getString("data");
            String message = json.getString("message");

            // Codes other than 0, 1 and 2 match no case and have no visible effect.
            switch (success) {
                case 0:
                    JSONArray jsonArray = new JSONArray(data);
                    // Each element is read as a string and reparsed, so it must be an object with
                    // an integer "id", a "name" and a "comment". For example,
                    // {"id":3,"name":"Penicillin","comment":"rash"} becomes one row. If any
                    // element fails, the exception ends the loop and the adapter is never
                    // attached, although earlier rows were already added to allergiesList.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = new JSONObject(jsonArray.getString(i));
                        AppPreferences allergy = new AppPreferences(mActivity);
                        allergy.setAllergy_id(jsonObj.getInt("id"));
                        allergy.setAllergy_name(jsonObj.getString("name"));
                        allergy.setAllergy_comment(jsonObj.getString("comment"));
                        allergiesList.add(allergy);
                    }
                    // The layout manager and adapter are created only after the whole array is
                    // parsed, so the list appears once, complete.
                    allergiesLayoutManager = new LinearLayoutManager(mActivity);
                    allergiesRecyclerView.setLayoutManager(allergiesLayoutManager);
                    allergiesAdapter = new AllergyRecyclerAdapter(mActivity, allergiesList);
                    allergiesRecyclerView.setAdapter(allergiesAdapter);
                    break;
                case 1:
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    Utils.signOut(mActivity);
                    break;
                case 2:
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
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
