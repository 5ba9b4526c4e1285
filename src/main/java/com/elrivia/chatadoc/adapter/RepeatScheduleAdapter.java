/*
 * Draws one chip per ScheduleDTO: onCreateViewHolder inflates row_repeat_schedule through the
 * activity's inflater, and onBindViewHolder copies the slot's two time strings into the chip's
 * from and to texts. The list passed in is the list shown, so the caller must notify the adapter
 * after changing it.
 */
package com.elrivia.chatadoc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.structure.ScheduleDTO;

import java.util.ArrayList;

/**
 * Lists the slots of the day being repeated, one chip per slot. RepeatActivity puts the slot's
 * formatted start time in DateStartTime and its end time in DateEndTime, so the texts are shown
 * as they come.
 */
public class RepeatScheduleAdapter extends RecyclerView.Adapter<RepeatScheduleAdapter.ViewHolder> {

    /**
     * Used only as the inflation context, so rows take the activity's theme.
     */
    private Activity mActivity;
    private ArrayList<ScheduleDTO> mData;

    public RepeatScheduleAdapter(Activity activity, ArrayList<ScheduleDTO> data) {
        this.mActivity = activity;
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.row_repeat_schedule, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ScheduleDTO mItem = mData.get(position);
        // Texts are set verbatim; a null time leaves the chip's text empty rather than failing.
        holder.textFromTime.setText(mItem.DateStartTime);
        holder.textToTime.setText(mItem.DateEndTime);
    }

    @Override
    public int getItemCount() {
        // Size of the shared list; a day with no slots yields no chips.
        return mData.size();
    }

    /**
     * Holds the start and end time texts of one slot chip.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textFromTime;
        private TextView textToTime;

        public ViewHolder(View v) {
            super(v);
            textFromTime = v.findViewById(R.id.textFromTime);
            textToTime = v.findViewById(R.id.textToTime);
        }
    }
}
