/*
 * Renders patient clinical profiles, one card per ClinicalProfileModel. Each card shows the
 * patient photo, name, details, disease, current and resolved dates, and notes. The photo is
 * loaded with Picasso from a fixed upload URL followed by the model's image name. The disease
 * section is hidden when the disease is null, and the resolved date and its label are hidden when
 * that date is null. A tap on a card passes the card view and its current adapter position to the
 * optional ItemClickListener.
 */
package com.elrivia.chatadoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.model.ClinicalProfileModel;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ClinicalProfileAdapter extends RecyclerView.Adapter<ClinicalProfileAdapter.ViewHolder> {
    /**
     * The list is public, so other code can change it, but it must then notify the adapter before
     * the next bind reads a removed index.
     */
    public ArrayList<ClinicalProfileModel> mData;
    private Context mContext;
    private ItemClickListener mClickListener;
    private static final String TAG = "ClinicalProfileAdapter";

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // data is passed into the constructor
    public ClinicalProfileAdapter(Context context, ArrayList<ClinicalProfileModel> profiles) {
        mData = profiles;
        mContext = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.clinicalprofilelayout, parent, false);

        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.setItem(mData.get(position));
        // A fixed Crashlytics breadcrumb is logged after each row is bound.
        FirebaseCrashlytics.getInstance().log("6ClinicalProfileAdapteronCreate");

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    @Override
    public long getItemId(int position) {
        // The id equals the row index.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is rebound only at its own position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView patientImage;
        TextView patientName, patientDetails, patientDisease, diseaseCurrentDate, diseaseResolvedDate, diseaseNotes, txtdateresolved;
        CardView cardVi;
        LinearLayout diseaselayout;
        public View convertView;

        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            cardVi = itemView.findViewById(R.id.activeCardView);
            diseaselayout = convertView.findViewById(R.id.diseaselayout);
            patientImage = convertView.findViewById(R.id.patientImage);
            patientName = convertView.findViewById(R.id.patientName);
            patientDetails = convertView.findViewById(R.id.patientDetails);
            patientDisease = convertView.findViewById(R.id.patientDisease);
            diseaseCurrentDate = convertView.findViewById(R.id.diseaseCurrentDate);
            diseaseResolvedDate = convertView.findViewById(R.id.diseaseResolvedDate);
            txtdateresolved = convertView.findViewById(R.id.txtdateresolved);
            diseaseNotes = convertView.findViewById(R.id.diseaseNotes);
            // The listener is attached once per holder and reads mClickListener and the adapter
            // position at tap time, so it reports the row's current position, or -1 while the row
            // is being removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null)
                        mClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

        public void setItem(ClinicalProfileModel mItem) {
            // An image name that is null or the literal text "null" is skipped, so the image view
            // keeps whatever it already shows.
            if (mItem.getPatientImage() != null && !mItem.getPatientImage().equals("null"))
            {
                // The image name is appended to the URL as it is, with no encoding.
                Picasso.with(mContext).load("https://clinic-portal.example/MediaUploads/UserUpload/" + mItem.getPatientImage()).into(patientImage);
            }
            patientName.setText(mItem.getPatientName());
            patientDetails.setText(mItem.getPatientDetails());
            // Only a null disease hides the layout, so an empty string still shows the section
            // with blank text.
            if (mItem.getPatientDisease() == null) {
                diseaselayout.setVisibility(View.GONE);

            }
            // The text is set even when the section is hidden.
            patientDisease.setText(mItem.getPatientDisease());
            diseaseCurrentDate.setText(mItem.getDiseaseCurrentDate());
            diseaseResolvedDate.setText(mItem.getDiseaseResolvedDate());
            if (mItem.getDiseaseResolvedDate() == null) {
                // The resolved date and its "resolved" label are hidden together, so no label is
                // left with an empty value.
                diseaseResolvedDate.setVisibility(View.GONE);
                txtdateresolved.setVisibility(View.GONE);
            }
            diseaseNotes.setText(mItem.getDiseaseNotes());
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
