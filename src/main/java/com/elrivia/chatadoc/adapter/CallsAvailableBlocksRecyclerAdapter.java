/*
 * Shows the time blocks of a call inside a dialog and lets the user approve one. A block whose
 * status is "Available" in any letter case gets vitals_color and a click handler, and any other
 * status gets red_color and no handler. Clicking an available block closes the dialog, builds an
 * approval request as JSON and passes it, together with "Pending", to ChangeStatusOfCall on the
 * hosting VideocallHistoryActivity. The context given to the constructor must therefore be a
 * VideocallHistoryActivity, or the cast in the click handler fails.
 */
package com.elrivia.chatadoc.adapter;

import android.app.Dialog;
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
import com.elrivia.chatadoc.utils.Constants;
import com.elrivia.chatadoc.videocallActivities.VideocallHistoryActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallsAvailableBlocksRecyclerAdapter extends RecyclerView.Adapter<CallsAvailableBlocksRecyclerAdapter.ViewHolder> implements Constants {
    private ArrayList<CallAvailabilityBlockDTO> mData;
    private Context mContext;
    /**
     * The dialog that holds this list; it is closed as soon as an available block is clicked.
     */
    private Dialog mDialog;

    public CallsAvailableBlocksRecyclerAdapter(Context context, ArrayList<CallAvailabilityBlockDTO> blocks, Dialog dialog) {
        mData = blocks;
        mContext = context;
        mDialog = dialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_call_available_block, parent, false);
        return new ViewHolder(view);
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
        // The id is simply the row index, so ids follow position rather than the block itself.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView only rebinds a holder at the same
        // position and never moves a row's click handler onto another row.
        return position;
    }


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
            // BlockStatus must not be null, or equalsIgnoreCase throws a NullPointerException
            // during the bind.
            if (mItem.BlockStatus.equalsIgnoreCase("Available")) {
                textCallBlock.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vitals_color));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the request is built, so it goes away even
                        // if building the JSON fails.
                        mDialog.dismiss();
                        AppPreferences appPreferences = new AppPreferences(mContext);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The request carries the session id from AppPreferences, a fixed
                            // status of "Approve", the block's AppointmentId, "HCP" as the
                            // approver, and the chosen block's approved start and end times.
                            jsonObject.put("SessionId", appPreferences.getSessionId());
                            jsonObject.put("status", "Approve");
                            jsonObject.put("AppointmentId", mItem.AppointmentId);
                            jsonObject.put("ApproveBy", "HCP");
                            jsonObject.put("approved_start_time", mItem.approvedStartTime);
                            jsonObject.put("approved_end_time", mItem.approvedEndTime);
                            ((VideocallHistoryActivity) mContext).ChangeStatusOfCall(jsonObject,"Pending");
                        } catch (JSONException e) {
                            // A JSONException skips the rest of the try block, so the activity is
                            // never called and the status stays as it was.
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Unavailable blocks get no click listener, so tapping them does nothing.
                textCallBlock.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_color));
            }
        }
    }

}
