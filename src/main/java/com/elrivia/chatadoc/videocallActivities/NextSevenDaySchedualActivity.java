/*
 * Lets a logged-in health care provider browse their own call schedule one seven-day window at a
 * time, and turn a chosen time range into a new follow-up appointment or a reschedule of an
 * existing one. onCreate reads the intent and posts the first window request. notifySuccess then
 * fills a vertical list of days, and each day holds a horizontal list of time ranges. Tapping a
 * range posts a block lookup through getAvailableCallBlocks, whose reply opens a dialog of blocks;
 * choosing one reaches showConfirm through onItemClick, which sends either SaveAppointment or
 * Reschedule. The paging arrows shift the shared requestDate and the header text by seven days and
 * post the window request again.
 */
package com.elrivia.chatadoc.videocallActivities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.SchedulingActivity;
import com.elrivia.chatadoc.adapter.CallsAvailableBlocksRecyclerAdapterMakeAppointment;
import com.elrivia.chatadoc.bottomview.BottomViewActivity;
import com.elrivia.chatadoc.structure.CallAvailabilityBlockDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.views.CustomTextView;
import com.elrivia.chatadoc.views.CustomTimePickerDialog;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the callback for the schedule window requests, the listener for both paging
 * arrows and the listener for block picks in the blocks dialog. The nested request classes each
 * pass themselves as the callback, so block lookups, bookings and reschedules reply to their own
 * notifySuccess and never to the one in this class.
 */
public class NextSevenDaySchedualActivity extends BottomViewActivity implements VolleyInterface, View.OnClickListener, CallsAvailableBlocksRecyclerAdapterMakeAppointment.ItemClickListener {

    private static final String TAG = "NextSevenDaySchedualActivity";
    /**
     * Rebuilt from scratch on every successful window reply, and a new days adapter is created
     * around it each time.
     */
    public ArrayList<ScheduleCallDaysDataObject> scheduleCallDaysDataObjectArrayList;
    public RecyclerView.LayoutManager scheduleCallDaysLayoutManager;
    public RecyclerView.Adapter scheduleCallDaysRecyclerAdapter;
    public RecyclerView scheduleCallDaysRecyclerview;
    /**
     * scheduleCallTimeRecyclerview, scheduleCallDayTextview and lblScheduleCallDayUnavailable are
     * reassigned by the days adapter on every row bind. At any moment they point at the views of
     * the row bound most recently, not at a fixed row.
     */
    public RecyclerView scheduleCallTimeRecyclerview;
    public TextView scheduleCallDayTextview;
    public ImageView past_7day_schedule_button, next_7day_schedule_button;
    public EditText dialogScheduleVideoCallReason;
    public Button dialogScheduleVideoCallCancel;
    /**
     * Read by the ScheduleCallTimesRecyclerAdapter constructor to show or hide the unavailable
     * label, so it must already hold the current row's label when that constructor runs.
     */
    public TextView lblScheduleCallDayUnavailable;
    /**
     * These four are reset by showConfirm every time the confirm dialog opens, and they refer only
     * to the views of the latest dialog.
     */
    public TextView dialogScheduleVideoCallDate;
    public Button dialogScheduleVideoCallOk;
    public EditText dialogScheduleVideoCallFromTime;
    public EditText dialogScheduleVideoCallToTime;
    /**
     * requestDate is the first day of the window now shown. nextPreviousDate keeps the first date
     * received in the intent, and paging back never goes before it. Both use
     * Utils.displayDateFormat, so they can be compared as plain strings.
     */
    String appointmentId, requestDate, patientId, AppointmentType, reason, nextPreviousDate, hcp_id;
    ActionBar actionBar;
    /**
     * Captured once in onCreate; its ID goes out as "Timezone" with the first window request and
     * with every paged request.
     */
    TimeZone tz;
    Activity mActivity;
    VolleyInterface mRequestCallback;
    /**
     * Header of the form "<start> to <end>", both in Utils.displayDateFormat. onClick reads the
     * end date back out of this text by splitting on " to ", so any other wording here breaks
     * paging.
     */
    TextView textdate;
    /**
     * Shared by onCreate and both paging arrows; each post reports back to this activity's
     * notifySuccess or notifyError.
     */
    VolleyPostRequest mVolleyService;
    /**
     * Supplies the session id and the provider record whose HCPId is sent with the requests.
     */
    private AppPreferences mPrefs;

