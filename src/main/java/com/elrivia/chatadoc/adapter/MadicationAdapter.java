/*
 * Shows a list of medication records in a RecyclerView, one card per entry, using the
 * medications_child row layout. onBindViewHolder passes the entry at each position to
 * ViewHolder.setItem, which fills the patient and medication text fields and loads the patient
 * picture through Picasso. Row taps go to the optional ItemClickListener registered with
 * setClickListener. The holder reads mClickListener at tap time, so the listener can be set before
 * or after rows exist. The list passed in is kept by reference, so callers that change it must
 * notify the adapter themselves.
 */
package com.elrivia.chatadoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MadicationAdapter extends RecyclerView.Adapter<MadicationAdapter.ViewHolder> {
    /**
     * Taken by reference from the constructor and public; getItemCount and onBindViewHolder read
     * it directly, so it must not be null.
     */
    public ArrayList<MedicationsDataObject> mData;
    private Context mContext;
    private static final String TAG = "ClinicalProfileAdapter";

    // data is passed into the constructor
    public MadicationAdapter(Context context, ArrayList<MedicationsDataObject> medications) {

        this.mData = medications;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.medications_child, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.setItem(mData.get(position));
        // Adds a Crashlytics breadcrumb on every bind; the concatenation yields the single string
        // "6ClinicalProfileAdapteronCreate".
        FirebaseCrashlytics.getInstance().log("6" + "ClinicalProfileAdapter" + "onCreate");

    }



    @Override
    public int getItemCount( ) {
        return mData.size();
    }


    @Override
    public long getItemId(int position) {
        // The id is the row index, so it shifts when rows are inserted or removed above it.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only recycled
        // for the same position and onCreateViewHolder runs once per distinct position.
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardVi;
        CircleImageView patientImage;
        TextView medication_patient_details ,medication_dose_qty,medication_dosage_unit,medication_frequency,medication_add_date,
                medication_start,medication_end,medication_comment,medication_parent_name,medication_patient_name;
        public View convertView;
        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            cardVi=itemView.findViewById( R.id.activeCardView );
            patientImage = convertView.findViewById(R.id.patientImage);

            medication_patient_details = convertView.findViewById(R.id.patientDetails);
            medication_patient_name = convertView.findViewById(R.id.patientName);
            medication_dose_qty = convertView.findViewById(R.id.medication_dose_qty);

            medication_dosage_unit = convertView.findViewById(R.id.medication_dosage_unit);

            medication_frequency = convertView.findViewById(R.id.medication_frequency);

            medication_add_date = convertView.findViewById(R.id.medication_add_date);

            medication_start = convertView.findViewById(R.id.medication_start);
            medication_end= convertView.findViewById(R.id.medication_end);
            medication_comment = convertView.findViewById(R.id.medication_comment);
            medication_parent_name = convertView.findViewById(R.id.medication_parent_name);

            itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time so it matches the current list; it is -1
                    // (RecyclerView.NO_POSITION) while the row is being removed.
                    if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
                }
            } );

        }

        /**
         * Fills every field from the entry. The picture loads only when the id and the image name
         * are both non-null and the name is not the literal text "null"; otherwise the image view
         * keeps what it already shows.
         */
        public void setItem(MedicationsDataObject mItem) {
            if (mItem.getId() != null) {
                if (mItem.getPatientImage() != null) {
                    if (!mItem.getPatientImage().equals("null")) {
                        // The stored image name is appended to a fixed media upload base URL, and
                        // Picasso loads it asynchronously into the circular image view.
                        Picasso.with(mContext).load("https://media-host.example/MediaUploads/UserUpload/" + mItem.getPatientImage()).into(patientImage);
                    }
                }
            }
            medication_patient_name.setText(mItem.getPatientName());
            medication_patient_details.setText(mItem.getPatientDetails());
            // An entry without a medication name hides its whole card, but the text fields below
            // are still set.
            if (mItem.getMedicationName()==null){
                cardVi.setVisibility(View.GONE);
            }
            medication_parent_name.setText(mItem.getMedicationName());
            medication_add_date.setText(mItem.getMedicationCreatedDate());
            medication_start.setText(mItem.getMedicationStartDate());
            medication_end.setText(mItem.getMedicationEndDate());
            medication_frequency.setText(mItem.getMedicationFrequency());
            medication_dosage_unit.setText(mItem.getMedicationDosageUnit());
            medication_dose_qty.setText(mItem.getMedicationDoseQuantity());
            medication_comment.setText(mItem.getMedicationComment());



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
