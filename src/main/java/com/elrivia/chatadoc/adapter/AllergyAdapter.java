/*
 * Turns a list of allergy name strings into RecyclerView rows: onCreateViewHolder inflates a row
 * and caches its name view in a ViewHolder, and onBindViewHolder writes the string at each
 * position into that view.
 */
package com.elrivia.chatadoc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;

import java.util.ArrayList;

/**
 * Shows one allergylistlayout row per allergy name on the allergy history screen.
 */
public class AllergyAdapter extends RecyclerView.Adapter<AllergyAdapter.ViewHolder> {
    /**
     * Backs both getItemCount and onBindViewHolder, so its size sets the row count; an empty list
     * shows no rows.
     */
    private ArrayList<String> mData;

    /**
     * The list is kept by reference, so later changes to it appear only after a notify call.
     */
    public AllergyAdapter(ArrayList<String> allergyNames) {
        this.mData = allergyNames;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached (false), because RecyclerView attaches rows
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.allergylistlayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.allergyName.setText(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView allergyName;

        public ViewHolder(View itemView) {
            super(itemView);
            allergyName = itemView.findViewById(R.id.allergy_name);
        }
    }
}
