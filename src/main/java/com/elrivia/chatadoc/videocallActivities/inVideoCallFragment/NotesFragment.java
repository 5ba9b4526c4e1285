/*
 * A fragment that loads the note saved for one appointment and lets the user write and send a new
 * one. onCreateView reads the ids and the doctor name from the arguments. It then calls
 * initialization, which binds the views, starts GetNotes and wires the save button to SaveNotes.
 * GetNotes puts the first returned note into both the read-only text and the edit box. SaveNotes,
 * on success, copies the trimmed edit text into the read-only text and clears the box. Both
 * requests go through VolleyPostRequest with the fragment's activity, and each shows a progress
 * dialog when it is sent.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * To show and save the doctor's notes under the in-video call screen.
 *
 */

public class NotesFragment extends Fragment {

    private static final String TAG = "NotesFragment";
    private Activity mActivity;
    private AppPreferences mPrefs;

    public RecyclerView activity_vieocalling_notes_recyclerview;
    public RecyclerView.LayoutManager videoCallingReportTyperLayoutManager;
    public Button save_btn;
    public EditText notesText;
    private TextView notesDetailsText;
    String strAppoinmentId, patientId, doctorId, doctorName, strCallerName;

    public NotesFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_notes, container, false);

        mActivity = getActivity();
        mPrefs = new AppPreferences(mActivity);

        // The fragment must be created with an arguments Bundle holding "appointmentId",
        // "patientId", "doctorId" and "doctorName"; these keys are case-sensitive.
        strAppoinmentId = getArguments().getString("appointmentId");
        patientId = getArguments().getString("patientId");
        doctorId = getArguments().getString("doctorId");
        doctorName = getArguments().getString("doctorName");

        // Must run after the ids are read, because it sends them at once in the GetNotes request.
        initialization(view);

        // Adds a breadcrumb to the Crashlytics log for crash reports.
        FirebaseCrashlytics.getInstance().log("6NotesFragmentonCreate");
        Utils.logfile();
        return view;
    }

    private void initialization(View view) {
        save_btn = view.findViewById(R.id.addnotes);
        notesText = view.findViewById(R.id.notesText);
        notesDetailsText = view.findViewById(R.id.notesDetails);


        // The fetch body uses the keys "patientId" and "appointmentId" together with the stored
        // session id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SessionId", mPrefs.getSessionId());
            jsonObject.put("patientId", patientId);
            jsonObject.put("appointmentId", strAppoinmentId);
            // Logs both ids at error level under the tag "noteDet".
            Log.e("noteDet", "\npId : " + patientId + ",\naId : " + strAppoinmentId);
            new GetNotes(jsonObject);
        } catch (JSONException e) {
            Utils.showMessageDialog(mActivity, e.toString());
        }


        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObject;
                // length() > 1 needs at least two characters, so a one-letter note such as "a"
                // gets the toast instead; whitespace counts, so two spaces pass.
                if (notesText.getText().length() > 1) {

                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("SessionId", mPrefs.getSessionId());
                        jsonObject.put("appointmentId", strAppoinmentId);
                        // The doctor id is sent as "hcpId".
                        jsonObject.put("hcpId", doctorId);
                        jsonObject.put("patientId", patientId);
                        // The Editable itself is stored, not a String; org.json writes values of
                        // unknown types as their toString() text when the body is serialized.
                        jsonObject.put("noteDescription", notesText.getText());
                        // Constructing SaveNotes sends the request; each valid tap sends another
                        // one.
                        new SaveNotes(jsonObject);
                    } catch (JSONException e) {
                        Utils.showMessageDialog(mActivity, e.toString());
                    }
                } else {
                    Toast.makeText(mActivity, "Please write something", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Requests the saved note of the appointment and shows it.
     * <p>
     * Result codes 0 and 1 carry the note data.
     */
    public class GetNotes implements VolleyInterface {
        /**
         * Lets the volley request report its outcome back to this same object.
         */
        VolleyInterface mResultCallback = this;

        VolleyPostRequest mVolleyService;

        public GetNotes(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            mVolleyService.makePOSTRequest("https://clinic-api.example/mobilepatient/getHcpNoteAppointmentwise", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            if (!(response == null || response.equals(""))) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The value is discarded, but getString still requires "message" to be
                    // present, or a JSONException is raised.
                    object.getString("message");
                    int successCode = object.getInt("success");
                    // Codes 0 and 1 are handled the same way; any other code is ignored without a
                    // message.
                    switch (successCode) {
                        case 0:
                        case 1:
                            JSONArray data_array = object.getJSONArray("data");
                            // Only the first element is used; for example, data
                            // [{"noteDescription":"x"},{"noteDescription":"y"}] shows "x". An
                            // empty array leaves both fields unchanged.
                            if (data_array.length() > 0) {

                                JSONObject dataObj = data_array.getJSONObject(0);
                                notesDetailsText.setText(dataObj.getString("noteDescription"));
                                // The note is also put in the edit box, so it can be changed and
                                // sent again.
                                notesText.setText(dataObj.getString("noteDescription"));

                                Log.e("noteDet", "get note message : " + dataObj.getString("noteDescription"));

                            }
                            break;
                    }
                } catch (JSONException e) {
                    Utils.showMessageDialog(mActivity, e.toString());
                }
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);

        }
    }


    /**
     * Sends the written note of the appointment to the server.
     * <p>
     * Result codes: saved = 0 or 1, session logged out = 2, error message = 3.
     */
    public class SaveNotes implements VolleyInterface {
        VolleyInterface mResultCallback = this;

        VolleyPostRequest mVolleyService;

        public SaveNotes(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            mVolleyService.makePOSTRequest("https://clinic-api.example/mobilepatient/addHcpNote", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            if (!(response == null || response.equals(""))) {
                try {
                    JSONObject object = new JSONObject(response);
                    String message = object.getString("message");
                    int successCode = object.getInt("success");
                    switch (successCode) {
                        case 0:
                        case 1:
                            // Reads the edit box when the reply arrives, not the text that was
                            // sent, and trims it, so "  rest  " shows as "rest".
                            notesDetailsText.setText(notesText.getText().toString().trim());
                            // Must come after the copy above; in the reverse order the read-only
                            // text would become empty.
                            notesText.getText().clear();
                            Log.e("noteDet", "save note message : " + message);
                            Toast.makeText(mActivity, "Note saved successfully", Toast.LENGTH_LONG).show();
                            break;
                        // Here code 2 signs the user out, while code 3 only shows the message;
                        // other codes do nothing.
                        case 2:
                            Utils.showMessageDialog(mActivity, message);
                            Utils.signOut(mActivity);
                            break;
                        case 3:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                    }
                } catch (JSONException e) {
                    Utils.showMessageDialog(mActivity, e.toString());
                }
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, error);
        }
    }
}
