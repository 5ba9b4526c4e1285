/*
 * Binds a list of video call appointments to rows for the HCP user, and picks from each
 * appointment's status which buttons, labels and times a row shows. The adapter passes each row to
 * ViewHolder.setItem, which fills in vitals and text, sets up the row for its status, and wires
 * buttons that either open other screens or send POST requests. Each request is a small
 * VolleyInterface class whose constructor sends it at once. Its notifySuccess or notifyError
 * callback later shows a dialog, fills a call log list or a grid of free time blocks, or signs the
 * user out. Cancel and reject cast the context to VideocallHistoryActivity without checking it, so
 * the adapter must run inside that activity.
 */
package com.elrivia.chatadoc.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.ReportWebView;
import com.elrivia.chatadoc.scriptsure.activity.PatientWebDetials;
import com.elrivia.chatadoc.structure.CallAvailabilityBlockDTO;
import com.elrivia.chatadoc.structure.CallHistoryDataObject;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Constants;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.videocallActivities.NextSevenDaySchedualActivity;
import com.elrivia.chatadoc.videocallActivities.Notes;
import com.elrivia.chatadoc.videocallActivities.PrescriptionActivity;
import com.elrivia.chatadoc.videocallActivities.VideocallHistoryActivity;
import com.elrivia.chatadoc.videocallActivities.activities.patientprofile.ClinicalProfile;
import com.elrivia.chatadoc.views.CustomTextView;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also holds the nested request and call log classes, so they can reach mContext and the shared
 * dialog field.
 */
public class VideoCallHistoryRecyclerAdapter extends RecyclerView.Adapter<VideoCallHistoryRecyclerAdapter.ViewHolder> implements Constants {

    /**
     * Holds the caller's list by reference, not a copy. Changes the caller makes to that list
     * appear here once the RecyclerView is notified.
     */
    private ArrayList<CallHistoryDataObject> mData;
    /**
     * Used to start activities, build dialogs, read preferences and load images. Cancel and reject
     * cast it to VideocallHistoryActivity.
     */
    private Context mContext;
    /**
     * Holds the most recent time block dialog from showAvailableBlocks. Each new dialog replaces
     * the one before, so the close listener dismisses the dialog it was made with.
     */
    Dialog dialog;


    /**
     * The list must be non-null, because its size is logged here before it is stored.
     */
    public VideoCallHistoryRecyclerAdapter(final Context context, ArrayList<CallHistoryDataObject> hcpdtos) {

        mData = hcpdtos;
        mContext = context;
        Utils.printLogs("Constructor "+hcpdtos.size());

    }

    /**
     * Each row is inflated from row_videocall_history. The view type argument is ignored, because
     * every position uses the same layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int i) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_videocall_history, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Binding happens in the holder, so all per-status logic lives in ViewHolder.setItem.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        viewHolder.setItem(mData.get(position));

    }

    /**
     * Logs the size on every call. RecyclerView calls this often, so the log is noisy while
     * scrolling.
     */
    @Override
    public int getItemCount() {

        Utils.printLogs("getItemCount "+mData.size());

        return mData.size();
    }

    /**
     * Uses the position as the id. Ids therefore follow list order, not the appointment, and shift
     * when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gives each position its own view type, so RecyclerView only reuses a holder for the same
     * position. setItem mostly turns views on and seldom back off. With shared view types, a
     * holder reused for a row of another status would keep the earlier row's buttons.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up every view of one row once and hides the optional ones. setItem then shows the ones
     * that suit the appointment's status.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View convertView;
        private TextView videoCallHistoryCallStatus;
        private TextView videoCallHistoryCallRequestby;
        private TextView videoCallHistoryCallRejectReason;
        private TextView textRequestedDate;
        private TextView videoCallHistoryCallrejectReasonLabel;
        /**
         * ivCancel and ivAccept are clickable LinearLayouts, not image views. vitalsLay and
         * descibeSymptomlay are shown or hidden on each bind, based on whether their text views
         * are empty.
         */
        private LinearLayout videoCallHistoryButtonbar,ivCancel,ivAccept,descibeSymptomlay,vitalsLay;
        private LinearLayout videoCallHistoryHcpProfile;
        private LinearLayout videoCallHistoryReschedule;
        private LinearLayout videoCallHistoryFollowUpCall;
        private LinearLayout videoCallHistoryNotes;
        private LinearLayout videoCallHistoryHCPViewLog;
        private TextView reject;
        private TextView textPreferredCallTime;
        private TextView textCallReason;
        private TextView textPatientName;
        ImageView callicon;
        private TextView calltext;
        private TextView decribeSymptoms;
        private LinearLayout videoCallHistoryCallImageButton;
        private Button video_call_card_request_call_btn;
        private Button video_call_card_report_call_btn;
        private LinearLayout videoCallHistoryRequestbyContainer;
        private LinearLayout videoCallHistoryCallStatusContainer;
        private LinearLayout videoCallHistoryPayStatusContainer;
        private LinearLayout videoCallHistoryCancelrejectReasonContainer;
        private LinearLayout videoCallCompletedMoreDetailsContainer;
        private TextView video_call_history_bp;
        private TextView video_call_history_pulse;
        private TextView video_call_history_temperature;
        private TextView video_call_history_sugar;
        private CircleImageView videoCallHistoryPatientImage;
        private TextView videoCallHistoryPaymentStatus;
        private TextView video_call_history_appointmentId;

