/*
 * Shows the lab reports of one appointment during a video call as a vertical list of folders, each
 * holding a horizontal strip of report images. When the view is created, the session id and the
 * appointment id from the fragment arguments are posted to the server through GetLabReports, whose
 * callback builds the folder list once the reply arrives. Each folder row builds its own
 * ReportImagesRecyclerAdapter, and each image URL is composed from the fragment's shared
 * appointment id, the folder name and the file entry. Tapping an image reopens its already loaded
 * bitmap in a full-screen zoomable dialog.
 */
package com.elrivia.chatadoc.videocallActivities.inVideoCallFragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.TouchImageView;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabReportFragment extends Fragment {
    private static final String TAG = "LabReportFragment";
    private Activity mActivity;
    private AppPreferences mPrefs;
    /**
     * Set in onCreateView and read later by ReportImagesRecyclerAdapter when it builds image URLs,
     * so it must be assigned before any image row binds.
     */
    String strAppoinmentId;
    public RecyclerView.LayoutManager videoCallingReportTyperLayoutManager;
    public RecyclerView.Adapter videoCallingReportRecyclerAdapter;
    public RecyclerView activity_vieocalling_reports_recyclerview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lab_report, container, false);
        mActivity = getActivity();
        mPrefs = new AppPreferences(mActivity);
        activity_vieocalling_reports_recyclerview = view.findViewById(R.id.activity_vieocalling_reports_recyclerview);

        // The fragment must be created with an arguments Bundle holding "appointmentId"; without a
        // Bundle getArguments() returns null and this line throws.
        strAppoinmentId = getArguments().getString("appointmentId");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SessionId", mPrefs.getSessionId());
            jsonObject.put("Appointment_Id", strAppoinmentId);
            // The request is sent right away and the list is filled later in
            // GetLabReports.notifySuccess, so the view returned below starts out empty.
            GetLabReport(jsonObject);
        } catch (JSONException e) {
            Utils.showMessageDialog(mActivity, e.toString());
        }
        FirebaseCrashlytics.getInstance().log("6"+TAG+"onCreate");
        Utils.logfile();
        return view;
    }

    /**
     * The new object is not stored; its constructor sends the request, and the object lives on
     * only as the callback target of that request.
     */
    public void GetLabReport(JSONObject jsonObject){
        new GetLabReports(jsonObject);
    }

    /**
     * Each instance serves one request and is its own VolleyInterface callback, so the reply comes
     * back to notifySuccess or notifyError on this same object.
     */
    public class GetLabReports implements VolleyInterface {
        /**
         * Field initializers run before the constructor body, so this reference is already set
         * when it is handed to VolleyPostRequest.
         */
        VolleyInterface mResultCallback = GetLabReports.this;
        VolleyPostRequest mVolleyService;

        public GetLabReports(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            mVolleyService.makePOSTRequest("https://telehealth.example/mobileappointment/GetLabReportList", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String s) {
            // A null or empty reply is dropped without any message to the user.
            if (s != null && !s.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Both keys are read before the switch, so a reply lacking "message" goes to
                    // the JSONException branch even when its status would be 0.
                    String strMessage = jsonObject.getString("message");
                    int intStatus = jsonObject.getInt("success");
                    // Only 0, 1 and 2 are handled; any other status leaves the list untouched and
                    // shows nothing.
                    switch (intStatus) {
                        //API hit successfully
                        case 0:
                            JSONArray reportsJSONArray = jsonObject.getJSONArray("data");
                            // A new layout manager and adapter are built for every reply,
                            // replacing any list shown before.
                            videoCallingReportTyperLayoutManager = new LinearLayoutManager(mActivity);
                            activity_vieocalling_reports_recyclerview.setLayoutManager(videoCallingReportTyperLayoutManager);
                            videoCallingReportRecyclerAdapter = new VideoCallingReportRecyclerAdapter(reportsJSONArray);
                            activity_vieocalling_reports_recyclerview.setAdapter(videoCallingReportRecyclerAdapter);
                            break;
                        case 1:
                            Utils.showMessageDialog(mActivity, strMessage);
                            // Status 1 shows the server message and then signs the user out.
                            Utils.signOut(mActivity);
                            break;
                        case 2:
                            Utils.showMessageDialog(mActivity, strMessage);
                            break;
                    }
                } catch (JSONException e) {
                    // Parse errors, including missing keys, are shown as the raw exception text.
                    Utils.showMessageDialog(mActivity, e.toString());
                }
            }
        }

        @Override
        public void notifyError(String s) {
            Utils.showMessageDialog(mActivity,s);
        }
    }

    /**
     * Outer list with one row per folder object, each expected to carry a "FolderName" string and
     * a "Data" array of image entries.
     */
    public class VideoCallingReportRecyclerAdapter extends RecyclerView.Adapter<VideoCallingReportRecyclerAdapter.VideoCallingReportViewHolder> {
        public JSONArray reportsJSONArray;
        public VideoCallingReportRecyclerAdapter(JSONArray reports) {
            reportsJSONArray = reports;
        }

        @NonNull
        @Override
        public VideoCallingReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.report_type_card, parent, false);
            return new VideoCallingReportViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VideoCallingReportViewHolder holder, int position) {
            try {
                holder.report_type_card_text.setText(reportsJSONArray.getJSONObject(position).getString("FolderName"));
                // With a Data array of three entries the count label reads "3"; an empty array
                // gives "0" and an empty image strip.
                JSONArray data =  reportsJSONArray.getJSONObject(position).getJSONArray("Data");
                holder.number_of_images.setText("" + data.length());

                // The inner horizontal list gets a new layout manager and adapter on every bind
                // because recycled holders move between folders; keeping the old adapter would
                // show the previous folder's images.
                LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL,false);
                holder.report_images_recyclerview.setLayoutManager(layoutManager);
                ReportImagesRecyclerAdapter recyclerAdapter = new ReportImagesRecyclerAdapter(data, reportsJSONArray.getJSONObject(position).getString("FolderName"));
                holder.report_images_recyclerview.setAdapter(recyclerAdapter);

            } catch (JSONException e) {
                // A folder missing either key stops binding at that point, so the recycled row may
                // keep text and images from the folder it showed before.
                Utils.showMessageDialog(mActivity, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            return reportsJSONArray.length();
        }

        public class VideoCallingReportViewHolder extends RecyclerView.ViewHolder {
            TextView report_type_card_text, number_of_images;
            CardView report_type_cardview;
            RecyclerView.LayoutManager reportImagesLayoutManager;
            RecyclerView.Adapter reportImagesRecyclerAdapter;
            ArrayList<Bitmap> reportImagesArrayList;
            RecyclerView report_images_recyclerview;

            public VideoCallingReportViewHolder(@NonNull View itemView) {
                super(itemView);
                report_type_cardview = itemView.findViewById(R.id.report_type_cardview);
                report_type_card_text = itemView.findViewById(R.id.report_type_card_text);
                // Tapping the card only toasts the folder name currently shown in the row.
                report_type_cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mActivity, report_type_card_text.getText().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
                number_of_images = itemView.findViewById(R.id.number_of_images);
                report_images_recyclerview = itemView.findViewById(R.id.report_images_recyclerview);

            }
        }
    }

    /**
     * Inner list of one folder: each entry of imagesJSONArray is turned into text with toString
     * and used as the last part of the image path.
     */
    public class ReportImagesRecyclerAdapter extends RecyclerView.Adapter<ReportImagesRecyclerAdapter.ReportImagesViewHolder> {

        public JSONArray imagesJSONArray;
        public String folderName;
        public ReportImagesRecyclerAdapter(JSONArray data, String folderName) {
            imagesJSONArray = data;
            this.folderName = folderName;
        }

        @NonNull
        @Override
        public ReportImagesRecyclerAdapter.ReportImagesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.report_image_card, parent, false);
            return new ReportImagesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ReportImagesRecyclerAdapter.ReportImagesViewHolder holder, int position) {
            try {
                // The path joins appointment id, folder name and entry with slashes; for
                // appointment "A12", folder "Blood" and entry "r1.jpg" it ends in
                // A12/Blood/r1.jpg. Picasso loads the image asynchronously into the holder's view.
                Picasso.with(mActivity).load("https://telehealth.example/MediaUploads/ReportUpload/"+strAppoinmentId+"/"+folderName+"/"+ imagesJSONArray.get(position).toString()).into(holder.report_image);
            } catch (JSONException e) {
                Utils.showMessageDialog(mActivity, e.toString());
            }
        }

        @Override
        public int getItemCount() {
            return imagesJSONArray.length();
        }

        public class ReportImagesViewHolder extends RecyclerView.ViewHolder {

            ImageView report_image;
            public ReportImagesViewHolder(@NonNull View itemView) {
                super(itemView);
                report_image = itemView.findViewById(R.id.report_image);
                // The full-screen dialog reuses the bitmap already shown in the thumbnail instead
                // of fetching the image again.
                report_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog reportImageDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        reportImageDialog.setContentView(R.layout.view_report_image_dialog);
                        reportImageDialog.setCanceledOnTouchOutside(true);
                        reportImageDialog.show();
                        // The views are looked up from the content set on the dialog just above,
                        // after it has been shown.
                        TouchImageView dialogImage = reportImageDialog.findViewById(R.id.dialog_report_image);
                        ImageView close = reportImageDialog.findViewById(R.id.dialog_report_image_close);
                        BitmapDrawable drawable = (BitmapDrawable) report_image.getDrawable();
                        // The drawable is null when nothing has loaded into the thumbnail yet; the
                        // dialog then opens with no image and can still be closed by the button or
                        // a touch outside.
                        if (drawable != null) {
                            Bitmap bitmap = drawable.getBitmap();
                            // 4 is passed as the maximum zoom before the bitmap is set.
                            dialogImage.setMaxZoom(4f);
                            dialogImage.setImageBitmap(bitmap);
                        }
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reportImageDialog.dismiss();
                            }
                        });
                    }
                });

            }

        }
    }
}
