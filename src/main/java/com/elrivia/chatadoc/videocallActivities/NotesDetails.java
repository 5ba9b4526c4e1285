/*
 * Shows one clinician note received through intent extras, lets its author edit or delete it
 * within a day of creation, and attaches a signature image. onCreate sets up the context and
 * preferences, then doLogic wires the views, fills them from the extras, loads a signature and
 * hides the edit controls when the rules fail. Each inner VolleyInterface class sends its POST
 * from its constructor, so creating one starts the call. Their notifySuccess callbacks update the
 * shared view fields and noteSignature. Pressing back reopens the Notes list with the appointment
 * and patient ids.
 */
package com.elrivia.chatadoc.videocallActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.structure.HCPDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesDetails extends AppCompatActivity {

    private static final String TAG = "NotesDetails";
    /**
     * Context handed to dialogs, Picasso, Toasts and every VolleyPostRequest; it is set in
     * onCreate before doLogic reads it.
     */
    private Activity mActivity;
    private AppPreferences mPrefs;
    TextView noteVal, ssPriscriberName, ssdesignation, ssdatePriscribed;
    EditText ssdocComment;
    /**
     * noteSignature is the signature file name appended to the server image path; it comes from
     * the extras or from GetSignature and is sent back by UpdateNotes as "name". currentHCPID is
     * the signed-in clinician, while hcpId is the note's author.
     */
    String patientName, noteId, patientId, createdate, noteSignature, currentHCPID, hcpId;
    ImageView ssdocsignature;
    Button btnupdate, btndetelte, savesignature;
    LinearLayout signatureLayout;
    Button insertsignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_details);
        // mActivity and mPrefs must be assigned before doLogic runs, because the HCP lookup and
        // every request read them.
        mActivity = this;
        mPrefs = new AppPreferences(mActivity);
        doLogic();
    }

    private void doLogic() {

        // The signed-in clinician from preferences; its HCPId decides edit rights and is sent as
        // the note's author on update.
        HCPDTO hcpInfo = mPrefs.getHCP();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        noteVal = findViewById(R.id.noteVal);
        ssdocsignature = findViewById(R.id.ssdocsignature);
        ssdocComment = findViewById(R.id.ssdocComment);
        ssdatePriscribed = findViewById(R.id.ssdatePriscribed);
        ssPriscriberName = findViewById(R.id.ssPriscriberName);
        ssdesignation = findViewById(R.id.ssssdesignation);
        btnupdate = findViewById(R.id.btnupdate);
        btndetelte = findViewById(R.id.btndetelte);
        savesignature = findViewById(R.id.savesignature);
        insertsignature=findViewById(R.id.insertsignature);
        signatureLayout=findViewById(R.id.signatureLayout);
        // Delete goes through a confirmation that cannot be cancelled by tapping outside, so only
        // its two buttons close it; constructing DeleteNotes sends the request at once.
        btndetelte.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("Are you sure, you want to Delete ?")
                    .setCancelable(false)
                    .setPositiveButton("Delete", (dialog, id) -> {
                        new DeleteNotes();
                        dialog.dismiss();
                    })
                    .setNegativeButton("Cancel", (dialog, id) -> {
                        dialog.dismiss();
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        });

        // Constructing UpdateNotes shows the progress dialog and posts the current text of the
        // comment field.
        btnupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateNotes();
            }
        });

        // Every displayed value comes from the extras; with no bundle the fields stay empty and
        // createdate stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            patientName = bundle.getString("patientName");
            noteId = bundle.getString("noteId");
            patientId = bundle.getString("patientId");
            createdate = bundle.getString("date");
            hcpId = bundle.getString("hcpId");
            noteSignature = bundle.getString("noteSignature");
            // A name of five characters or fewer counts as no signature: "a.png" (5) triggers a
            // server lookup, while "ab.png" (6) is loaded directly.
            if (noteSignature == null || (noteSignature.length() <= 5)) {
                new GetSignature();
            }else{
                // The note is already signed, so the save button is hidden and the stored image is
                // shown at once.
                savesignature.setVisibility(View.GONE);
                signatureLayout.setVisibility(View.VISIBLE);
                String signatureUrl = "https://telehealth.example/MediaUploads/hcpSignature/" + noteSignature;
                Picasso.with(mActivity)
                        .load(signatureUrl)
                        .into(ssdocsignature);
            }
            // Saving a signature reuses UpdateNotes, which sends noteSignature as "name", so it is
            // the same call as saving the note text.
            savesignature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new UpdateNotes();
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            });
            // This button only reveals the signature area; nothing is sent until save or update is
            // pressed.
            insertsignature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insertsignature.setVisibility(View.GONE);
                    signatureLayout.setVisibility(View.VISIBLE);

                }
            });
            // noteVal holds the appointment id, which is later read back for the update request
            // and for back navigation.
            noteVal.setText(bundle.getString("appointmentId"));

            ssdesignation.setText(bundle.getString("designation"));
            ssPriscriberName.setText(bundle.getString("full_name"));
            ssdocComment.setText(bundle.getString("noteDescription"));
            ssdatePriscribed.setText(bundle.getString("date"));
            // Gives the keyboard a Done action while typing plain text; setRawInputType changes
            // the keyboard without changing how the view lays out its text.
            ssdocComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
            ssdocComment.setRawInputType(InputType.TYPE_CLASS_TEXT);
            String prscribername = ssPriscriberName.getText().toString();

            // Strips doctor prefixes so the title does not repeat them: "Dr. Smith" becomes "
            // Smith", giving "Dr.  Smith, Note".
            prscribername = prscribername.replace("Dr.", "").replace("Dr", "").replace("dr", "").replace("dr.", "");
            actionBar.setTitle("Dr. " + prscribername + ", Note");


        }

        try {
            // Parsing and reformatting through the same pattern normalises the extra; if parsing
            // fails, createdate keeps its original text.
            createdate = Utils.NotesdateTimeFormat.format(Utils.NotesdateTimeFormat.parse(createdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Now is formatted with the same pattern so that minusDate parses both strings the same
        // way.
        Date date = new Date();
        String currentDate = Utils.NotesdateTimeFormat.format(date);

        currentHCPID = hcpInfo.HCPId;
        // Whole days as a string, parsed back to int below: a note created 36 hours ago gives 1
        // and stays editable, while 48 hours gives 2 and is locked.
        String diff = minusDate(currentDate, createdate);
        // Only the author may edit or delete, and only within a day of creation
        if (!currentHCPID.equals(hcpId) || Integer.parseInt(diff) > 1) {
            btnupdate.setVisibility(View.GONE);
            btndetelte.setVisibility(View.GONE);
            ssdocComment.setEnabled(false);

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already finished this screen, so a fresh Notes activity is
        // started with the ids it needs to reload; patientId goes under both "patient" and
        // "patientId".
        Intent notes = new Intent(this, Notes.class);
        notes.putExtra("AppointmentId", noteVal.getText().toString().trim());
        notes.putExtra("patient", patientId);
        notes.putExtra("patientName", patientName);
        notes.putExtra("patientId", patientId);
        startActivity(notes);
    }

    /**
     * Sends the note text, ids and signature name to the add-note endpoint and shows the server's
     * saved version on success.
     */
    private class UpdateNotes implements VolleyInterface {
        JSONObject request = new JSONObject();

        public UpdateNotes() {
            try {
                Utils.showProgressDialog(mActivity);
                request.put("SessionId", mPrefs.getSessionId());
                request.put("noteId", noteId);
                request.put("patientId", patientId);
                request.put("hcpId", currentHCPID);
                // The Editable itself is stored and is serialised through its text when the
                // request body is written.
                request.put("noteDescription", ssdocComment.getText());
                request.put("appointmentId", noteVal.getText().toString().trim());
                request.put("name", noteSignature);
                new VolleyPostRequest(this, mActivity).makePOSTRequest("https://telehealth.example/mobilepatient/addHcpNote", request, mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject responseObject = new JSONObject(response);
                String message = responseObject.getString("message");
                int success = responseObject.getInt("success");

                // Code 0 shows the message and falls into 1, so both refresh the view from the
                // returned data; 2 only closes the dialog; any other code shows the message.
                switch (success) {
                    case 0:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        // fall through
                    case 1:
                        String data = responseObject.getString("data");
                        // "data" is itself a JSON string, so it is parsed a second time; the field
                        // is refilled with the saved description and the date shows the server's
                        // updated time.
                        JSONObject json_data = new JSONObject(responseObject.getString("data"));
                        ssdocComment.getText().clear();
                        ssdocComment.setText(json_data.getString("noteDescription"));
                        ssdatePriscribed.setText(Utils.changeDate(json_data.getString("updatedDate")));
                        savesignature.setVisibility(View.GONE);
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        Utils.dismissProgressDialog();
                        break;
                    case 2:
                        Utils.dismissProgressDialog();
                        break;
                    default:
                        Utils.dismissProgressDialog();
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Any missing key or bad JSON lands here, so the progress dialog is still
                // dismissed and the exception text is shown.
                Utils.dismissProgressDialog();
                Toast.makeText(mActivity, e + " ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.dismissProgressDialog();
        }

    }

    /**
     * Removes the note without a progress dialog; codes 0 and 1 finish this activity, which
     * returns to the screen below without going through onBackPressed.
     */
    private class DeleteNotes implements VolleyInterface {
        JSONObject request = new JSONObject();

        public DeleteNotes() {
            try {
                request.put("SessionId", mPrefs.getSessionId());
                request.put("noteId", noteId);
                request.put("patientId", patientId);
                new VolleyPostRequest(this, mActivity).makePOSTRequest("https://telehealth.example/mobilepatient/deleteHcpNoteReferral", request, mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject responseObject = new JSONObject(response);
                String message = responseObject.getString("message");
                int success = responseObject.getInt("success");

                switch (success) {
                    case 0:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        // fall through
                    case 1:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        // finish() closes this screen directly, so the Notes restart in
                        // onBackPressed does not happen here.
                        NotesDetails.this.finish();
                        break;
                    case 2:
                        break;
                    default:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

                }

            } catch (Exception e) {
                Toast.makeText(mActivity, e + " ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyError(String error) {
            String error_message = error.toString().trim();
        }

    }

    // Whole days between the two dates
    private String minusDate(String current, String old) {
        // The difference in milliseconds is integer-divided down to days, which truncates: 47
        // hours 59 minutes gives 1, and a note dated after now gives 0 or less.
        long diff = stringToDate(current).getTime() - stringToDate(old).getTime();
        long diffDays = diff / 1000 / 60 / 60 / 24;
        return String.valueOf(diffDays);
    }

    /**
     * Parses with the shared Utils.NotesdateTimeFormat and returns null when the text does not
     * match it.
     */
    private Date stringToDate(String text) {

        DateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = Utils.NotesdateTimeFormat.parse(text);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Asks the server for the signed-in clinician's signature, using the id from preferences
     * rather than the note's hcpId, and displays it.
     */
    private class GetSignature implements VolleyInterface {
        JSONObject request = new JSONObject();

        public GetSignature() {
            try {
                Utils.showProgressDialog(mActivity);
                request.put("SessionId", mPrefs.getSessionId());
                request.put("hcpId", mPrefs.getHCP().HCPId);
                new VolleyPostRequest(this, mActivity).makePOSTRequest("https://telehealth.example/mobilehcp/getHcpSignature", request, mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject responseObject = new JSONObject(response);
                String message = responseObject.getString("message");
                int success = responseObject.getInt("success");

                switch (success) {
                    case 1:
                    // Codes 1 and 0 are handled alike: both read the signature name from the
                    // nested "data" JSON string.
                    case 0:
                        String strdata = responseObject.getString("data");
                        JSONObject oData = new JSONObject(strdata);
                        // Overwrites the shared field, so a later UpdateNotes sends this fetched
                        // name with the note.
                        noteSignature = oData.getString("signatureImage");
                        if (!noteSignature.equals("") && (noteSignature.length() > 5)) {
                            // Only the note's author is offered the button that reveals the
                            // signature area.
                            if(currentHCPID.equals(hcpId)){
                                insertsignature.setVisibility(View.VISIBLE);
                            }

                            String signatureUrl = "https://telehealth.example/MediaUploads/hcpSignature/" + noteSignature;
                            // Every callback dismisses the dialog, so it closes whether the image
                            // loads, fails or is still starting.
                            Target target = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    Utils.dismissProgressDialog();
                                    ssdocsignature.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    Utils.dismissProgressDialog();
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    Utils.dismissProgressDialog();
                                }
                            };
                            Picasso.with(mActivity)
                                    .load(signatureUrl)
                                    .into(target);
                        }
                        // Runs right after the load is queued, so the dialog closes even when no
                        // valid signature came back or the image has not arrived yet.
                        Utils.dismissProgressDialog();

                        break;
                    case 2:
                        Utils.dismissProgressDialog();
                        break;
                    default:
                        Utils.dismissProgressDialog();
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Utils.dismissProgressDialog();
                Toast.makeText(mActivity, e + " ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyError(String error) {
            // On a network error the dialog is closed and the error is only printed; no message is
            // shown to the user.
            Utils.dismissProgressDialog();
            System.out.println(error);
        }

    }
}
