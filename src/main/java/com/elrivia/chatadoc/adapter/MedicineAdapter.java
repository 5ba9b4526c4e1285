/*
 * Lists medicines in a RecyclerView using the medicinelay row layout. onBindViewHolder passes each
 * MedicineModel to ViewHolder.setItem, which fills the name, quantity, instructions, strength and
 * frequency fields. Each row's delete icon forwards the tap and the row position to the
 * ItemClickListener set through setClickListener. The adapter removes nothing itself, so the
 * listener has to change mData and notify the adapter.
 */
package com.elrivia.chatadoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.model.MedicineModel;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class MedicineAdapter extends RecyclerView.Adapter<MedicineAdapter.ViewHolder> {
    /**
     * Kept by reference and public, so the owner can remove an entry from it in response to a
     * delete tap.
     */
    public ArrayList<MedicineModel> mData;
    private Context mContext;
    private static final String TAG = "MedicineAdapter";

    // data is passed into the constructor
    public MedicineAdapter(Context context, ArrayList<MedicineModel> medicines) {

        this.mData = medicines;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.medicinelay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.setItem(mData.get(position));
        // Adds a Crashlytics breadcrumb on every bind, logged as "6MedicineAdapteronCreate".
        FirebaseCrashlytics.getInstance().log("6" + "MedicineAdapter" + "onCreate");

    }



    @Override
    public int getItemCount( ) {
        return mData.size();
    }


    @Override
    public long getItemId(int position) {
        // The id is the row index, so it changes whenever an earlier row is deleted.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between positions.
        return position;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardVi;
        TextView medicineName,streangth,frequency,quantity,instruction;
        ImageView deletemedicine;
        public View convertView;
        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;
            cardVi=itemView.findViewById( R.id.activeCardView );
             medicineName = convertView.findViewById(R.id.medicinename);
             deletemedicine = convertView.findViewById(R.id.deletemedicine);
             quantity = convertView.findViewById(R.id.quantity);
             instruction = convertView.findViewById(R.id.instruction);
             frequency = convertView.findViewById(R.id.frequency);
             streangth = convertView.findViewById(R.id.streangth);
            deletemedicine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the delete icon reports clicks. The position is read when tapped and is
                    // -1 if the row is being removed.
                    if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
                }
            });
            itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            } );

        }

        public void setItem(MedicineModel mItem) {
            medicineName.setText(mItem.getMedicineName());
            quantity.setText(mItem.getQuantity());
            instruction.setText(mItem.getInstructions());
            // The strength field shows the dose unit value from the model.
            streangth.setText(mItem.getDose_unit());
            frequency.setText(mItem.getFrequency());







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
