/*
 * Builds a list of days, one row per ScheduleDTO. Each row holds a day label, a date label and a
 * nested horizontal RecyclerView of that day's time slots. The start calendar and the repeat-days
 * list given to the constructor are passed unchanged, with the row position, to a
 * SchedulingTimeBlockRecyclerAdapter created for each bound row.
 */
package com.elrivia.chatadoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.structure.ScheduleDTO;
import com.elrivia.chatadoc.utils.Constants;
import com.elrivia.chatadoc.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class SchedulingRecyclerAdapter extends RecyclerView.Adapter<SchedulingRecyclerAdapter.ViewHolder> implements Constants {
    private ArrayList<ScheduleDTO> mData;
    private Context mContext;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private Calendar mStartCalendar;
    private ArrayList<String> daysofweekforrepeat;

    // data is passed into the constructor
    public SchedulingRecyclerAdapter(Context context, ArrayList<ScheduleDTO> scheduleDTOs, Calendar calendar, ArrayList<String> daysofweekforrepeat) {
        // Held by reference; each entry's DateStartTime must contain a comma, as setItem splits on
        // it.
        this.mData = scheduleDTOs;
        this.mContext = context;
        this.mStartCalendar = calendar;
        this.daysofweekforrepeat = daysofweekforrepeat;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_scheduling_horizontal_times_recylerview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItem(mData.get(position), position);
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    private boolean isPositionFooter(int position) {
        return position > 9;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a row holder and its nested list are reused only
        // for the same day.
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View convertView;
        private TextView textDate, textDay;
        private RecyclerView recyclerViewSchedulingTimes;

        public ViewHolder(View v) {
            super(v);
            convertView = v;
            textDay = v.findViewById(R.id.textDay);
            textDate = convertView.findViewById(R.id.textDate);
            recyclerViewSchedulingTimes = convertView.findViewById(R.id.recyclerViewSchedulingTimes);
            // The horizontal layout manager is attached once per holder; each bind swaps only the
            // nested adapter.
            recyclerViewSchedulingTimes.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        }

        public void setItem(ScheduleDTO mItem, int position) {
            Utils.printLogs("****check position*** " + position);
            // DateStartTime is split on commas, with the part before the first comma as the date
            // and the next part as the day. For example, "A,B" shows "A" as the date and "B" as
            // the day, and a value without a comma throws ArrayIndexOutOfBoundsException.
            textDay.setText(mItem.DateStartTime.split(",")[1]);
            textDate.setText(mItem.DateStartTime.split(",")[0]);
            // A new nested adapter is created on each bind with this day's slots and the row
            // position, so the slots shown always belong to the entry currently bound.
            recyclerViewSchedulingTimes.setAdapter(new SchedulingTimeBlockRecyclerAdapter(mContext, mItem.scheduleSlotDTOs, position, mStartCalendar, daysofweekforrepeat));
        }
    }

}
