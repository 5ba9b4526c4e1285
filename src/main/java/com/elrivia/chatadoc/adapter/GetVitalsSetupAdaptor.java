/*
 * Lets the user edit a list of vitals schedule times shown in VitalsSetupFragment. Each row shows
 * one time. The delete icon opens a two-button confirmation dialog and removes the row on
 * "Delete". Tapping the time opens a CustomTimePickerDialog and replaces that row's time unless
 * the new time is already in the list, then rebuilds the fragment's list with a new adapter. The
 * list is held in a static field that each new instance reassigns, so every instance and any
 * outside reader share the list passed in last. VitalsSetupFragment.listToDisplay must be set
 * before a time is picked.
 */
package com.elrivia.chatadoc.adapter;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.videocallActivities.inVideoCallFragment.VitalsSetupFragment;
import com.elrivia.chatadoc.views.CustomTimePickerDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class GetVitalsSetupAdaptor extends RecyclerView.Adapter<GetVitalsSetupAdaptor.ViewHolder> {

    private Context mContext;
    /**
     * This is static and public, so edits made here change the caller's list object itself, and
     * constructing another adapter points it at a different list.
     */
    public static ArrayList<String> mData;

    public GetVitalsSetupAdaptor(Context context, ArrayList<String> scheduleTimes)
    {
        mData = scheduleTimes;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedual_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.setItem(mData.get(position));
    }

    @Override
    public int getItemCount()
    {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder

    {
        public View convertView;
        TextView scheduleTime;
        ImageView deleteSchedule;

        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            scheduleTime = itemView.findViewById(R.id.ScheduleTime);
            deleteSchedule = convertView.findViewById(R.id.DeleteSchedual);

        }

        public void setItem(final String time) {

            scheduleTime.setText(time);

            deleteSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on every tap. Touching outside it does not close it,
                    // so only the two buttons do.
                    final Dialog two_buttons_dialog = new Dialog(mContext,R.style.ThemeDialogCustom);
                    two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                    two_buttons_dialog.setCanceledOnTouchOutside(false);
                    two_buttons_dialog.show();

                    final TextView title = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                    TextView message = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                    Button ok = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                    Button cancel = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);

                    title.setText("Delete");
                    message.setText("Are you sure you want to delete this item?");
                    ok.setText("Delete");
                    cancel.setText("Cancel");

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both calls use getAdapterPosition at tap time. Because the adapter
                            // is not yet notified when the second call runs, it still returns the
                            // index that was just removed.
                            mData.remove(getAdapterPosition());
                            notifyItemRemoved(getAdapterPosition());
                            two_buttons_dialog.dismiss();
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            two_buttons_dialog.dismiss();
                        }
                    });
                }
            });

            scheduleTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the current hour and minute.
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    int am_pm =mcurrentTime.get(Calendar.AM_PM);

                    CustomTimePickerDialog mTimePicker = new CustomTimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener()
                    {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute)
                        {
                            String timeText = null;
                            try {
                                // The picker values are joined without zero padding, so 9 and 5
                                // become "9:5". That text is parsed with Utils.timeFormat_24 and
                                // then re-formatted for display.
                                timeText = Utils.displayTimeFormat.format(Utils.timeFormat_24.parse(selectedHour + ":" + selectedMinute));
                                Log.d("fdfkdh",timeText);
                            } catch (ParseException e) {
                                // On failure timeText stays null and still goes through the
                                // duplicate check below.
                                e.printStackTrace();
                            }
                            // The check compares display strings exactly, so stored times must use
                            // the same display format. Re-picking a row's own time counts as taken
                            // and shows the message instead of saving.
                            if (!mData.contains(timeText))
                            {
                                // The new time replaces the row at its current position. The
                                // fragment's list then gets a new layout manager and a new adapter
                                // over the same list, in place of a notify call.
                                mData.set(getAdapterPosition(), timeText);
                                VitalsSetupFragment.listToDisplay.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
                                VitalsSetupFragment.listToDisplay.setAdapter(new GetVitalsSetupAdaptor(mContext, mData));
                            } else
                                {
                                    // On a duplicate, the list is left unchanged and only the
                                    // message dialog is shown.
                                    Utils.showMessageDialog(mContext,"this time is taken.");
                            }
                        }
                    }, hour, minute, false ,15);
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
            });

        }
    }
}
