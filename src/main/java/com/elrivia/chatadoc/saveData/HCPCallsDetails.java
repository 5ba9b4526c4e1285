/*
 * Refreshes the locally stored calls for the signed-in HCP. Building an instance sends a POST with
 * the session id and HCP id, and the success callback clears the call store and then parses each
 * returned appointment into a CallDTO. Appointments whose end time has passed are dropped, and the
 * rest are saved through CallListRepository. Each approved call whose start is still ahead also
 * gets an exact wake-up alarm that fires VideoCallAlarmReceiver. A success code of 1 instead shows
 * the server message and signs the user out.
 */
package com.elrivia.chatadoc.saveData;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elrivia.chatadoc.receiver.VideoCallAlarmReceiver;
import com.elrivia.chatadoc.repository.CallListRepository;
import com.elrivia.chatadoc.structure.CallDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Constants;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HCPCallsDetails implements Constants {
    private Context mContext;

    /**
     * All the work starts in the constructor, so creating an instance is the whole trigger; the
     * result arrives later through the nested callback, which reads mContext from this object.
     */
    public HCPCallsDetails(Context mContext) {
        Utils.printLogs("Refresh Call Service");
        this.mContext = mContext;

        AppPreferences appPreferences = new AppPreferences(mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SessionId", appPreferences.getSessionId());
            jsonObject.put("HCPId", appPreferences.getHCP().HCPId);
            // The request type is sent exactly as written, including its trailing space.
            jsonObject.put("RequestType", "Pending ");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request object is not kept; the Volley request holds the callback that drives the
        // rest.
        new GetAppointmentList(jsonObject);
    }

    private class GetAppointmentList implements VolleyInterface {

        private JSONObject jsonObject;
        VolleyPostRequest mVolleyService;
        /**
         * Field initializers run before the constructor body, so this reference is set when the
         * request is built.
         */
        VolleyInterface mRequestCallback = this;

        public GetAppointmentList(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mRequestCallback, mContext);
            this.jsonObject = jsonObject;
            mVolleyService.makePOSTRequest("https://clinic.example/mobileappointment/GetAppointmentListForHCP", jsonObject, mContext);
        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            // The store is cleared before the response is parsed, so a failure further down leaves
            // it holding only the calls saved before that failure.
            Utils.clearCallsDataBase();
            try {
                JSONObject responseObject = new JSONObject(response);
                String message = responseObject.getString("message");
                int success = responseObject.getInt("success");

                // 0 carries appointment data, 1 shows the message and signs out, and any other
                // code is ignored even though the store was already cleared.
                switch (success) {
                    case 0:
                        JSONArray jsonArray = responseObject.getJSONArray("data");
                        // An empty array saves nothing and leaves the store empty.
                        if (jsonArray.length() > 0) {
                            CallListRepository repository = CallListRepository.getInstance();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dataObject = jsonArray.getJSONObject(i);
                                CallDTO call = new CallDTO();
                                call.callStatus = dataObject.getString("status");
                                call.appointmentId = dataObject.getString("id");
                                call.HCP_id = dataObject.getString("patient_id");
                                String requestTime = dataObject.getString("requested_time");
                                // If parsing throws, the catch below ends the whole loop, and the
                                // remaining entries are skipped.
                                Date requestDate = Utils.serverDateTimeFormat.parse(requestTime);
                                call.requestedTime = Utils.displayDateFormat.format(requestDate);

                                Date preferredFromTimeDate = new Date();
                                // The server sends epoch seconds; multiplying by 1000 gives
                                // milliseconds, e.g. 1700000000 becomes 1700000000000.
                                preferredFromTimeDate.setTime(dataObject.getLong("preferred_from_time") * 1000);
                                call.preferredFromTime = Utils.dateTimeFormat.format(preferredFromTimeDate);

                                Date preferredToTimeDate = new Date();
                                preferredToTimeDate.setTime(dataObject.getLong("preferred_to_time") * 1000);
                                call.preferredToTime = Utils.dateTimeFormat.format(preferredToTimeDate);

                                Utils.printLogs("-----");
                                call.callReason = dataObject.getString("reason");
                                call.tokboxSessionId = dataObject.getString("tokbox_session_id");
                                call.approvedOnTime = dataObject.getString("approved_on_time");
                                call.patientStatus = dataObject.getString("patient_status");
                                call.cancelledReason = dataObject.getString("cancelled_reason");
                                call.cancelledBy = dataObject.getString("cancelled_by");
                                call.rejectedBy = dataObject.getString("rejected_by");
                                // The status is compared without case, so "approved" and
                                // "APPROVED" also take this branch.
                                if (call.callStatus.equalsIgnoreCase("Approved")) {
                                    Utils.printLogs("approved calls");
                                    Date approvedStartDate = new Date();
                                    approvedStartDate.setTime(dataObject.getLong("approved_start_time") * 1000);
                                    call.approvedStartTime = Utils.displayTimeFormat.format(approvedStartDate);
                                    call.approvedDate = Utils.displayDateFormat.format(approvedStartDate);
                                    call.approvedStartDateTime = approvedStartDate;
                                    Date endDate = new Date();
                                    endDate.setTime(dataObject.getLong("approved_end_time") * 1000);
                                    call.approvedEndTime = Utils.displayTimeFormat.format(endDate);
                                    call.approvedEndDateTime = endDate;

                                    // removing calls which are over
                                    Calendar finalDate = Calendar.getInstance();
                                    finalDate.setTimeInMillis(dataObject.getLong("approved_end_time") * 1000);
                                    Long currentMillsec = new Date().getTime();

                                    // A call whose approved end is in the past is neither saved
                                    // nor alarmed, because continue skips the save at the end of
                                    // the loop.
                                    if (finalDate.getTimeInMillis() < currentMillsec) {
                                        Utils.printLogs("skipped");
                                        continue;
                                    }
                                    // The alarm is set before the save, and only for calls whose
                                    // end has not yet passed.
                                    setApprovedCallAlarms(call, call.approvedStartDateTime.getTime());
                                } else if (call.callStatus.equalsIgnoreCase("Pending")) {
                                    // removing calls which are over
                                    Calendar finalDate = Calendar.getInstance();
                                    // A pending call is kept until its preferred window closes,
                                    // judged by preferred_to_time.
                                    finalDate.setTimeInMillis(dataObject.getLong("preferred_to_time") * 1000);
                                    Long currentMillsec = new Date().getTime();

                                    if (finalDate.getTimeInMillis() < currentMillsec ) {
                                        Utils.printLogs("skipped");
                                        continue;
                                    }
                                }
                                // Statuses other than Approved and Pending reach this save with no
                                // time check.
                                repository.saveOrUpdate(call);
                            }
                        }

                        break;
                    case 1:
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        Utils.signOut(mContext);

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void notifyError(String error) {
            // This path only shows a toast; the store is not cleared.
            Toast.makeText(mContext, "" + error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Schedules one exact alarm per appointment at the approved start time, and skips it when that
     * time is not in the future.
     */
    private void setApprovedCallAlarms(CallDTO call, Long callAlertTime) {
        Utils.printLogs("setApprovedCallAlarms");
        Calendar alertCalendar = Calendar.getInstance();
        alertCalendar.setTimeInMillis(callAlertTime);
        Calendar currentTime = Calendar.getInstance();
        // A start at or before now returns without an alarm; e.g. a call that began five minutes
        // ago but has not ended is saved yet never alarmed.
        if (alertCalendar.compareTo(currentTime) <= 0) {
            return;
        }
        long timeInMilliseconds = alertCalendar.getTimeInMillis();
        Utils.printLogs("call AlertTime " + timeInMilliseconds);
        // create intents
        Intent intent = new Intent(mContext, VideoCallAlarmReceiver.class);
        // Passing CallDTO as an extra requires it to be Serializable or Parcelable, and the
        // receiver reads it back under the same key.
        intent.putExtra("Call", call);
        // The request code is the parsed appointment id, and a non-numeric id throws
        // NumberFormatException. Intents that differ only in extras match, so a PendingIntent for
        // the same id is reused, its extras updated to this call, and setting it again replaces
        // the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                mContext.getApplicationContext(),
                Integer.parseInt(call.appointmentId),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) mContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device, and setExact asks for delivery
        // at that moment rather than within a batched window.
        am.setExact(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);

    }
}
