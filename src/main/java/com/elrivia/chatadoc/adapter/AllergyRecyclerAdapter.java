/*
 * Shows a list of AppPreferences objects as cards in a RecyclerView, with each card showing only
 * the value from getAllergy_name(). The adapter keeps the list reference it was given and reads it
 * by position on every bind. Changes made to that list appear only after the caller notifies the
 * adapter.
 */
package com.elrivia.chatadoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.utils.AppPreferences;

import java.util.ArrayList;

public class AllergyRecyclerAdapter extends RecyclerView.Adapter<AllergyRecyclerAdapter.AllergyObjectHolder> {

    private ArrayList<AppPreferences> allergyDataSet;
    Context context;
    AppPreferences mPrefs;


    public class AllergyObjectHolder extends RecyclerView.ViewHolder {
        TextView allergyName;

        private AllergyObjectHolder(View allergyCard) {
            super(allergyCard);
            this.allergyName = allergyCard.findViewById(R.id.allergy_name);
        }
    }

    public AllergyRecyclerAdapter(Context context, ArrayList<AppPreferences> allergyDataInput) {
        this.allergyDataSet = allergyDataInput;
        this.context = context;
        mPrefs = new AppPreferences(context);
    }

    @Override
    public AllergyObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vitals_allergies_cardview, parent, false);
        return new AllergyObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(AllergyObjectHolder holder, int position) {
        // The position indexes straight into the list, so the list must not shrink without
        // notifying the adapter; otherwise get throws IndexOutOfBoundsException.
        holder.allergyName.setText((allergyDataSet.get(position).getAllergy_name()));
    }

    @Override
    public int getItemCount() {
        return allergyDataSet.size();
    }

}
