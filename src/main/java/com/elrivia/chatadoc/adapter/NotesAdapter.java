/*
 * Lists notes in a RecyclerView using the noteslistlayout row. ViewHolder.setItem shows each
 * note's creation date, author name, appointment id, designation and description. Each row's
 * update button forwards the tap and the row's current position to the ItemClickListener
 * registered with setClickListener. The editing itself is left to that listener.
 */
package com.elrivia.chatadoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.model.NotesModel;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder> {
    public ArrayList<NotesModel> mData;
    private Context mContext;
    private static final String TAG = "NotesAdapter";

    // data is passed into the constructor
    public NotesAdapter(Context context, ArrayList<NotesModel> notes) {

        this.mData = notes;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.noteslistlayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.setItem(mData.get(position));
        // Adds a Crashlytics breadcrumb on every bind, logged as "6NotesAdapteronCreate".
        FirebaseCrashlytics.getInstance().log("6" + "NotesAdapter" + "onCreate");

    }



    @Override
    public int getItemCount( ) {
        return mData.size();
    }


    @Override
    public long getItemId(int position) {
        // The id is the row index rather than any note identifier.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same row.
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardVi;
        TextView ssdocComment,ssdatePriscribed,ssPriscriberName,noteVal,ssdesignation;
        Button updatenote;
        public View convertView;
        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            cardVi=itemView.findViewById( R.id.activeCardView );

            updatenote = convertView.findViewById(R.id.updatenote);
            ssdocComment = convertView.findViewById(R.id.ssdocComment);
            ssdatePriscribed = convertView.findViewById(R.id.ssdatePriscribed);
            ssPriscriberName = convertView.findViewById(R.id.ssPriscriberName);
            noteVal = convertView.findViewById(R.id.noteVal);
            ssdesignation = convertView.findViewById(R.id.ssdesignationval);
            updatenote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is checked at tap time, so one set after the rows are built
                    // still receives clicks. The position is -1 while the row is being removed.
                    if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
                }
            });

        }

        public void setItem(NotesModel mItem) {
            ssdatePriscribed.setText(mItem.getCreatedDate());
            ssPriscriberName.setText(mItem.getFull_name());
            // The field named noteVal shows the appointment id; the note text goes to
            // ssdocComment.
            noteVal.setText(mItem.getAppointmentId());
            ssdesignation.setText(mItem.getDesignation());
            ssdocComment.setText(mItem.getNoteDescription());



        }

    }

    // allows clicks events to be caught
    private ItemClickListener mClickListener;
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
