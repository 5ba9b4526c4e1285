/*
 * Shows a finance screen that fetches a billing report for a date range, fills summary totals, and
 * lists billing rows. onCreate inflates the layout, binds views, sets a default one-year range and
 * immediately sends the first request. The date pickers overwrite the shared fromdate/todate
 * fields. The get button sends a new request with those fields. The inner request class posts
 * them, and on success replaces financeDataArrayList. The filter dialog and the details button
 * both read that list, so they show whatever the latest successful response held.
 */
package com.elrivia.chatadoc.finance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.adapter.FinanceAdapter;
import com.elrivia.chatadoc.bottomview.BottomViewActivity;
import com.elrivia.chatadoc.finance.financedetails.FinanceDetailsActivity;
import com.elrivia.chatadoc.finance.vm.FinanceActivityViewModel;
import com.elrivia.chatadoc.model.FinanceData;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Constants;
import com.elrivia.chatadoc.utils.MonthYearPickerDialog;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceActivity extends BottomViewActivity {
    private Activity mActivity;
    private AppPreferences mPrefs;
    @BindView(R.id.startDate)
    LinearLayout startDate;
    @BindView(R.id.endDate)
    LinearLayout endDate;
    @BindView(R.id.monthend)
    TextView monthend;
    @BindView(R.id.monthstart)
    TextView monthstart;
    /**
     * Start and end of the report range as Unix seconds in decimal text, sent as FromDate and
     * ToDate; the get button refuses to send while either is empty.
     */
    String fromdate = "", todate = "";
    @BindView(R.id.totalpayment)
    TextView totalpayment;
    @BindView(R.id.taxes)
    TextView taxes;
    @BindView(R.id.commission)
    TextView commission;
    @BindView(R.id.lbl_commission)
    TextView lbl_commission;
    @BindView(R.id.totalworkingamount)
    TextView totalworkingamount;
    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.title_tv)
    TextView title_tv;
    @BindView(R.id.rl_toolbar)
    RelativeLayout rl_toolbar;
    @BindView(R.id.getpaymentdetails)
    Button getpaymentdetails;
    @BindView(R.id.showpaymentdetails)
    Button showpaymentdetails;
    @BindView(R.id.filter)
    Button filter;
    @BindView(R.id.paymentdetails)
    LinearLayout paymentdetails;
    @BindView(R.id.financedatalist)
    RecyclerView financedatalist;