        /**
         * Hides every action and optional container, so each status in setItem starts from the
         * same base. The button bar, vitals row, symptoms row and call icon keep their layout
         * visibility here.
         */
        public ViewHolder(View v) {
            super(v);
            convertView = v;

            reject = v.findViewById(R.id.reject);
            textPatientName = convertView.findViewById(R.id.textDrName);
            calltext = convertView.findViewById(R.id.calltext);
            textRequestedDate = convertView.findViewById(R.id.textRequestedDate);
            textCallReason = convertView.findViewById(R.id.textCallReason);
            // This text view shows the start and end time range, whatever the status. For pending
            // and closed requests that range comes from the preferred times, not approved ones.
            textPreferredCallTime = convertView.findViewById(R.id.textApprovedCallTime);

            videoCallHistoryPatientImage = convertView.findViewById(R.id.video_call_history_patient_image);
            videoCallHistoryPaymentStatus = convertView.findViewById(R.id.video_call_history_payment_status);

            video_call_history_pulse = convertView.findViewById(R.id.video_call_history_pulse);
            decribeSymptoms = convertView.findViewById(R.id.decribeSymptoms);
            descibeSymptomlay = convertView.findViewById(R.id.descibeSymptomlay);
            video_call_history_temperature = convertView.findViewById(R.id.video_call_history_temperature);
            video_call_history_bp = convertView.findViewById(R.id.video_call_history_bp);
            video_call_history_sugar = convertView.findViewById(R.id.video_call_history_sugar);
            videoCallHistoryCallStatus = convertView.findViewById(R.id.video_call_history_call_status);
            videoCallHistoryCallRequestby = convertView.findViewById(R.id.video_call_history_call_requestby);
            videoCallHistoryCallRejectReason = convertView.findViewById(R.id.video_call_history_callreject_reason);
            videoCallHistoryCallrejectReasonLabel = convertView.findViewById(R.id.video_call_history_callreject_reason_label);
            video_call_history_appointmentId = convertView.findViewById(R.id.video_call_history_appointmentId);

            // Not hidden here. The cancelled, rejected, expired and lapsed branches set it
            // visible, and the other branches leave it as the layout defines it.
            videoCallHistoryButtonbar = convertView.findViewById(R.id.video_call_history_buttonbar);
            videoCallHistoryHcpProfile = convertView.findViewById(R.id.video_call_history_hcp_profile);
            videoCallHistoryHcpProfile.setVisibility(View.GONE);
            videoCallHistoryReschedule = convertView.findViewById(R.id.video_call_history_reschedule);
            videoCallHistoryReschedule.setVisibility(View.GONE);
            video_call_card_request_call_btn = convertView.findViewById(R.id.video_call_card_request_call_btn);
            video_call_card_request_call_btn.setVisibility(View.GONE);
            video_call_card_report_call_btn = convertView.findViewById(R.id.video_call_card_report_call_btn);
            video_call_card_report_call_btn.setVisibility(View.GONE);
            videoCallHistoryHCPViewLog = convertView.findViewById(R.id.video_call_history_hcp_view_log);
            videoCallHistoryHCPViewLog.setVisibility(View.GONE);
            videoCallHistoryFollowUpCall = convertView.findViewById(R.id.video_call_history_followUpCall);
            videoCallHistoryFollowUpCall.setVisibility(View.GONE);
            videoCallHistoryNotes = convertView.findViewById(R.id.video_call_history_notes);
            videoCallHistoryNotes.setVisibility(View.GONE);
            ivAccept = convertView.findViewById(R.id.ivAccept);
            ivAccept.setVisibility(View.GONE);
            ivCancel = convertView.findViewById(R.id.ivCancel);
            ivCancel.setVisibility(View.GONE);
            callicon = convertView.findViewById(R.id.callicon);
            vitalsLay = convertView.findViewById(R.id.vitalsLay);


            // The call button starts hidden and disabled state is decided per bind. Only the
            // Approved branch shows it.
            videoCallHistoryCallImageButton = convertView.findViewById(R.id.video_call_history_call_imageButton);
            videoCallHistoryCallImageButton.setVisibility(View.GONE);

            videoCallHistoryRequestbyContainer = convertView.findViewById(R.id.video_call_history_requestby_container);
            videoCallHistoryRequestbyContainer.setVisibility(View.GONE);
            videoCallHistoryCallStatusContainer = convertView.findViewById(R.id.video_call_history_call_status_container);
            videoCallHistoryCallStatusContainer.setVisibility(View.GONE);
            videoCallHistoryPayStatusContainer = convertView.findViewById(R.id.video_call_history_pay_status_container);
            videoCallHistoryPayStatusContainer.setVisibility(View.GONE);
            videoCallHistoryCancelrejectReasonContainer = convertView.findViewById(R.id.video_call_history_callreject_reason_container);
            videoCallHistoryCancelrejectReasonContainer.setVisibility(View.GONE);
        }

