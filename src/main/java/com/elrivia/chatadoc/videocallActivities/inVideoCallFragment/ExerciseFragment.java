/*
 * Fetches the exercises assigned to a patient for one appointment and lists each one's name, days,
 * times and image. onCreateView reads patientId and AppointmentId from the arguments, builds the
 * request body, and creates an ExersiceDetail; that constructor posts the body and shows a
 * progress dialog. ExersiceDetail receives the reply as the Volley callback, flattens each
 * exercise into a Dataobject, and binds the list to exerciseList through its inner
 * ServicesRecyclerAdapter. Both inner classes read the fragment's mActivity, so onCreateView must
 * set it before the request is made.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseFragment extends Fragment {
    private static final String TAG = ExerciseFragment.class.getSimpleName();
    /**
     * These are assigned only when a status 0 reply arrives, and each such reply replaces them.
     */
    public RecyclerView.Adapter exerciseAdapter;
    public RecyclerView.LayoutManager exerciseLayoutManager;
    /**
     * notifySuccess attaches its adapter to this view, so it must be found before any reply is
     * handled.
     */
    RecyclerView exerciseList;
    String patientId, AppointmentId;
    private Activity mActivity;
    private AppPreferences mPrefs;

    public ExerciseFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise, container,
                false);

        mActivity = getActivity();
        mPrefs = new AppPreferences(mActivity);
        // Runs before the request is built so that exerciseList is already bound when the reply is
        // handled.
        initialization(view);

        patientId = getArguments().getString("patientId");
        AppointmentId = getArguments().getString("AppointmentId");

        JSONObject data = new JSONObject();
        try {
            data.put("SessionId", mPrefs.getSessionId());
            // Both ids arrive as strings but are sent as integers, so the arguments must hold
            // decimal digits such as "42". Integer.parseInt throws NumberFormatException for any
            // other text.
            data.put("PatientId", Integer.parseInt(patientId));
            data.put("AppointmentId", Integer.parseInt(AppointmentId));
            // The instance is not stored. Its constructor sends the request and passes the
            // instance itself as the callback for the reply.
            new ExersiceDetail(data);
        } catch (JSONException e) {

            // A JSON build error is shown in a dialog, and because the constructor call comes
            // after the puts, no request is sent.
            Utils.showMessageDialog(mActivity, e.toString());
        }

        FirebaseCrashlytics.getInstance().log("6" + TAG + "onCreate");
        Utils.logfile();
        return view;
    }

    private void initialization(View view) {
        exerciseList = view.findViewById(R.id.exerciseList);


    }

    private class ExersiceDetail implements VolleyInterface {
        /**
         * Field initializers run before the constructor body, so this already refers to the new
         * instance when it is handed to VolleyPostRequest below.
         */
        VolleyInterface mResultCallback = ExersiceDetail.this;
        VolleyPostRequest mVolleyService;
        public ExersiceDetail(JSONObject data) {
            mVolleyService = new VolleyPostRequest(mResultCallback, ExerciseFragment.this.mActivity);

            mVolleyService.makePOSTRequest("https://clinic-portal.example/mobileappointment/GetActivatedExerciseAssign", data, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String response) {

            // A null or empty reply is ignored entirely.
            if (response != null && !response.equals("")) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String message = obj.getString("message");
                    int status = obj.getInt("success");


                    // A new list is built for each reply, and status 0 gives exerciseList a fresh
                    // adapter over it.
                    ArrayList<Dataobject> listdata = new ArrayList<>();
                    switch (status) {
                        case 0:
                            // Each entry must contain "Name" and "ImageUrl" plus the arrays
                            // "PerformTime" and "PerformDay". A missing key throws JSONException,
                            // which abandons the whole reply with nothing shown.
                            for (int i = 0; i < obj.getJSONArray("data").length(); i++) {
                                Dataobject dataobject = new Dataobject();

                                dataobject.setExersiceName(obj.getJSONArray("data").getJSONObject(i).getString("Name"));

                                String time = null;
                                // Times are joined with a comma and no space, so ["08:00","18:00"]
                                // becomes "08:00,18:00". The setter runs on every pass and the
                                // last pass stores the full string. An empty array never calls it,
                                // so the field stays null.
                                for (int j = 0; j < obj.getJSONArray("data").getJSONObject(i).getJSONArray("PerformTime").length(); j++) {
                                    if (time == null) {
                                        time = obj.getJSONArray("data").getJSONObject(i).getJSONArray("PerformTime").getString(j);
                                    } else {
                                        time = time + "," + obj.getJSONArray("data").getJSONObject(i).getJSONArray("PerformTime").getString(j);
                                    }
                                    dataobject.setPerformTime(time);
                                }
                                String day = null;
                                // Days are joined with a comma and a space, so ["Mon","Wed"]
                                // becomes "Mon, Wed". An empty array again leaves the field null.
                                for (int j = 0; j < obj.getJSONArray("data").getJSONObject(i).getJSONArray("PerformDay").length(); j++) {
                                    if (day == null) {
                                        day = obj.getJSONArray("data").getJSONObject(i).getJSONArray("PerformDay").getString(j);
                                    } else {
                                        day = day + ", " + obj.getJSONArray("data").getJSONObject(i).getJSONArray("PerformDay").getString(j);
                                    }
                                    dataobject.setPerformDay(day);
                                }

                                dataobject.setImageUrl(obj.getJSONArray("data").getJSONObject(i).getString("ImageUrl"));
                                listdata.add(dataobject);
                            }

                            exerciseLayoutManager = new LinearLayoutManager(getActivity());
                            exerciseList.setLayoutManager(exerciseLayoutManager);
                            exerciseAdapter = new ServicesRecyclerAdapter(getActivity(), listdata);
                            exerciseList.setAdapter(exerciseAdapter);

                            break;
                        // Status 1 signs the user out and then toasts the server's message.
                        case 1:
                            Utils.signOut(mActivity);
                            Toast.makeText(mActivity, message, Toast.LENGTH_SHORT
                            ).show();
                            break;
                        default:
                            // Any status other than 0 or 1 shows the server's message in a dialog.
                            Utils.showMessageDialog(mActivity, message);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            // A request error is reported only as a short toast of its text.
            Toast.makeText(mActivity, error, Toast.LENGTH_SHORT
            ).show();
        }



        /**
         * Shows one services_cardview card per Dataobject. It keeps the list reference it is given
         * rather than a copy.
         */
        public class ServicesRecyclerAdapter extends
                RecyclerView.Adapter<ServicesRecyclerAdapter.ServicesObjectHolder> {
            private ArrayList<Dataobject> servicesDataObjectArrayList;
            private Context context;


            public ServicesRecyclerAdapter(Context context, ArrayList<Dataobject> servicesDataObjectArrayList) {
                this.context = context;
                this.servicesDataObjectArrayList = servicesDataObjectArrayList;

            }

            @Override
            public ServicesObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View serviceCard = LayoutInflater.from(parent.getContext()).inflate(R.layout.services_cardview, parent, false);
                return new ServicesObjectHolder(serviceCard);
            }

            @Override
            public void onBindViewHolder(ServicesObjectHolder holder, int position) {
                final Dataobject exercise = servicesDataObjectArrayList.get(position);
                holder.exercisename.setText(exercise.getExersiceName());
                holder.performday.setText(exercise.getPerformDay());
                holder.performtime.setText(exercise.getPerformTime());
                // Picasso loads the image URL into the icon asynchronously, using the fragment's
                // activity as its context.
                Picasso.with(mActivity).load(exercise.getImageUrl()).into(holder.exerciseicon);


            }

            @Override
            public int getItemCount() {
                return servicesDataObjectArrayList.size();
            }


            /**
             * Caches the card's text and image views once, so binding does not search the layout
             * again.
             */
            public class ServicesObjectHolder extends RecyclerView.ViewHolder {
                TextView exercisename, performday, performtime;
                ImageView exerciseicon;
                RecyclerView periodPriceRecyclerView;

                public ServicesObjectHolder(View serviceCard) {
                    super(serviceCard);
                    exercisename = serviceCard.findViewById(R.id.exercisename);
                    performday = serviceCard.findViewById(R.id.performday);
                    performtime = serviceCard.findViewById(R.id.performtime);
                    exerciseicon = serviceCard.findViewById(R.id.exerciseicon);


                }
            }
        }

        /**
         * One exercise flattened for display, with its days and times held as single joined
         * strings built in notifySuccess.
         */
        class Dataobject {
            String ExersiceName;
            String PerformTime;
            String PerformDay;
            String ImageUrl;

            public String getExersiceName() {
                return ExersiceName;
            }

            public void setExersiceName(String exersiceName) {
                ExersiceName = exersiceName;
            }

            public String getPerformTime() {
                return PerformTime;
            }

            public void setPerformTime(String performTime) {
                PerformTime = performTime;
            }

            public String getPerformDay() {
                return PerformDay;
            }

            public void setPerformDay(String performDay) {
                PerformDay = performDay;
            }

            public String getImageUrl() {
                return ImageUrl;
            }

            public void setImageUrl(String imageUrl) {
                ImageUrl = imageUrl;
            }

        }
    }
}
