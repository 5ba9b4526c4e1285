/*
 * Binds MissedCallModel entries to rows of the calllistview layout in a RecyclerView.
 * onCreateViewHolder inflates a row and wraps it in the inner holder. onBindViewHolder then passes
 * the entry at that position to the holder's setItem, which fills three text views and loads the
 * picture with Picasso. The adapter keeps the caller's list by reference, so getItemCount and
 * later binds see any changes made to that list.
 */
package com.elrivia.chatadoc.newcalllog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MissedCallAdapter extends RecyclerView.Adapter<MissedCallAdapter.MissedCallOnjectHolder> {

    Context mContext;
    public ArrayList<MissedCallModel> mData;


    /**
     * An inner class rather than a static one, so setItem can reach the adapter's mContext for
     * Picasso.
     */
    public class MissedCallOnjectHolder extends RecyclerView.ViewHolder {
        View v;
        TextView docName, aptId, timeDate;
        ImageView ivHCPPic;

        public MissedCallOnjectHolder(View itemView) {
            super(itemView);
            v = itemView;
            docName = itemView.findViewById(R.id.ssPriscriberName);
            aptId = v.findViewById(R.id.noteVal);
            timeDate = v.findViewById(R.id.ssdatePriscribed);
            ivHCPPic = v.findViewById(R.id.ivHCPPic);
        }

        public void setItem(MissedCallModel missedCallModel) {
            docName.setText(missedCallModel.getDocName());
            aptId.setText(missedCallModel.getApptId());
            timeDate.setText(missedCallModel.getTimeDate());
            // A null or empty image name skips the load and leaves whatever the image view already
            // shows.
            if (missedCallModel.getHcpImage() != null && !missedCallModel.getHcpImage().isEmpty()) {
                Picasso.with(mContext).load("https://clinic.example/MediaUploads/UserUpload/" + missedCallModel.getHcpImage()).into(ivHCPPic);
            }
        }
    }

    @Override

    public MissedCallAdapter.MissedCallOnjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calllistview, parent, false);

        return new MissedCallOnjectHolder(v);
    }

    @Override
    public int getItemCount() {
        // mData must be non-null, because the size is read on every layout pass.
        return mData.size();
    }

    @Override
    public void onBindViewHolder(MissedCallAdapter.MissedCallOnjectHolder holder, int position) {
        holder.setItem(mData.get(position));
        // A non-recyclable holder is never rebound to another row, so a skipped image load cannot
        // leave a previous row's picture on screen.
        holder.setIsRecyclable(false);
    }

    public MissedCallAdapter(Context mContext, ArrayList<MissedCallModel> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

}
