/*
 * Shows the profile of the provider stored in AppPreferences and lets the user move on to editing
 * it. onCreate binds the text, rating and image views, then constructs GetHCPDetails, which
 * immediately posts the stored session id and provider id. On a status-0 response, notifySuccess
 * parses the data into a new HCPDTO and saves it back to preferences. It then fills the views and
 * loads either the uploaded photo or a gender-based default icon. The edit button reads the same
 * hcpdto field and passes its values to DoctorProfileEdit as intent extras.
 */
package com.elrivia.chatadoc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elrivia.chatadoc.structure.HCPDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorProfile extends AppCompatActivity {
    Button updateprofile;
    RatingBar ratingHCP, hcprating;
    ImageView ivHCPPic;
    /** Held here because Picasso keeps its targets only weakly. */
    Target picTarget;
    HCPDTO hcpdto;
    TextView description,npino,fee,experience,phone,email,address,state,city,country,minute,pincode;
    TextView textHCPSpeciality, textHCPName, textHCPDegree;
    /**
     * This activity, used as the context by the inner request class, the click lambda, the dialogs
     * and Picasso.
     */
    private Activity mActivity;
    private AppPreferences mPrefs;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);
        setTitle("Profile");

        mActivity = this;
        mPrefs = new AppPreferences(this);

        updateprofile = findViewById(R.id.updateprofile);
        textHCPSpeciality = findViewById(R.id.textHCPSpeciality);
        textHCPName = findViewById(R.id.textHCPName);
        textHCPDegree = findViewById(R.id.textHCPDegree);
        ratingHCP = findViewById(R.id.ratingHCP);
        hcprating = findViewById(R.id.hcprating);
        ivHCPPic = findViewById(R.id.ivHCPPic);
        description = findViewById(R.id.description);
        npino = findViewById(R.id.npino);
        fee = findViewById(R.id.fee);
        experience = findViewById(R.id.experience);
        phone = findViewById(R.id.phone);
        email = findViewById(R.id.email);
        address = findViewById(R.id.address);
        state = findViewById(R.id.state);
        city = findViewById(R.id.city);
        country = findViewById(R.id.country);
        minute = findViewById(R.id.minute);
        pincode = findViewById(R.id.pincode);
        // Constructing the object sends the request. No reference is kept here, so results reach
        // the activity only through notifySuccess writing its fields and views.
        new GetHCPDetails();

        // hcpdto is assigned only in notifySuccess after a status-0 response; until then it is
        // null and the button does nothing.
        updateprofile.setOnClickListener(view -> {
            if (hcpdto == null) {
                return;
            }
            Intent intent = new Intent(mActivity, DoctorProfileEdit.class);
            // The id is read from preferences rather than from hcpdto.
            intent.putExtra("hcp_id",mPrefs.getHCP().HCPId);
            intent.putExtra("hcp_fname",hcpdto.FirstName);
            intent.putExtra("hcp_lname",hcpdto.LastName);
            intent.putExtra("hcp_address",hcpdto.address);
            intent.putExtra("hcp_state",hcpdto.state);
            intent.putExtra("hcp_city",hcpdto.city);
            intent.putExtra("hcp_country",hcpdto.country);
            intent.putExtra("hcp_rating",hcpdto.rating);
            intent.putExtra("phone",hcpdto.phone);
            intent.putExtra("email",hcpdto.email);

            intent.putExtra("designation",hcpdto.designation);

            intent.putExtra("degree",hcpdto.degree);
            // Fee and minutes go out with a trailing space, so "500" becomes "500 ". The fee is
            // sent again, unchanged, under "fee".
            intent.putExtra("appointment_fee",hcpdto.appointment_fee+" ");
            intent.putExtra("appointment_minute",hcpdto.appointment_minute+" ");
            intent.putExtra("speciality",hcpdto.speciality);
            intent.putExtra("image",hcpdto.Image);
            intent.putExtra("roleName",hcpdto.roleName);
            intent.putExtra("HCPTypeId",hcpdto.hcptypeId);
            intent.putExtra("description",hcpdto.description);
            intent.putExtra("experience",hcpdto.experience);
            intent.putExtra("npino",hcpdto.npi_no);
            intent.putExtra("fee",hcpdto.appointment_fee);
            intent.putExtra("pincode",hcpdto.Zipcode);
            startActivity(intent);
        });
    }
    /**
     * Returns a new bitmap of bm rotated by rotation degrees. createBitmap sizes the result to the
     * rotated bounds, so 90 degrees on a 200x100 bitmap gives 100x200, and the true flag turns on
     * filtering.
     */
    public static Bitmap rotate(Bitmap bm, int rotation) {
        Matrix matrix = new Matrix();
        matrix.preRotate(rotation);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    private class GetHCPDetails implements VolleyInterface {
        /**
         * Refers to this same object, which is the callback for the request.
         */
        VolleyInterface mResultCallback = this;
        /**
         * Created during field initialization, before the constructor body runs, with this object
         * receiving notifySuccess and notifyError.
         */
        VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);

        GetHCPDetails() {
            JSONObject json = new JSONObject();
            try {
                // Requires a stored provider. If getHCP returned null, reading HCPId would throw a
                // NullPointerException, which the JSONException handler does not catch.
                json.put("SessionId", mPrefs.getSessionId());
                json.put("hcpId", mPrefs.getHCP().HCPId);

                // When offline, only a message dialog appears and no request is sent, so hcpdto
                // stays null and the edit button does nothing.
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://clinic-app.example/mobilehcp/GetHcpInformation", json, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject resp = new JSONObject(response);

                // A missing "message" key throws here and skips everything below, even on a
                // successful response.
                String message = resp.getString("message");
                int status = resp.getInt("success");
                // Status 0 means success; any other value shows the server's message and leaves
                // the views and hcpdto as they were.
                if (status == 0) {
                    // Each getString throws JSONException on a missing key, which is caught below.
                    // One absent field therefore stops parsing before any view is filled.
                    JSONObject respData = resp.getJSONObject("data");
                    hcpdto = new HCPDTO();
                    hcpdto.FirstName = respData.getString("first_name");
                    hcpdto.LastName = respData.getString("last_name");
                    hcpdto.country = respData.getString("country");
                    hcpdto.email = respData.getString("email");
                    hcpdto.Zipcode = respData.getString("pincode");
                    hcpdto.phone = respData.getString("phone");
                    hcpdto.address = respData.getString("address");
                    hcpdto.state = respData.getString("state");
                    hcpdto.city = respData.getString("city");
                    hcpdto.Image = respData.getString("image");
                    hcpdto.gender = respData.getString("gender");
                    hcpdto.degree = respData.getString("degree");
                    hcpdto.npi_no = respData.getString("npi_no");
                    hcpdto.description = respData.getString("description");
                    hcpdto.designation = respData.getString("designation");
                    hcpdto.rating = respData.getString("rating");
                    hcpdto.hcptypeId = respData.getString("hcp_type_id");
                    hcpdto.speciality = respData.getString("speciality");
                    hcpdto.appointment_fee = respData.getString("appointment_fee");
                    hcpdto.appointment_minute = respData.getString("appointment_minute");
                    hcpdto.experience = respData.getString("experience");
                    hcpdto.RgId = respData.getString("regId");
                    hcpdto.RxId = respData.getString("rexId");
                    hcpdto.HCPId = respData.getString("id");
                    hcpdto.UserId = respData.getString("user_id");
                    // Username is not part of the response, so it is copied from the stored
                    // provider and kept when the record is saved.
                    hcpdto.Username = mPrefs.getHCP().Username;


                    // Saved before the views are filled, so preferences already hold the new data
                    // even if a later step throws.
                    mPrefs.addHCP(hcpdto);
                    textHCPName.setText(hcpdto.FirstName + " " + hcpdto.LastName);

                    textHCPDegree.setText(hcpdto.degree);
                    description.setText(hcpdto.description);
                    phone.setText(hcpdto.phone);
                    email.setText(hcpdto.email);
                    pincode.setText(hcpdto.Zipcode);
                    npino.setText(hcpdto.npi_no);
                    textHCPSpeciality.setText(hcpdto.speciality);
                    // The currency mark depends on country, ignoring case: "India" with fee "500"
                    // shows "500 ₹", and any other country shows "500 $".
                    if (hcpdto.country.equalsIgnoreCase("India")) {
                        fee.setText(hcpdto.appointment_fee + " ₹");
                    } else {

                        fee.setText(hcpdto.appointment_fee + " $");
                    }
                    address.setText(hcpdto.address);
                    state.setText(hcpdto.state);
                    city.setText(hcpdto.city);
                    country.setText(hcpdto.country);
                    minute.setText(hcpdto.appointment_minute);
                    experience.setText(hcpdto.experience);

                    // A JSON null read with getString comes back as the text "null", so that value
                    // and the empty string leave both bars unset. Other non-numeric text would
                    // make parseFloat throw NumberFormatException, which the JSONException handler
                    // does not catch.
                    if (!hcpdto.rating.equalsIgnoreCase("null") && !hcpdto.rating.equalsIgnoreCase("")) {
                        // Both bars show the same value; for example "4.5" gives 4.5 on each.
                        ratingHCP.setRating(Float.parseFloat(hcpdto.rating));
                        hcprating.setRating(Float.parseFloat(hcpdto.rating));
                    }

                    if (!hcpdto.Image.equals("")) {
                        // The file name is appended to the upload path and loaded into a Target,
                        // so the bitmap is placed into ivHCPPic by hand.
                        Picasso.with(mActivity).load("https://clinic-app.example/MediaUploads/UserUpload/" + hcpdto.Image).into(picTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                ivHCPPic.setImageBitmap(bitmap);
                            }

                            // On failure, nothing is drawn and no default icon is loaded.
                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });
                    } else {
                        // Only the exact text "Male" selects the men's icon; any other value,
                        // including "male", gets the other default.
                        if (hcpdto.gender.equals("Male")) {
                            Picasso.with(mActivity).load(R.drawable.dr_default_icon_men).into(ivHCPPic);
                        } else {
                            Picasso.with(mActivity).load(R.drawable.dr_default_icon).into(ivHCPPic);
                        }

                    }
                } else {
                    Utils.showMessageDialog(mActivity, message);
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key is only logged; the screen keeps whatever it
                // showed before.
                e.printStackTrace();
            }
        }

        /**
         * Request errors are ignored: no message appears, the views stay empty and the edit button
         * stays inactive.
         */
        @Override
        public void notifyError(String error) {
        }
    }

}
