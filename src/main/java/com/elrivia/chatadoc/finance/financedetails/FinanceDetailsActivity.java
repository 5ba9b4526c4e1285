/*
 * Shows a list of FinanceData records handed in by the launching Intent: the activity unpacks the
 * serialized list, binds its views through ButterKnife, and gives the list to a FinanceAdapter on
 * a vertical RecyclerView. The layout's own toolbar row takes the place of the hidden action bar,
 * and its back icon leads back to the previous screen.
 */
package com.elrivia.chatadoc.finance.financedetails;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.adapter.FinanceAdapter;
import com.elrivia.chatadoc.model.FinanceData;

import java.util.ArrayList;

public class FinanceDetailsActivity extends AppCompatActivity {
    private ArrayList<FinanceData> financeDataArrayList = new ArrayList<>();
    @BindView(R.id.rl_toolbar)
    RelativeLayout rl_toolbar;
    @BindView(R.id.title_tv)
    TextView title_tv;
    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.financedatalist)
    RecyclerView financedatalist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_details);
        getSupportActionBar().hide();
        // Must come after setContentView, because binding looks the views up in the inflated
        // layout, and before any use of title_tv or financedatalist, which stay null until this
        // call.
        ButterKnife.bind(this);
        title_tv.setText("Finance Details");
        Intent intent = getIntent();
        // The caller has to put a Bundle under the key BUNDLE that holds the list under
        // f_listdata; the cast below replaces the initial empty list with that one.
        Bundle args = intent.getBundleExtra("BUNDLE");
        financeDataArrayList = (ArrayList<FinanceData>) args.getSerializable("f_listdata");

        //set layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        financedatalist.setLayoutManager(layoutManager);
        FinanceAdapter financeListAdapter = new FinanceAdapter(this,financeDataArrayList);
        financedatalist.setAdapter(financeListAdapter);
    }

    @OnClick(R.id.back_iv)
    public void goback() {
        FinanceDetailsActivity.this.onBackPressed();
    }
}
