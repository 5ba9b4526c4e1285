/*
 * Shows a provider's schedule one Sunday-to-Saturday week at a time, and lets the user step
 * forward up to three weeks past the current one and back again. onCreate works out the current
 * week's bounds in calStartDate and a local end calendar, shows them as a title range, and calls
 * getWeekScheduling. That method turns calStartDate into a POST body counted in seconds for the
 * getSchedule request. getSchedule's callback parses days and slots into ScheduleDTO lists, binds
 * them to the recycler view and wires the repeat button, which sends the shown week and a chosen
 * week count through repeatSchedule. The arrow listeners, getWeekScheduling and the repeat button
 * all change the one shared calStartDate object, and that same object is handed to the adapter.
 */
package com.elrivia.chatadoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.adapter.SchedulingRecyclerAdapter;
import com.elrivia.chatadoc.bottomview.BottomViewActivity;
import com.elrivia.chatadoc.structure.ScheduleDTO;
import com.elrivia.chatadoc.structure.ScheduleSlotDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the schedule layout inside the inherited mainview container and keeps the displayed week's
 * state in the fields below.
 */
public class SchedulingActivity extends BottomViewActivity implements View.OnClickListener {

    /**
     * Tag added to the Crashlytics breadcrumb written at the end of onCreate.
     */
    private static final String TAG = "SchedulingActivity";
    private Activity mActivity;
    private AppPreferences mPrefs;
    private TextView textTitleDesc;
    /**
     * Sunday at midnight of the displayed week; the arrow listeners, getWeekScheduling and the
     * repeat button all read or change this one object.
     */
    private Calendar calStartDate;
    /**
     * One-based position of the displayed week, kept between 1 (the current week) and 4; the arrow
     * listeners check it before moving calStartDate and use it to grey out the arrow at each end.
     */
    private int currWeekNo = 1;
    /**
     * Choices offered in the repeat spinner; the selected string is sent unchanged as
     * RepeatWeekCount.
     */
    private List<String> listWeeksCount = Arrays.asList("1", "2", "3", "4");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.view.LayoutInflater inflater = (android.view.LayoutInflater)
                this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The screen's layout is inflated without a parent and inserted at index 0 of the
        // inherited mainview container rather than set with setContentView.
        View activityView = inflater.inflate(R.layout.activity_scheduling, null, false);
        mainview.addView(activityView, 0);
        bt.getMenu().findItem(R.id.bt_makeaapointment).setChecked(true);
        bt.getMenu().findItem(R.id.bt_makeaapointment).setIcon(R.drawable.icon_f_appintment);


