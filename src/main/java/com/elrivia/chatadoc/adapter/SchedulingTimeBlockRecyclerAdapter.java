/*
 * Shows one weekday's schedule slots as a RecyclerView list followed by a single footer row, and
 * handles editing them through dialogs, time pickers and server calls. A slot row is coloured and
 * clickable only while its end time on that weekday has not passed. Clicking a row opens a dialog
 * to edit or remove the slot, and a slot already under way can only have its end moved. The footer
 * adds a new slot or opens RepeatActivity with the list. Edits and removals are posted by Volley
 * helper classes; on success they reset mStartCalendar to the week's first day and ask the hosting
 * SchedulingActivity to reload the week, and all day arithmetic starts from that shared calendar
 * plus dayPosition.
 */
package com.elrivia.chatadoc.adapter;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.RepeatActivity;
import com.elrivia.chatadoc.SchedulingActivity;
import com.elrivia.chatadoc.structure.ScheduleSlotDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Constants;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.views.CustomTimePickerDialog;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SchedulingTimeBlockRecyclerAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Constants {
    private Context mContext;
    /**
     * Slots for the shown day, one row each, in list order; positions at or past its size are the
     * footer, and the same list is serialised to JSON for RepeatActivity.
     */
    private ArrayList<ScheduleSlotDTO> mData;
    private AppPreferences mPrefs;
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;
    /**
     * getItemViewType only ever returns TYPE_ITEM or TYPE_FOOTER.
     */
    private static final int TYPE_FOOTER = 2;
    private RecyclerView recyclerViewSchedulingTimes;
    /**
     * Any date within the week being shown. Binders and openTimePicker copy its time before moving
     * to the weekday, but openToTimePicker and both request callbacks change this object itself,
     * so later binds read the moved value.
     */
    private Calendar mStartCalendar;
    /**
     * Passed on as a JSON string to RepeatActivity; nothing else in this adapter reads it.
     */
    private ArrayList<String> daysofweekforrepeat;

    /**
     * Zero-based index of the weekday this list shows, turned into Calendar.DAY_OF_WEEK as
     * dayPosition+1, so 0 maps to Calendar.SUNDAY (1) and 6 to SATURDAY (7).
     */
    private int dayPosition = 0;

    /**
     * Keeps the list, calendar and day list by reference, so changes the caller makes to them
     * appear on the next bind.
     */
    public SchedulingTimeBlockRecyclerAdapter(Context context, ArrayList<ScheduleSlotDTO> data,int dayposition,Calendar startCalendar, ArrayList<String> daysofweekforrepeat) {
        this.mData = data;
        this.mContext = context;
        Utils.printLogs("SchedulingTimeBlockRecyclerAdapter dayPosition " + dayposition);
        this.dayPosition = dayposition;
        this.mStartCalendar = startCalendar;
        this.daysofweekforrepeat=daysofweekforrepeat;
        // Only supplies the session ID for slot removal; the picker paths build their own
        // AppPreferences.
        mPrefs = new AppPreferences(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Slot rows and the footer use separate layouts and holder classes; onBindViewHolder tells
        // them apart by holder class, not by view type.
        if (viewType == TYPE_ITEM) {
            Utils.printLogs("TYPE_ITEM");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_scheduling_time_block, parent, false);
            return new ViewHolder(view);
        }

        else if (viewType == TYPE_FOOTER) {
            Utils.printLogs("TYPE_FOOTER");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_scheduling_time_add_footer, parent, false);
            return new RecyclerView_HeaderFooter_Holder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The footer sits at index mData.size(), so only ViewHolder positions are used to index
        // into mData.
        if (holder instanceof ViewHolder) {
            final ScheduleSlotDTO mItem = mData.get(position);
            ((ViewHolder) holder).setItem(mItem);
        } else {
            ((RecyclerView_HeaderFooter_Holder) holder).setItem(position);
        }

    }

    /**
     * Any position at or past the last slot is the footer; with an empty list, position 0 is both
     * the footer and the only row. Example: three slots give items at 0 to 2 and the footer at 3.
     */
    private boolean isPositionFooter(int position) {
        boolean isPositionFooter;
        if (mData.size()==0){
            isPositionFooter = true;
        }
        else {
            isPositionFooter = position < mData.size()? false : true;
        }
        return isPositionFooter;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            return TYPE_FOOTER;
        }
        else {

            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so a day with no slots still shows the add row.
        return mData.size() + 1;
    }

    /**
     * Row for one existing slot; setItem fills both times, colours the row and attaches the edit
     * click handler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View convertView;
        private TextView textFromTime;
        private TextView textToTime;
        private LinearLayout parentLay;
        /**
         * True when a starred slot's stored time zone ID differs from the device's current one;
         * such a row shows a toast instead of the dialog. setItem sets it afresh on each bind
         * because holders are recycled.
         */
        private boolean isDiffTimeZone = false;

        public ViewHolder(View v) {
            super(v);
            convertView = v;
            textFromTime = v.findViewById(R.id.textFromTime);
            textToTime = convertView.findViewById(R.id.textToTime);
            parentLay = convertView.findViewById(R.id.parentLay);

        }

        public void setItem(final ScheduleSlotDTO mItem) {

            // Both times go through the shared Utils.displayTimeFormat, and every parse below
            // depends on the text it produces.
            textFromTime.setText(Utils.displayTimeFormat.format(mItem.slotFromTime));
            // Starred slots get a trailing " *" and a case-insensitive time zone ID check;
            // unstarred slots never block on time zone.
            if (mItem.slotStar == true) {
                textToTime.setText(Utils.displayTimeFormat.format(mItem.slotToTime) + " *");
                if (TimeZone.getDefault().getID().toString().equalsIgnoreCase(mItem.SlotDeviceTimezone)) {
                    isDiffTimeZone = false;
                } else {
                    isDiffTimeZone = true;
                }
            } else {
                isDiffTimeZone =false;
                textToTime.setText(Utils.displayTimeFormat.format(mItem.slotToTime));
            }

            // The end time is parsed back out of its display text, which must read hour, colon,
            // minutes, a space and an AM/PM marker; e.g. "09:30 PM" splits on ":" into "09" and
            // "30 PM", then on " " into "30" and "PM".
            String toTime = Utils.displayTimeFormat.format(mItem.slotToTime);
            Utils.printLogs("Utils.displayTimeFormat.format(mItem.slotToTime) " + Utils.displayTimeFormat.format(mItem.slotToTime));
            Utils.printLogs("toTime " + toTime);



            // "Now" is taken once at bind time, and the click handler below compares against this
            // same instant rather than the moment of the click.
            Calendar calCurrent = Calendar.getInstance(new Locale("en", "US"));
            final Calendar calSlotToTime = Calendar.getInstance(new Locale("en", "US"));

            // Starts from the shown week and is moved to this row's weekday and end time, with
            // seconds and milliseconds cleared.
            calSlotToTime.setTimeInMillis(mStartCalendar.getTimeInMillis());
            calSlotToTime.clear(Calendar.HOUR_OF_DAY);

            if(toTime.trim().split(":")[1].split(" ")[1].equalsIgnoreCase("AM")){
                calSlotToTime.set(Calendar.AM_PM,Calendar.AM);
            }
            else{
                Utils.printLogs("**********PM************");
                calSlotToTime.set(Calendar.AM_PM,Calendar.PM);
            }
            // DAY_OF_WEEK is set twice; the second set (dayPosition+1) overrides the first,
            // placing the date on this row's weekday.
            calSlotToTime.set(Calendar.DAY_OF_WEEK, calSlotToTime.getFirstDayOfWeek());
            Utils.printLogs("dayPosition " + (dayPosition+1));
            calSlotToTime.set(Calendar.DAY_OF_WEEK, dayPosition+1);
            int hour = Integer.parseInt(toTime.trim().split(":")[0]);
            // Calendar.HOUR runs 0 to 11, so a displayed 12 becomes 0 and AM_PM picks midnight or
            // noon: "12:15 AM" gives 00:15, "12:15 PM" gives 12:15.
            if(hour==12){
                hour=0;
            }
            // HOUR together with the AM_PM set above fixes the 24-hour time; e.g. "09:30 PM" gives
            // HOUR 9 with PM, that is 21:30.
            calSlotToTime.set(Calendar.HOUR, hour);
            Utils.printLogs("Calendar.DAY_OF_WEEK " + calSlotToTime.get(Calendar.DAY_OF_WEEK));
            calSlotToTime.set(Calendar.MINUTE, Integer.parseInt(toTime.trim().split(":")[1].split(" ")[0]));
            calSlotToTime.clear(Calendar.SECOND);
            Utils.printLogs("AM PM check " + toTime.trim().split(":")[1].split(" ")[1]);
            calSlotToTime.clear(Calendar.MILLISECOND);

            Utils.printLogs("cal time color slot " + calSlotToTime.getTime());
            Utils.printLogs("calCurrent time color slot " + calCurrent.getTime());

            Utils.printLogs("check**/*/ " + calSlotToTime.getTime() + " " + calCurrent.getTime());
            Utils.printLogs("mStartCalendar "+mStartCalendar.getTime());

            // slots ending now or later stay editable
            if(calSlotToTime.getTime().equals(calCurrent.getTime()) || calSlotToTime.getTime().after(calCurrent.getTime())){
                Utils.printLogs("**slot enable**");
                // A live row gets the app colour and a fresh listener; the else branch greys the
                // row and removes the listener, because this holder may last have been bound to a
                // live slot.
                parentLay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_color));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.printLogs("isDiffTimeZone "+isDiffTimeZone);
                        Utils.printLogs("to time *"+textToTime.getText().toString());
                        Utils.printLogs("mItem.slotStar "+mItem.slotStar);

                        if (!isDiffTimeZone){
                            Utils.printLogs("ApproveAppointmentCnt "+mItem.slotApprovedAppointmentCount);
                            Utils.printLogs("mItem from time"+mItem.slotFromTime+" to time "+mItem.slotToTime);
                            Utils.printLogs("mItem textFromTime from time"+textFromTime.getText().toString()+" to time "+textToTime.getText().toString());


                            // Rebuilds the slot's start on the same weekday to decide whether the
                            // slot has already begun.
                            Calendar calFrom = Calendar.getInstance(new Locale("en", "US"));//check is current or disabled time
                            calFrom.setTimeInMillis(mStartCalendar.getTimeInMillis());
                            calFrom.set(Calendar.DAY_OF_WEEK, dayPosition+1);

                            int hour = Integer.parseInt(Utils.displayTimeFormat.format(mItem.slotFromTime).trim().split(":")[0]);
                            // hour % 12 turns a displayed 12 into 0 for Calendar.HOUR, as the
                            // 12-to-0 step does for the end time.
                            calFrom.set(Calendar.HOUR, hour % 12);
                            calFrom.set(Calendar.MINUTE, Integer.parseInt(Utils.displayTimeFormat.format(mItem.slotFromTime).trim().split(":")[1].split(" ")[0]));
                            if(Utils.displayTimeFormat.format(mItem.slotFromTime).trim().split(":")[1].split(" ")[1].equalsIgnoreCase("AM")){
                                calFrom.set(Calendar.AM_PM,Calendar.AM);
                            }
                            else{
                                calFrom.set(Calendar.AM_PM,Calendar.PM);
                            }

                            Utils.printLogs("check current Block or not " + calFrom.getTime());
                            Utils.printLogs("calFrom.getTimeInMillis() " + calFrom.getTimeInMillis());
                            Utils.printLogs("calCurrent.getTimeInMillis() " + calCurrent.getTimeInMillis());
                            // A start at or before the bind-time now, with the end already known
                            // to be at or after it, means the slot is under way, and the dialog
                            // then limits editing to the end time. Example: now 10:20, slot 10:00
                            // to 11:00 gives true; slot 11:00 to 12:00 gives false.
                            if(calFrom.getTime().equals(calCurrent.getTime()) || calFrom.getTime().before(calCurrent.getTime())){
                                Utils.printLogs("current Time Block");
                                openDialog(mItem, true);
                            }
                            else{

                                openDialog(mItem, false);
                            }

                        }
                        else {

                            // Slots saved under another device time zone never reach the dialog
                            // from this row.
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_timezone_diff_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            else{
                parentLay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_grey_color));
                convertView.setOnClickListener(null);
            }
        }
    }

    /**
     * Footer row with an add area and a repeat area; both are coloured and given listeners only
     * when this weekday is today or later.
     */
    public class RecyclerView_HeaderFooter_Holder extends RecyclerView.ViewHolder {
        public View convertView;
        private LinearLayout parentLay;
        private LinearLayout parentLayrepeat;
        public RecyclerView_HeaderFooter_Holder(View itemView) {
            super(itemView);
            convertView = itemView;
            parentLay = itemView.findViewById(R.id.parentLay);
            parentLayrepeat = convertView.findViewById(R.id.parentLayrepeat);

        }

        /**
         * Compares midnight of this weekday with midnight today, since clearing every time field
         * leaves each Calendar at 00:00:00.000 of its date. Example: on a Wednesday, Tuesday's
         * footer is greyed and Wednesday's stays live.
         */
        public void setItem(final int position) {
            Calendar calCurrent = Calendar.getInstance(new Locale("en", "US"));
            final Calendar calDay = Calendar.getInstance(new Locale("en", "US"));
            calDay.setTimeInMillis(mStartCalendar.getTimeInMillis());
            calCurrent.clear(Calendar.HOUR_OF_DAY);
            calCurrent.clear(Calendar.HOUR);
            calCurrent.clear(Calendar.SECOND);
            calCurrent.clear(Calendar.MINUTE);
            calCurrent.clear(Calendar.MILLISECOND);
            calCurrent.clear(Calendar.AM_PM);

            calDay.set(Calendar.DAY_OF_WEEK, dayPosition+1);
            calDay.clear(Calendar.HOUR_OF_DAY);
            calDay.clear(Calendar.HOUR);
            calDay.clear(Calendar.SECOND);
            calDay.clear(Calendar.MINUTE);
            calDay.clear(Calendar.MILLISECOND);
            calDay.clear(Calendar.AM_PM);
            Utils.printLogs("Calendar.DAY_OF_WEEK " + calDay.get(Calendar.DAY_OF_WEEK));

            Utils.printLogs("cal time color *add* " + calDay.getTime());
            Utils.printLogs("calCurrent time color *add*" + calCurrent.getTime());

            // A footer at position 0 means the slot list is empty, so there is nothing to repeat
            // and the repeat area is hidden.
            if(position==0){
                parentLayrepeat.setVisibility(View.GONE);
            }
            else {

                parentLayrepeat.setVisibility(View.VISIBLE);
            }
            if (calDay.getTime().equals(calCurrent.getTime()) || calDay.getTime().after(calCurrent.getTime())) {
                parentLay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_color));
                parentLayrepeat.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_color));
                parentLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null slot makes openTimePicker start from the current time and post
                        // without a SlotId, which adds a new slot.
                        openTimePicker(mContext, null);
                    }
                });
                parentLayrepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // RepeatActivity receives the day's slots and the day names as Gson JSON
                        // strings, plus a dayposition extra that is always the string "0" here,
                        // not dayPosition.
                        Intent repeatintent = new Intent(mContext, RepeatActivity.class);

                        repeatintent.putExtra("dayposition","0");


                        Gson gson = new Gson();
                        String mDataString = gson.toJson(mData);
                        String daysofweekdataString = gson.toJson(daysofweekforrepeat);
                        repeatintent.putExtra("mData",mDataString);
                        repeatintent.putExtra("daysofweekforrepeat",daysofweekdataString);
                        mContext.startActivity(repeatintent);
                        System.out.println(position+dayPosition);
                        System.out.println(position+dayPosition);
                    }
                });
            }
            else{
                // A past day greys both areas and attaches no listeners in this bind.
                parentLay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_grey_color));
                parentLayrepeat.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_grey_color));
            }

        }
    }

    /**
     * Shows the action dialog for an existing slot. isCurrentTimeBlock comes from the row's click
     * handler: Edit goes to openToTimePicker (end only) for a slot under way, or to openTimePicker
     * (start and end) otherwise.
     */
    private void openDialog(final ScheduleSlotDTO mItem, final boolean isCurrentTimeBlock) {

        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.dialog_scheduling);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.EditAvailabilityLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isCurrentTimeBlock) {
                    openToTimePicker(mContext, mItem);
                } else {
                    openTimePicker(mContext, mItem);
                }
            }
        });
        dialog.findViewById(R.id.MakeUnavailableLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is allowed only when the slot has no approved appointments; otherwise
                // the dialog stays open and a toast explains why.
                if (mItem.slotApprovedAppointmentCount==0) {
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("SessionId", mPrefs.getSessionId());
                        jsonObject.put("SlotId", mItem.slotId);
                        jsonObject.put("DeviceTimezone", TimeZone.getDefault().getID());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The constructor sends the request itself, so the new object is not kept.
                    new makeUnavailableSlot(jsonObject);
                }
                else {

                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_slot_unavailable_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Runs two chained pickers: choosing a start opens a second picker for the end, and only a
     * valid pair is posted through setSlot. A null mItem means a new slot; otherwise its SlotId
     * goes with the times.
     */
    private void openTimePicker(final Context mContext, final ScheduleSlotDTO mItem) {

        final Calendar cal = Calendar.getInstance(new Locale("en", "US"));
        final Calendar calFrom = Calendar.getInstance(new Locale("en", "US"));
        final Calendar calShow = Calendar.getInstance(new Locale("en", "US"));
        // cal copies mStartCalendar's time, then moves to the week's first day plus dayPosition
        // days at midnight, leaving mStartCalendar unchanged. Example: dayPosition 3 in a
        // Sunday-first week gives Wednesday 00:00.
        cal.setTime(mStartCalendar.getTime());
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        cal.add(Calendar.DAY_OF_WEEK, dayPosition);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        // calShow sets each picker's opening time: the current time for a new slot, or the slot's
        // start when editing.
        if (mItem != null && mItem.slotToTime != null) {
            String fromTime = Utils.displayTimeFormat.format(mItem.slotFromTime).trim();
            calShow.set(Calendar.HOUR, Integer.parseInt(fromTime.split(":")[0]) % 12);
            calShow.set(Calendar.MINUTE, Integer.parseInt(fromTime.split(":")[1].split(" ")[0]));
            if(fromTime.split(":")[1].split(" ")[1].equalsIgnoreCase("AM")){
                calShow.set(Calendar.AM_PM,Calendar.AM);
            }
            else{
                calShow.set(Calendar.AM_PM,Calendar.PM);
            }

        }

        Utils.printLogs("cal date */*/"+ cal.getTimeInMillis());


        // The outer picker chooses the start; its listener builds and shows the end picker, so
        // "Select To Time" appears only after a start is set.
        TimePickerDialog timePickerDialog = new CustomTimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {



                final Calendar calendar = Calendar.getInstance();
                Calendar datetime = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // The chosen start is written into cal on the target day; the inner listener reads
                // it back for the check and for FromTime.
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                Utils.printLogs("cal time ***"+ cal.getTimeInMillis());
                // When editing, the end picker opens at the slot's end; for a new slot calShow
                // still holds the current time.
                if (mItem != null && mItem.slotToTime != null) {
                    String toTime = Utils.displayTimeFormat.format(mItem.slotToTime).trim();
                    calShow.set(Calendar.HOUR, Integer.parseInt(toTime.split(":")[0]) % 12);
                    calShow.set(Calendar.MINUTE, Integer.parseInt(toTime.split(":")[1].split(" ")[0]));
                    if(toTime.split(":")[1].split(" ")[1].equalsIgnoreCase("AM")){
                        calShow.set(Calendar.AM_PM,Calendar.AM);
                    }
                    else{
                        calShow.set(Calendar.AM_PM,Calendar.PM);
                    }

                }
                TimePickerDialog timePickerDialog = new CustomTimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int toHourOfDay, int toMinute) {
                        Utils.printLogs("cal from time ***"+ cal.get(Calendar.HOUR_OF_DAY)+" "+cal.get(Calendar.MINUTE));
                        Utils.printLogs("cal to time ***"+ toHourOfDay+" "+toMinute);

                        // Rejects an end that is not later than the start: the same hour with an
                        // end minute at or below the start minute, or an earlier end hour.
                        // Example: start 10:30 with end 10:30 or 10:15 fails; end 10:45 or 11:00
                        // passes.
                        if((cal.get(Calendar.HOUR_OF_DAY)==toHourOfDay && cal.get(Calendar.MINUTE)>=toMinute)){
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_schedule_time_error), Toast.LENGTH_LONG).show();
                        }
                        else if(cal.get(Calendar.HOUR_OF_DAY)>toHourOfDay){
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_schedule_time_error), Toast.LENGTH_LONG).show();
                        }
                        else{
                            AppPreferences mPrefs = new AppPreferences(mContext);

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("SessionId", mPrefs.getSessionId());
                                jsonObject.put("HCPId", mPrefs.getHCP().HCPId);
                                if (mItem != null && mItem.slotId != null) {
                                    jsonObject.put("SlotId", mItem.slotId);
                                } else {
                                    // JSONObject.put with a null value removes the key, so a new
                                    // slot's request has no SlotId field at all.
                                    jsonObject.put("SlotId", null);
                                }
                                // The UTC offset is always 0, so this is the instant in epoch
                                // seconds: local 09:00 in a UTC+2 zone is sent as the seconds for
                                // 07:00 UTC.
                                jsonObject.put("FromTime", (cal.getTimeInMillis() + TimeZone.getTimeZone("UTC").getOffset(cal.getTimeInMillis())) / 1000);
                                // cal is reused for the end time, so FromTime must be read before
                                // these two sets.
                                cal.set(Calendar.HOUR_OF_DAY, toHourOfDay);
                                cal.set(Calendar.MINUTE, toMinute);
                                Utils.printLogs("cal time To time ***"+ cal.getTimeInMillis()/1000);
                                jsonObject.put("ToTime", (cal.getTimeInMillis() + TimeZone.getTimeZone("UTC").getOffset(cal.getTimeInMillis())) / 1000);
                                jsonObject.put("DeviceTimezone", TimeZone.getDefault().getID());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            new setSlot(jsonObject);
                        }
                    }
                }, calShow.get(Calendar.HOUR_OF_DAY), calShow.get(Calendar.MINUTE), false, 15);
                timePickerDialog.setTitle("Select To Time");
                timePickerDialog.show();
            }
        }, calShow.get(Calendar.HOUR_OF_DAY), calShow.get(Calendar.MINUTE), false, 15);

        timePickerDialog.setTitle("Select From Time");
        timePickerDialog.show();




    }
    /**
     * Edits only the end of a slot already under way. The start is kept from the slot as it is,
     * and a single picker chooses an end that must not be earlier than the current time.
     */
    private void openToTimePicker(final Context mContext, final ScheduleSlotDTO mItem) {

        final Calendar calShow = Calendar.getInstance(new Locale("en", "US"));
        final Calendar calFrom = Calendar.getInstance(new Locale("en", "US"));
        // cal is mStartCalendar itself, not a copy, so the moves below leave the shared calendar
        // at midnight of this weekday until a success callback resets it to the week's first day.
        final Calendar cal = mStartCalendar;

        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        cal.add(Calendar.DAY_OF_WEEK, dayPosition);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        if (mItem != null && mItem.slotToTime != null) {
            String toTime = Utils.displayTimeFormat.format(mItem.slotToTime).trim();
            calShow.set(Calendar.HOUR, Integer.parseInt(toTime.split(":")[0]) % 12);
            calShow.set(Calendar.MINUTE, Integer.parseInt(toTime.split(":")[1].split(" ")[0]));
            if(toTime.split(":")[1].split(" ")[1].equalsIgnoreCase("AM")){
                calShow.set(Calendar.AM_PM,Calendar.AM);
            }
            else{
                calShow.set(Calendar.AM_PM,Calendar.PM);
            }

        }

        // Runs after cal has moved, so calFrom copies that weekday's date and takes the slot's
        // start time on it.
        if (mItem != null && mItem.slotFromTime != null) {
            calFrom.setTime(mStartCalendar.getTime());
            calFrom.clear(Calendar.SECOND);
            calFrom.clear(Calendar.MILLISECOND);
            String fromTime = Utils.displayTimeFormat.format(mItem.slotFromTime).trim();
            calFrom.set(Calendar.HOUR, Integer.parseInt(fromTime.split(":")[0]) % 12);
            calFrom.set(Calendar.MINUTE, Integer.parseInt(fromTime.split(":")[1].split(" ")[0]));
            if(fromTime.split(":")[1].split(" ")[1].equalsIgnoreCase("AM")){
                calFrom.set(Calendar.AM_PM,Calendar.AM);
            }
            else{
                calFrom.set(Calendar.AM_PM,Calendar.PM);
            }
            Utils.printLogs("calFrom.getTimeInMillis() check 1* "+ calFrom.getTimeInMillis());
            Utils.printLogs("cal.getTimeInMillis() check 1* "+ cal.getTimeInMillis());
        }

        Utils.printLogs("cal date */*/"+ cal.getTimeInMillis());
        Utils.printLogs("cal time ***"+ cal.getTimeInMillis());


        TimePickerDialog timePickerDialog = new CustomTimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {

                Utils.printLogs("cal from time ***"+ cal.get(Calendar.HOUR_OF_DAY)+" "+cal.get(Calendar.MINUTE));
                Utils.printLogs("cal to time ***"+ hourOfDay+" "+minute);


                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);

                cal.set(Calendar.MINUTE, minute);

                Utils.printLogs("cal.getTimeInMillis() check "+ cal.getTimeInMillis());
                Calendar calendar = Calendar.getInstance(new Locale("en", "US"));
                Utils.printLogs("calendar cal.getTimeInMillis() check "+ calendar.getTimeInMillis());
                // The new end is accepted only if it is now or later. Example: at 14:10, picking
                // 14:00 shows a toast and 14:15 is posted.
                if(cal.getTimeInMillis()>=calendar.getTimeInMillis()){
                    AppPreferences mPrefs = new AppPreferences(mContext);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("SessionId", mPrefs.getSessionId());
                        jsonObject.put("HCPId", mPrefs.getHCP().HCPId);
                        if (mItem != null && mItem.slotId != null) {
                            jsonObject.put("SlotId", mItem.slotId);
                        } else {
                            jsonObject.put("SlotId", null);
                        }

                        Utils.printLogs("calFrom.getTimeInMillis() check 2* "+ calFrom.getTimeInMillis());
                        jsonObject.put("FromTime", (calFrom.getTimeInMillis() + TimeZone.getTimeZone("UTC").getOffset(calFrom.getTimeInMillis())) / 1000);

                        // Sets the same values again; cal already holds this end time.
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        Utils.printLogs("cal time To time ***"+ cal.getTimeInMillis()/1000);
                        jsonObject.put("ToTime", (cal.getTimeInMillis() + TimeZone.getTimeZone("UTC").getOffset(cal.getTimeInMillis())) / 1000);
                        jsonObject.put("DeviceTimezone", TimeZone.getDefault().getID());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new setSlot(jsonObject);

                }
                else{
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_schedule_to_time_error), Toast.LENGTH_LONG).show();
                }

            }
        }, calShow.get(Calendar.HOUR_OF_DAY), calShow.get(Calendar.MINUTE), false, 15);

        timePickerDialog.setTitle("Select To Time");
        timePickerDialog.show();




    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One-shot request object: constructing it posts SessionId, SlotId and DeviceTimezone, and the
     * same instance receives the reply through VolleyInterface.
     */
    private class makeUnavailableSlot implements VolleyInterface {
        VolleyPostRequest mVolleyService;
        VolleyInterface mRequestCallback = makeUnavailableSlot.this;
        private JSONObject jsonObject;

        public makeUnavailableSlot(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mRequestCallback, mContext);
            this.jsonObject = jsonObject;
            mVolleyService.makePOSTRequest("https://api.example/mobilehcp/RemoveHCPScheduleSlot", jsonObject, mContext);
            // The progress dialog appears after the request is queued and is dismissed when the
            // reply or an error arrives.
            Utils.showProgressDialog(mContext);
        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            // The reply must carry "message" and "success"; a missing key throws JSONException,
            // which is only logged, so nothing reloads. A null or empty reply is ignored once the
            // progress dialog closes.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    String message = mJsonObject.getString("message");
                    int code = mJsonObject.getInt("success");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                    Utils.printLogs("response code " + message);
                    // A success value of 0 means done: the shared calendar goes back to the week's
                    // first day and the host reloads that week, which needs mContext to be a
                    // SchedulingActivity for the cast. A value of 1 signs the user out, and other
                    // codes only show the message.
                    switch (code) {
                        case 0:
                            mStartCalendar.set(Calendar.DAY_OF_WEEK, mStartCalendar.getFirstDayOfWeek());
                            ((SchedulingActivity) mContext).getWeekScheduling(mStartCalendar);
                            break;
                        case 1://authentication failure
                            Utils.signOut(mContext);
                            break;

                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void notifyError(String error) {
            // Concatenating with "" shows a null error as the text "null".
            Toast.makeText(mContext, "" + error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same request pattern as makeUnavailableSlot; it posts a new or changed slot's times with the
     * session, HCPId and device time zone.
     */
    private class setSlot implements VolleyInterface {
        VolleyPostRequest mVolleyService;
        VolleyInterface mRequestCallback = setSlot.this;
        private JSONObject jsonObject;

        public setSlot(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mRequestCallback, mContext);
            this.jsonObject = jsonObject;
            mVolleyService.makePOSTRequest("https://api.example/mobilehcp/SetHCPSchedule", jsonObject, mContext);
            Utils.showProgressDialog(mContext);
        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            if (response != null && !response.equals("")) {
                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    String message = mJsonObject.getString("message");
                    int code = mJsonObject.getInt("success");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                    Utils.printLogs("response code " + message);
                    switch (code) {
                        case 0:
                            // Also clears seconds before the reload, which the removal path does
                            // not do.
                            mStartCalendar.set(Calendar.DAY_OF_WEEK, mStartCalendar.getFirstDayOfWeek());
                            mStartCalendar.clear(Calendar.SECOND);
                            ((SchedulingActivity) mContext).getWeekScheduling(mStartCalendar);
                            break;
                        case 1://authentication failure
                            Utils.signOut(mContext);
                            break;

                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void notifyError(String error) {
            Toast.makeText(mContext, "" + error, Toast.LENGTH_SHORT).show();
        }
    }
}
