/*
 * Shows a patient's clinical notes: the note for the current appointment goes in a card, notes
 * from other appointments go in a list, and an input form appears when the current appointment has
 * no note. Each resume reads the patient and appointment ids from the intent and fires two POST
 * requests, whose callbacks fill the card and the list. Saving posts the typed text and, on
 * success, reloads both requests. The card callback stores the current note's ids for the update
 * button, the list callback stores the rows that onItemClick reads, and both paths open
 * NotesDetails with the note's fields as extras.
 */
package com.elrivia.chatadoc.videocallActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.adapter.NotesAdapter;
import com.elrivia.chatadoc.model.NotesModel;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the adapter's click listener in GetNotesDataAll, so list row taps come back
 * through onItemClick.
 */
public class Notes extends AppCompatActivity implements NotesAdapter.ItemClickListener {
    private Activity mActivity;
    TextView title_tv, secondnotesHeader;
    ImageView back_iv;
    /**
     * Static, so these ids outlive a single activity instance and are reassigned whenever the
     * launching intent carries extras; every request and detail intent reads them from here.
     */
    private static String patientId, AppointmentId, patientName;

    TextView ssPriscriberName, ssdesignation, ssdatePriscribed, ssdocComment, noteVal;
    private RecyclerView ssPriscrbedList;
    NotesAdapter adapter;
    ArrayList<NotesModel> arrayList;
    RelativeLayout secondheaderlayout, addnote;
    public Button updatenote, save_btn;
    private AppPreferences mPrefs;
    public EditText notesText;
    CardView activeCardView;
    /**
     * Set only by GetNotesData's response and read by the update button, so they stay null until a
     * current-appointment note has loaded.
     */
    private String currentNotesHCPId, currentNoteId, noteSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        mActivity = this;
        mPrefs = new AppPreferences(this);
        // Views and listeners are bound here and again in onResume, so on first launch
        // initiateView runs twice before any data loads.
        initiateView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initiateView();
        // Loading on every resume means that returning from NotesDetails refetches both the card
        // and the list.
        loaddata();
    }

    private void loaddata() {
        if (!Utils.isOnline(mActivity)) {
            Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
        } else {
            // One progress dialog covers two independent requests; each callback dismisses it, and
            // their responses may arrive in either order.
            Utils.showProgressDialog(mActivity);
            new GetNotesData();
            new GetNotesDataAll();
        }
    }

    private void initiateView() {
        title_tv = findViewById(R.id.title_tv);
        title_tv.setText("Notes");
        back_iv = findViewById(R.id.back_iv);
        ssPriscrbedList = findViewById(R.id.ssPriscrbedList);
        secondheaderlayout = findViewById(R.id.secondheaderlayout);
        activeCardView = findViewById(R.id.activeCardView);
        secondnotesHeader = findViewById(R.id.secondnotesHeader);
        save_btn = findViewById(R.id.addnotes);
        updatenote = findViewById(R.id.updatenote);
        notesText = findViewById(R.id.notesText);
        addnote = findViewById(R.id.addnote);
        // The list and its header start hidden and become visible only when GetNotesDataAll finds
        // a note from another appointment.
        ssPriscrbedList.setVisibility(View.GONE);
        secondheaderlayout.setVisibility(View.GONE);
        noteVal = findViewById(R.id.noteVal);
        ssdocComment = findViewById(R.id.ssdocComment);
        ssdatePriscribed = findViewById(R.id.ssdatePriscribed);
        ssPriscriberName = findViewById(R.id.ssPriscriberName);
        ssdesignation = findViewById(R.id.ssdesignationval);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        updatenote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Notes.this, NotesDetails.class);
                // The appointment id is read back from the card's noteVal text rather than from
                // the static AppointmentId, so it reflects whichever note the card last displayed.
                intent.putExtra("appointmentId", noteVal.getText().toString());
                intent.putExtra("designation", ssdesignation.getText().toString());
                intent.putExtra("full_name", ssPriscriberName.getText().toString());
                intent.putExtra("noteDescription", ssdocComment.getText().toString());
                // The same signature value goes out under two keys, signatureImage and
                // noteSignature.
                intent.putExtra("signatureImage", noteSignature);
                intent.putExtra("date", ssdatePriscribed.getText().toString());
                intent.putExtra("patientId", patientId);
                intent.putExtra("hcpId", currentNotesHCPId);
                intent.putExtra("noteId", currentNoteId);
                intent.putExtra("noteSignature", noteSignature);
                intent.putExtra("patientName", patientName);
                startActivity(intent);
            }
        });
        // Read after the listeners are set but before any request is built; getString returns null
        // for a missing key, which then replaces the earlier static value.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            patientId = bundle.getString("patientId");
            patientName = bundle.getString("patientName");
            AppointmentId = bundle.getString("AppointmentId");
        }

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least two characters are required: "a" only raises the toast, while "ok" is
                // posted.
                if (notesText.getText().length() > 1) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("SessionId", mPrefs.getSessionId());
                        jsonObject.put("appointmentId", AppointmentId);
                        // The HCP id comes from the logged-in user's stored preferences, not from
                        // the note being viewed.
                        jsonObject.put("hcpId", mPrefs.getHCP().HCPId);
                        jsonObject.put("patientId", patientId);
                        jsonObject.put("noteDescription", notesText.getText());
                        new SaveNotes(jsonObject);
                    } catch (JSONException e) {
                        Utils.showMessageDialog(mActivity, e.toString());
                    }
                } else {
                    Toast.makeText(mActivity, "Please write something", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Set after the extras are read so the header names the patient from the current intent.
        this.secondnotesHeader.setText(patientName + " other notes");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The constructor sends the request immediately, and the instance lives only to receive its
     * callbacks.
     */
    public class SaveNotes implements VolleyInterface {
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService;

        public SaveNotes(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(this, mActivity);
            mVolleyService.makePOSTRequest("https://clinic-api.example/mobilepatient/addHcpNote", jsonObject, mActivity);
            // The dialog is shown after the request is queued and is closed in notifySuccess once
            // a non-empty response parses.
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            // An empty or null body returns before the dialog is dismissed, so the dialog stays
            // up.
            if (response == null || response.equals("")) {
                return;
            }
            try {
                JSONObject jsonResponse = new JSONObject(response);
                String message = jsonResponse.getString("message");
                int status = jsonResponse.getInt("success");
                // Dismissed ahead of the switch so every parsed status closes the dialog,
                // including values that match no case.
                Utils.dismissProgressDialog();
                switch (status) {
                    // Statuses 0 and 1 are handled the same way as a successful save.
                    case 0:
                    case 1:
                        // loaddata reopens the dialog and refetches, while the card is shown at
                        // once and the form hidden, so the view switches before the new note
                        // arrives.
                        loaddata();
                        addnote.setVisibility(View.GONE);
                        activeCardView.setVisibility(View.VISIBLE);
                        notesText.getText().clear();
                        Log.e("noteDet", "save note message : " + message);
                        Toast.makeText(mActivity, "Note saved successfully", Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        Utils.showMessageDialog(mActivity, message);
                        // Status 2 shows the server message and then signs the user out.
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

        @Override
        public void notifyError(String error) {
            // Only shows the error text; the dialog opened in the constructor is not dismissed
            // here.
            Utils.showMessageDialog(mActivity, error);
        }
    }

    /**
     * Fetches the note(s) for the current appointment and writes them into the single card view,
     * along with the ids the update button needs.
     */
    private class GetNotesData implements VolleyInterface {
        JSONObject request = new JSONObject();

        public GetNotesData() {
            try {
                request.put("SessionId", mPrefs.getSessionId());
                request.put("patientId", patientId);
                // This request includes appointmentId, unlike GetNotesDataAll, which posts to the
                // same endpoint.
                request.put("appointmentId", AppointmentId);

                VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);
                mVolleyService.makePOSTRequest("https://clinic-api.example/mobilepatient/getHcpNoteAppointmentwise", request, mActivity);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonResp = new JSONObject(response);
                String message = jsonResp.getString("message");
                int success = jsonResp.getInt("success");
                switch (success) {
                    case 0:
                    case 1:
                        // The data field is parsed as a JSON array string, and each entry nests
                        // tbl_hcp, which in turn nests tbl_user.
                        String data = jsonResp.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        if (jsonArray.length() > 0) {
                            // Each iteration overwrites the same card fields, so with two entries
                            // only the second stays visible and its ids are the ones stored.
                            for (int index = 0; index < jsonArray.length(); index++) {
                                String noteJson = jsonArray.getString(index);
                                JSONObject object = new JSONObject(noteJson);
                                String tbl_hcp = object.getString("tbl_hcp");
                                JSONObject tbl_hcpObject = new JSONObject(tbl_hcp);
                                String tbl_user = tbl_hcpObject.getString("tbl_user");
                                JSONObject objectUser = new JSONObject(tbl_user);
                                // Any entry at all hides the add form and shows the card.
                                addnote.setVisibility(View.GONE);
                                activeCardView.setVisibility(View.VISIBLE);
                                noteVal.setText(object.getString("appointmentId"));
                                ssdesignation.setText(tbl_hcpObject.getString("designation"));
                                // Formats the name as the first name, a space, then the middle and
                                // last names joined directly.
                                ssPriscriberName.setText(objectUser.getString("first_name") + " " + objectUser.getString("middle_name") + objectUser.getString("last_name"));
                                ssdocComment.setText(object.getString("noteDescription"));
                                ssdatePriscribed.setText(changeDate(object.getString("createdDate")));
                                // Stored so the update button can pass the displayed note's HCP
                                // id, note id and signature to NotesDetails.
                                currentNotesHCPId = object.getString("hcpId");
                                currentNoteId = object.getString("noteId");
                                noteSignature = tbl_hcpObject.getString("signatureImage");
                            }
                        } else {
                            // An empty array means the current appointment has no note, so the add
                            // form replaces the card.
                            activeCardView.setVisibility(View.GONE);
                            addnote.setVisibility(View.VISIBLE);
                        }
                        Utils.dismissProgressDialog();
                        break;
                    // Status 2 only closes the dialog, with no message.
                    case 2:
                        Utils.dismissProgressDialog();
                        break;
                    default:
                        Utils.dismissProgressDialog();
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                Utils.dismissProgressDialog();
                Toast.makeText(mActivity, e + " ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.dismissProgressDialog();
            System.out.println(error);
        }
    }

    /**
     * Fetches all of the patient's notes and builds the list of those from other appointments.
     */
    private class GetNotesDataAll implements VolleyInterface {
        JSONObject request = new JSONObject();

        public GetNotesDataAll() {
            try {
                request.put("SessionId", mPrefs.getSessionId());
                // No appointmentId is sent, so the response can include the current appointment's
                // note, which the loop below filters out.
                request.put("patientId", patientId);

                VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);
                mVolleyService.makePOSTRequest("https://clinic-api.example/mobilepatient/getHcpNoteAppointmentwise", request, mActivity);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonResp = new JSONObject(response);
                // A fresh list per response replaces the one onItemClick reads, so the adapter is
                // rebuilt below from the same instance.
                arrayList = new ArrayList<>();
                String message = jsonResp.getString("message");
                int success = jsonResp.getInt("success");
                arrayList.clear();
                switch (success) {
                    case 0:
                    case 1:
                        String data = jsonResp.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        if (jsonArray.length() > 0) {
                            for (int index = 0; index < jsonArray.length(); index++) {

                                NotesModel model = new NotesModel();
                                String noteJson = jsonArray.getString(index);
                                JSONObject object = new JSONObject(noteJson);
                                String tbl_hcp = object.getString("tbl_hcp");
                                JSONObject tbl_hcpObject = new JSONObject(tbl_hcp);
                                JSONObject objectUser;
                                // A missing or unparsable tbl_user does not drop the entry; the
                                // row is kept without a full name.
                                try {
                                    String tbl_user = tbl_hcpObject.getString("tbl_user");
                                    objectUser = new JSONObject(tbl_user);
                                } catch (Exception ex) {
                                    objectUser = null;
                                }

                                // Notes of the current appointment are shown separately
                                if (!object.getString("appointmentId").equals(AppointmentId)) {
                                    // Visibility is switched on per qualifying entry; if every
                                    // entry belongs to the current appointment, both views stay
                                    // hidden as initiateView left them.
                                    ssPriscrbedList.setVisibility(View.VISIBLE);
                                    secondheaderlayout.setVisibility(View.VISIBLE);
                                    model.setDegree(tbl_hcpObject.getString("degree"));
                                    model.setDesignation(tbl_hcpObject.getString("designation"));
                                    model.setAppointment_minute(tbl_hcpObject.getString("appointment_minute"));
                                    model.setAppointment_fee(tbl_hcpObject.getString("appointment_fee"));
                                    model.setRating(tbl_hcpObject.getString("rating"));
                                    if (objectUser != null) {
                                        // full_name is set only when the user object parsed, so
                                        // otherwise the model keeps its default.
                                        model.setFull_name(objectUser.getString("first_name") + " " + objectUser.getString("middle_name") + objectUser.getString("last_name"));
                                    }
                                    model.setNoteId(object.getString("noteId"));
                                    model.setPatientId(object.getString("patientId"));
                                    model.setHcpId(object.getString("hcpId"));
                                    model.setNoteDescription(object.getString("noteDescription"));
                                    model.setAppointmentId(object.getString("appointmentId"));
                                    // Both timestamps pass through changeDate, so the model holds
                                    // display strings, not the raw server values.
                                    model.setCreatedDate(changeDate(object.getString("createdDate")));
                                    model.setUpdatedDate(changeDate(object.getString("updatedDate")));
                                    model.setStatus(object.getString("status"));
                                    model.setSignatureImage(tbl_hcpObject.getString("signatureImage"));
                                    arrayList.add(model);
                                }
                            }
                        }
                        // The adapter is rebuilt even when the list is empty, clearing rows from
                        // any earlier load.
                        adapter = new NotesAdapter(Notes.this, arrayList);
                        adapter.setClickListener(Notes.this);
                        ssPriscrbedList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                        ssPriscrbedList.setAdapter(adapter);
                        Utils.dismissProgressDialog();
                        break;
                    case 2:
                        Utils.dismissProgressDialog();
                        break;
                    default:
                        // Any status other than 0, 1 or 2 shows the server's message as a toast.
                        Utils.dismissProgressDialog();
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                Utils.dismissProgressDialog();
                Toast.makeText(mActivity, e + " ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.dismissProgressDialog();
            System.out.println(error);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(Notes.this, NotesDetails.class);
        intent.putExtra("appointmentId", arrayList.get(position).getAppointmentId());
        intent.putExtra("designation", arrayList.get(position).getDesignation());
        intent.putExtra("full_name", arrayList.get(position).getFull_name());
        intent.putExtra("noteDescription", arrayList.get(position).getNoteDescription());
        intent.putExtra("date", arrayList.get(position).getCreatedDate());
        intent.putExtra("noteId", arrayList.get(position).getNoteId());
        intent.putExtra("patientId", arrayList.get(position).getPatientId());
        intent.putExtra("hcpId", arrayList.get(position).getHcpId());
        intent.putExtra("noteSignature", arrayList.get(position).getSignatureImage());
        // The model has no patient name, so the static value from the intent is passed instead.
        intent.putExtra("patientName", patientName);
        startActivity(intent);
    }

    /**
     * Converts a server timestamp into the app's note display format.
     */
    private String changeDate(String changedate) {
        Date date = null;
        DateFormat dateFormat;
        // The Z is a quoted literal in this pattern, so it is matched as text and not parsed as a
        // zone, and milliseconds must be present for parsing to succeed.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        try {
            // Because Z is not read as a zone, the parser is forced to UTC; without this the
            // timestamp would be taken as device-local time.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = dateFormat.parse(changedate);
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and date stays null.
            e.printStackTrace();
        }

        // Output formatting is delegated to the shared Utils.NotesdateTimeFormat, so every note
        // date in this screen uses one format.
        changedate = Utils.NotesdateTimeFormat.format(date);
        return changedate;
    }
}
