/*
 * Builds a prescription for one appointment and sends it to a server to be turned into a PDF.
 * Prescriber details come from the stored HCP profile and patient details from the launching
 * intent's extras, and today's date is stamped in. Medicines are added through a dialog into a
 * list shown by a RecyclerView, and a tap removes one. On start, and again after the signature
 * screen returns, the prescriber's signature filename is fetched and its image loaded. Submitting
 * reads the texts currently on screen, the signature filename and the medicine list into one POST,
 * and closes the screen on reply codes 0 and 1.
 */
package com.elrivia.chatadoc.videocallActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.adapter.MedicineAdapter;
import com.elrivia.chatadoc.model.MedicineModel;
import com.elrivia.chatadoc.navDrawer.SignatureActivity;
import com.elrivia.chatadoc.structure.HCPDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionActivity extends AppCompatActivity implements MedicineAdapter.ItemClickListener {

    private Activity mActivity;
    private AppPreferences mPrefs;
    private RecyclerView ssPriscrbedList;
    /**
     * Most of these views are filled once in onCreate and read back as text by SavePdfCounter, so
     * whatever is on screen at submit time is what gets sent.
     */
    TextView ssPriscriberName, regIdval, ssdesignationval, ssmedicalval, ssaddressval, ssemailval, ssphoneval;
    TextView sspatientnameval, patientage, ssgenderval;
    EditText ssdiagnosisval;
    /**
     * Kept in a field so the Picasso target stays strongly reachable while the signature image
     * loads; Picasso holds targets only weakly.
     */
    Target signatureTarget;

    TextView ssdatepval;
    EditText labval, ssfollowupval, ssadviceval, ssphysicianname;
    EditText medicinename, medicinequantity, medicineinstruction;
    Button btnaddmedicine, btnsubmit;
    MedicineAdapter adapter;
    /**
     * The one list of medicines: the dialog appends to it, onItemClick removes from it, each new
     * MedicineAdapter wraps it, and SavePdfCounter serialises it.
     */
    ArrayList<MedicineModel> arrayList = new ArrayList<>();
    HCPDTO hcpdto;
    /**
     * Signature image filename as returned by GetSignature. It stays unset until that reply
     * arrives, so submitting before then sends no filename stored here.
     */
    String noteSignature;
    ImageView sssignatureval;
    Button btn_addsignature;

    /**
     * Static, so both ids outlive this activity instance; a launch without extras keeps the ids
     * from the previous launch.
     */
    private static String AppointmentId, patientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prescription);
        mActivity = this;
        mPrefs = new AppPreferences(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("Prescription");

        hcpdto = mPrefs.getHCP();
        ssPriscriberName = findViewById(R.id.ssPriscriberName);
        btn_addsignature = findViewById(R.id.btn_addsignature);
        sssignatureval = findViewById(R.id.sssignatureval);
        regIdval = findViewById(R.id.regIdval);
        ssdesignationval = findViewById(R.id.ssdesignationval);
        ssmedicalval = findViewById(R.id.ssmedicalval);
        ssaddressval = findViewById(R.id.ssaddressval);
        ssemailval = findViewById(R.id.ssemailval);
        ssphoneval = findViewById(R.id.ssphoneval);
        ssPriscriberName.setText(hcpdto.FirstName + " " + hcpdto.LastName);
        regIdval.setText(hcpdto.RgId);
        // The designation view shows the HCP's RxId, and SavePdfCounter sends that text back under
        // the key "rexId".
        ssdesignationval.setText(hcpdto.RxId);
        sspatientnameval = findViewById(R.id.sspatientnameval);
        ssdiagnosisval = findViewById(R.id.ssdiagnosisval);
        patientage = findViewById(R.id.patientage);
        ssgenderval = findViewById(R.id.ssgenderval);


        // Extras are optional; without them the patient fields stay empty and the static ids keep
        // their old values.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            patientId = bundle.getString("patientId");
            AppointmentId = bundle.getString("AppointmentId");
            sspatientnameval.setText(bundle.getString("patientName"));
            // The "patientage" extra holds a yyyy-MM-dd birth date, not an age; getAge turns it
            // into whole years, or 0 when it cannot be parsed.
            int age = getAge(bundle.getString("patientage"));
            patientage.setText(age + "");
            ssgenderval.setText(bundle.getString("patientgender"));

            ssphoneval.setText(bundle.getString("patientphone"));
            ssaddressval.setText(bundle.getString("patientaddress"));
            ssemailval.setText(bundle.getString("patientemail"));
            ssmedicalval.setText(bundle.getString("patientmedicalid"));
        }

        Date now = Calendar.getInstance().getTime();
        System.out.println("Current time => " + now);

        // Day, short month name and year in the device locale. This text is what SavePdfCounter
        // sends as "date".
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String formattedDate = df.format(now);
        ssdatepval = findViewById(R.id.ssdatepval);
        ssdatepval.setText(formattedDate);
        labval = findViewById(R.id.labval);
        ssfollowupval = findViewById(R.id.ssfollowupval);
        ssadviceval = findViewById(R.id.ssadviceval);

        ssphysicianname = findViewById(R.id.ssphysicianname);
        ssphysicianname.setText(hcpdto.FirstName + " " + hcpdto.LastName);


        medicinename = findViewById(R.id.medicinename);
        medicinequantity = findViewById(R.id.medicinequantity);
        medicineinstruction = findViewById(R.id.medicineinstruction);
        ssPriscrbedList = findViewById(R.id.ssPriscrbedMedicineList);
        btnaddmedicine = findViewById(R.id.btnaddmedicine1);
        btnsubmit = findViewById(R.id.btnsubmit);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // The constructor builds and sends the request itself; the instance gets the reply
               // because it is passed to VolleyPostRequest as the callback.
               new SavePdfCounter();
            }
        });
        btn_addsignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, SignatureActivity.class);
                // Request code 1 is not checked on return; onActivityResult re-fetches the
                // signature for any result.
                startActivityForResult(intent, 1);
            }
        });
        arrayList.clear();

        btnaddmedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialization();
            }
        });

        // Fetches the signature at start so the image is shown, or the add-signature button is
        // revealed when none is stored.
        new GetSignature();
    }

    /**
     * Back from the signature screen, where a signature may have been added: it is fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new GetSignature();
    }

    /**
     * Removes the tapped medicine. A second tap on a row already being removed has no position and
     * removes nothing.
     */
    public void onItemClick(View view, int position) {
        // Rows tapped again while their removal animates report NO_POSITION; returning here keeps
        // remove() from being called with -1.
        if (position == RecyclerView.NO_POSITION) return;
        arrayList.remove(position);
        adapter.notifyItemRemoved(position);
    }

    /**
     * Called after every medicine the dialog accepts. Offline, it only shows a message: the
     * medicine is already in arrayList but the list on screen is not refreshed. Online, it builds
     * a new adapter over the same list and attaches it, which redraws every row. Until the first
     * online call, adapter stays unset and no rows can be tapped.
     */
    private void loaddata() {

        if (!Utils.isOnline(mActivity)) {
            Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
        } else {

            adapter = new MedicineAdapter(this, arrayList);
            adapter.setClickListener(this);
            ssPriscrbedList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
            ssPriscrbedList.setAdapter(adapter);


        }
    }


    /**
     * Dialog views, reassigned each time initialization opens a dialog, so they always point at
     * the newest one; showdosageduration writes into dialogMedicationComment through this field.
     */
    EditText dialogMedicationName, dialogMedicationDoseQty;
    EditText dialogMedicationComment;
    EditText dialogMedicationStart, dialogMedicationEnd;
    Spinner dialogMedicationDosageUnits, dialogMedicationFrequency, dialogMedicationtype;
    Button dialogMedicationSave, dialogMedicationCancel;

    /**
     * Opens the add-medication dialog. Touching outside does not close it; only Save or Cancel
     * does.
     */
    private void initialization() {

        final Dialog addMedicationDialog = new Dialog(this, R.style.ThemeDialogCustom);
        addMedicationDialog.setContentView(R.layout.edit_medication_dialog);
        addMedicationDialog.setCanceledOnTouchOutside(false);
        addMedicationDialog.show();

        dialogMedicationName = addMedicationDialog.findViewById(R.id.dialog_medication_name);
        dialogMedicationDoseQty = addMedicationDialog.findViewById(R.id.dialog_medication_dose_qty);
        dialogMedicationtype = addMedicationDialog.findViewById(R.id.medication_type_dosage_units_dropdown);
        dialogMedicationDosageUnits = addMedicationDialog.findViewById(R.id.dialog_medication_dosage_units_dropdown);
        dialogMedicationFrequency = addMedicationDialog.findViewById(R.id.dialog_medication_frequency_dropdown);
        dialogMedicationComment = addMedicationDialog.findViewById(R.id.dialog_medication_comment);
        dialogMedicationSave = addMedicationDialog.findViewById(R.id.dialog_medication_save);
        dialogMedicationCancel = addMedicationDialog.findViewById(R.id.dialog_medication_cancel);
        // Tapping the instruction field opens the duration picker, and the chosen duration becomes
        // the instruction text.
        dialogMedicationComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showdosageduration();
            }
        });
        dialogMedicationSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name keeps the dialog open and shows a toast. A non-empty name always
                // closes it, but a medicine is added only when the name is at least three
                // characters and a quantity is given. For example, a name of "ab" with quantity
                // "1" closes the dialog and adds nothing.
                if (dialogMedicationName.getText().toString().length() > 0) {

                    if (dialogMedicationName.getText().toString().length() > 2 && dialogMedicationDoseQty.getText().toString().length() > 0) {
                        MedicineModel medicineModel = new MedicineModel();

                        // The stored name is the dosage-type spinner's text, a space, then the
                        // typed name; for example, type "Tab" and name "Paracetamol" give "Tab
                        // Paracetamol".
                        medicineModel.setMedicineName(dialogMedicationtype.getSelectedItem().toString() + " " + dialogMedicationName.getText().toString());
                        medicineModel.setQuantity(dialogMedicationDoseQty.getText().toString());
                        medicineModel.setInstructions(dialogMedicationComment.getText().toString());
                        medicineModel.setDose_unit(dialogMedicationDosageUnits.getSelectedItem().toString());
                        medicineModel.setFrequency(dialogMedicationFrequency.getSelectedItem().toString());
                        arrayList.add(medicineModel);

                        // These are the inline medicine fields on the main screen, not the
                        // dialog's fields; they are emptied after each accepted medicine.
                        medicinename.getText().clear();
                        medicinequantity.getText().clear();
                        medicineinstruction.getText().clear();
                        loaddata();
                    }
                    addMedicationDialog.dismiss();
                } else {
                    Toast.makeText(mActivity, "Please insert medication details", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialogMedicationCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMedicationDialog.dismiss();
            }
        });
    }

    /**
     * Builds the submit request in its constructor and handles the server's reply. The request
     * holds the session id, both static ids, the text of every prescription view, the HCP's degree
     * and NPI number, the signature filename and the medicines.
     */
    private class SavePdfCounter implements VolleyInterface {
        String url = "https://app.example/mobileappointment/createPdfPrescriptionAsPerAppointmentId";
        JSONObject request;

        public SavePdfCounter() {
            request = new JSONObject();
            try {
                request.put("SessionId", mPrefs.getSessionId());
                request.put("patientId", patientId);
                request.put("appointmentId", AppointmentId);
                request.put("regId", regIdval.getText().toString());
                request.put("rexId", ssdesignationval.getText().toString());
                request.put("patientName", sspatientnameval.getText().toString());
                request.put("age", patientage.getText().toString().trim());
                request.put("date", ssdatepval.getText().toString());
                request.put("gender", ssgenderval.getText().toString());
                request.put("diagonosis", ssdiagnosisval.getText().toString());
                request.put("address", ssaddressval.getText().toString());
                request.put("email", ssemailval.getText().toString());
                request.put("phone", ssphoneval.getText().toString());
                request.put("medical_id", ssmedicalval.getText().toString());

                // Degree and NPI come from the HCP profile loaded in onCreate, not from any view.
                request.put("degree", hcpdto.degree);
                request.put("npi", hcpdto.npi_no);

                request.put("labTest", labval.getText().toString());
                request.put("signatureImage", noteSignature);
                request.put("followUp", ssfollowupval.getText().toString());
                request.put("doctorAdvice", ssadviceval.getText().toString());
                request.put("physicianName", ssphysicianname.getText().toString());

                // Each medicine becomes an object keyed medicine, dosage, instructions, frequency
                // and doseunit, placed in list order. With no medicines, the key carries an empty
                // string instead of an empty array.
                if (arrayList.size() > 0) {
                    JSONArray jsonMainArray = new JSONArray();
                    JSONObject obj = null;
                    try {

                        for (int i = 0; i < arrayList.size(); i++) {
                            obj = new JSONObject();
                            obj.put("medicine", arrayList.get(i).getMedicineName());
                            obj.put("dosage", arrayList.get(i).getQuantity());
                            obj.put("instructions", arrayList.get(i).getInstructions());
                            obj.put("frequency", arrayList.get(i).getFrequency());
                            obj.put("doseunit", arrayList.get(i).getDose_unit());
                            jsonMainArray.put(i, obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    request.put("prescribedMedicineDetails", jsonMainArray);
                } else {
                    request.put("prescribedMedicineDetails", "");
                }

                VolleyPostRequest volleyPostRequest = new VolleyPostRequest(this, mActivity);
                volleyPostRequest.makePOSTRequest(url, request, mActivity);
                // The progress dialog is shown after the request is handed to VolleyPostRequest;
                // none of this class's callbacks dismisses it.
                Utils.showProgressDialog(mActivity);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        public void notifySuccess(String response) {

            try {
                JSONObject jsonObj = new JSONObject(response);

                String msg = jsonObj.getString("message");
                // The reply must have a string "message" and an integer "success"; if either is
                // missing, the catch below shows the exception text instead.
                int success = jsonObj.getInt("success");
                // 0 and 1 close the screen after the message; 2 only shows it
                switch (success) {
                    case 0:
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    case 1:
                        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    case 2:
                        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        break;
                }


            } catch (Exception e) {
                // Covers unparseable replies as well as missing keys; the screen stays open in
                // that case.
                Toast.makeText(mActivity, e + " ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyError(String error) {
            System.out.println(error);
            Toast.makeText(mActivity, error + " ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the prescriber's signature for the HCP id stored in preferences. If a filename is
     * returned, its image is loaded from the server's signature media folder into the signature
     * view; otherwise the add-signature button is shown. Each path through the reply dismisses the
     * progress dialog opened in the constructor.
     */
    private class GetSignature implements VolleyInterface {
        String url = "https://app.example/mobilehcp/getHcpSignature";
        JSONObject request = new JSONObject();

        public GetSignature() {

            try {
                // Shown before the request is built, so every reply path and notifyError must
                // dismiss it.
                Utils.showProgressDialog(mActivity);

                request.put("SessionId", mPrefs.getSessionId());
                request.put("hcpId", mPrefs.getHCP().HCPId);

                VolleyPostRequest volleyPostRequest = new VolleyPostRequest(this, mActivity);
                volleyPostRequest.makePOSTRequest(url, request, mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        public void notifySuccess(String response) {

            try {
                JSONObject jsonObj = new JSONObject(response);

                String msg = jsonObj.getString("message");
                int success = jsonObj.getInt("success");
                switch (success) {

                    // Codes 0 and 1 both carry a "data" entry. Its text form is parsed again as
                    // JSON to reach "signatureImage".
                    case 0:
                    case 1:
                        String data = jsonObj.getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        noteSignature = jsonObject.getString("signatureImage");
                        // A filename counts only if it is longer than five characters; for
                        // example, "a.png" (5 characters) or an empty value shows the
                        // add-signature button instead of loading an image.
                        if (!noteSignature.equals("") && noteSignature.length() > 5) {

                            String signatureUrl = "https://app.example/MediaUploads/hcpSignature/" + noteSignature;

                            // The target is stored in signatureTarget before Picasso gets it. Each
                            // of its three callbacks dismisses the progress dialog, including
                            // onPrepareLoad, which runs before the image arrives.
                            Picasso.with(mActivity).load(signatureUrl).into(signatureTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    Utils.dismissProgressDialog();
                                    sssignatureval.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    Utils.dismissProgressDialog();
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    Utils.dismissProgressDialog();
                                }

                            });

                        } else {
                            btn_addsignature.setVisibility(View.VISIBLE);
                        }
                        // Also dismissed right after starting the load, so the dialog closes
                        // without waiting for the image.
                        Utils.dismissProgressDialog();

                        break;
                    // Code 2 only closes the progress dialog and shows no message.
                    case 2:
                        Utils.dismissProgressDialog();
                        break;
                    default:
                        Utils.dismissProgressDialog();
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        break;
                }

            } catch (Exception e) {
                Utils.dismissProgressDialog();
                Toast.makeText(mActivity, e + " ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyError(String error) {
            // A failed fetch leaves the signature view and the add-signature button as they were.
            Utils.dismissProgressDialog();
            System.out.println(error);
        }
    }

    /**
     * Reads a timestamp in the form yyyy-MM-dd'T'HH:mm:ss and rewrites it as dd-MM-yyyy HH:mm:ss,
     * reordering the date fields and changing the separator from 'T' to a space.
     */
    private String changeDate(String text) {
        SimpleDateFormat spf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        SimpleDateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date newDate = null;
        try {
            newDate = readFormat.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return spf.format(newDate);
    }

    /**
     * Computes whole years from a yyyy-MM-dd birth date. First it takes the difference of calendar
     * years. It then subtracts one when today's day-of-year is earlier than the birthday's. For
     * example, a birthday on day 167 checked on day 61 of a year 24 later gives 24 − 1 = 23.
     */
    private int getAge(String dobString) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Date date = null;
        try {
            date = sdf.parse(dobString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Text that cannot be parsed leaves date null, so the age shown is 0.
        if (date == null) return 0;

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.setTime(date);

        dob.set(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));

        int year = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            year--;
        }

        return year;
    }

    /**
     * Shows a non-cancellable list of preset durations plus "Add custom". Picking a preset writes
     * its text into the open dialog's instruction field. "Add custom" opens a second dialog with a
     * free-text box instead.
     */
    private void showdosageduration() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.appicon);
        String titleText = "Please select duration";
        builder.setTitle(titleText);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
        arrayAdapter.add("3 days");
        arrayAdapter.add("5 days");
        arrayAdapter.add("7 days");
        arrayAdapter.add("10 days");
        arrayAdapter.add("15 days");
        arrayAdapter.add("1 month");
        arrayAdapter.add("Add custom");

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                try {
                    String strName = arrayAdapter.getItem(which);

                    if (strName.equals("Add custom")) {
                        AlertDialog.Builder customBuilder = new AlertDialog.Builder(mActivity);
                        customBuilder.setCancelable(false);
                        final EditText input = new EditText(mActivity);
                        customBuilder.setView(input);
                        customBuilder.setTitle("Enter duration");
                        customBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface customDialog, int which) {

                                // Only non-empty custom text is copied into the instruction field;
                                // empty input sets an error on the box and copies nothing.
                                if (input.getText().length() > 0) {
                                    dialogMedicationComment.setText(input.getText().toString());
                                    customDialog.dismiss();
                                } else {
                                    input.setError("Please enter duration");
                                }

                            }
                        });
                        customBuilder.show();
                    } else {
                        dialogMedicationComment.setText(strName);
                    }
                } catch (Exception e) {
                    // Any exception while handling the pick closes the duration list without
                    // changing the instruction field.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


}
