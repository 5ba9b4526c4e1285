/*
 * Shows the time blocks for booking an appointment and reports which one the user picks. A block
 * whose status is "Available" in any letter case gets videocall_color and a click handler. The
 * handler passes the row, its adapter position, the approved start and end times and the block
 * title to the ItemClickListener set through setClickListener. Any other status gets red_color and
 * no handler. Each bind also writes a breadcrumb to Firebase Crashlytics.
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
import com.elrivia.chatadoc.utils.Constants;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class CallsAvailableBlocksRecyclerAdapterMakeAppointment extends RecyclerView.Adapter<CallsAvailableBlocksRecyclerAdapterMakeAppointment.ViewHolder> implements Constants {
    private ArrayList<CallAvailabilityBlockDTO> mData;
    private Context mContext;

    private ItemClickListener mClickListener;
    private static final String TAG = "CallsAvailableBlocksRecyclerAdapter";

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // The click handler reads this field at tap time, so a listener set after the rows are
        // bound still receives their clicks.
        this.mClickListener = itemClickListener;
    }

    public CallsAvailableBlocksRecyclerAdapterMakeAppointment(Context context, ArrayList<CallAvailabilityBlockDTO> blocks) {
        mData = blocks;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_call_available_block, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The same fixed breadcrumb is logged on every bind, so scrolling a long list adds one log
        // entry per bound row.
        FirebaseCrashlytics.getInstance().log("6CallsAvailableBlocksRecyclerAdapteronCreate");

        holder.setItem(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the row index rather than anything taken from the block.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between positions and a
        // click handler stays with its own row.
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
            // BlockStatus must not be null, or this comparison throws during the bind.
            if (mItem.BlockStatus.equalsIgnoreCase("Available")) {
                textCallBlock.setBackgroundColor(ContextCompat.getColor(mContext, R.color.videocall_color));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, a tap is ignored. getAdapterPosition can return
                        // RecyclerView.NO_POSITION (-1) while the row is being removed.
                        if (mClickListener != null)
                            mClickListener.onItemClick(v, getAdapterPosition(),mItem.approvedStartTime,mItem.approvedEndTime,mItem.blockTitle);
                    }
                });
            } else {
                textCallBlock.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_color));

            }
        }
    }

    public interface ItemClickListener {
        /**
         * The times are the block's boxed Long values, passed on unchanged, so they can be null if
         * the block holds null.
         */
        void onItemClick(View view, int position, Long approvedStartTime, Long approvedEndTime , String blockTitle);
    }
}
