/*
 * Shows the missed-call screen: onCreate inflates its layout into the inherited mainview
 * container, loads every stored call row through DBHelper, reverses the rows and hands them to a
 * MissedCallAdapter on a vertical RecyclerView. When there are no rows it shows the noDataFound
 * text and hides the list. The data is read once per onCreate and is not refreshed afterwards.
 */
package com.elrivia.chatadoc.newcalllog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.bottomview.BottomViewActivity;

import java.util.ArrayList;
import java.util.Collections;

public class CallLog extends BottomViewActivity {

    private RecyclerView missedRecyclerView;
    MissedCallAdapter missedCallAdapter;
    DBHelper db;
    Activity mActivity;
    TextView noDataFound;
    /**
     * Static, so the list outlives this activity instance; each onCreate replaces it with a fresh
     * read from the database.
     */
    private static ArrayList<MissedCallModel> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_call_log, null, false);
        // Index 0 puts the call-log layout ahead of any children the inherited container already
        // holds.
        mainview.addView(contentView, 0);
        setTitle("Missed Calls");
        noDataFound = findViewById(R.id.noDataFound);
        missedRecyclerView = findViewById(R.id.missedcallrv);

        db = new DBHelper(this);
        arrayList = db.getAllCotacts();
        // The query has no ORDER BY, so this only flips the cursor order; if rows come back in
        // insertion order, the newest entry ends up first.
        Collections.reverse(arrayList);
        // An empty table leaves the RecyclerView without a layout manager or adapter, which is
        // fine because it is hidden.
        if (arrayList.isEmpty()) {
            noDataFound.setVisibility(View.VISIBLE);
            missedRecyclerView.setVisibility(View.GONE);
        } else {
            noDataFound.setVisibility(View.GONE);
            missedRecyclerView.setVisibility(View.VISIBLE);
            missedRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
            missedCallAdapter = new MissedCallAdapter(mActivity, arrayList);
            missedRecyclerView.setAdapter(missedCallAdapter);
        }

    }
}