        mActivity = this;
        mPrefs = new AppPreferences(mActivity);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getResources().getString(R.string.lbl_scheduling));

        textTitleDesc = findViewById(R.id.textTitleDesc);


        // An en-US calendar makes getFirstDayOfWeek return Sunday, so the displayed weeks run
        // Sunday to Saturday whatever the device locale is.
        calStartDate = Calendar.getInstance(new Locale("en", "US"));
        final Calendar calEndDate = Calendar.getInstance(new Locale("en", "US"));
        // Moves to the first day of the current week, then clears every time-of-day field
        // (HOUR_OF_DAY, HOUR and AM_PM alike) so that none of them carries the current time into
        // the recomputed value and the start lands on midnight; e.g. on a Wednesday afternoon this
        // gives the preceding Sunday at 00:00.
        calStartDate.set(Calendar.DAY_OF_WEEK, calStartDate.getFirstDayOfWeek());
        calStartDate.clear(Calendar.HOUR_OF_DAY);
        calStartDate.clear(Calendar.MINUTE);
        calStartDate.clear(Calendar.SECOND);
        calStartDate.clear(Calendar.HOUR);
        calStartDate.clear(Calendar.MILLISECOND);
        calStartDate.clear(Calendar.AM_PM);

        // The end copies the start instant and then jumps to Saturday of the same week, so it is
        // also at midnight; a start of Sunday 00:00 gives the following Saturday 00:00.
        calEndDate.setTimeInMillis(calStartDate.getTimeInMillis());
        calEndDate.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

        Utils.printLogs("calendar sunday " + calStartDate.getTime());
        Utils.printLogs("calendar sunday " + calStartDate.getTimeInMillis());
        Utils.printLogs("calendar end date " + calEndDate.getTimeInMillis());

        // The title reads "<start> <lbl_to> <end>", with both dates formatted by
        // Utils.displayDateFormat.
        textTitleDesc.setText(Utils.displayDateFormat.format(calStartDate.getTime()) + " "
                + getResources().getString(R.string.lbl_to) + " " + Utils.displayDateFormat.format(calEndDate.getTime()));
        // When offline, only a message dialog is shown: no schedule request is made and the arrows
        // get no listeners, so week navigation stays unavailable while this screen is open.
        if (!Utils.isOnline(mActivity)) {
            Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
        } else {
            // Loads the current week before the listeners exist; currWeekNo is still 1 here.
            getWeekScheduling(calStartDate);
            final ImageView ivPrevious = findViewById(R.id.ivPrevious);
            final ImageView ivNext = findViewById(R.id.ivNext);

            // The previous arrow starts grey because the screen opens on week 1, the earliest
            // reachable week. The tint is only visual; the bounds checks in the listeners do the
            // limiting.
            ivPrevious.setColorFilter(ContextCompat.getColor(mActivity, R.color.grey_color), PorterDuff.Mode.MULTIPLY);
            ivPrevious.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stepping back is allowed only from weeks 2 to 4. Reaching 3 (leaving week 4)
                    // restores the next arrow's colour, and reaching 1 greys the previous arrow
                    // again.
                    if (currWeekNo > 1) {
                        currWeekNo--;
                        if (currWeekNo == 3) {
                            ivNext.setColorFilter(ContextCompat.getColor(mActivity, R.color.black_color), PorterDuff.Mode.MULTIPLY);
                        }
                        if (currWeekNo == 1) {
                            ivPrevious.setColorFilter(ContextCompat.getColor(mActivity, R.color.grey_color), PorterDuff.Mode.MULTIPLY);
                        }
                        // Moves the start back seven days and re-anchors it on Sunday, then
                        // recomputes the end from it so both stay in one week; the request is sent
                        // before the title is updated, and both use the new start.
                        calStartDate.add(Calendar.WEEK_OF_YEAR, -1);
                        calStartDate.set(Calendar.DAY_OF_WEEK, calStartDate.getFirstDayOfWeek());
                        calEndDate.setTimeInMillis(calStartDate.getTimeInMillis());
                        calEndDate.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        Utils.printLogs("calendar calStartDate " + calStartDate.getTimeInMillis());
                        Utils.printLogs("calendar calEndDate " + calEndDate.getTimeInMillis());
                        getWeekScheduling(calStartDate);
                        textTitleDesc.setText(Utils.displayDateFormat.format(calStartDate.getTime()) + " "
                                + getResources().getString(R.string.lbl_to) + " "
                                + Utils.displayDateFormat.format(calEndDate.getTime()));
                    } else {
                        // Already at week 1, so the click only re-applies the grey tint.
                        ivPrevious.setColorFilter(ContextCompat.getColor(mActivity, R.color.grey_color), PorterDuff.Mode.MULTIPLY);
                    }
                }
            });
            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stepping forward is allowed from weeks 1 to 3, so at most three weeks beyond
                    // the current one can be shown; e.g. from week 3 the count becomes 4 and the
                    // next arrow turns grey. Any forward step leaves week 1, which is why the
                    // previous arrow is darkened unconditionally.
                    if (currWeekNo > 0 && currWeekNo < 4) {
                        currWeekNo++;
                        if (currWeekNo == 4) {
                            ivNext.setColorFilter(ContextCompat.getColor(mActivity, R.color.grey_color), PorterDuff.Mode.MULTIPLY);
                        }
                        ivPrevious.setColorFilter(ContextCompat.getColor(mActivity, R.color.black_color), PorterDuff.Mode.MULTIPLY);
                        // Same recomputation as the previous arrow, but seven days forward.
                        calStartDate.add(Calendar.WEEK_OF_YEAR, 1);
                        calStartDate.set(Calendar.DAY_OF_WEEK, calStartDate.getFirstDayOfWeek());
                        calEndDate.setTimeInMillis(calStartDate.getTimeInMillis());
                        calEndDate.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        Utils.printLogs("calendar sunday " + calStartDate.getTimeInMillis());
                        Utils.printLogs("calendar end date " + calEndDate.getTimeInMillis());
                        getWeekScheduling(calStartDate);

                        textTitleDesc.setText(Utils.displayDateFormat.format(calStartDate.getTime()) + " "
                                + getResources().getString(R.string.lbl_to) + " "
                                + Utils.displayDateFormat.format(calEndDate.getTime()));
                    } else {
                        // At week 4 the click only keeps the next arrow grey.
                        ivNext.setColorFilter(ContextCompat.getColor(mActivity, R.color.grey_color), PorterDuff.Mode.MULTIPLY);
                    }
                    Utils.printLogs("***calStartDate time ***" + calStartDate.getTimeInMillis());
                }
            });
        }
        // Crash-report breadcrumb made of "6" followed by the tag and the method name.
        FirebaseCrashlytics.getInstance().log("6" + TAG + "onCreate");
        Utils.logfile();
    }

    /**
     * Starts a schedule fetch for the week that begins at the given calendar. It clears the time
     * fields on the calendar passed in, which is calStartDate itself, so the shared start is
     * brought back to midnight on every call.
     */
    public void getWeekScheduling(Calendar calendar) {
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.clear(Calendar.AM_PM);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SessionId", mPrefs.getSessionId());
            jsonObject.put("HCPId", mPrefs.getHCP().HCPId);
            // Sent as Unix seconds, i.e. milliseconds divided by 1000; e.g. 86,400,000 ms becomes
            // 86,400.
            jsonObject.put("StartTimeOfSchedule", calendar.getTimeInMillis()/1000);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever keys
            // were already added.
            e.printStackTrace();
        }
        // Constructing getSchedule is what sends the request; the object is not stored.
        new getSchedule(jsonObject);
    }

    @Override
    protected void onDestroy() {
        Utils.printLogs("Schedule Try onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onBackPressed(){
        // Back press asks for confirmation; choosing Yes calls System.exit(0), which ends the
        // whole process rather than only finishing this activity.
        new AlertDialog.Builder(this)
                .setTitle("Example Health PROVIDER")
                .setMessage("Do you want to exit ?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    dialog.dismiss();
                    System.exit(0);
                })
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Request object for one week's schedule: its constructor posts the body (or shows the offline
     * dialog) and shows a progress dialog, and notifySuccess or notifyError receives the reply
     * through VolleyInterface.
     */
    private class getSchedule implements VolleyInterface {
        VolleyInterface mRequestCallback = this;
        VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);
        private JSONObject jsonObject;

        public getSchedule(JSONObject jsonObject) {
            this.jsonObject = jsonObject;

            if (Utils.isOnline(mActivity)) {
                mVolleyService.makePOSTRequest("https://api.example/mobilehcp/GetHCPScheduleList", jsonObject, mActivity);
                Utils.showProgressDialog(mActivity);
            } else {
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            }
        }

        @Override
        public void notifySuccess(String result) {
            // The progress dialog is dismissed before parsing, so it closes even when the reply is
            // empty or malformed.
            Utils.dismissProgressDialog();
            // Null or empty replies are ignored, which leaves the previous week's list on screen.
            if (result != null && !result.equals("")) {
                try {
                    JSONObject object = new JSONObject(result);
                    String message = object.getString("message");
                    int success = object.getInt("success");
                    Utils.printLogs("response code " + message);
                    // success 0 carries the schedule data, 1 signs the user out, and any other
                    // code is ignored.
                    switch (success) {
                        case 0:
                            JSONArray jsonArray = object.getJSONArray("data");
                            // An empty data array clears the previously shown list below.
                            if (jsonArray.length() > 0) {
                                ArrayList<ScheduleDTO> scheduleDTOs = new ArrayList<ScheduleDTO>();
                                ArrayList<String> repeatDateList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ScheduleDTO scheduleDTO = new ScheduleDTO();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Date dayDate = new Date();
                                    // Server times are Unix seconds and are multiplied by 1000 for
                                    // Date; e.g. 86,400 becomes 86,400,000 ms.
                                    dayDate.setTime(jsonObject.getLong("DayStartTime") * 1000);
                                    scheduleDTO.DateStartTime = Utils.DateDayFormat.format(dayDate);
                                    // dayDate is reused here. From this point it holds the day's
                                    // end time, so repeatDateList gets the end date's repeat-format
                                    // string.
                                    dayDate.setTime(jsonObject.getLong("DayEndTime") * 1000);
                                    scheduleDTO.DateEndTime = Utils.DateDayFormat.format(dayDate);
                                    // repeatDateList gets one entry per day in the same order as
                                    // scheduleDTOs, so index i in both lists refers to the same
                                    // day.
                                    repeatDateList.add(Utils.RepeatDayFormat.format(dayDate));
                                    JSONArray slotArray = jsonObject.getJSONArray("SlotArray");
                                    // A day with an empty SlotArray is still added to
                                    // scheduleDTOs, but its scheduleSlotDTOs is never assigned
                                    // here.
                                    if (slotArray.length() > 0) {
                                        ArrayList<ScheduleSlotDTO> scheduleSlotDTOs = new ArrayList<>();
                                        for (int j = 0; j < slotArray.length(); j++) {
                                            JSONObject scheduleObject = slotArray.getJSONObject(j);
                                            ScheduleSlotDTO scheduleSlotDTO = new ScheduleSlotDTO();
                                            scheduleSlotDTO.slotId = scheduleObject.getString("SlotId");
                                            scheduleSlotDTO.slotApprovedAppointmentCount = scheduleObject.getInt("ApproveAppointmentCnt");
                                            scheduleSlotDTO.SlotDeviceTimezone = scheduleObject.getString("DeviceTimezone");
                                            Date fromTime = new Date();
                                            fromTime.setTime(scheduleObject.getLong("FromTime") * 1000);
                                            scheduleSlotDTO.slotFromTime = fromTime;
                                            Date toTime = new Date();
                                            toTime.setTime(scheduleObject.getLong("ToTime") * 1000);

                                            Utils.printLogs("****");
                                            Utils.printLogs("server From Time " + scheduleObject.getLong("FromTime") * 1000);
                                            Utils.printLogs("server ToTime Time " + scheduleObject.getLong("ToTime") * 1000);
                                            Utils.printLogs("server From Time date  " + toTime.getTime());
                                            Utils.printLogs("server From Time date  " + Utils.displayTimeFormat.format(toTime));
                                            Utils.printLogs("****");

                                            scheduleSlotDTO.slotToTime = toTime;

                                            // Slots ending after the end of the day are marked
                                            if ((scheduleObject.getLong("ToTime")) > (jsonObject.getLong("DayEndTime"))) {
                                                // The comparison uses the server's seconds; e.g. a
                                                // slot with ToTime 90,000 on a day whose DayEndTime
                                                // is 86,399 is flagged.
                                                scheduleSlotDTO.slotStar = true;
                                            }

                                            scheduleSlotDTOs.add(scheduleSlotDTO);
                                        }
                                        // Orders slots by start time ascending, whatever order the
                                        // server sent them in.
                                        Collections.sort(scheduleSlotDTOs, new Comparator<ScheduleSlotDTO>() {
                                            @Override
                                            public int compare(ScheduleSlotDTO scheduleSlotDTO, ScheduleSlotDTO t1) {
                                                return scheduleSlotDTO.slotFromTime.compareTo(t1.slotFromTime);
                                            }
                                        });
                                        scheduleDTO.scheduleSlotDTOs = scheduleSlotDTOs;
                                    }
                                    scheduleDTOs.add(scheduleDTO);
                                }
                                // A new layout manager and adapter are created on every successful
                                // load, replacing the previous week's list; the adapter receives
                                // the shared calStartDate object itself.
                                RecyclerView recyclerViewScheduling = findViewById(R.id.recyclerViewScheduling);
                                recyclerViewScheduling.setLayoutManager(
                                        new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
                                recyclerViewScheduling.setAdapter(new SchedulingRecyclerAdapter(
                                        mActivity, scheduleDTOs, calStartDate,repeatDateList));

                                // The repeat controls become visible only once a week with data
                                // has loaded; a later empty week does not hide them again.
                                LinearLayout repeatScheduleLay = findViewById(R.id.repeatScheduleLay);
                                repeatScheduleLay.setVisibility(View.VISIBLE);
                                final Spinner spWeekCount = findViewById(R.id.spWeekCount);
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mActivity,
                                        android.R.layout.simple_spinner_item, listWeeksCount);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spWeekCount.setAdapter(dataAdapter);

                                Button btnRepeatSchedule = findViewById(R.id.btnRepeatSchedule);
                                // A fresh listener replaces any earlier one each time a week
                                // loads. It reads calStartDate when clicked, so it uses the week
                                // shown at click time.
                                btnRepeatSchedule.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        Utils.printLogs("spWeekCount.getSelectedItem().toString() "+spWeekCount.getSelectedItem().toString());
                                        Utils.printLogs(",calStartDate.getTimeInMillis() "+calStartDate.getTimeInMillis());
                                        // finalCal is the same object as calStartDate, not a copy,
                                        // so re-anchoring it on Sunday also changes the shared
                                        // start; when the start is already on Sunday the instant
                                        // stays the same.
                                        Calendar finalCal = calStartDate;
                                        finalCal.set(Calendar.DAY_OF_WEEK, finalCal.getFirstDayOfWeek());

                                        JSONObject repeatRequest = new JSONObject();
                                        try {
                                            repeatRequest.put("SessionId", mPrefs.getSessionId());
                                            repeatRequest.put("hcp_id", mPrefs.getHCP().HCPId);
                                            // The spinner string ("1" to "4") is stored as a JSON
                                            // string, not a number; this body names the provider
                                            // key hcp_id, while getSchedule uses HCPId.
                                            repeatRequest.put("RepeatWeekCount", spWeekCount.getSelectedItem().toString());
                                            // Week start in Unix seconds, computed the same way as
                                            // StartTimeOfSchedule.
                                            repeatRequest.put("StartTimeOfWeek", finalCal.getTimeInMillis() / 1000);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        new repeatSchedule(repeatRequest);
                                    }
                                });
                            } else {
                                ((RecyclerView) findViewById(R.id.recyclerViewScheduling)).setAdapter(null);
                            }
                            break;
                        case 1:
                            Utils.signOut(mActivity);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            // Shows the error text as a short toast; the empty-string concatenation keeps a null
            // error from reaching makeText.
            Toast.makeText(mActivity, "" + error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request object asking the server to repeat the displayed week's schedule for the chosen
     * number of weeks; as with getSchedule, its constructor sends the request.
     */
    private class repeatSchedule implements VolleyInterface {
        VolleyInterface mRequestCallback = this;
        VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);
        private JSONObject jsonObject;

        public repeatSchedule(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            if (Utils.isOnline(mActivity)) {
                mVolleyService.makePOSTRequest("https://api.example/mobilehcp/RepeatSchedule", jsonObject, mActivity);
                Utils.showProgressDialog(mActivity);
            } else {
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            }

        }

        @Override
        public void notifySuccess(String result) {
            Utils.dismissProgressDialog();
            if (result != null && !result.equals("")) {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    String message = object.getString("message");
                    int success = object.getInt("success");
                    // The server's message is shown as a long toast for every parsed reply, before
                    // the success code is checked; code 1 then signs out, and other codes change
                    // nothing.
                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                    Utils.printLogs("response code " + message);
                    switch (success) {

                        case 0:
                            break;
                        case 1:
                            Utils.signOut(mActivity);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            Toast.makeText(mActivity, "" + error, Toast.LENGTH_SHORT).show();
        }
    }
}