FinanceAdapter mAdapter;
    /**
     * Rows parsed from the latest successful response. notifySuccess replaces the list object
     * rather than clearing it, so adapters built from an earlier list keep their old rows until a
     * new adapter is set.
     */
    private ArrayList<FinanceData> financeDataArrayList = new ArrayList<>();
    private FinanceActivityViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated screen goes into the inherited mainview container at index 0.
        // ButterKnife.bind below must run after this addView, because the binding looks views up
        // from the window's decor view and would fail on required views that are not attached yet.
        View contentView = inflater.inflate(R.layout.activity_finance, null, false);
        mainview.addView(contentView, 0);
        // Marks the bt_options item of the inherited bottom menu as checked, so the bar shows this
        // screen as selected.
        bt.getMenu().findItem(R.id.bt_options).setChecked(true);
        getSupportActionBar().hide();
        ButterKnife.bind(this);
        title_tv.setText("Finance");
        mActivity = FinanceActivity.this;
        mPrefs = new AppPreferences(FinanceActivity.this);
        getpaymentdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing getFinanceList sends the request itself. No separate call is
                // needed, and the object is not kept.
                if (!fromdate.equals("") && !todate.equals("")) {
                    new getFinanceList();
                } else {
                    Toast.makeText(FinanceActivity.this, "Please select date first", Toast.LENGTH_SHORT).show();
                }

            }
        });
        showpaymentdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the details screen only when the last fetch produced rows. The whole list
                // travels as a Serializable under "f_listdata", inside a Bundle stored under the
                // extra key "BUNDLE", so the receiver must unpack both keys.
                if (financeDataArrayList.size()>0){
                    Intent intent = new Intent(FinanceActivity.this, FinanceDetailsActivity.class);
                    Bundle args = new Bundle();
                    args.putSerializable("f_listdata", financeDataArrayList);
                    intent.putExtra("BUNDLE", args);
                    startActivity(intent);
                }else {
                    Toast.makeText(FinanceActivity.this, "No data available", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Default range: the last year up to now, as Unix seconds
        final Calendar toCalendar = Calendar.getInstance();
        // getTimeInMillis is in milliseconds; dividing by 1000 gives the seconds form the request
        // sends.
        todate = String.valueOf(toCalendar.getTimeInMillis() / 1000);
        monthend.setText(Constants.daymonthyearFinance.format(toCalendar.getTime()));
        final Calendar fromCalendar = Calendar.getInstance();
        // Same clock time one year earlier. For example, if now is 12 March 2024 14:05, the start
        // becomes 12 March 2023 14:05.
        fromCalendar.add(Calendar.YEAR, -1);
        fromdate = String.valueOf(fromCalendar.getTimeInMillis() / 1000);
        monthstart.setText(Constants.daymonthyearFinance.format(fromCalendar.getTime()));
        // First fetch uses the default range, so the screen fills without the user picking dates.
        new getFinanceList();


    }


    @OnClick(R.id.back_iv)
    public void goback() {
        onBackPressed();
    }

    @OnClick(R.id.filter)
    public void filter() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can only be closed by the cancel button or by choosing an item.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.appicon);
        builder.setTitle("Please select call type");
        // Labels are compared with FinanceData.getStatus() by exact, case-sensitive equals, so
        // each label must match the server's Status text character for character, including
        // "approval in process".
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
        arrayAdapter.add("Expired");
        arrayAdapter.add("Completed");
        arrayAdapter.add("Rejected");
        arrayAdapter.add("Cancelled");
        arrayAdapter.add("approval in process");
        arrayAdapter.add("Approved Lapsed");

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            // Suppresses lint's API-level warning raised by the stream calls below.
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {


                    String strName = arrayAdapter.getItem(which);
                    if (strName.equals("Expired")) {
                        List<FinanceData> l;
                        // Each branch filters the full fetched list, not the rows currently shown.
                        // Choosing a second status therefore replaces the first filter instead of
                        // narrowing it, and only a new fetch brings back the unfiltered view.
                        l = financeDataArrayList.stream().filter(item -> item.getStatus().equals("Expired"))
                                .collect(Collectors.toList());
                        financedatalist.setLayoutManager(new LinearLayoutManager(FinanceActivity.this, RecyclerView.VERTICAL, false));
                        financedatalist.setAdapter(new FinanceAdapter(FinanceActivity.this, l));
                    } else if (strName.equals("Completed")) {
                        List<FinanceData> l;
                        l = financeDataArrayList.stream().filter(item -> item.getStatus().equals("Completed"))
                                .collect(Collectors.toList());
                        financedatalist.setLayoutManager(new LinearLayoutManager(FinanceActivity.this, RecyclerView.VERTICAL, false));
                        financedatalist.setAdapter(new FinanceAdapter(FinanceActivity.this, l));
                    } else if (strName.equals("Rejected")) {
                        List<FinanceData> l;
                        l = financeDataArrayList.stream().filter(item -> item.getStatus().equals("Rejected"))
                                .collect(Collectors.toList());
                        financedatalist.setLayoutManager(new LinearLayoutManager(FinanceActivity.this, RecyclerView.VERTICAL, false));
                        financedatalist.setAdapter(new FinanceAdapter(FinanceActivity.this, l));
                    } else if (strName.equals("Cancelled")) {
                        List<FinanceData> l;
                        l = financeDataArrayList.stream().filter(item -> item.getStatus().equals("Cancelled"))
                                .collect(Collectors.toList());
                        financedatalist.setLayoutManager(new LinearLayoutManager(FinanceActivity.this, RecyclerView.VERTICAL, false));
                        financedatalist.setAdapter(new FinanceAdapter(FinanceActivity.this, l));
                    } else if (strName.equals("approval in process")) {
                        List<FinanceData> l;
                        l = financeDataArrayList.stream().filter(item -> item.getStatus().equals("approval in process"))
                                .collect(Collectors.toList());
                        financedatalist.setLayoutManager(new LinearLayoutManager(FinanceActivity.this, RecyclerView.VERTICAL, false));
                        financedatalist.setAdapter(new FinanceAdapter(FinanceActivity.this, l));
                    } else if (strName.equals("Approved Lapsed")) {
                        List<FinanceData> l;
                        l = financeDataArrayList.stream().filter(item -> item.getStatus().equals("Approved Lapsed"))
                                .collect(Collectors.toList());
                        financedatalist.setLayoutManager(new LinearLayoutManager(FinanceActivity.this, RecyclerView.VERTICAL, false));
                        financedatalist.setAdapter(new FinanceAdapter(FinanceActivity.this, l));
                    }

                } catch (Exception e) {
                    // Any failure while filtering, such as a row whose status is null, closes the
                    // dialog and leaves the list as it was.
                    dialog.dismiss();
                }


            }
        });
        builder.show();
    }

    @OnClick(R.id.startDate)
    public void startDate() {

        MonthYearPickerDialog pd = MonthYearPickerDialog.newInstance(2, 5, 1);
        pd.setListener(new DatePickerDialog.OnDateSetListener() {


            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Picked dates get a new month-year picker each time; the listener alone decides
                // what is stored.
                fromdate = year + "/" + monthOfYear + "/" + dayOfMonth;
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                // The listener treats monthOfYear as 1-based and converts it for Calendar.MONTH,
                // which is 0-based. For example, picking 2024, month 3, day 5 sets MONTH to 2,
                // which is 5 March 2024.
                c.set(Calendar.MONTH, monthOfYear - 1);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                monthstart.setText(Constants.daymonthyearFinance.format(c.getTime()));
                // Only year, month and day are set, so the stored instant keeps the current clock
                // time of day.
                fromdate = String.valueOf(c.getTimeInMillis() / 1000);
            }
        });
        pd.show(getSupportFragmentManager(), "MonthYearPickerDialog");

    }

    @OnClick(R.id.endDate)
    public void endDate() {

        MonthYearPickerDialog pd = MonthYearPickerDialog.newInstance(2, 5, 1);
        pd.setListener(new DatePickerDialog.OnDateSetListener() {


            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // An end date is accepted only while a start date is stored; otherwise a toast
                // asks for the start date and todate stays unchanged.
                if (!fromdate.equals("")) {
                    todate = year + "/" + monthOfYear + "/" + dayOfMonth;
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, monthOfYear - 1);
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    monthend.setText(Constants.daymonthyearFinance.format(c.getTime()));
                    todate = String.valueOf(c.getTimeInMillis() / 1000);
                } else {
                    Toast.makeText(FinanceActivity.this, "please select start date first", Toast.LENGTH_SHORT).show();
                }

            }
        });
        pd.show(getSupportFragmentManager(), "MonthYearPickerDialog");
    }


    /**
     * One request per instance. The constructor posts the current fromdate/todate with the session
     * id and HCP id from AppPreferences. VolleyPostRequest then reports back through notifySuccess
     * or notifyError on this same object.
     */
    private class getFinanceList implements VolleyInterface {
        VolleyInterface mRequestCallback;
        VolleyPostRequest mVolleyService;

        /**
         * The progress dialog is shown right after the request is queued; notifySuccess dismisses
         * it. When offline, no request is made and only a message dialog appears.
         */
        public getFinanceList() {
            mRequestCallback = this;
            mVolleyService = new VolleyPostRequest(mRequestCallback, mActivity);
            if (Utils.isOnline(mActivity)) {
                try {
                    JSONObject mReq = new JSONObject();
                    mReq.put("FromDate", fromdate);
                    mReq.put("ToDate", todate);
                    mReq.put("SessionId", mPrefs.getSessionId());
                    mReq.put("hcp_id", mPrefs.getHCP().HCPId);
                    mVolleyService.makePOSTRequest("https://clinic-app.example/mobileappointment/GetHCPBillingReport", mReq, mActivity);
                    Utils.showProgressDialog(mActivity);
                } catch (Exception e) {

                }
            } else {
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            }

        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            // A null or empty body is ignored apart from the dismissed progress dialog.
            if (response != null && !response.equals("")) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    int success = jsonObject.getInt("success");
                    // The server's message is toasted on every parsed response, whatever the
                    // success code.
                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                    Utils.printLogs("response code " + message);
                    // getString returns "data" as text, so this parses both a nested object and a
                    // JSON object encoded as a string.
                    String data = jsonObject.getString("data");
                    JSONObject dataObject = new JSONObject(data);


                        // Only success == 0 updates the screen; any other code leaves totals and
                        // list unchanged after the toast.
                        if (success == 0) {
                            try {
                                // The list is swapped before parsing. If a key is missing partway,
                                // the catch below stops the loop. Rows added so far stay in the
                                // list, but the views below are not refreshed.
                                financeDataArrayList = new ArrayList<>();
                                JSONObject BillingSummary = dataObject.getJSONObject("BillingSummary");
                                String Currency = (BillingSummary.getString("Currency"));
                                totalworkingamount.setText(Currency + " " + BillingSummary.getString("TotalAmount"));
                                commission.setText(Currency + " " + BillingSummary.getString("Commission"));
                                // The label is built from the raw percentage text. For example,
                                // CommissionPercentage "10" gives "Commission ( 10 %)".
                                lbl_commission.setText("Commission ( " + BillingSummary.getString("CommissionPercentage") + " %)");
                                totalpayment.setText(Currency + " " + BillingSummary.getString("HCPBillingAmount"));

                                JSONArray BillingList = dataObject.getJSONArray("BillingList");
                                for (int k = 0; k < BillingList.length(); k++) {
                                    FinanceData financeData = new FinanceData();
                                    JSONObject billingItem = BillingList.getJSONObject(k);
                                    // Each row's amount carries the summary currency as a prefix.
                                    // For example, Currency "USD" and Amount "120" give "USD 120".
                                    financeData.setAmount(Currency + " " + billingItem.getString("Amount"));
                                    financeData.setPatientName(billingItem.getString("PatientName"));
                                    financeData.setBillingDate(billingItem.getLong("BillingDate"));
                                    financeData.setStartTime(billingItem.getLong("StartTime"));
                                    financeData.setEndTime(billingItem.getLong("EndTime"));
                                    financeData.setReason(billingItem.getString("Reason"));
                                    financeData.setStatus(billingItem.getString("Status"));
                                    financeData.setAppointmentId(billingItem.getString("AppointmentId"));
                                    financeData.setHCPName(billingItem.getString("HCPName"));
                                    financeDataArrayList.add(financeData);
                                }

                                // The summary block is shown once a success response has parsed
                                // completely, even when it holds no rows.
                                paymentdetails.setVisibility(View.VISIBLE);
                                if (financeDataArrayList.size() > 0) {
                                    financedatalist.setLayoutManager(new LinearLayoutManager(FinanceActivity.this, RecyclerView.VERTICAL, false));
                                    financedatalist.setAdapter(new FinanceAdapter(FinanceActivity.this, financeDataArrayList));
                                } else {
                                    // Clearing the adapter empties the list view so rows from an
                                    // earlier range do not stay on screen.
                                    financedatalist.setAdapter(null);
                                    Toast.makeText(FinanceActivity.this, "no data available", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


        /**
         * Errors are shown in a toast; the screen keeps its prior state.
         */
        @Override
        public void notifyError(String error) {
            // Concatenating with "" shows a null error as the text "null" instead of failing.
            Toast.makeText(mActivity, "" + error, Toast.LENGTH_SHORT).show();
        }
    }

}
