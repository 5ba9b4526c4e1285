/*
 * Lets the user copy one day's time slots to other days of the same week and submit them to the
 * scheduling service. onCreate decodes the slots and the day strings from the launching intent,
 * labels one radio button per weekday, and lists the slots in a horizontal strip. It then checks
 * and locks the days that cannot be picked. Tapping save turns the checked, still enabled buttons
 * back into date strings and stores them with the slots in the shared repeatRequest. It then hands
 * that request to SetSchedule, whose reply opens SchedulingActivity, shows a message, or asks
 * whether to override a conflict and resend.
 */
package com.elrivia.chatadoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.adapter.RepeatScheduleAdapter;
import com.elrivia.chatadoc.structure.ScheduleDTO;
import com.elrivia.chatadoc.structure.ScheduleSlotDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepeatActivity extends AppCompatActivity {
    private RecyclerView daysrecycleview;
    RepeatScheduleAdapter adapter;
    private AppPreferences mPrefs;
    private Button repeat_save;
    /**
     * Request body shared by the save handler and every SetSchedule: the save handler fills
     * session, slots and dates, and each SetSchedule sets OverRide just before sending.
     */
    JSONObject repeatRequest = new JSONObject();
    /**
     * One button per weekday. Its text holds that day's date in the RepeatDayformatday pattern,
     * which the save handler parses back into a date; a disabled button is never included in the
     * request.
     */
    private RadioButton monday;
    private RadioButton tuesday;
    private RadioButton wednesday;
    private RadioButton thursday;
    private RadioButton friday;
    private RadioButton saturday;
    private RadioButton sunday;
    private ArrayList<String> arrayList;
    private String selectedDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat);
        // Assigned before showschedule and before any request, since both the adapter and
        // SetSchedule take mActivity as their context.
        mActivity = RepeatActivity.this;
        mPrefs = new AppPreferences(RepeatActivity.this);

        monday = findViewById(R.id.monday);
        tuesday = findViewById(R.id.tuesday);
        wednesday = findViewById(R.id.wednesday);
        thursday = findViewById(R.id.thursday);
        friday = findViewById(R.id.friday);
        saturday = findViewById(R.id.saturday);
        sunday = findViewById(R.id.sunday);
        arrayList = new ArrayList<String>();

        Bundle extras = getIntent().getExtras();
        // mData is a JSON array of ScheduleSlotDTO and daysofweekforrepeat is a JSON array of date
        // strings. mList must hold at least one slot, because get(0) below throws on an empty
        // list.
        String slotsJson = getIntent().getStringExtra("mData");
        String daysofweek = getIntent().getStringExtra("daysofweekforrepeat");
        Gson gson = new Gson();
        // The TypeToken subclasses carry the generic List element type that Gson needs; without
        // them the list would hold untyped maps instead of ScheduleSlotDTO objects.
        List<ScheduleSlotDTO> mList = gson.fromJson(slotsJson, new TypeToken<List<ScheduleSlotDTO>>() {
        }.getType());

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(mList.get(0).slotFromTime);
        // Weekday of the first slot's start, from Calendar.SUNDAY (1) to Calendar.SATURDAY (7); it
        // picks the source day that is locked further down.
        int dayOfWeek = mCal.get(Calendar.DAY_OF_WEEK);

        List<String> values = gson.fromJson(daysofweek, new TypeToken<List<String>>() {
        }.getType());

        try {
            // Position i of values is read as the i-th day of a Sunday-first week, so index 0
            // labels sunday and index 6 labels saturday, and any entries past index 6 are ignored.
            // Each string is parsed with RepeatDayformatc and rewritten with RepeatDayformatday
            // for display. A ParseException ends the whole loop, so the later buttons keep their
            // layout text.
            for (int i = 0; i < values.size(); i++) {
                switch (i) {
                    case 0:
                        sunday.setText(Utils.RepeatDayformatday.format(Utils.RepeatDayformatc.parse(values.get(i))));
                        break;
                    case 1:
                        monday.setText(Utils.RepeatDayformatday.format(Utils.RepeatDayformatc.parse(values.get(i))));
                        break;
                    case 2:
                        tuesday.setText(Utils.RepeatDayformatday.format(Utils.RepeatDayformatc.parse(values.get(i))));
                        break;
                    case 3:
                        wednesday.setText(Utils.RepeatDayformatday.format(Utils.RepeatDayformatc.parse(values.get(i))));
                        break;
                    case 4:
                        thursday.setText(Utils.RepeatDayformatday.format(Utils.RepeatDayformatc.parse(values.get(i))));
                        break;
                    case 5:
                        friday.setText(Utils.RepeatDayformatday.format(Utils.RepeatDayformatc.parse(values.get(i))));
                        break;
                    case 6:
                        saturday.setText(Utils.RepeatDayformatday.format(Utils.RepeatDayformatc.parse(values.get(i))));
                        break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (extras != null) {
            String dayposition = extras.getString("dayposition");
        }

        // system calendar
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        Calendar cal2 = Calendar.getInstance(Locale.getDefault());

        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        cal.clear(Calendar.HOUR_OF_DAY);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.HOUR);
        cal.clear(Calendar.MILLISECOND);
        cal.clear(Calendar.AM_PM);

        cal2.setTimeInMillis(cal.getTimeInMillis());
        cal2.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

        daysrecycleview = findViewById(R.id.daysrecycleview);
        repeat_save = findViewById(R.id.repeat_save);

        // Must run after daysrecycleview is looked up on the line above, since showschedule sets
        // its layout manager and adapter.
        showschedule(mList);

        repeat_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    List<String> strList = new ArrayList<String>();

                    // Only buttons that are both checked and enabled become dates, so past days
                    // and the source day, which are checked but disabled below, never reach the
                    // request. Each label is parsed from RepeatDayformatday and written out in
                    // displayDateFormatold. A label that fails to parse throws, and the catch at
                    // the end drops the whole save without sending anything.
                    if (sunday.isChecked() && sunday.isEnabled()) {
                        strList.add(Utils.displayDateFormatold.format(Utils.RepeatDayformatday.parse(sunday.getText().toString())));
                    }
                    if (monday.isChecked() && monday.isEnabled()) {
                        strList.add(Utils.displayDateFormatold.format(Utils.RepeatDayformatday.parse(monday.getText().toString())));
                    }
                    if (tuesday.isChecked() && tuesday.isEnabled()) {
                        strList.add(Utils.displayDateFormatold.format(Utils.RepeatDayformatday.parse(tuesday.getText().toString())));
                    }
                    if (wednesday.isChecked() && wednesday.isEnabled()) {
                        strList.add(Utils.displayDateFormatold.format(Utils.RepeatDayformatday.parse(wednesday.getText().toString())));
                    }
                    if (thursday.isChecked() && thursday.isEnabled()) {
                        strList.add(Utils.displayDateFormatold.format(Utils.RepeatDayformatday.parse(thursday.getText().toString())));
                    }
                    if (friday.isChecked() && friday.isEnabled()) {
                        strList.add(Utils.displayDateFormatold.format(Utils.RepeatDayformatday.parse(friday.getText().toString())));
                    }
                    if (saturday.isChecked() && saturday.isEnabled()) {
                        strList.add(Utils.displayDateFormatold.format(Utils.RepeatDayformatday.parse(saturday.getText().toString())));
                    }

                    // repeatRequest is a field that is reused across clicks. put replaces SessionId,
                    // scheduleData and dates each time, so a second save never appends to the
                    // first.
                    repeatRequest.put("SessionId", mPrefs.getSessionId());
                    JSONArray schedulelist = new JSONArray();
                    // Each slot becomes one entry with times in whole Unix seconds. For example, a
                    // start of 1,700,000,123,456 ms is sent as 1,700,000,123, because long
                    // division drops the milliseconds. Every entry also carries the HCP id from
                    // preferences and the device's default time zone ID.
                    for (ScheduleSlotDTO slot : mList) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("HCPId", mPrefs.getHCP().HCPId);
                        jsonObject.put("FromTime", slot.slotFromTime.getTime() / 1000L);
                        jsonObject.put("ToTime", slot.slotToTime.getTime() / 1000L);
                        jsonObject.put("DeviceTimezone", TimeZone.getDefault().getID());
                        schedulelist.put(jsonObject);
                        Log.i("Car Data", slot.slotFromTime + "-" + slot.slotToTime);
                    }
                    repeatRequest.put("scheduleData", schedulelist);

                    // dates is an empty array when no enabled day is checked, and the request is
                    // still sent in that case.
                    repeatRequest.put("dates", new JSONArray(strList.toArray()));
                    // The constructor itself sends the request with OverRide false. The object is
                    // passed to VolleyPostRequest as its callback, so no reference is kept here.
                    new SetSchedule(false);
                } catch (Exception jsonException) {
                    System.out.println(jsonException);
                }
            }
        });

        monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A RadioButton checks itself on every tap and cannot be unchecked by tapping it
                // again, so the selected flag records the toggle state. An unselected button
                // becomes checked and selected, and a selected one becomes unchecked and
                // deselected. The other six day listeners below follow the same pattern.
                if (!monday.isSelected()) {
                    monday.setChecked(true);
                    monday.setSelected(true);
                } else {
                    monday.setChecked(false);
                    monday.setSelected(false);
                }
            }
        });

        tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tuesday.isSelected()) {
                    tuesday.setChecked(true);
                    tuesday.setSelected(true);
                } else {
                    tuesday.setChecked(false);
                    tuesday.setSelected(false);
                }
            }
        });
        wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!wednesday.isSelected()) {
                    wednesday.setChecked(true);
                    wednesday.setSelected(true);
                } else {
                    wednesday.setChecked(false);
                    wednesday.setSelected(false);
                }
            }
        });
        thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!thursday.isSelected()) {
                    thursday.setChecked(true);
                    thursday.setSelected(true);
                } else {
                    thursday.setChecked(false);
                    thursday.setSelected(false);
                }
            }
        });
        friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!friday.isSelected()) {
                    friday.setChecked(true);
                    friday.setSelected(true);
                } else {
                    friday.setChecked(false);
                    friday.setSelected(false);
                }
            }
        });
        saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!saturday.isSelected()) {
                    saturday.setChecked(true);
                    saturday.setSelected(true);
                } else {
                    saturday.setChecked(false);
                    saturday.setSelected(false);
                }
            }
        });
        sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!sunday.isSelected()) {
                    sunday.setChecked(true);
                    sunday.setSelected(true);
                } else {
                    sunday.setChecked(false);
                    sunday.setSelected(false);
                }
            }
        });

        Calendar calendar = Calendar.getInstance();
        // Today's date in the MMM dd, yyyy pattern of the default locale. Today counts as inside
        // the shown week only when one of the intent's day strings equals exactly this text, and
        // only then are the earlier days locked.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        if (values.contains(simpleDateFormat.format(calendar.getTime()))) {
            // Days earlier than today in the Sunday-first week are checked and disabled, so they
            // show as taken and stay out of dates. For example, on a Wednesday sunday, monday and
            // tuesday are locked, while wednesday through saturday stay pickable.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    // Sunday is the first day of the week, so no day is past.
                    break;
                case Calendar.MONDAY:
                    sunday.setChecked(true);
                    sunday.setEnabled(false);
                    break;
                case Calendar.TUESDAY:
                    sunday.setChecked(true);
                    sunday.setSelected(true);
                    sunday.setEnabled(false);
                    monday.setChecked(true);
                    monday.setEnabled(false);
                    break;
                case Calendar.WEDNESDAY:
                    sunday.setChecked(true);
                    sunday.setEnabled(false);
                    sunday.setSelected(true);
                    monday.setChecked(true);
                    monday.setEnabled(false);
                    tuesday.setChecked(true);
                    tuesday.setEnabled(false);
                    break;
                case Calendar.THURSDAY:
                    sunday.setChecked(true);
                    sunday.setEnabled(false);
                    sunday.setSelected(true);
                    monday.setChecked(true);
                    monday.setEnabled(false);
                    tuesday.setChecked(true);
                    tuesday.setEnabled(false);
                    wednesday.setChecked(true);
                    wednesday.setEnabled(false);
                    break;
                case Calendar.FRIDAY:
                    sunday.setChecked(true);
                    sunday.setSelected(true);
                    sunday.setEnabled(false);
                    monday.setChecked(true);
                    monday.setEnabled(false);
                    tuesday.setChecked(true);
                    tuesday.setEnabled(false);
                    wednesday.setChecked(true);
                    wednesday.setEnabled(false);
                    thursday.setChecked(true);
                    thursday.setEnabled(false);
                    break;
                case Calendar.SATURDAY:
                    sunday.setChecked(true);
                    sunday.setEnabled(false);
                    sunday.setSelected(true);
                    monday.setChecked(true);
                    monday.setEnabled(false);
                    tuesday.setChecked(true);
                    tuesday.setEnabled(false);
                    wednesday.setChecked(true);
                    wednesday.setEnabled(false);
                    thursday.setChecked(true);
                    thursday.setEnabled(false);
                    friday.setChecked(true);
                    friday.setEnabled(false);
                    break;
            }

            // The source day taken from the first slot is checked and locked in both branches, so
            // the slots are never repeated onto the day they came from.
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    sunday.setChecked(true);
                    sunday.setEnabled(false);
                    break;
                case Calendar.MONDAY:
                    monday.setChecked(true);
                    monday.setEnabled(false);
                    break;
                case Calendar.TUESDAY:
                    tuesday.setChecked(true);
                    tuesday.setEnabled(false);
                    break;
                case Calendar.WEDNESDAY:
                    wednesday.setChecked(true);
                    wednesday.setEnabled(false);
                    break;
                case Calendar.THURSDAY:
                    thursday.setChecked(true);
                    thursday.setEnabled(false);
                    break;
                case Calendar.FRIDAY:
                    friday.setChecked(true);
                    friday.setEnabled(false);
                    break;
                case Calendar.SATURDAY:
                    saturday.setChecked(true);
                    saturday.setEnabled(false);
                    break;
            }
        } else {
            // Today is not in this week's list, so no earlier day is locked; only the source day
            // is.
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    sunday.setChecked(true);
                    sunday.setEnabled(false);
                    break;
                case Calendar.MONDAY:
                    monday.setChecked(true);
                    monday.setEnabled(false);
                    break;
                case Calendar.TUESDAY:
                    tuesday.setChecked(true);
                    tuesday.setEnabled(false);
                    break;
                case Calendar.WEDNESDAY:
                    wednesday.setChecked(true);
                    wednesday.setEnabled(false);
                    break;
                case Calendar.THURSDAY:
                    thursday.setChecked(true);
                    thursday.setEnabled(false);
                    break;
                case Calendar.FRIDAY:
                    friday.setChecked(true);
                    friday.setEnabled(false);
                    break;
                case Calendar.SATURDAY:
                    saturday.setChecked(true);
                    saturday.setEnabled(false);
                    break;
            }

        }

    }

    /**
     * Activity used as context by SetSchedule and showschedule; it is assigned at the start of
     * onCreate.
     */
    Activity mActivity;

    /**
     * Constructing this sends the repeat-schedule request, and the outcome arrives in
     * notifySuccess. OverRide is written into the shared repeatRequest, so a retry resends the same
     * session, slots and dates with only that flag changed.
     */
    private class SetSchedule implements VolleyInterface {

        /**
         * Shows the progress dialog before sending; every path through notifySuccess dismisses it
         * again.
         */
        public SetSchedule(boolean override) {
            try {
                Utils.showProgressDialog(RepeatActivity.this);
                repeatRequest.put("OverRide", override);
                VolleyPostRequest mRequest = new VolleyPostRequest(this, RepeatActivity.this.mActivity);
                mRequest.makePOSTRequest("https://scheduling.example/mobilehcp/SetHCPRepeatSchedule", repeatRequest, RepeatActivity.this.mActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                // The reply must carry message and success. If either is missing, getString or
                // getInt throws and the outer catch shows the exception text as a toast.
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                int success = jsonObject.getInt("success");
                arrayList.clear();
                // success 0 and 1 both count as done and open SchedulingActivity. A value of 2
                // shows the server message in a dialog, 3 signals a schedule conflict, and any
                // other value shows the message as a toast.
                switch (success) {
                    case 0:
                    case 1:
                        Utils.dismissProgressDialog();
                        Intent intent = new Intent(mActivity, SchedulingActivity.class);
                        // Nothing here finishes this activity, so it stays on the back stack
                        // beneath SchedulingActivity.
                        startActivity(intent);
                        break;
                    case 2:
                        Utils.dismissProgressDialog();
                        Utils.showMessageDialog(mActivity, message);
                        break;
                    case 3:
                        try {
                            Utils.dismissProgressDialog();
                            // A case 3 reply without a data object throws here and is caught just
                            // below. A reply that has data but no schedule_conflict key shows no
                            // dialog, and the user stays on this screen.
                            JSONObject conflictData = jsonObject.getJSONObject("data");
                            if (conflictData.has("schedule_conflict")) {
                                boolean scheduleConflict = conflictData.getBoolean("schedule_conflict");
                                new AlertDialog.Builder(mActivity)
                                        .setTitle(message)
                                        .setMessage("Do you want to remove previous schedule and add this as new schedule for selected date ")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Yes resends the same repeatRequest with OverRide
                                                // set to the server's schedule_conflict value, in
                                                // line with the dialog's offer to remove the
                                                // previous schedule. No only closes the dialog and
                                                // sends nothing.
                                                new SetSchedule(scheduleConflict);
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                            }
                        } catch (Exception e) {
                            Utils.dismissProgressDialog();
                            System.out.println(e);
                        }
                        break;
                    default:
                        Utils.dismissProgressDialog();
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Utils.dismissProgressDialog();
                Toast.makeText(mActivity, e.toString() + " ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void notifyError(String error) {
            // Concatenating with an empty string turns a null error into the text null instead of
            // throwing.
            Toast.makeText(mActivity, "" + error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats each slot's start and end with displayTimeFormat into a ScheduleDTO, one entry per
     * slot in list order, and shows them in a horizontal row. An empty list gives an empty row.
     */
    private void showschedule(List<ScheduleSlotDTO> mList) {
        ArrayList<ScheduleDTO> slotTimes = new ArrayList<ScheduleDTO>();
        for (int i = 0; i < mList.size(); i++) {
            ScheduleDTO scheduleDTO = new ScheduleDTO();
            scheduleDTO.DateStartTime = Utils.displayTimeFormat.format(mList.get(i).slotFromTime);
            scheduleDTO.DateEndTime = Utils.displayTimeFormat.format(mList.get(i).slotToTime);
            slotTimes.add(scheduleDTO);
        }
        adapter = new RepeatScheduleAdapter(mActivity, slotTimes);
        daysrecycleview.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        daysrecycleview.setAdapter(adapter);
    }
}
