/*
 * Lets a doctor edit their profile and change their profile photo. Text fields are filled from the
 * launching intent's extras. An update click sends them to the server through UpdateHCPDetails,
 * which merges the accepted values into the stored profile and returns to DoctorProfile. A photo
 * change runs in stages: permissions, then the picker (PICK_IMAGE_ID), then the cropper, then a
 * Retrofit multipart upload. Every stage is routed through onActivityResult. The stages share
 * mediaStorageDir, the HCPFIle scratch folder that storeImage writes to; each crop outcome empties
 * and deletes that folder.
 */
package com.elrivia.chatadoc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.elrivia.chatadoc.retrofit.NetworkClient;
import com.elrivia.chatadoc.retrofit.UploadAPIs;
import com.elrivia.chatadoc.structure.HCPDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.ImagePicker;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorProfileEdit extends AppCompatActivity {
    /**
     * Filled from intent extras in onCreate and read back twice: once to build the update request
     * and once to overwrite the stored profile after the server accepts it.
     */
    TextInputEditText firstName, email, pincode, phone, middleName, lastName,
            speciality, qualification, biography, experience,
            npino, fee, address, state, city, country, minute;
    Button update, viewprofile;
    /**
     * Maps each HCP type name to its id, filled by GetAllHCPTypeForHCP; a repeated type_name keeps
     * the last id seen.
     */
    private final HashMap<String, String> hcpData = new HashMap<>();
    /**
     * Holds the "speciality" extra as received, separate from the editable speciality field.
     */
    String specialitycheck = "";
    CircleImageView pm_profile_picture;
    ImageView AddProfileImage;
    /** Held here because Picasso keeps its targets only weakly. */
    Target picTarget;
    private Activity mActivity;
    private AppPreferences mPrefs;
    /**
     * Request code for the picker started after permissions are granted; onActivityResult uses it
     * to tell the picker result apart from the cropper result.
     */
    private static final int PICK_IMAGE_ID = 234;
    /**
     * Set by getOutputMediaFile on every storeImage call. onActivityResult reads it to find the
     * saved file below API 30 and to delete the scratch folder, so storeImage must have run in
     * this instance first.
     */
    File mediaStorageDir;
    /**
     * The picked image after resizing and rotation, before it is cropped.
     */
    Bitmap bm;
    /**
     * Request code shared by both photo click handlers, matched in onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST = 10;

    /**
     * Becomes true once an upload gets a server response.
     */
    Boolean profilecheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile_edit);
        setTitle("Edit Profile");
        mActivity = this;
        mPrefs = new AppPreferences(mActivity);


        firstName = findViewById(R.id.firstName);
        email = findViewById(R.id.email);
        pincode = findViewById(R.id.pincode);
        phone = findViewById(R.id.phone);
        middleName = findViewById(R.id.middleName);
        lastName = findViewById(R.id.lastName);
        speciality = findViewById(R.id.speciality);
        qualification = findViewById(R.id.qualification);
        biography = findViewById(R.id.biography);
        experience = findViewById(R.id.experience);
        npino = findViewById(R.id.npino);
        fee = findViewById(R.id.fee);
        address = findViewById(R.id.address);
        state = findViewById(R.id.state);
        city = findViewById(R.id.city);
        country = findViewById(R.id.country);
        minute = findViewById(R.id.minute);
        update = findViewById(R.id.update);
        viewprofile = findViewById(R.id.viewprofile);
        pm_profile_picture = findViewById(R.id.pm_profile_picture);
        AddProfileImage = findViewById(R.id.pm_profile_picture_button);

        // Each extra key matches a server field name; a field whose extra is absent gets null
        // text.
        specialitycheck = getIntent().getStringExtra("speciality");
        firstName.setText(getIntent().getStringExtra("hcp_fname"));
        pincode.setText(getIntent().getStringExtra("pincode"));
        speciality.setText(getIntent().getStringExtra("speciality"));
        lastName.setText(getIntent().getStringExtra("hcp_lname"));
        phone.setText(getIntent().getStringExtra("phone"));
        email.setText(getIntent().getStringExtra("email"));
        qualification.setText(getIntent().getStringExtra("degree"));
        biography.setText(getIntent().getStringExtra("description"));
        experience.setText(getIntent().getStringExtra("experience"));
        npino.setText(getIntent().getStringExtra("npino"));
        fee.setText(getIntent().getStringExtra("fee"));
        address.setText(getIntent().getStringExtra("hcp_address"));
        state.setText(getIntent().getStringExtra("hcp_state"));
        city.setText(getIntent().getStringExtra("hcp_city"));
        country.setText(getIntent().getStringExtra("hcp_country"));
        minute.setText(getIntent().getStringExtra("appointment_minute"));

        // Loads the current photo by the image file name stored in the saved HCP profile. If the
        // load fails, the view keeps its layout image.
        Picasso.with(mActivity).load("https://clinic-app.example/MediaUploads/UserUpload/" + mPrefs.getHCP().Image).into(picTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pm_profile_picture.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });


        // Each click builds a new UpdateHCPDetails, whose constructor sends the request at once
        // and which is itself the response callback.
        update.setOnClickListener(v -> new UpdateHCPDetails());

        // Leaves without sending the edits, so unsaved changes are dropped.
        viewprofile.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, DoctorProfile.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });


        // The picture and the add button ask for the same three permissions. The picker is opened
        // only from onRequestPermissionsResult, and only when the required ones are granted.
        pm_profile_picture.setOnClickListener(view ->

                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST));

        AddProfileImage.setOnClickListener(view ->

                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST));
    }

    /**
     * Handles two stages in turn: the picker result under PICK_IMAGE_ID, which starts the cropper,
     * and the cropper result under CROP_IMAGE_ACTIVITY_REQUEST_CODE, which uploads the cropped
     * image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Utils.showProgressDialog(mActivity);
                // Reads the cropper's output back through loadBitmap using the result URI as a URL
                // string; the progress dialog stays up until the upload callback dismisses it.
                Bitmap myBitmap = loadBitmap(result.getUri().toString());
                // Empties and deletes the scratch folder before storing the cropped bitmap, so the
                // folder storeImage recreates holds just one file. That is what makes
                // listFiles()[0] below pick the new image.
                if (mediaStorageDir.exists()) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/HCPFIle");
                    if (file.isDirectory()) {
                        String[] children = file.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(file, children[i]).delete();
                        }
                    }
                    mediaStorageDir.delete();
                }
                storeImage(myBitmap);
                String hcpImagePath = "";
                // On API 30 and above, the bitmap is inserted into MediaStore and its file path is
                // read from the DATA column. Below that, the only file in the scratch folder is
                // used.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    hcpImagePath = getRealPathFromURI(getImageUri(mActivity, myBitmap));
                } else {
                    hcpImagePath = mediaStorageDir.listFiles()[0].getAbsolutePath();
                }

                // Builds the upload client with an empty second argument to NetworkClient.
                UploadAPIs uploadapis = NetworkClient.getRetrofitClient(this, "").create(UploadAPIs.class);
                File file = new File(hcpImagePath);
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("image/*"), file);
                // MultipartBody.Part is used to send also the actual file name
                MultipartBody.Part multiPart =
                        MultipartBody.Part.createFormData(mPrefs.getHCP().UserId, mPrefs.getHCP().UserId, requestFile);

                // add another part within the multipart request
                RequestBody fullName =
                        RequestBody.create(MediaType.parse("text/plain"), "image-type");
                // Captured for the callback; on a response its name becomes the stored image name.
                // On API 30 and above that is the MediaStore copy's file name, not the scratch
                // file's.
                final File finalFile = file;
                Call<ResponseBody> req = uploadapis.uploadImage(multiPart, fullName, mPrefs.getHCP().UserId);
                // Runs asynchronously; Retrofit on Android delivers these callbacks on the main
                // thread, which is why they can touch views directly.
                req.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Utils.dismissProgressDialog();
                        pm_profile_picture.setImageBitmap(myBitmap);
                        mPrefs.setHcpImage(finalFile.getName());
                        profilecheck = true;
                        if (mediaStorageDir.exists()) {
                            File file = new File(Environment.getExternalStorageDirectory() + "/HCPFIle");
                            if (file.isDirectory()) {
                                String[] children = file.list();
                                for (int i = 0; i < children.length; i++) {
                                    new File(file, children[i]).delete();
                                }
                            }

                            mediaStorageDir.delete();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Utils.dismissProgressDialog();
                        Utils.showMessageDialog(mActivity, t.getMessage());

                        if (mediaStorageDir.exists()) {
                            File file = new File(Environment.getExternalStorageDirectory() + "/HCPFIle");
                            if (file.isDirectory()) {
                                if (file.listFiles().length > 0) {
                                    String[] children = file.list();
                                    for (int i = 0; i < children.length; i++) {
                                        new File(file, children[i]).delete();
                                    }
                                }
                            }

                            mediaStorageDir.delete();
                        }
                    }
                });


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The cropper's error is fetched, but only the scratch-folder cleanup follows.
                Exception error = result.getError();

                if (mediaStorageDir.exists()) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/HCPFIle");
                    if (file.isDirectory()) {
                        String[] children = file.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(file, children[i]).delete();
                        }
                    }
                    mediaStorageDir.delete();
                }
            }
            // A cancelled crop also clears the scratch folder. The check is separate from the
            // chain above, but a result code cannot match both.
            if (resultCode == RESULT_CANCELED) {
                if (mediaStorageDir.exists()) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/HCPFIle");
                    if (file.isDirectory()) {
                        String[] children = file.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(file, children[i]).delete();
                        }
                    }
                    mediaStorageDir.delete();
                }
            }
        }
        // Every code except PICK_IMAGE_ID goes to super, including the crop code already handled
        // above.
        if (requestCode != PICK_IMAGE_ID) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK) {

            // A result with no data URI is taken to be a camera capture, which getRotation uses to
            // decide where to read orientation from.
            boolean isCamera = (data == null || data.getData() == null);
            // Resizes first, then rotates by the angle getRotation reads from the same picked
            // image, so the bitmap is upright before cropping.
            bm = ImagePicker.getImageResized(getApplicationContext(), ImagePicker.getImageFromResult(this, resultCode, data));
            int rotation = ImagePicker.getRotation(getApplicationContext(), ImagePicker.getImageFromResult(this, resultCode, data), isCamera);
            bm = ImagePicker.rotate(bm, rotation);
            // Writes the upright bitmap into the scratch folder, so there is a file to hand to the
            // cropper.
            storeImage(bm);
            String hcpImagePath = "";
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                hcpImagePath = getRealPathFromURI(getImageUri(mActivity, bm));
            } else {
                hcpImagePath = mediaStorageDir.listFiles()[0].getAbsolutePath();
            }


            File file = new File(hcpImagePath);

            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider
                    .getUriForFile(mActivity, getApplicationContext().getPackageName() + ".provider", file)
                    : Uri.fromFile(file);

            // A fixed 150:150 ratio forces a square crop. The cropper reports back to
            // onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(uri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setMultiTouchEnabled(true)
                    .setAspectRatio(150, 150)
                    .setFixAspectRatio(true)
                    .start(this);

            Log.d("dbfhdm", ImagePicker.getImageFromResult(this, resultCode, data).toString());
        }
    }

    /**
     * Opens the URL, decodes the stream into a bitmap and closes both streams. Any exception is
     * printed and the method returns null, as it also does when BitmapFactory cannot decode the
     * data.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bi = null;
        InputStream in = null;
        BufferedInputStream buf = null;
        try {
            URLConnection urlConnection = new URL(url).openConnection();
            urlConnection.connect();
            in = urlConnection.getInputStream();
            // Buffers the connection's stream in 8 KB chunks for decodeStream.
            buf = new BufferedInputStream(in, 8192);
            bi = BitmapFactory.decodeStream(buf);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bi;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // CAMERA must be granted, and below API 30 also storage, where the picked image is
                // written to HCPFIle and read back from there.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                    // The chosen image comes back to onActivityResult under PICK_IMAGE_ID. If the
                    // required permissions are denied, nothing further happens.
                    startActivityForResult(ImagePicker.getPickImageIntent(mActivity), PICK_IMAGE_ID);


                }
                return;
            }
        }
    }


    /**
     * Sends the edited profile and handles the reply; it registers itself as the VolleyInterface
     * callback for its own request.
     */
    private class UpdateHCPDetails implements VolleyInterface {
        VolleyInterface mResultCallback = null;
        VolleyPostRequest mVolleyService;

        /**
         * Builds a payload of this shape: SessionId and hcpId at the top level, an "HCP" object
         * with the professional fields, and a "User" object with the contact fields. Ids come from
         * the stored profile and everything else comes from the text fields.
         */
        UpdateHCPDetails() {
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            JSONObject sendObj = new JSONObject();
            try {
                sendObj.put("SessionId", mPrefs.getSessionId());
                sendObj.put("hcpId", mPrefs.getHCP().HCPId);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", mPrefs.getHCP().HCPId);
                jsonObject.put("user_id", mPrefs.getHCP().UserId);
                jsonObject.put("degree", qualification.getText().toString());
                jsonObject.put("description", biography.getText().toString());
                jsonObject.put("appointment_fee", fee.getText().toString());
                jsonObject.put("npi_no", npino.getText().toString());

                jsonObject.put("experience", experience.getText().toString());
                jsonObject.put("appointment_minute", minute.getText().toString());

                JSONObject userObject = new JSONObject();
                userObject.put("first_name", firstName.getText().toString());
                userObject.put("last_name", lastName.getText().toString());
                userObject.put("phone", phone.getText().toString());
                userObject.put("address", address.getText().toString());
                userObject.put("city", city.getText().toString());
                userObject.put("country", country.getText().toString());
                userObject.put("state", state.getText().toString());
                userObject.put("email", email.getText().toString());
                userObject.put("pincode", pincode.getText().toString());
                sendObj.put("HCP", jsonObject);
                sendObj.put("User", userObject);


                // When offline, only a message dialog is shown and no request is sent.
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://clinic-app.example/mobilehcp/UpdateHCPProfile", sendObj, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A "success" value of 0 means the server accepted the update; any other value shows the
         * server's message. A missing key throws JSONException, which is only printed.
         */
        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                if (jsonObject.getInt("success") != 0) {
                    Utils.showMessageDialog(mActivity, message);
                } else {


                    // The stored profile with the edited fields over it, so the image, ids and
                    // other stored fields are kept.
                    HCPDTO hcpDTO = mPrefs.getHCP();
                    // Only these seven fields are copied into the stored profile. The address,
                    // city, state, pincode, biography, fee, experience and minute values go to the
                    // server but are not written locally.
                    hcpDTO.FirstName = firstName.getText().toString();
                    hcpDTO.LastName = lastName.getText().toString();
                    hcpDTO.country = country.getText().toString();
                    hcpDTO.email = email.getText().toString();
                    hcpDTO.phone = phone.getText().toString();
                    hcpDTO.degree = qualification.getText().toString();
                    hcpDTO.npi_no = npino.getText().toString();
                    // Saves the merged profile so DoctorProfile reads the new values.
                    mPrefs.addHCP(hcpDTO);
                    Intent intent = new Intent(mActivity, DoctorProfile.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);


                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Errors are ignored here, so a failed request shows nothing from this class.
         */
        @Override
        public void notifyError(String error) {

        }
    }


    /**
     * Requests the list of HCP types and collects the names and ids of every entry in each data
     * element's tbl_hcp_types array into hcpData.
     */
    private class GetAllHCPTypeForHCP implements VolleyInterface {
        VolleyInterface mResultCallback = null;
        VolleyPostRequest mVolleyService;

        GetAllHCPTypeForHCP() {
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
            JSONObject sendObj = new JSONObject();
            try {
                sendObj.put("SessionId", mPrefs.getSessionId());

                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://clinic-app.example/mobilehcp/GetAllHCPTypeForHCP", sendObj, mActivity);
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
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                if (jsonObject.getInt("success") != 0) {
                    Utils.showMessageDialog(mActivity, message);
                } else {
                    JSONArray dataArray = jsonObject.getJSONArray("data");

                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            // Each element of data carries its own tbl_hcp_types array, so the
                            // entries of every array are merged into one map.
                            JSONArray hcpsTypesArray = dataArray.getJSONObject(i).getJSONArray("tbl_hcp_types");
                            if (hcpsTypesArray.length() > 0) {
                                for (int j = 0; j < hcpsTypesArray.length(); j++) {
                                    JSONObject dataObj = hcpsTypesArray.getJSONObject(j);
                                    hcpData.put(dataObj.getString("type_name"), dataObj.getString("id"));

                                }
                            }
                        }
                    }
                    // Lists the type names in HashMap key order, which is not the order the server
                    // sent.
                    ArrayAdapter<String> specialityAdapter = new ArrayAdapter<>(mActivity, R.layout.support_simple_spinner_dropdown_item,
                            android.R.id.text1, new ArrayList<>(hcpData.keySet()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {

        }
    }

    // Returns a new timestamped file in the HCPFIle directory, or null if the directory can't be created

    private File getOutputMediaFile() {

        // Sets the shared field so onActivityResult can later find and delete this folder.
        mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/HCPFIle/");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the folder cannot be created, null is returned and storeImage writes nothing.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm", Locale.getDefault()).format(new Date());
        File mediaFile;
        // The pattern gives names like "MI_" plus eight date digits, an underscore, four time
        // digits and ".jpg". The time is to the minute, so two saves within the same minute reuse
        // one name.
        String mImageName = "MI_" + timeStamp + ".jpg";
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }


    /**
     * Writes the bitmap as PNG, where the quality value is ignored because PNG is lossless. File
     * errors are only logged, leaving no file in the folder.
     */
    private void storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {

            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (FileNotFoundException e) {
            Log.d("TAG", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("TAG", "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Opens DoctorProfile instead of calling super, so Back also drops unsaved edits.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(mActivity, DoctorProfile.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);


        startActivity(intent);
    }


    /**
     * Queries the content URI and returns the DATA column of its first row; if the resolver gives
     * no cursor, the URI's own path is used instead.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        String path;
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(idx);
            cursor.close();
        }

        return path;
    }

    /**
     * Adds the bitmap to the MediaStore image collection under the title "Title" and returns the
     * content URI string that insertImage gives back, parsed into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
}