    /**
     * Builds the screen inside the base class layout, then sends the request for the window that
     * starts at the intent's preferDate. Views and listeners are set up before the request so that
     * the reply can update the arrow alpha and the day list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_next_seven_day_schedual, null, false);
        // mainview comes from BottomViewActivity; inserting at index 0 places this layout ahead of
        // anything the base class already put in that container.
        mainview.addView(view, 0);

        mActivity = NextSevenDaySchedualActivity.this;
        mPrefs = new AppPreferences(mActivity);

        textdate = findViewById(R.id.nextdate);
        mRequestCallback = NextSevenDaySchedualActivity.this;
        mVolleyService = new VolleyPostRequest(mRequestCallback, mActivity);
        past_7day_schedule_button = findViewById(R.id.past_7day_schedule_button);
        past_7day_schedule_button.setOnClickListener(this);

        next_7day_schedule_button = findViewById(R.id.next_7day_schedule_button);
        next_7day_schedule_button.setOnClickListener(this);
        scheduleCallDaysRecyclerview = findViewById(R.id.schedule_call_days_recyclerview);
        // With no extras, every intent value stays null. patientId and appointmentId later decide
        // in showConfirm whether a new appointment is saved, an existing one is rescheduled or
        // nothing is sent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            appointmentId = bundle.getString("AppointmentId");
            patientId = bundle.getString("patientId");
            requestDate = bundle.getString("preferDate");
            AppointmentType = bundle.getString("AppointmentType");
        }
        // The header end date is today plus six days. It is not derived from requestDate. The
        // paging buttons later move it by seven days by parsing it back out of this header text.
        Date dt = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        cal.add(Calendar.DATE, 6);
        dt = cal.getTime();
        textdate.setText(requestDate + " to " + Utils.displayDateFormat.format(dt));
        actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("Call schedule");
        tz = TimeZone.getDefault();
        this.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // This freezes the lower bound for paging back. Only requestDate moves after this point.
        nextPreviousDate = requestDate;
        JSONObject jsonObject = new JSONObject();
        // Cached so that paging and time-range taps send the same provider id without reading
        // preferences again.
        hcp_id = mPrefs.getHCP().HCPId;
        try {
            jsonObject.put("SessionId", mPrefs.getSessionId());
            jsonObject.put("hcp_id", hcp_id);
            jsonObject.put("Timezone", tz.getID());
            // The server expects the displayDateFormatold form, so the date is reformatted here.
            // If requestDate cannot be parsed, the catch below skips the request entirely, and no
            // progress dialog is shown.
            jsonObject.put("Date", Utils.displayDateFormatold.format(Utils.displayDateFormat.parse(requestDate)));
            if (Utils.isOnline(mActivity)) {
                // The progress dialog is dismissed in notifySuccess. Offline, no request is made
                // and only the message shows.
                mVolleyService.makePOSTRequest("https://schedule-service.example/mobilehcp/CheckHCPSchedule", jsonObject, mActivity);
                Utils.showProgressDialog(mActivity);
            } else {
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
        // Breadcrumb for crash reports, recorded each time this screen is created.
        FirebaseCrashlytics.getInstance().log("6NextSevenDaySchedualActivityonCreate");
        Utils.logfile();
    }


    /**
     * Handles the window reply, an object with an integer "success", a "message" and, on success
     * 0, a "response". The arrow alpha is set before the switch, so it reflects requestDate for
     * every reply code and not only when a list arrives.
     */
    @Override
    public void notifySuccess(String response) {
        Utils.dismissProgressDialog();
        try {
            JSONObject resultObject = new JSONObject(response);
            // A missing "success" or "message" throws JSONException; the catch then leaves the
            // previous list and the arrow alpha untouched.
            int success = resultObject.getInt("success");
            String message = resultObject.getString("message");
            // the "previous week" button is dimmed while the first requested week is shown
            if (nextPreviousDate != null) {
                if (nextPreviousDate.equalsIgnoreCase(requestDate)) {
                    past_7day_schedule_button.setAlpha(0.5f);
                } else {
                    past_7day_schedule_button.setAlpha(1.0f);
                }
            } else {
                past_7day_schedule_button.setAlpha(0.5f);
            }
            // Reply codes not listed here only update the arrow alpha, and the old list stays on
            // screen.
            switch (success) {
                case 0:
                    // Android's org.json getString turns a nested array into its JSON text. This
                    // line therefore accepts "response" whether the server sends an array or a
                    // string holding one.
                    JSONArray responseArray = new JSONArray(resultObject.getString("response"));
                    scheduleCallDaysDataObjectArrayList = new ArrayList<>();
                    for (int i = 0; i < responseArray.length(); i++) {
                        ScheduleCallDaysDataObject scheduleCallDaysDataObject = new ScheduleCallDaysDataObject();
                        JSONObject jObj = new JSONObject(responseArray.get(i).toString());
                        try {
                            // Server dates come in Utils.displayDateFormatold and are stored in
                            // displayDateFormat, both for display and for the later time tap. If
                            // parsing fails, the row is still added with a null date.
                            scheduleCallDaysDataObject.setDate(Utils.displayDateFormat.format(Utils.displayDateFormatold.parse(jObj.getString("Date"))));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Every day needs a "data" key. Without it a JSONException abandons the
                        // whole reply, and the previous window's rows remain.
                        JSONArray timesArray = jObj.getJSONArray("data");
                        ArrayList<String> timesArrayList;
                        // An empty "data" array leaves the day's list null rather than empty.
                        // ScheduleCallTimesRecyclerAdapter treats null as a day with no times and
                        // shows the unavailable label.
                        if (timesArray.length() > 0) {
                            timesArrayList = new ArrayList<>();
                            for (int j = 0; j < timesArray.length(); j++) {
                                timesArrayList.add(timesArray.getString(j));
                            }
                            scheduleCallDaysDataObject.setData(timesArrayList);
                        }
                        scheduleCallDaysDataObjectArrayList.add(scheduleCallDaysDataObject);
                    }
                    // A new layout manager and adapter replace the previous window's rows on each
                    // successful reply.
                    scheduleCallDaysRecyclerview = findViewById(R.id.schedule_call_days_recyclerview);
                    scheduleCallDaysLayoutManager = new LinearLayoutManager(this);
                    scheduleCallDaysRecyclerview.setLayoutManager(scheduleCallDaysLayoutManager);
                    scheduleCallDaysRecyclerAdapter = new ScheduleCallDaysRecyclerAdapter(this, scheduleCallDaysDataObjectArrayList);
                    scheduleCallDaysRecyclerview.setAdapter(scheduleCallDaysRecyclerAdapter);
                    break;
                case 1:
                    Utils.showMessageDialog(mActivity, message);
                    // Reply 1 shows the server message and then signs the user out.
                    Utils.signOut(mActivity);
                    break;
                case 2:
                    Utils.showMessageDialog(mActivity, message);
                    // Reply 2 steps back one window by clicking the previous arrow. Example: the
                    // first window starts on the 3rd, the user pages to the 10th, the server
                    // answers 2, and the click moves requestDate back to the 3rd and posts again.
                    // On the first window the click only shows the "no previous" toast.
                    past_7day_schedule_button.performClick();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the error text; concatenating with "" turns a null error into the text "null".
     */
    @Override
    public void notifyError(String error) {
        Utils.showMessageDialog(mActivity, "" + error);
    }

    /**
     * Moves the window by seven days in either direction. The new start is requestDate plus or
     * minus seven, and the new end is the end parsed from the header plus or minus seven, so start
     * and end keep whatever gap the header had. Example: header "3rd to 9th" with requestDate the
     * 3rd; next gives "10th to 16th", then previous gives "3rd to 9th" again.
     */
    @Override
    public void onClick(View v) {
        try {
            JSONObject jsonObject = new JSONObject();
            Date date;
            Date endDate = new Date();
            date = new Date();
            // Parsed first: if requestDate is not in displayDateFormat, the ParseException skips
            // both branches and nothing changes.
            date = Utils.displayDateFormat.parse(requestDate);
            Calendar cal = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            switch (v.getId()) {
                case R.id.past_7day_schedule_button:
                    // Plain string comparison works because requestDate only moves in whole weeks
                    // from nextPreviousDate and is formatted the same way. Stepping back from one
                    // week ahead therefore reproduces nextPreviousDate exactly.
                    if (!nextPreviousDate.equalsIgnoreCase(requestDate)) {
                        cal.setTime(date);
                        cal.add(Calendar.DATE, -7);
                        Date dt = cal.getTime();
                        // requestDate changes before the online check; notifySuccess compares it
                        // with nextPreviousDate to set the arrow alpha once a reply arrives.
                        requestDate = Utils.displayDateFormat.format(dt);
                        jsonObject.put("SessionId", mPrefs.getSessionId());
                        jsonObject.put("hcp_id", hcp_id);
                        jsonObject.put("Timezone", tz.getID());
                        // The server gets the same day in its older format, as in onCreate.
                        jsonObject.put("Date", Utils.displayDateFormatold.format(dt));

                        // The text after " to " in the header is taken as the current end date.
                        endCalendar.setTime(Utils.displayDateFormat.parse(textdate.getText().toString().split(" to ")[1].trim()));
                        endCalendar.add(Calendar.DATE, -7);
                        endDate = endCalendar.getTime();
                        textdate.setText(requestDate + " to " + Utils.displayDateFormat.format(endDate));
                        if (Utils.isOnline(mActivity)) {
                            mVolleyService.makePOSTRequest("https://schedule-service.example/mobilehcp/CheckHCPSchedule", jsonObject, mActivity);
                            Utils.showProgressDialog(mActivity);
                        } else {
                            Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                        }
                    } else {
                        // On the first window no request is sent and requestDate stays as it is.
                        Toast.makeText(mActivity, "no previous available.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.next_7day_schedule_button:
                    // There is no upper bound here: the next arrow always advances, and it is
                    // reply code 2 that steps back.
                    cal.setTime(date);
                    cal.add(Calendar.DATE, 7);
                    Date dt = cal.getTime();
                    requestDate = Utils.displayDateFormat.format(dt);
                    jsonObject.put("SessionId", mPrefs.getSessionId());
                    jsonObject.put("hcp_id", hcp_id);
                    jsonObject.put("Timezone", tz.getID());
                    jsonObject.put("Date", Utils.displayDateFormatold.format(dt));

                    endCalendar.setTime(Utils.displayDateFormat.parse(textdate.getText().toString().split(" to ")[1].trim()));
                    endCalendar.add(Calendar.DATE, 7);
                    endDate = endCalendar.getTime();
                    textdate.setText(requestDate + " to " + Utils.displayDateFormat.format(endDate));
                    if (Utils.isOnline(mActivity)) {
                        mVolleyService.makePOSTRequest("https://schedule-service.example/mobilehcp/CheckHCPSchedule", jsonObject, mActivity);
                        Utils.showProgressDialog(mActivity);
                    } else {
                        Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener registered on the blocks dialog in showAvailableBlocks. fromTime and toTime are
     * passed on unchanged, and showConfirm reads them as epoch seconds.
     */
    @Override
    public void onItemClick(View view, int position, Long fromTime, Long toTime, String blockTitle) {
        showConfirm(fromTime, toTime, blockTitle);
    }

    private void askPaymentRequired(String msg) {
        final Dialog two_buttons_dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
        two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
        two_buttons_dialog.setCanceledOnTouchOutside(false);
        two_buttons_dialog.show();
        TextView two_buttons_dialog_title = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
        TextView two_buttons_dialog_message = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
        Button two_buttons_dialog_ok = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
        Button two_buttons_dialog_cancel = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);
        two_buttons_dialog_title.setText("Message");
        two_buttons_dialog_message.setText("Is payment required from patient ?");
        two_buttons_dialog_ok.setText("YES");
        two_buttons_dialog_cancel.setText("No");
        two_buttons_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, NextSevenDaySchedualActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        two_buttons_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                two_buttons_dialog.dismiss();
            }
        });
    }

    /**
     * Opens a dialog listing the given blocks in a two-column grid. The heading reports no
     * availability when the list is empty, as for reply 3 of the block lookup. The dialog closes
     * only through ivClose, so it stays open behind the confirm dialog after a block is picked.
     */
    private void showAvailableBlocks(ArrayList<CallAvailabilityBlockDTO> callDateBlocks) {
        final Dialog dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.dialog_show_call_available_blocks);
        CustomTextView textviewAvailability = dialog.findViewById(R.id.Availability);
        if (callDateBlocks.size() > 0) {
            textviewAvailability.setText("Availability");
        } else {
            textviewAvailability.setText("No Availability Found");
        }
        RecyclerView rvAvailableBlocks = dialog.findViewById(R.id.callsBlocksRecyclerView);
        rvAvailableBlocks.setLayoutManager(new GridLayoutManager(mActivity, 2));
        CallsAvailableBlocksRecyclerAdapterMakeAppointment callsBlocksAdapter = new CallsAvailableBlocksRecyclerAdapterMakeAppointment(mActivity, callDateBlocks);
        callsBlocksAdapter.setClickListener(this);
        rvAvailableBlocks.setAdapter(callsBlocksAdapter);
        dialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Shows the confirm dialog for one block. fromTime and toTime are epoch seconds, and
     * multiplying by 1000L gives milliseconds for Date, e.g. 1700000000 becomes 1700000000000.
     * Date and times are formatted in the device's default locale and time zone. OK sends a new
     * appointment when appointmentId and patientId are both set, a reschedule when only
     * appointmentId is set, and nothing when appointmentId is null.
     */
    public void showConfirm(final Long fromTime, final Long toTime, String blockTitle) {
        SimpleDateFormat date = new SimpleDateFormat("MMM-dd-yyyy", Locale.getDefault());
        String formattedFromDate = date.format(new Date(fromTime * 1000L));
        SimpleDateFormat time = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        String formattedFromTime = time.format(new Date(fromTime * 1000L));
        String formattedToTime = time.format(new Date(toTime * 1000L));
        final Dialog dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.schedule_videocall_dialog);
        // Tapping outside does not close this dialog; Cancel and OK do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialogScheduleVideoCallDate = dialog.findViewById(R.id.dialog_schedule_video_call_date);
        dialogScheduleVideoCallFromTime = dialog.findViewById(R.id.dialog_schedule_video_call_from_time);
        dialogScheduleVideoCallToTime = dialog.findViewById(R.id.dialog_schedule_video_call_to_time);
        dialogScheduleVideoCallOk = dialog.findViewById(R.id.dialog_schedule_video_call_ok);
        dialogScheduleVideoCallCancel = dialog.findViewById(R.id.dialog_schedule_video_call_cancel);
        // The match is exact and case-sensitive; any other value keeps the label from the layout.
        if (AppointmentType.equals("FollowUP")) {
            dialogScheduleVideoCallOk.setText(mActivity.getResources().getString(R.string.placeFollowUpCall));
        }
        dialogScheduleVideoCallDate.setText(formattedFromDate);
        dialogScheduleVideoCallFromTime.setText(formattedFromTime);
        dialogScheduleVideoCallToTime.setText(formattedToTime);
        dialogScheduleVideoCallOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObjectMakeAppointment = new JSONObject();
                try {
                    if (appointmentId != null) {
                        // This branch asks about payment first. The request goes out only after
                        // YES or No is chosen in the second dialog.
                        if (patientId != null) {//make appointment
                            jsonObjectMakeAppointment.put("SessionId", mPrefs.getSessionId());
                            jsonObjectMakeAppointment.put("HCPId", mPrefs.getHCP().HCPId);
                            jsonObjectMakeAppointment.put("preferred_from_time", fromTime);
                            jsonObjectMakeAppointment.put("preferred_to_time", toTime);
                            jsonObjectMakeAppointment.put("RequestedBy", "HCP");
                            jsonObjectMakeAppointment.put("countryCode", "1");
                            // The reason is a fixed value, not text typed by the user.
                            jsonObjectMakeAppointment.put("reason", "FollowUpCall");
                            jsonObjectMakeAppointment.put("PatientId", patientId);
                            // Android's org.json removes a key when put is given null, so this
                            // leaves HCPTypeId out of the body.
                            jsonObjectMakeAppointment.put("HCPTypeId", (Object) null);
                            final Dialog two_buttons_dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
                            two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                            two_buttons_dialog.setCanceledOnTouchOutside(false);
                            two_buttons_dialog.show();
                            TextView two_buttons_dialog_title = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                            TextView two_buttons_dialog_message = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                            Button two_buttons_dialog_ok = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                            Button two_buttons_dialog_cancel = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);
                            two_buttons_dialog_title.setText("Message");
                            two_buttons_dialog_message.setText("Is payment required from patient ?");
                            two_buttons_dialog_ok.setText("YES");
                            two_buttons_dialog_cancel.setText("No");
                            two_buttons_dialog_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // YES and No differ only in the "Required" flag; either
                                        // one sends the body filled above through SaveAppointment,
                                        // because both listeners capture the same JSONObject.
                                        jsonObjectMakeAppointment.put("Required", true);
                                        two_buttons_dialog.dismiss();
                                        new SaveAppointment(jsonObjectMakeAppointment);
                                    } catch (JSONException e) {
                                        two_buttons_dialog.dismiss();
                                        e.printStackTrace();
                                    }
                                }
                            });
                            two_buttons_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        jsonObjectMakeAppointment.put("Required", false);
                                        two_buttons_dialog.dismiss();
                                        new SaveAppointment(jsonObjectMakeAppointment);
                                    } catch (JSONException e) {
                                        two_buttons_dialog.dismiss();
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            jsonObjectMakeAppointment.put("SessionId", mPrefs.getSessionId());
                            // The reschedule body carries the appointment id as an integer in
                            // place of the provider and patient fields.
                            jsonObjectMakeAppointment.put("Appointment_Id", Integer.parseInt(appointmentId));
                            jsonObjectMakeAppointment.put("countryCode", "1");
                            jsonObjectMakeAppointment.put("preferred_from_time", fromTime);
                            jsonObjectMakeAppointment.put("preferred_to_time", toTime);
                            jsonObjectMakeAppointment.put("RequestedBy", "HCP");
                            new Reschedule(jsonObjectMakeAppointment);
                        }
                    }
                    // In the new-appointment branch, dismissing the confirm dialog here leaves the
                    // payment question on screen by itself.
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialogScheduleVideoCallCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Binds one row per day of the window. Each bind creates a fresh horizontal
     * ScheduleCallTimesRecyclerAdapter for that day's times.
     */
    public class ScheduleCallDaysRecyclerAdapter extends RecyclerView.Adapter<ScheduleCallDaysRecyclerAdapter.ScheduleCallDaysObjectHolder> {


        private Context context;
        private ArrayList<ScheduleCallDaysDataObject> scheduleCallDaysDataObjectArrayList;


        public ScheduleCallDaysRecyclerAdapter(Context context, ArrayList<ScheduleCallDaysDataObject> scheduleCallDaysDataObjectArrayList) {
            this.context = context;
            this.scheduleCallDaysDataObjectArrayList = scheduleCallDaysDataObjectArrayList;
        }

        @Override
        public ScheduleCallDaysObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.schedule_call_days_card, parent, false);
            return new ScheduleCallDaysObjectHolder(view);
        }

        @Override
        public void onBindViewHolder(ScheduleCallDaysObjectHolder holder, int position) {
            ScheduleCallDaysDataObject dataObject = scheduleCallDaysDataObjectArrayList.get(position);
            // These assignments must run before the times adapter is built further down, because
            // its constructor shows or hides lblScheduleCallDayUnavailable through the activity
            // field set here.
            scheduleCallDayTextview = holder.itemView.findViewById(R.id.schedule_call_day_textview);
            lblScheduleCallDayUnavailable = holder.itemView.findViewById(R.id.lbl_schedule_call_day_unavailable);
            scheduleCallTimeRecyclerview = holder.itemView.findViewById(R.id.schedule_call_time_recyclerview);
            scheduleCallDayTextview.setText(dataObject.getDate());
            RecyclerView.LayoutManager scheduleCallTimesLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            scheduleCallTimeRecyclerview.setLayoutManager(scheduleCallTimesLayoutManager);
            ScheduleCallTimesRecyclerAdapter scheduleCallTimesRecyclerAdapter = new ScheduleCallTimesRecyclerAdapter(context, dataObject);
            scheduleCallTimeRecyclerview.setAdapter(scheduleCallTimesRecyclerAdapter);
        }

        @Override
        public int getItemCount() {
            return scheduleCallDaysDataObjectArrayList.size();
        }

        public class ScheduleCallDaysObjectHolder extends RecyclerView.ViewHolder {

            public ScheduleCallDaysObjectHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Lists one day's time ranges. Each entry is a string holding a start and an end separated by
     * "to" in any letter case.
     */
    public class ScheduleCallTimesRecyclerAdapter extends RecyclerView.Adapter<ScheduleCallTimesRecyclerAdapter.ScheduleCallTimesObjectHolder> {
        CustomTimePickerDialog timePickerDialog;
        private Context context;
        private ArrayList<String> timesArrayList;
        private ScheduleCallDaysDataObject dataObject;

        public ScheduleCallTimesRecyclerAdapter(Context context, ScheduleCallDaysDataObject dataObject) {
            this.context = context;
            this.dataObject = dataObject;
            // A null list means the server sent no times for the day. An empty list is used in its
            // place so that getItemCount returns 0.
            if (dataObject.getData() == null) {
                timesArrayList = new ArrayList<>();
                lblScheduleCallDayUnavailable.setVisibility(View.VISIBLE);
            } else {
                timesArrayList = this.dataObject.getData();
                lblScheduleCallDayUnavailable.setVisibility(View.GONE);

            }
        }

        @Override
        public ScheduleCallTimesObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.schedule_call_time_card, parent, false);
            return new ScheduleCallTimesObjectHolder(view);
        }

        @Override
        public void onBindViewHolder(ScheduleCallTimesObjectHolder holder, int position) {
            // Splitting with (?i)TO breaks "10:00 AM to 11:00 AM" into "10:00 AM " and " 11:00
            // AM", and trim turns those into the two labels.
            holder.scheduleCallTimeStarttime.setText(timesArrayList.get(position).split("(?i)TO")[0].trim());
            holder.scheduleCallTimeEndtime.setText(timesArrayList.get(position).split("(?i)TO")[1].trim());
        }

        @Override
        public int getItemCount() {
            return timesArrayList.size();
        }

        public class ScheduleCallTimesObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView scheduleCallTimeStarttime, scheduleCallTimeEndtime;

            public ScheduleCallTimesObjectHolder(View itemView) {
                super(itemView);
                scheduleCallTimeStarttime = itemView.findViewById(R.id.schedule_call_time_starttime);
                scheduleCallTimeEndtime = itemView.findViewById(R.id.schedule_call_time_endtime);
                itemView.setOnClickListener(this);
            }

            /**
             * Converts the tapped range into epoch seconds and asks the server for bookable
             * blocks. The row date is turned back into displayDateFormatold, joined with the start
             * or end text and parsed with Utils.dateTimeFormat. getTime gives milliseconds, which
             * are divided by 1000, so 1700000000000 ms becomes 1700000000.
             */
            @Override
            public void onClick(View view) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    long from_time = Utils.dateTimeFormat.parse(Utils.displayDateFormatold.format(Utils.displayDateFormat.parse(dataObject.date)) + " " + timesArrayList.get(getAdapterPosition()).split("(?i)TO")[0].trim()).getTime();
                    long to_time = Utils.dateTimeFormat.parse(Utils.displayDateFormatold.format(Utils.displayDateFormat.parse(dataObject.date)) + " " + timesArrayList.get(getAdapterPosition()).split("(?i)TO")[1].trim()).getTime();
                    jsonObject.put("SessionId", new AppPreferences(mActivity).getSessionId());
                    jsonObject.put("HCP_Id", hcp_id);
                    jsonObject.put("Device_Timezone", TimeZone.getDefault().getID());
                    jsonObject.put("preferred_to_time", to_time / 1000);
                    jsonObject.put("preferred_from_time", from_time / 1000);
                    // Constructing getAvailableCallBlocks posts the request at once; its reply is
                    // handled in that class, not here.
                    new getAvailableCallBlocks(jsonObject, "Pending");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * date holds the day in displayDateFormat. data stays null when the day had no times, and the
     * times adapter relies on that null to show the unavailable label.
     */
    public class ScheduleCallDaysDataObject {
        private String date;
        private ArrayList<String> data;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public ArrayList<String> getData() {
            return data;
        }

        public void setData(ArrayList<String> data) {
            this.data = data;
        }
    }

    /**
     * Each instance sends one block lookup from its constructor and receives the reply itself, so
     * block replies never reach the activity's own notifySuccess.
     */
    public class getAvailableCallBlocks implements VolleyInterface {
        VolleyInterface mRequestCallback;
        VolleyPostRequest mVolleyService;
        private JSONObject jsonObject;

        public getAvailableCallBlocks(JSONObject jsonObject, String blockType) {
            mRequestCallback = getAvailableCallBlocks.this;
            mVolleyService = new VolleyPostRequest(mRequestCallback, mActivity);
            Utils.printLogs("getAvailableCallBlocks");
            this.jsonObject = jsonObject;
            mVolleyService.makePOSTRequest("https://schedule-service.example/mobileappointment/GetAvailableBlockOfAppointmentCheck", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            // A null or empty reply is dropped after the progress dialog closes.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String message = jObj.getString("message");
                    int success = jObj.getInt("success");
                    // Codes: 0 lists the blocks, 1 signs out, 2 only shows the message, and 3
                    // opens the empty block dialog with the message.
                    switch (success) {
                        case 0:
                            Utils.printLogs("call success 0");
                            JSONArray blockArray = jObj.getJSONArray("data");
                            // An empty data array on reply 0 opens no dialog at all, whereas reply
                            // 3 opens the dialog with its no-availability heading.
                            if (blockArray.length() > 0) {
                                ArrayList<CallAvailabilityBlockDTO> callBlockList = new ArrayList<>();
                                for (int j = 0; j < blockArray.length(); j++) {
                                    JSONObject jsonObject = blockArray.getJSONObject(j);
                                    CallAvailabilityBlockDTO callDateDTO = new CallAvailabilityBlockDTO();
                                    callDateDTO.blockTitle = jsonObject.getString("BlockTitle");
                                    callDateDTO.approvedStartTime = jsonObject.getLong("BlockStartTime");
                                    callDateDTO.approvedEndTime = jsonObject.getLong("BlockEndTime");
                                    callDateDTO.BlockStatus = jsonObject.getString("BlockStatus");
                                    callBlockList.add(callDateDTO);
                                }
                                if (callBlockList.size() > 0) {
                                    showAvailableBlocks(callBlockList);
                                }
                            }
                            break;
                        case 1:
                            Utils.showMessageDialog(mActivity, message);
                            Utils.signOut(mActivity);
                            Utils.dismissProgressDialog();
                            break;
                        case 2:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        case 3:
                            ArrayList<CallAvailabilityBlockDTO> callDateBlocks = new ArrayList<>();
                            showAvailableBlocks(callDateBlocks);
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        case 4:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, "" + error);
        }
    }

    /**
     * Sends one reschedule request from its constructor and handles the reply. Reply 0 shows the
     * server message in a dialog whose OK opens SchedulingActivity, and this activity is not
     * finished there. Reply 1 signs out; replies 2, 3 and 4 only show the message.
     */
    private class Reschedule implements VolleyInterface {
        /**
         * The field initializer runs before the constructor body, so mResultCallback already
         * refers to this instance when the VolleyPostRequest is created.
         */
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService;


        Reschedule(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            mVolleyService.makePOSTRequest("https://schedule-service.example/mobileappointment/RescheduleAppointment", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            try {
                JSONObject jObj = new JSONObject(response);
                String message = jObj.getString("message");
                // A missing "message" or "success" throws JSONException, and the reply is ignored.
                int success = jObj.getInt("success");
                switch (success) {
                    case 0:
                        final Dialog messageDialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
                        messageDialog.setContentView(R.layout.custom_message_dialog);
                        messageDialog.setCanceledOnTouchOutside(true);
                        messageDialog.show();
                        TextView custom_message_dialog_message = messageDialog.findViewById(R.id.custom_message_dialog_message);
                        custom_message_dialog_message.setText(message);
                        Button custom_message_dialog_ok = messageDialog.findViewById(R.id.custom_message_dialog_ok);
                        custom_message_dialog_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mActivity, SchedulingActivity.class);
                                startActivity(intent);
                                messageDialog.dismiss();
                            }
                        });
                        break;
                    case 1:
                        Utils.showMessageDialog(mActivity, message);
                        Utils.signOut(mActivity);
                        break;
                    case 2:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                    case 3:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                    case 4:
                        Utils.showMessageDialog(mActivity, message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, "" + error);
        }

    }

    /**
     * Sends the new appointment body built in showConfirm, only when the device is online, and
     * handles the reply. Reply 0 shows the message with an OK that opens SchedulingActivity and
     * finishes this activity. Reply 1 signs out, and every other code, listed or not, only shows
     * the message.
     */
    private class SaveAppointment implements VolleyInterface {
        VolleyInterface mResultCallback = null;
        VolleyPostRequest mVolleyService;
        private JSONObject jsonObject;

        public SaveAppointment(JSONObject jsonObject) {
            mResultCallback = SaveAppointment.this;
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            this.jsonObject = jsonObject;
            if (Utils.isOnline(mActivity)) {
                mVolleyService.makePOSTRequest("https://schedule-service.example/mobileappointment/SaveAppointment", jsonObject, mActivity);
                Utils.showProgressDialog(mActivity);
            } else {
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            }
        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            // A null or empty reply is dropped after the progress dialog closes.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String message = jObj.getString("message");
                    int success = jObj.getInt("success");
                    switch (success) {
                        case 0:
                            final Dialog messageDialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
                            messageDialog.setContentView(R.layout.custom_message_dialog);
                            messageDialog.setCanceledOnTouchOutside(true);
                            messageDialog.show();
                            TextView custom_message_dialog_message = messageDialog.findViewById(R.id.custom_message_dialog_message);
                            custom_message_dialog_message.setText(message);
                            Button custom_message_dialog_ok = messageDialog.findViewById(R.id.custom_message_dialog_ok);
                            custom_message_dialog_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mActivity, SchedulingActivity.class);
                                    startActivity(intent);
                                    finish();
                                    messageDialog.dismiss();
                                }
                            });
                            break;
                        case 1:
                            Utils.showMessageDialog(mActivity, message);
                            Utils.signOut(mActivity);
                            break;
                        case 2:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        case 3:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        case 4:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        case 5:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        case 6:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                        default:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mActivity, "" + error);
        }
    }

    /**
     * Returns without calling super, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {
        return;
    }
}
