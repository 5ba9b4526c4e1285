/*
 * Shows call availability blocks for rescheduling an appointment, one row per block using
 * row_call_available_block. setItem colours each block by its status. Only available blocks get a
 * click handler, which builds a JSON reschedule request and hands it to the hosting
 * VideocallHistoryActivity. The handler casts the adapter's Context to that activity, so the
 * adapter must be created with it.
 */
package com.elrivia.chatadoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.structure.CallAvailabilityBlockDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.videocallActivities.VideocallHistoryActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RescheduleAppointmentAdapter extends RecyclerView.Adapter<RescheduleAppointmentAdapter.ViewHolder> {
    /**
     * Kept by reference; every block's BlockStatus must be non-null because setItem compares it
     * directly.
     */
    private ArrayList<CallAvailabilityBlockDTO> mData;
    private Context mContext;

    // data is passed into the constructor
    public RescheduleAppointmentAdapter(Context context, ArrayList<CallAvailabilityBlockDTO> times) {
        this.mData = times;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_call_available_block, parent, false);
        return new RescheduleAppointmentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItem(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only rebound to the block at the same
        // position.
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View convertView;
        public TextView textCallBlock;

        public ViewHolder(View v) {
            super(v);
            convertView = v;
            textCallBlock = v.findViewById(R.id.textCallBlock);
        }

        public void setItem(final CallAvailabilityBlockDTO mItem) {
            textCallBlock.setText(mItem.blockTitle);
            // The status match ignores case, so "AVAILABLE" also counts as available.
            if (mItem.BlockStatus.equalsIgnoreCase("Available")) {
                textCallBlock.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vitals_color));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Preferences are read when the block is tapped, so the request carries
                        // the session id current at that moment, not the one at bind time.
                        AppPreferences appPreferences = new AppPreferences(mContext);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("SessionId", appPreferences.getSessionId());
                            jsonObject.put("Appointment_Id", mItem.AppointmentId);
                            // The request marks the reschedule as coming from the HCP side and
                            // proposes the block's approved start and end times as the preferred
                            // window, with the status "Approved".
                            jsonObject.put("RequestedBy", "HCP");
                            jsonObject.put("preferred_from_time", mItem.approvedStartTime);
                            jsonObject.put("preferred_to_time", mItem.approvedEndTime);
                            ((VideocallHistoryActivity) mContext).RescheduleAppointment(jsonObject, "Approved");
                        } catch (JSONException e) {
                            // If building the JSON fails, the trace is printed and no request
                            // reaches the activity.
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Blocks that are not available are shown in red, and a listener from an earlier
                // bind is cleared.
                convertView.setOnClickListener(null);
                textCallBlock.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_color));
            }
        }
    }

}
