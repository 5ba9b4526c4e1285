/*
 * Fetches the active monitoring services for one patient and appointment from the clinic portal
 * and shows them as cards in a list. onCreateView packs the stored session id and the two argument
 * ids, as integers, into a JSON body. Constructing RegisteredServieDetail posts that body and
 * shows a progress dialog. The reply reaches notifySuccess, which turns each entry of the "data"
 * array into a Dataobject and installs a new layout manager and ServicesRecyclerAdapter on
 * serviceList. ServicesObjectHolder then puts each Dataobject's seven strings into one card's text
 * views. servicesAdapter and servicesLayoutManager stay null until a reply with success code 0
 * arrives.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredServices extends Fragment {

    private Activity mActivity;
    private AppPreferences mPrefs;
    private static final String TAG = "RegisteredServices";
    String patientId;
    String AppointmentId;
    public RecyclerView.Adapter servicesAdapter;
    public RecyclerView.LayoutManager servicesLayoutManager;
    RecyclerView serviceList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registered_services, container, false);

        mActivity = getActivity();
        mPrefs = new AppPreferences(mActivity);
        // serviceList must be found before the request is sent, because notifySuccess sets its
        // layout manager and adapter directly.
        serviceList = view.findViewById(R.id.servicelist);
        // Both ids must be decimal integer strings, since they are sent as JSON numbers: "42"
        // becomes 42 in the body.
        patientId = getArguments().getString("patientId");
        AppointmentId = getArguments().getString("AppointmentId");
        JSONObject data = new JSONObject();
        try {
            data.put("SessionId", mPrefs.getSessionId());
            data.put("PatientId", Integer.parseInt(patientId));
            data.put("AppointmentId", Integer.parseInt(AppointmentId));
            // Created inside the try, so the request goes out only if every put above succeeded.
            new RegisteredServieDetail(data);

        } catch (JSONException e) {
            // On a JSON error the user sees the exception text in a dialog and no request is made.
            Utils.showMessageDialog(mActivity, e.toString());
        }

        FirebaseCrashlytics.getInstance().log("6RegisteredServicesonCreate");
        Utils.logfile();
        return view;
    }

    private void initialization(View view) {


    }


    /**
     * Passes itself to VolleyPostRequest as the VolleyInterface, so each instance sends one
     * request and receives that request's success or error callback.
     */
    private class RegisteredServieDetail implements VolleyInterface {
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService;

        /**
         * Method to get hit the server using volley class and put the response in OnSuccess method.
         *
         * @param objectRequest object which is to be passed to the server
         */

        public RegisteredServieDetail(JSONObject objectRequest) {
            mVolleyService = new VolleyPostRequest(this, mActivity);
            mVolleyService.makePOSTRequest("https://clinic-portal.example/mobileappointment/GetActiveMonitoringServiceForHCP", objectRequest, mActivity);
            Utils.showProgressDialog(mActivity);

        }

        @Override
        public void notifySuccess(String response) {

            // A null or empty reply is ignored, leaving the list unchanged and no message shown.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject jsonObjectResponse = new JSONObject(response);
                    // "message" and "success" are read before the branch, so both keys are
                    // required even when the reply carries a list; a missing one throws and is
                    // caught below.
                    String message = jsonObjectResponse.getString("message");
                    int success = jsonObjectResponse.getInt("success");

                    ArrayList<Dataobject> servicesAdapterDataList = new ArrayList<>();


                    // 0: list the services, 1: sign out, otherwise show the message
                    switch (success) {
                        case 0:
                            // The list is only attached after the loop finishes, so a single entry
                            // missing a field throws out of the loop and none of the entries are
                            // shown. An empty "data" array yields an adapter with zero cards.
                            for (int i = 0; i < jsonObjectResponse.getJSONArray("data").length(); i++) {
                                Dataobject dataobject = new Dataobject();
                                dataobject.setServiceName(jsonObjectResponse.getJSONArray("data").getJSONObject(i).getString("ServiceName"));
                                dataobject.setStartDate(jsonObjectResponse.getJSONArray("data").getJSONObject(i).getString("StartDate"));
                                dataobject.setEndDate(jsonObjectResponse.getJSONArray("data").getJSONObject(i).getString("EndDate"));

                                // The boolean becomes display text with a trailing period: true
                                // shows "Yes." and false shows "No.".
                                if (jsonObjectResponse.getJSONArray("data").getJSONObject(i).getBoolean("AutoRenew")) {
                                    dataobject.setAutoRenew("Yes.");
                                } else {
                                    dataobject.setAutoRenew("No.");
                                }
                                // Android's org.json getString coerces non-string values to text,
                                // so a numeric AmountPaid such as 25.5 is shown as "25.5".
                                dataobject.setAmountPaid(jsonObjectResponse.getJSONArray("data").getJSONObject(i).getString("AmountPaid"));
                                dataobject.setSubscribe_date(jsonObjectResponse.getJSONArray("data").getJSONObject(i).getString("subscribe_date"));
                                dataobject.setServiceStatus(jsonObjectResponse.getJSONArray("data").getJSONObject(i).getString("ServiceStatus"));

                                servicesAdapterDataList.add(dataobject);
                            }
                            // A fresh layout manager and adapter are built for every successful
                            // reply, replacing whatever the list showed before.
                            servicesLayoutManager = new LinearLayoutManager(getActivity());
                            serviceList.setLayoutManager(servicesLayoutManager);
                            servicesAdapter = new ServicesRecyclerAdapter(getActivity(), servicesAdapterDataList);
                            serviceList.setAdapter(servicesAdapter);
                            break;
                        case 1:
                            // Signs out first and then shows the server's message as a toast.
                            Utils.signOut(mActivity);
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Utils.showMessageDialog(mActivity, message);
                            break;
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed to the log; the user sees nothing.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            // Transport or server errors are shown as a short toast with the error text.
            Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
        }

        /**
         * Keeps a reference to the list built in notifySuccess, and binds cards in the order of
         * the reply's "data" array.
         */
        public class ServicesRecyclerAdapter extends RecyclerView.Adapter<ServicesRecyclerAdapter.ServicesObjectHolder> {
            private ArrayList<Dataobject> servicesDataObjectArrayList;
            private Context context;

            /**
             * This adapter is used to populate the registered services list.
             *
             * @param context                     the context
             * @param servicesDataObjectArrayList the array-list of registered services
             */
            public ServicesRecyclerAdapter(Context context, ArrayList<Dataobject> servicesDataObjectArrayList) {
                this.context = context;
                this.servicesDataObjectArrayList = servicesDataObjectArrayList;
            }

            @Override
            public ServicesRecyclerAdapter.ServicesObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflates without attaching, because RecyclerView adds the card itself; passing
                // the parent still gives the card the parent's layout parameters.
                View serviceCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_registered, parent, false);

                return new ServicesRecyclerAdapter.ServicesObjectHolder(serviceCard);

            }

            @Override
            public void onBindViewHolder(ServicesRecyclerAdapter.ServicesObjectHolder holder, int position) {

                // Each field is copied as stored, so AutoRenew already holds "Yes." or "No." here.
                Dataobject servicesDataObject = servicesDataObjectArrayList.get(position);
                holder.ServiceName.setText(servicesDataObject.getServiceName());
                holder.StartDate.setText(servicesDataObject.getStartDate());
                holder.EndDate.setText(servicesDataObject.getEndDate());
                holder.AutoRenew.setText(servicesDataObject.getAutoRenew());
                holder.AmountPaid.setText(servicesDataObject.getAmountPaid());
                holder.subscribe_date.setText(servicesDataObject.getSubscribe_date());
                holder.ServiceStatus.setText(servicesDataObject.getServiceStatus());
            }

            @Override
            public int getItemCount() {
                return servicesDataObjectArrayList.size();
            }

            /**
             * Looks up the seven text views once per card, so rebinding a recycled card only sets
             * text.
             */
            public class ServicesObjectHolder extends RecyclerView.ViewHolder {
                TextView ServiceName;
                TextView StartDate;
                TextView EndDate;
                TextView AmountPaid;
                TextView AutoRenew;
                TextView subscribe_date;
                TextView ServiceStatus;
                RecyclerView periodPriceRecyclerView;

                public ServicesObjectHolder(View servicesCard) {
                    super(servicesCard);


                    ServiceName = servicesCard.findViewById(R.id.servicename);
                    StartDate = servicesCard.findViewById(R.id.startdate);
                    EndDate = servicesCard.findViewById(R.id.enddate);
                    AmountPaid = servicesCard.findViewById(R.id.amountpaid);
                    AutoRenew = servicesCard.findViewById(R.id.autorenew);
                    subscribe_date = servicesCard.findViewById(R.id.subscribedate);
                    ServiceStatus = servicesCard.findViewById(R.id.servicestatus);

                }
            }
        }

        /**
         * Plain holder of display strings for one service, filled by notifySuccess and read by
         * onBindViewHolder.
         */
        class Dataobject {

            String ServiceName;
            String StartDate;
            String EndDate;
            String AmountPaid;
            String AutoRenew;
            String subscribe_date;
            String ServiceStatus;

            public String getServiceName() {
                return ServiceName;
            }

            public void setServiceName(String serviceName) {
                ServiceName = serviceName;
            }

            public String getStartDate() {
                return StartDate;
            }

            public void setStartDate(String startDate) {
                StartDate = startDate;
            }

            public String getEndDate() {
                return EndDate;
            }

            public void setEndDate(String endDate) {
                EndDate = endDate;
            }

            public String getAmountPaid() {
                return AmountPaid;
            }

            public void setAmountPaid(String amountPaid) {
                AmountPaid = amountPaid;
            }

            public String getAutoRenew() {
                return AutoRenew;
            }

            public void setAutoRenew(String autoRenew) {
                AutoRenew = autoRenew;
            }

            public String getSubscribe_date() {
                return subscribe_date;
            }

            public void setSubscribe_date(String subscribe_date) {
                this.subscribe_date = subscribe_date;
            }

            public String getServiceStatus() {
                return ServiceStatus;
            }

            public void setServiceStatus(String serviceStatus) {
                ServiceStatus = serviceStatus;
            }
        }
    }
}
