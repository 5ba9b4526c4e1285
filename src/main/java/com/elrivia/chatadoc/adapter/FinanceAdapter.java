/*
 * Shows billing records as list cards. Each card shows the billing date split into a year part and
 * a day-month part, the appointment's start and end times, the patient name, the amount and the
 * status. Timestamps arrive in epoch seconds. The billing date is first formatted to English text
 * by getDate and then parsed back by formats from Constants and Utils, so those formats must
 * accept getDate's pattern.
 */
package com.elrivia.chatadoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.model.FinanceData;
import com.elrivia.chatadoc.utils.Constants;
import com.elrivia.chatadoc.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FinanceAdapter extends RecyclerView.Adapter<FinanceAdapter.FinanceObjectHolder> {

    /**
     * The caller's list is read directly by position on every bind.
     */
    private List<FinanceData> financeDataSet;
    Context context;

    public class FinanceObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView f_startdate,f_appointmenttime,patientName,f_amount,status,f_starttime;

        private FinanceObjectHolder(View financeCard) {
            super(financeCard);
            this.f_startdate = financeCard.findViewById(R.id.f_startdate);
            this.f_starttime = financeCard.findViewById(R.id.f_starttime);
            this.patientName = financeCard.findViewById(R.id.patientName);
            this.f_amount = financeCard.findViewById(R.id.f_amount);
            this.status = financeCard.findViewById(R.id.status);
            this.f_appointmenttime = financeCard.findViewById(R.id.f_appointmenttime);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public FinanceAdapter(Context context,List<FinanceData> financeDataInput) {
        this.financeDataSet = financeDataInput;
        this.context = context;
    }

    @Override
    public FinanceObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.financelistview, parent, false);
        return new FinanceObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(FinanceObjectHolder holder, int position) {

        try {
            String year;
            // Start and end times are also epoch seconds and are shown as 12-hour clock text.
            String billingDateText = getDate(financeDataSet.get(position).getBillingDate());
            String startTime = getDateTime(financeDataSet.get(position).getStartTime());
            String endTime =  getDateTime(financeDataSet.get(position).getEndTime());
            // The year text comes from a parse with Constants.daymonthyearFinancedate, while the
            // day-month on the next line uses Utils.daymonthyearFinancedate, so both formats must
            // parse the same getDate output.
            year = Constants.YearFinance.format(Constants.daymonthyearFinancedate.parse(billingDateText));
            String daymonth = Constants.daymonthFinance.format(Utils.daymonthyearFinancedate.parse(billingDateText));
            // f_startdate receives the year text and f_starttime receives the day-month text.
            holder.f_startdate.setText(year);
            holder.f_starttime.setText(daymonth);
            // For example, a start of 09:00 and an end of 09:30 give "Appointment:- 09:00 AM to
            // 09:30 AM", with the AM/PM marker in the default locale.
            holder.f_appointmenttime.setText("Appointment:- "+startTime+" to "+endTime);
            holder.patientName.setText(financeDataSet.get(position).getPatientName());
            holder.f_amount.setText(financeDataSet.get(position).getAmount());
            holder.status.setText(financeDataSet.get(position).getStatus());

        } catch (ParseException e) {
            // A parse failure skips every setText call in the block, so the row keeps whatever
            // text its views held before.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return financeDataSet.size();
    }

    /**
     * The value is in seconds and is scaled by 1000. For example, 3600
     * becomes 3,600,000 ms. The result uses the default locale and time zone.
     */
    private String getDate(long seconds) {
        Date date = new Date(seconds * 1000L);
        // English day and month names, as the Constants formats that parse it back; the pattern
        // keeps a trailing space.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy ", Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }

    /**
     * Converts seconds to milliseconds and formats them as hh:mm a in the default locale and time
     * zone. For example, a time of 13:05 gives "01:05 PM".
     */
    private String getDateTime(long seconds) {
        Date date = new Date(seconds * 1000L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

}