        /**
         * Fills the row in three passes. First come the vitals and symptoms, with the vitals and
         * symptoms rows hidden when they end up empty. Next comes the status branch, which shows
         * views and picks the date label and the three times. Last comes the shared text, the
         * image and the click listeners, which capture mItem for later clicks.
         */
        public void setItem(final CallHistoryDataObject mItem) {

            // All three dates start at the current time. If the status matches none of the
            // branches below, the row shows an empty date label and the current date and time,
            // with the same time at both ends of the range.
            Date requestDateTime = new Date();
            String requestDate = "";
            Date preferredStartTime = new Date();
            Date preferredEndTime = new Date();



            // A String.valueOf guard turns a null getter into the text "null", so a missing value
            // is skipped instead of throwing. Any exception thrown here skips the rest of the
            // vitals and symptoms, but binding carries on below.
            try {
                // The text "null" (or no value, when the reply had no vitalTest) leaves the field
                // as the layout set it. A lone "/" is shown as blank.
                if (!String.valueOf(mItem.getBp()).equals("null")) {
                    if (mItem.getBp().equals("/")) {
                        video_call_history_bp.setText("");
                    } else {
                        video_call_history_bp.setText(mItem.getBp());
                    }

                }
                if (!String.valueOf(mItem.getSugar()).equals("null")) {
                    if (mItem.getSugar().equals("/")) {
                        video_call_history_sugar.setText("");
                    } else {
                        video_call_history_sugar.setText(mItem.getSugar());
                    }

                }
                // Appending an empty string turns the value into text whatever its type. Unlike bp
                // and sugar, a lone slash is shown as it is.
                if (!String.valueOf(mItem.getTemperature()).equals("null")) {
                    video_call_history_temperature.setText(mItem.getTemperature()+"");
                }
                if (!String.valueOf(mItem.getPulse()).equals("null")) {
                    video_call_history_pulse.setText(mItem.getPulse()+"");
                }
                // No String.valueOf wrap here, so a null value throws inside the try. The catch
                // below logs it and leaves the symptoms text as it was.
                if (!mItem.getOtherSymptoms().equals("null")) {
                    decribeSymptoms.setText(mItem.getOtherSymptoms()+"");
                }
            } catch (Exception e) {
                Log.e("Error :",""+e);
            }

            // The vitals row is shown if at least one of the four vitals text views has text. That
            // text may come from this bind or from the layout's own text.
            if(video_call_history_bp.getText().toString().length()<1&&video_call_history_pulse.getText().toString().length()<1
                    &&video_call_history_temperature.getText().toString().length()<1&&video_call_history_sugar.getText().toString().length()<1){
                vitalsLay.setVisibility(View.GONE);
            }else{
                vitalsLay.setVisibility(View.VISIBLE);
            }

            // The symptoms row is hidden when the symptoms text view is empty after the pass
            // above.
            if(decribeSymptoms.getText().toString().length()<1){
                descibeSymptomlay.setVisibility(View.GONE);
            }else{
                descibeSymptomlay.setVisibility(View.VISIBLE);
            }
            // Status strings are compared ignoring case, so "pending" and "PENDING" both match.
            // The first branch that matches wins.
            if (mItem.getStatus().equalsIgnoreCase("Pending")) {
                videoCallHistoryHcpProfile.setVisibility(View.VISIBLE);
                videoCallHistoryReschedule.setVisibility(View.VISIBLE);
                ivCancel.setVisibility(View.VISIBLE);
                // Only a patient's request gets the accept action. In that case the cancel
                // button's label is changed to "Reject", and that label text is later sent as the
                // new status in openDialog.
                if(mItem.getRequestedBy().equalsIgnoreCase("Patient")){
                    ivAccept.setVisibility(View.VISIBLE);
                    reject.setText("Reject");

                }
                requestDate = "Requested ";
                // Server times are seconds and Date takes milliseconds, so each is multiplied by
                // 1000. For example, 1700000000 becomes 1700000000000 ms. The string must be a
                // plain decimal number, or parseLong throws.
                requestDateTime.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                preferredStartTime.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                preferredEndTime.setTime(Long.parseLong(mItem.getPreferred_to_time()) * 1000);
            } else if (mItem.getStatus().equalsIgnoreCase("Approved")) {
                videoCallHistoryRequestbyContainer.setVisibility(View.VISIBLE);
                videoCallHistoryPayStatusContainer.setVisibility(View.VISIBLE);
                videoCallHistoryHcpProfile.setVisibility(View.VISIBLE);
                videoCallHistoryReschedule.setVisibility(View.VISIBLE);
                ivCancel.setVisibility(View.VISIBLE);
                videoCallHistoryCallImageButton.setVisibility(View.VISIBLE);
                // Server times are in seconds
                Long approvedStartSeconds =Long.parseLong(mItem.getApproved_start_time());
                // Current time cut down to whole seconds, to match the server's approved start
                // time.
                Long nowSeconds =System.currentTimeMillis()/1000;
                // The call can start once the approved start is strictly in the past. For example,
                // a start of 1000 and a now of 1200 enables the button, while a start of 1200 and
                // a now of 1200 leaves it disabled and the icon as the layout sets it.
                if(approvedStartSeconds<nowSeconds){
                    videoCallHistoryCallImageButton.setEnabled(true);
                    callicon.setImageResource(R.mipmap.icon_videocallactive);
                    calltext.setVisibility(View.VISIBLE);
                    calltext.setText("Start call now");}else{
                    videoCallHistoryCallImageButton.setEnabled(false);
                }
                // Approved, completed and any later branches that use approved times label the
                // date "Scheduled". Request-stage statuses use "Requested".
                requestDate = "Scheduled ";
                requestDateTime.setTime(Long.parseLong(mItem.getApproved_start_time()) * 1000);
                preferredStartTime.setTime(Long.parseLong(mItem.getApproved_start_time()) * 1000);
                preferredEndTime.setTime(Long.parseLong(mItem.getApproved_end_time()) * 1000);
            } else if (mItem.getStatus().equalsIgnoreCase("completed")) {
                videoCallHistoryRequestbyContainer.setVisibility(View.VISIBLE);
                videoCallHistoryHcpProfile.setVisibility(View.VISIBLE);
                videoCallHistoryHCPViewLog.setVisibility(View.VISIBLE);
                videoCallHistoryCallStatusContainer.setVisibility(View.VISIBLE);
                videoCallHistoryFollowUpCall.setVisibility(View.VISIBLE);
                videoCallHistoryNotes.setVisibility(View.VISIBLE);
                video_call_card_request_call_btn.setVisibility(View.VISIBLE);
                video_call_card_report_call_btn.setVisibility(View.GONE);
                // The match is exact and case-sensitive, so "ghana" does not show the report
                // button.
                if (mItem.getCountry() != null && !mItem.getCountry().equals("") && (mItem.getCountry().equals("Ghana")))
                {
                    video_call_card_report_call_btn.setVisibility(View.VISIBLE);
                }
                requestDate = "Scheduled ";
                requestDateTime.setTime(Long.parseLong(mItem.getApproved_start_time()) * 1000);
                preferredStartTime.setTime(Long.parseLong(mItem.getApproved_start_time()) * 1000);
                preferredEndTime.setTime(Long.parseLong(mItem.getApproved_end_time()) * 1000);
            } else if (mItem.getStatus().equalsIgnoreCase("cancelled")) {
                videoCallHistoryRequestbyContainer.setVisibility(View.VISIBLE);
                videoCallHistoryButtonbar.setVisibility(View.VISIBLE);
                videoCallHistoryCallStatusContainer.setVisibility(View.VISIBLE);
                videoCallHistoryCancelrejectReasonContainer.setVisibility(View.VISIBLE);
                videoCallHistoryFollowUpCall.setVisibility(View.VISIBLE);
                videoCallHistoryCallrejectReasonLabel.setText("Reason for Cancellation:");
                requestDate = "Requested ";
                requestDateTime.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                preferredStartTime.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                preferredEndTime.setTime(Long.parseLong(mItem.getPreferred_to_time()) * 1000);
            } else if (mItem.getStatus().equalsIgnoreCase("rejected")) {
                videoCallHistoryRequestbyContainer.setVisibility(View.VISIBLE);
                videoCallHistoryButtonbar.setVisibility(View.VISIBLE);
                videoCallHistoryCallStatusContainer.setVisibility(View.VISIBLE);
                videoCallHistoryCancelrejectReasonContainer.setVisibility(View.VISIBLE);
                videoCallHistoryCallrejectReasonLabel.setText("Reason for Rejection:");
                videoCallHistoryFollowUpCall.setVisibility(View.VISIBLE);
                requestDate = "Requested ";
                requestDateTime.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                preferredStartTime.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                preferredEndTime.setTime(Long.parseLong(mItem.getPreferred_to_time()) * 1000);
            } else if (mItem.getStatus().equalsIgnoreCase("expired")) {
                videoCallHistoryRequestbyContainer.setVisibility(View.VISIBLE);
                videoCallHistoryButtonbar.setVisibility(View.VISIBLE);
                videoCallHistoryCallStatusContainer.setVisibility(View.VISIBLE);
                videoCallHistoryFollowUpCall.setVisibility(View.VISIBLE);
                requestDate = "Requested ";
                requestDateTime.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                preferredStartTime.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                preferredEndTime.setTime(Long.parseLong(mItem.getPreferred_to_time()) * 1000);
            } else if (mItem.getStatus().equalsIgnoreCase("Approved Lapsed")) {
                videoCallHistoryRequestbyContainer.setVisibility(View.VISIBLE);
                videoCallHistoryButtonbar.setVisibility(View.VISIBLE);
                videoCallHistoryCallStatusContainer.setVisibility(View.VISIBLE);
                videoCallHistoryFollowUpCall.setVisibility(View.VISIBLE);
                videoCallHistoryNotes.setVisibility(View.VISIBLE);
                requestDate = "Requested ";
                requestDateTime.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                preferredStartTime.setTime(Long.parseLong(mItem.getPreferred_from_time()) * 1000);
                preferredEndTime.setTime(Long.parseLong(mItem.getPreferred_to_time()) * 1000);
            }
            // The patient name goes in the view whose id is named for the doctor.
            textPatientName.setText(mItem.getPatientName());
            video_call_history_appointmentId.setText(mItem.getId());
            textCallReason.setText(mItem.getReason());
            // The label chosen by the status branch is joined to the formatted date, giving for
            // example "Requested " followed by the date text.
            textRequestedDate.setText(requestDate + Utils.displayDateFormat.format(requestDateTime));
            // Builds "start to end" from the two dates picked by the status branch, using the
            // shared time format for both ends.
            textPreferredCallTime.setText(Utils.displayTimeFormat.format(preferredStartTime.getTime()) + " " + "to" + " " + Utils.displayTimeFormat.format(preferredEndTime.getTime()));
            // The image is loaded from the portal's user upload folder, with the patient image
            // name added straight onto the path.
            Picasso.with(mContext).load("https://clinic-portal.example/MediaUploads/UserUpload/" + mItem.getPatientImage()).into(videoCallHistoryPatientImage);

            // This text is what the cancel button reads later to decide whether to warn about a
            // charge.
            videoCallHistoryPaymentStatus.setText(mItem.getTransactionStatus());
            videoCallHistoryCallStatus.setText(mItem.getStatus());
            videoCallHistoryCallRequestby.setText(mItem.getRequestedBy());
            // The same reason field fills the text for both cancellation and rejection. Only the
            // label set by the status branch tells them apart.
            videoCallHistoryCallRejectReason.setText(mItem.getCancelled_reason());
            // Copied into final locals so the anonymous listeners below can capture them.
            final String country = mItem.getCountry();
            final String age = mItem.getAge();
            final String gender = mItem.getGender();
            // Opens the clinical profile for this appointment. The patient id is sent under both
            // "patient" and "patientId".
            videoCallHistoryHcpProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(mContext, ClinicalProfile.class);
                    intent.putExtra("AppointmentId", mItem.getId());
                    intent.putExtra("patient", mItem.getPatient_id());
                    intent.putExtra("patientName",mItem.getPatientName());
                    intent.putExtra("patientCountry",country);
                    intent.putExtra("PatientImage",mItem.getPatientImage());
                    intent.putExtra("patientId", mItem.getPatient_id());
                    mContext.startActivity(intent);
                }
            });

            String preferredStartTimeString = Utils.displayDateFormat.format(preferredStartTime);

            // Both branches start the seven-day schedule screen in "Reschedule" mode, with this
            // appointment id and today's date as the preferred date.
            videoCallHistoryReschedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (country.equals("India")) {
                        Calendar calendar = Calendar.getInstance();
                        Date date = calendar.getTime();
                        final Intent intent = new Intent(mContext, NextSevenDaySchedualActivity.class);
                        intent.putExtra("AppointmentType", "Reschedule");
                        intent.putExtra("AppointmentId", mItem.getId());
                        intent.putExtra("preferDate", Utils.displayDateFormat.format(date));
                        mContext.startActivity(intent);
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        Date date = calendar.getTime();
                        final Intent intent = new Intent(mContext, NextSevenDaySchedualActivity.class);
                        intent.putExtra("AppointmentType", "Reschedule");
                        intent.putExtra("AppointmentId", mItem.getId());
                        intent.putExtra("preferDate", Utils.displayDateFormat.format(date));
                        mContext.startActivity(intent);
                    }
                }
            });

            // Starts the same schedule screen as reschedule, but with "FollowUP" as the
            // appointment type. It also adds the patient id, which reschedule does not send.
            videoCallHistoryFollowUpCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, NextSevenDaySchedualActivity.class);
                    intent.putExtra("AppointmentId", mItem.getId());
                    Calendar calendar = Calendar.getInstance();
                    Date date = calendar.getTime();
                    intent.putExtra("preferDate", Utils.displayDateFormat.format(date));
                    intent.putExtra("AppointmentType", "FollowUP");
                    intent.putExtra("patientId", mItem.getPatient_id());
                    mContext.startActivity(intent);
                }
            });
            // Opens the report web view built by ReportWebView.getStartIntent for this appointment
            // id. The instance made on the first line is not used to build the intent.
            video_call_card_report_call_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportWebView reportWebView = new ReportWebView();
                    Intent intent = ReportWebView.getStartIntent(mContext, mItem.getId());
                    mContext.startActivity(intent);
                }
            });
            // Chooses the prescription screen from the patient's country. An empty country or
            // "United States" opens the web details screen with no extras. Any other country opens
            // PrescriptionActivity with the patient's details.
            video_call_card_request_call_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if((mItem.getCountry() != null && mItem.getCountry().equals(""))||mItem.getCountry().equals("United States"))
                    {
                        Intent intent = new Intent(mContext, PatientWebDetials.class);
                        mContext.startActivity(intent);
                    }
                  else {
                        Intent intent = new Intent(mContext, PrescriptionActivity.class);
                        intent.putExtra("AppointmentId", mItem.getId());
                        intent.putExtra("patient", mItem.getPatient_id());
                        intent.putExtra("patientName", mItem.getPatientName());
                        intent.putExtra("patientage", mItem.getAge());
                        intent.putExtra("patientgender", mItem.getGender());
                        intent.putExtra("patientphone", mItem.getPhone());
                        intent.putExtra("patientemail", mItem.getEmail());
                        intent.putExtra("patientmedicalid", mItem.getMedical_id());
                        intent.putExtra("patientaddress", mItem.getAddress());
                        intent.putExtra("patientId", mItem.getPatient_id());
                        mContext.startActivity(intent);
                    }
                }
            });

            // Opens the notes screen with the appointment id, the patient id under two keys, and
            // the patient name.
            videoCallHistoryNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, Notes.class);
                    intent.putExtra("AppointmentId", mItem.getId());
                    intent.putExtra("patient", mItem.getPatient_id());
                    intent.putExtra("patientName", mItem.getPatientName());
                    intent.putExtra("patientId", mItem.getPatient_id());
                    mContext.startActivity(intent);
                }
            });

            // Sends the call log request for this appointment. The reply opens a dialog that lists
            // each logged call.
            videoCallHistoryHCPViewLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The session id is read from preferences on each click, so a sign-in made
                    // after binding is picked up.
                    AppPreferences appPreferences = new AppPreferences(mContext);
                    // The log button stays unclickable until the close button of the log dialog
                    // turns it back on, or the request fails. Codes other than 0 leave it off.
                    videoCallHistoryHCPViewLog.setClickable(false);
                    new GetCallLog(appPreferences.getSessionId(), mItem.getId(), TimeZone.getDefault().getID(), mItem.getPatientName());
                }
            });


            // Accepting does not change the status straight away. It first asks the server for
            // free time blocks, and the blocks dialog takes over from there.
            ivAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.printLogs("ivAccept onClick");
                    AppPreferences appPreferences = new AppPreferences(mContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("SessionId", appPreferences.getSessionId());
                        // Reads the HCP id from stored preferences. If no HCP is stored, this line
                        // fails before the request is sent.
                        jsonObject.put("HCP_Id", appPreferences.getHCP().HCPId);
                        jsonObject.put("AppointmentId", mItem.getId());
                        jsonObject.put("Device_Timezone", TimeZone.getDefault().getID());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The constructor sends the request at once, so nothing else needs to be
                    // called.
                    new getAvailableCallBlocks(jsonObject,"Pending");
                }
            });

            // Starts cancel or reject. A payment that is already processing or successful first
            // gets an extra confirmation dialog. Either way, openDialog then collects the reason.
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check uses the payment text shown on the row, not the data object, and
                    // ignores case. "Success" and "PROCESSING" both lead to the warning.
                    if(videoCallHistoryPaymentStatus.getText().toString().equalsIgnoreCase("processing")||videoCallHistoryPaymentStatus.getText().toString().equalsIgnoreCase("success")) {
                        final Dialog two_buttons_dialog = new Dialog(mContext, R.style.ThemeDialogCustom);
                        two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                        two_buttons_dialog.setCanceledOnTouchOutside(false);
                        two_buttons_dialog.show();

                        TextView two_buttons_dialog_ok_title = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                        TextView two_buttons_dialog_ok_message = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                        Button two_buttons_dialog_ok_button = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                        Button two_buttons_dialog_cancel_button = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);

                        two_buttons_dialog_ok_title.setText("Alert!");
                        two_buttons_dialog_ok_message.setGravity(Gravity.START);
                        two_buttons_dialog_ok_message.setText(" Patient is been already charged with fees for this call, So if you really can not do this call than only cancel the call. \n Your account may be charged with call cancellation penalty. \nAre you sure you want to cancel this request?");
                        two_buttons_dialog_ok_button.setText("Ok");
                        two_buttons_dialog_cancel_button.setText("Cancel");

                        two_buttons_dialog_ok_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sends the row's current button label, "Reject" or the layout's
                                // default, as the new status. It then dismisses the warning
                                // dialog.
                                openDialog(mItem.getId(),reject.getText().toString());
                                two_buttons_dialog.dismiss();
                            }
                        });

                        two_buttons_dialog_cancel_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                two_buttons_dialog.dismiss();
                            }
                        });
                    } else{
                        // With no payment taken, the warning is skipped and the reason dialog
                        // opens straight away.
                        openDialog(mItem.getId(),reject.getText().toString());
                    }

                }
            });


            // Only Approved rows show this button. A tap does nothing unless the context is
            // VideocallHistoryActivity and the device is online.
            videoCallHistoryCallImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppPreferences appPreferences = new AppPreferences(mContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("SessionId", appPreferences.getSessionId());
                        jsonObject.put("UserType", "HCP");
                        // The appointment id is sent as a JSON number. A non-numeric id throws
                        // NumberFormatException, which the JSONException catch does not handle.
                        jsonObject.put("AppointmentId", Integer.parseInt(mItem.getId()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mContext instanceof VideocallHistoryActivity) {
                        if (Utils.isOnline((VideocallHistoryActivity) mContext)) {
                            ((VideocallHistoryActivity) mContext).startCall(jsonObject, mItem.getPatientName(),mItem.getPatient_id());
                        }
                    }

                }
            });
        }

        /**
         * One call log request per click. The constructor sends it, and notifySuccess fills and
         * shows the log dialog. The stored fields are kept so the callbacks can use patientName.
         */
        private class GetCallLog implements VolleyInterface {
            String sessionId, id, timeZone, patientName;

            /**
             * Builds the payload from the session, appointment id and device time zone, then posts
             * it. When offline, it shows a no-internet message instead, and no callback will run.
             */
            public GetCallLog(String sessionId, String id, String timeZone, String patientName) {
                this.sessionId = sessionId;
                this.id = id;
                this.timeZone = timeZone;
                this.patientName = patientName;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("SessionId", sessionId);
                    jsonObject.put("AppointmentId", id);
                    jsonObject.put("TimeZone", timeZone);
                    VolleyPostRequest volleyPostRequest = new VolleyPostRequest(this, mContext);
                    if (Utils.isOnline(mContext)) {
                        volleyPostRequest.makePOSTRequest("https://clinic-portal.example/mobileappointment/GetAppointmentCallLog", jsonObject, mContext);
                        // The progress dialog is shown after the request is queued. notifySuccess
                        // dismisses it, but notifyError does not.
                        Utils.showProgressDialog(mContext);
                    } else {
                        Utils.showMessageDialog(mContext, mContext.getString(R.string.nointernate_msg));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * Expects a JSON reply with an integer "success" and a "message". A missing key throws
             * JSONException, which is printed, and no dialog appears.
             */
            @Override
            public void notifySuccess(String response) {
                Utils.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resCode = jsonObject.getInt("success");
                    String serverMessage = jsonObject.getString("message");
                    // Code 0 shows the log, 2 shows the server message, and 1 shows the message
                    // and signs out. Any other code does nothing.
                    switch (resCode) {
                        case 0:
                            Dialog hcpCallLogDialog = new Dialog(mContext,R.style.ThemeDialogCustom);
                            hcpCallLogDialog.setContentView(R.layout.appointment_call_log_dialog);
                            hcpCallLogDialog.setCanceledOnTouchOutside(false);
                            hcpCallLogDialog.show();

                            TextView call_log_dialog_hcp_name = hcpCallLogDialog.findViewById(R.id.call_log_dialog_hcp_name);
                            TextView call_log_dialog_nologtext = hcpCallLogDialog.findViewById(R.id.call_log_dialog_nologtext);
                            RecyclerView call_log_dialog_recycler = hcpCallLogDialog.findViewById(R.id.call_log_dialog_recycler);
                            Button call_log_dialog_close = hcpCallLogDialog.findViewById(R.id.call_log_dialog_close);

                            call_log_dialog_hcp_name.setText(patientName);

                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            // The no-log text stays visible when the data array is empty. An empty
                            // list then sits below it.
                            if (jsonArray.length() != 0) {
                                call_log_dialog_nologtext.setVisibility(View.GONE);
                            }

                            // Each entry must have StartTime, Duration, InitiatedBy and Status.
                            // getString throws on a missing key and drops the whole list.
                            ArrayList<AppointmentCallLogDataObject> appointmentCallLogDataObjects = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                AppointmentCallLogDataObject appointmentCallLogDataObject = new AppointmentCallLogDataObject();
                                JSONObject appointmentObject = jsonArray.getJSONObject(i);
                                appointmentCallLogDataObject.setStartTime(appointmentObject.getString("StartTime"));
                                appointmentCallLogDataObject.setDuration(appointmentObject.getString("Duration"));
                                appointmentCallLogDataObject.setInitiatedBy(appointmentObject.getString("InitiatedBy"));
                                appointmentCallLogDataObject.setStatus(appointmentObject.getString("Status"));
                                appointmentCallLogDataObjects.add(appointmentCallLogDataObject);
                            }

                            // A vertical list, because each log entry is one full-width card.
                            call_log_dialog_recycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                            call_log_dialog_recycler.setAdapter(new AppointmentCallLogRecyclerAdapter(appointmentCallLogDataObjects));

                            // Closing the dialog is what makes the view-log button clickable again
                            // after a successful reply.
                            call_log_dialog_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hcpCallLogDialog.dismiss();
                                    videoCallHistoryHCPViewLog.setClickable(true);
                                }
                            });
                            break;
                        case 2:
                            Utils.showMessageDialog(mContext, serverMessage);
                            break;
                        // Code 1 is handled as a session failure: the message is shown, then the
                        // user is signed out.
                        case 1:
                            Utils.showMessageDialog(mContext, serverMessage);
                            Utils.signOut(mContext);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * Shows the error text and makes the view-log button clickable again so the user can
             * retry.
             */
            @Override
            public void notifyError(String error) {
                Utils.showMessageDialog(mContext, "" + error);
                videoCallHistoryHCPViewLog.setClickable(true);
            }
        }
    }

    /**
     * Asks for a reason, then sends the status change through
     * VideocallHistoryActivity.ChangeStatusOfCall. The context must be that activity, or the cast
     * throws once OK is pressed.
     */
    private void openDialog(final String strAppointmentId, final String cancelOrReject) {
        final Dialog dialog = new Dialog(mContext, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.dialog_ask_call_cancel_reason);
        final EditText editCallCancelReason = dialog.findViewById(R.id.editCallCancelReason);
        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leading and trailing spaces are trimmed, so a reason made only of spaces counts
                // as empty.
                String strCallCancelReason = editCallCancelReason.getText().toString().trim();
                // An empty reason keeps the dialog open and sends nothing.
                if (strCallCancelReason.length() <= 0) {
                    return;
                }
                dialog.dismiss();

                AppPreferences appPreferences = new AppPreferences(mContext);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("SessionId", appPreferences.getSessionId());
                    // The status sent is the cancel button's label text, so it depends on the text
                    // set in setItem or in the layout.
                    jsonObject.put("status", cancelOrReject);
                    // The word "cancel", in any case, marks the change as made by the HCP under
                    // "cancelled_by". Any other label, such as "Reject", uses "rejected_by".
                    if(cancelOrReject.equalsIgnoreCase("cancel")) {
                        jsonObject.put("cancelled_by", "HCP");
                    } else {
                        jsonObject.put("rejected_by", "HCP");
                    }
                    jsonObject.put("AppointmentId", strAppointmentId);
                    // The reason always goes under "cancelled_reason", even when the change is a
                    // rejection.
                    jsonObject.put("cancelled_reason", strCallCancelReason);
                    ((VideocallHistoryActivity) mContext).ChangeStatusOfCall(jsonObject, "Pending");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the free blocks in a two-column grid. The dialog is stored in the shared field, and
     * the block adapter is given that same dialog. strStatus is accepted but not read here.
     */
    private void showAvailableBlocks(ArrayList<CallAvailabilityBlockDTO> callAvailabilityBlockDTOList, String strStatus) {
        dialog = new Dialog(mContext, R.style.ThemeDialogCustom);
        dialog.setContentView(R.layout.dialog_show_call_available_blocks);
        CustomTextView Availability = dialog.findViewById(R.id.Availability);
        // The title reads "Availability" when the list has entries and "No Availability Found"
        // when it is empty. The empty case comes from response code 3.
        if(callAvailabilityBlockDTOList.size()>0)
        {
            Availability.setText("Availability");
        }else{
            Availability.setText("No Availability Found");
        }
        RecyclerView callsBlocksRecyclerView = dialog.findViewById(R.id.callsBlocksRecyclerView);
        callsBlocksRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        callsBlocksRecyclerView.setAdapter(new CallsAvailableBlocksRecyclerAdapter(mContext, callAvailabilityBlockDTOList, dialog));

        dialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the free time blocks for the appointment being accepted. The constructor sends the
     * request, and notifySuccess turns the reply into CallAvailabilityBlockDTO items for
     * showAvailableBlocks.
     */
    public class getAvailableCallBlocks implements VolleyInterface {
        /**
         * The JSON object to send along with the request.
         */
        private JSONObject jsonObject;

        /**
         * The callback is the object itself, so the POST helper reports back to this instance.
         */
        VolleyInterface mRequestCallback;
        VolleyPostRequest mVolleyService;
        String status;

        /**
         * The status string is only stored, then passed on to showAvailableBlocks.
         */
        public getAvailableCallBlocks(JSONObject jsonObject,String strKeyAppoinmentStatus) {
            Utils.printLogs("getAvailableCallBlocks");
            mRequestCallback = this;
            mVolleyService = new VolleyPostRequest(mRequestCallback, mContext);
            this.jsonObject = jsonObject;
            status=strKeyAppoinmentStatus;
            // When offline, a message is shown and no callback will run.
            if (Utils.isOnline(mContext)) {
                mVolleyService.makePOSTRequest("https://clinic-portal.example/mobileappointment/GetAvailableBlockOfAppointment", jsonObject, mContext);
                Utils.showProgressDialog(mContext);
            } else {
                Utils.showMessageDialog(mContext, mContext.getString(R.string.nointernate_msg));
            }

        }

        /**
         * The progress dialog is dismissed before the reply is checked, so it also closes on a
         * null or empty reply.
         */
        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            // A null or empty reply is ignored, with no message shown.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String serverMessage = jsonObject.getString("message");
                    int resCode = jsonObject.getInt("success");
                    // Clears the stored calls data for every reply that parses, before the code is
                    // looked at.
                    Utils.clearCallsDataBase();
                    switch (resCode) {
                        // Code 0 with an empty data array shows nothing at all. Only a non-empty
                        // array opens the blocks dialog.
                        case 0:
                            Utils.printLogs("call success 0");
                            JSONArray callsJsonArray = jsonObject.getJSONArray("data");
                            if (callsJsonArray.length() > 0) {
                                final ArrayList<CallAvailabilityBlockDTO> callAvailabilityBlockDTOList = new ArrayList<>();
                                for (int i = 0; i < callsJsonArray.length(); i++) {
                                    JSONObject callJsonObject = callsJsonArray.getJSONObject(i);
                                    CallAvailabilityBlockDTO callAvailabilityBlockDTO = new CallAvailabilityBlockDTO();
                                    callAvailabilityBlockDTO.blockTitle = callJsonObject.getString("BlockTitle");
                                    // Start and end are read as longs, and must be JSON numbers or
                                    // numeric strings.
                                    callAvailabilityBlockDTO.approvedStartTime = callJsonObject.getLong("BlockStartTime");
                                    callAvailabilityBlockDTO.approvedEndTime = callJsonObject.getLong("BlockEndTime");
                                    callAvailabilityBlockDTO.BlockStatus = callJsonObject.getString("BlockStatus");
                                    // Each block carries the appointment id copied from the
                                    // request payload, not from the reply.
                                    callAvailabilityBlockDTO.AppointmentId = this.jsonObject.getString("AppointmentId");
                                    callAvailabilityBlockDTOList.add(callAvailabilityBlockDTO);
                                }
                                if (callAvailabilityBlockDTOList.size() > 0) {
                                    showAvailableBlocks(callAvailabilityBlockDTOList,status);
                                }
                            }
                            break;
                        // Code 3 opens the dialog with an empty list, which shows "No Availability
                        // Found".
                        case 3:
                            final ArrayList<CallAvailabilityBlockDTO> callAvailabilityBlockDTOList = new ArrayList<>();
                            showAvailableBlocks(callAvailabilityBlockDTOList,status);
                            break;
                        // Code 1 signs the user out. Any code not listed here is ignored.
                        case 1:
                            Utils.signOut(mContext);
                            Utils.dismissProgressDialog();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Shows the error text. The progress dialog from the constructor is not dismissed here.
         */
        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mContext, "" + error);
        }
    }

    /**
     * Posts a status change for an appointment and reports the reply as toasts. The constructor
     * sends it as soon as it is built.
     */
    private class CancelAllCall implements VolleyInterface {

        VolleyInterface mRequestCallback;
        VolleyPostRequest mVolleyService;

        /**
         * The caller supplies the whole JSON payload, which is sent as it is.
         */
        public CancelAllCall(JSONObject jsonObject) {
            mRequestCallback = this;
            mVolleyService = new VolleyPostRequest(mRequestCallback,mContext);
            if (Utils.isOnline(mContext)) {
                mVolleyService.makePOSTRequest("https://clinic-portal.example/mobileappointment/ChangeStatusOfAppointment", jsonObject,mContext);
                Utils.showProgressDialog(mContext);
            } else {
                Utils.showMessageDialog(mContext, mContext.getString(R.string.nointernate_msg));
            }

        }

        /**
         * Reads "message" and "success" from a non-empty reply. Parse errors are printed and
         * otherwise ignored.
         */
        @Override
        public void notifySuccess(String response) {
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String serverMessage = jsonObject.getString("message");
                    int resCode = jsonObject.getInt("success");
                    switch (resCode) {
                        // Success is only logged. No toast is shown and the progress dialog stays
                        // as it is.
                        case 0:
                            Utils.printLogs("call success 0");
                            break;
                        case 2:
                            Toast.makeText(mContext, serverMessage, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(mContext, serverMessage, Toast.LENGTH_SHORT).show();
                            Utils.signOut( mContext );
                            Utils.dismissProgressDialog();
                            break;
                        // Any code other than 0, 1 and 2 shows the server message as a toast.
                        default:
                            Toast.makeText(mContext, serverMessage, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            Utils.showMessageDialog(mContext, "" + error);
        }
    }

    /**
     * Holds one call log entry as four display strings, filled in by GetCallLog from the reply.
     * The values are not formatted.
     */
    public class AppointmentCallLogDataObject {
        private String startTime;
        private String duration;
        private String initiatedBy;
        private String status;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getInitiatedBy() {
            return initiatedBy;
        }

        public void setInitiatedBy(String initiatedBy) {
            this.initiatedBy = initiatedBy;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Lists call log entries inside the log dialog, one call_log_card per entry, in the order the
     * reply gave them.
     */
    public class AppointmentCallLogRecyclerAdapter extends RecyclerView.Adapter<AppointmentCallLogRecyclerAdapter.CallLogViewHolder> {

        private ArrayList<AppointmentCallLogDataObject> appointmentCallLogDataObjectArrayList;

        public AppointmentCallLogRecyclerAdapter(ArrayList<AppointmentCallLogDataObject> appointmentCallLogDataObjectArrayList) {
            this.appointmentCallLogDataObjectArrayList = appointmentCallLogDataObjectArrayList;
        }

        @Override
        public AppointmentCallLogRecyclerAdapter.CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_log_card, parent, false);
            return new AppointmentCallLogRecyclerAdapter.CallLogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AppointmentCallLogRecyclerAdapter.CallLogViewHolder holder, int position) {
            holder.setItem(appointmentCallLogDataObjectArrayList.get(position));
        }


        @Override
        public int getItemCount() {
            return appointmentCallLogDataObjectArrayList.size();
        }

        /**
         * Holds the four text views of one call log card.
         */
        public class CallLogViewHolder extends RecyclerView.ViewHolder {
            public View v;
            private TextView call_log_dialog_card_starttime;
            private TextView call_log_dialog_card_duration;
            private TextView call_log_dialog_card_initiatedby;
            private TextView call_log_dialog_card_status;

            public CallLogViewHolder(View itemView) {
                super(itemView);
                v = itemView;

                call_log_dialog_card_starttime = itemView.findViewById(R.id.call_log_dialog_card_starttime);
                call_log_dialog_card_duration = v.findViewById(R.id.call_log_dialog_card_duration);
                call_log_dialog_card_initiatedby = v.findViewById(R.id.call_log_dialog_card_initiatedby);
                call_log_dialog_card_status = v.findViewById(R.id.call_log_dialog_card_status);
            }

            /**
             * Copies the four strings to their text views as they are. A null value shows as empty
             * text.
             */
            public void setItem(final AppointmentCallLogDataObject aclDataObject) {
                call_log_dialog_card_starttime.setText(aclDataObject.getStartTime());
                call_log_dialog_card_duration.setText(aclDataObject.getDuration());
                call_log_dialog_card_initiatedby.setText(aclDataObject.getInitiatedBy());
                call_log_dialog_card_status.setText(aclDataObject.getStatus());
            }
        }
    }
}
