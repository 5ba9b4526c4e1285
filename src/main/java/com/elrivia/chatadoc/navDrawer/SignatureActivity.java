/*
 * Shows the clinician's stored signature and lets them draw and upload a replacement. On creation,
 * GetSignature posts the session and HCP id; its reply supplies an image name, which Picasso loads
 * into the SignaturePad through a Target. Drawing on the pad enables the update and reset buttons,
 * and clearing the pad disables them again. Update writes the pad's bitmap to a JPEG and uploads
 * it as multipart through Retrofit, then closes the screen once the reply parses. Both requests
 * share the single Utils progress dialog, which each completion path dismisses.
 */
package com.elrivia.chatadoc.navDrawer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.retrofit.NetworkClient;
import com.elrivia.chatadoc.retrofit.UploadAPIs;
import com.elrivia.chatadoc.structure.HCPDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignatureActivity extends AppCompatActivity {

    private static final String TAG = "SignatureDetail";
    private AppPreferences mPrefs;
    private Activity mActivity;
    /**
     * Holds the string form of the last submitted bitmap, made by Utils.BitMapToString; onPause
     * and onDestroy reset it to "".
     */
    String sign;
    HCPDTO hcpdto;
    /**
     * Kept in a field because Picasso holds Target objects only weakly, so a target held nowhere
     * else could be collected before the bitmap arrives.
     */
    Target signatureTarget;

    SignaturePad signature_pad;
    TextView tv_resetsign;
    Button tv_updatesign;
    /**
     * True after the pad reports a finished stroke, false after it is cleared.
     */
    Boolean touchflag = false;
    String msg = "Signature saved successfully";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_layout);

        mActivity = this;
        mPrefs = new AppPreferences(mActivity);
        setTitle("Dr. Signature");

        hcpdto = mPrefs.getHCP();
        tv_resetsign = findViewById(R.id.tv_resetsign);
        tv_updatesign = findViewById(R.id.tv_updatesign);
        signature_pad = findViewById(R.id.signature_pad);
        // Update starts disabled and grey, and reset starts disabled, until the pad reports a
        // signature through onSigned.
        tv_updatesign.setEnabled(false);
        tv_updatesign.setBackgroundColor(getResources().getColor(R.color.grayDivider));

        tv_resetsign.setEnabled(false);

        //service signature get


        new GetSignature();

        signature_pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                // A stroke makes the signature submittable: update turns enabled and coloured, and
                // reset becomes usable.
                tv_updatesign.setEnabled(true);
                tv_updatesign.setBackgroundColor(getResources().getColor(R.color.app_color));

                tv_resetsign.setEnabled(true);
                touchflag = true;

            }

            @Override
            public void onClear() {

                // Returns both buttons to the same state onCreate gives them.
                tv_updatesign.setEnabled(false);
                tv_updatesign.setBackgroundColor(getResources().getColor(R.color.grayDivider));

                tv_resetsign.setEnabled(false);
                touchflag = false;
            }
        });

        tv_updatesign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    try {
                        Utils.avoidDoubleClicks(view);
                        // The spinner is shown first; the offline branch below or the Retrofit
                        // callbacks in UploadSignature dismiss it.
                        Utils.showProgressDialog(mActivity);
                        Bitmap bitmap = signature_pad.getSignatureBitmap();
                        sign = Utils.BitMapToString(bitmap);

                        // The upload is tried only when Utils.isOnline reports a connection;
                        // otherwise the user is told, and the pad keeps its drawing.
                        if (Utils.isOnline(mActivity)) {
                            UploadSignature(bitmap);
                        } else {
                            Utils.dismissProgressDialog();
                            Toast.makeText(mActivity, "No internet connection", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        });

        tv_resetsign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clearing the pad fires onClear, which disables both buttons again.
                    signature_pad.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        FirebaseCrashlytics.getInstance().log("6SignatureDetailonCreate");

    }


    /**
     * Writes the bitmap to signature.jpg in the app's files directory, replacing any earlier copy,
     * at JPEG quality 100. It then uploads that file together with the session and HCP id. If
     * writing fails, the error is only logged and the upload still reads whatever the file holds.
     */
    public void UploadSignature(Bitmap bitmap) {
        // This local variable hides the field but refers to the same activity.
        Activity mActivity = this;

        // Write the signature to a JPEG in the app's files directory
        File filesDirectory = mActivity.getFilesDir();
        File imageFile = new File(filesDirectory, "signature" + ".jpg");
        OutputStream fOut;
        try {
            fOut = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }

        UploadAPIs service = NetworkClient.getRetrofitClient(this, "").create(UploadAPIs.class);

        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("signature", "signature", RequestBody.create(MediaType.parse("image/*"), imageFile));
        RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), "image-type");
        RequestBody sessionId = RequestBody.create(MediaType.parse("text/plain"), mPrefs.getSessionId());
        RequestBody hcpId = RequestBody.create(MediaType.parse("text/plain"), mPrefs.getHCP().HCPId);
        RequestBody filenamenew = RequestBody.create(MediaType.parse("text/plain"), "signature.jpg");

        // The arguments go in the order file, hcpId, sessionId, file name, and must match the
        // parameter order of UploadAPIs.uploadImage.
        Call<ResponseBody> call = service.uploadImage(fileToUpload, hcpId,sessionId, filenamenew);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // Success needs a body that is JSON with a "data" string that is itself a JSON
                    // object. On a non-2xx reply Retrofit's body() is null, so that case also
                    // lands in the catch and is shown as an error.
                    JSONObject json = new JSONObject(response.body().string());
                    String data = json.getString("data");
                    JSONObject dataObject = new JSONObject(data);
                    Toast.makeText(mActivity, "successfully updated", Toast.LENGTH_LONG).show();
                    Utils.dismissProgressDialog();
                    // Closes the screen only after a reply that parsed.
                    SignatureActivity.super.onBackPressed();
                } catch (Exception e) {
                    Utils.dismissProgressDialog();
                    Utils.showMessageDialog(mActivity, e.getMessage());
                    Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure keeps the screen open with the drawing intact, so the user
                // can press update again.
                Utils.dismissProgressDialog();
                Utils.showMessageDialog(mActivity, t.getMessage());
                Log.d(TAG, "Error " + t.getMessage());
            }
        });

    }

    /**
     * Fetches the stored signature once, when the screen opens. The constructor shows the spinner
     * and posts the session and HCP id; notifySuccess loads the returned image into the pad.
     */
    private class GetSignature implements VolleyInterface {
        JSONObject request = new JSONObject();

        public GetSignature() {

            try {

                Utils.showProgressDialog(mActivity);
                request.put("SessionId", mPrefs.getSessionId());
                request.put("hcpId", mPrefs.getHCP().HCPId);
                VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);
                mVolleyService.makePOSTRequest("https://clinic-portal.example/mobilehcp/getHcpSignature", request, mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {

                JSONObject object = new JSONObject(response);
                String message = object.getString("message");
                int success = object.getInt("success");
                // Case 0 has no break and falls through into case 1, so both codes load the
                // signature.
                switch (success) {
                    case 0:

                    case 1: {

                        String data = object.getString("data");
                        JSONObject dataObject = new JSONObject(data);
                        String signatureImage = dataObject.getString("signatureImage");
                        String signatureUrl = "https://clinic-portal.example/MediaUploads/hcpSignature/" + signatureImage;
                        // Only names longer than 5 characters are treated as a real file, so an
                        // empty value skips the image load.
                        if (signatureImage.length() > 5) {
                            // The assignment stores the new Target in the field while passing it
                            // to Picasso, so it stays referenced until a callback runs.
                            Picasso.with(mActivity).load(signatureUrl).into(signatureTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    Utils.dismissProgressDialog();
                                    // Places the downloaded image on the pad so the current
                                    // signature is visible before any new drawing.
                                    signature_pad.setSignatureBitmap(bitmap);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    Utils.dismissProgressDialog();
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    Utils.dismissProgressDialog();
                                }
                            });

                        }
                        // Dismissed right after the load starts, so the spinner does not wait for
                        // the image; the Target callbacks dismiss it again harmlessly.
                        Utils.dismissProgressDialog();
                    }
                    break;
                    case 2: {
                        Utils.dismissProgressDialog();
                    }
                    break;

                    // Any status other than 0, 1 or 2 shows the server's message.
                    default: {
                        Utils.dismissProgressDialog();
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

            } catch (Exception e) {
                // Any parse or field error closes the spinner and shows the exception text.
                Utils.dismissProgressDialog();
                Toast.makeText(mActivity, e + " ", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void notifyError(String error) {
            // A request error closes the spinner and writes the error only to standard output,
            // leaving the pad empty.
            Utils.dismissProgressDialog();
            System.out.println(error);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting sign here and in onDestroy drops the stored string form of the bitmap once the
        // screen leaves the foreground.
        sign = "";

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sign = "";


    }
}
