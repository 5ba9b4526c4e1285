/*
 * Signs a user in with username and password, or goes straight to SchedulingActivity when a saved
 * session id already exists. The activity is its own VolleyInterface. The login button checks the
 * fields, builds a JSON body with the credentials and device details, starts the POST and shows a
 * progress dialog. notifySuccess later parses the reply, stores the user profile and session id in
 * AppPreferences, and opens the scheduling screen as a fresh task. The screen also shows the app
 * version, opens the password reset and contact screens from its links, and toggles the password
 * field between hidden and visible text.
 */
package com.elrivia.chatadoc.loginActivities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.SchedulingActivity;
import com.elrivia.chatadoc.forgetPassword.ui.ForgetPassword;
import com.elrivia.chatadoc.structure.HCPDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Constants;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements Constants, VolleyInterface {

    private static final String TAG = "LoginActivity";
    VolleyInterface mRequestCallback;
    VolleyPostRequest mVolleyService;
    /**
     * True while the password is masked; each tap on imgshowhide1 flips it together with the icon
     * and the input type.
     */
    boolean show = true;
    ImageView imgshowhide1;
    TextView forgetPassword, mototwo, versionName;
    private Activity mActivity;
    private AppPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mActivity = this;
        mPrefs = new AppPreferences(this);
        versionName = findViewById(R.id.version_name);
        mototwo = findViewById(R.id.mototwo);


        forgetPassword = findViewById(R.id.logForgetPassword);
        imgshowhide1 = findViewById(R.id.imgshowhide1);
        final EditText edtUserName = findViewById(R.id.editUsername);
        final EditText edtPassword = findViewById(R.id.editPwd);
        imgshowhide1.setOnClickListener(v -> {
            if (show) {
                imgshowhide1.setBackgroundResource(0);
                imgshowhide1.setBackgroundResource(R.drawable.showpass);
                edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Resetting the input type moves the cursor to the start, so it is put back after
                // the last character.
                edtPassword.setSelection(edtPassword.getText().length());
                show = false;
            } else {
                imgshowhide1.setBackgroundResource(0);
                imgshowhide1.setBackgroundResource(R.drawable.hidepass);
                edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edtPassword.setSelection(edtPassword.getText().length());
                show = true;
            }
        });
        forgetPassword.setOnClickListener(v -> startActivity(new ForgetPassword().getStartIntent(this)));
        mototwo.setOnClickListener(v -> startActivity(new Intent(mActivity, ContactAdmin.class)));

        //getting version
        try {
            // If the package name is not found, the label keeps its layout text and the trace is
            // only printed.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionName.setText("V " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mRequestCallback = LoginActivity.this;
        mVolleyService = new VolleyPostRequest(LoginActivity.this, mActivity);
        // A non-empty session id, written by notifySuccess after a successful login, counts as
        // logged in; the clear-task flags drop this screen from the back stack so back does not
        // return to the login form.
        if (mPrefs.getSessionId().length() > 0) {
            Intent profileIntent = new Intent(mActivity, SchedulingActivity.class);
            profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(profileIntent);
            finish();
        }
        findViewById(R.id.btn_login).setOnClickListener(view -> {
            // Both values are trimmed, so input made only of spaces is treated as empty and
            // refused below; the trimmed password is what gets sent.
            String userName = edtUserName.getText().toString().trim();
            String password = edtPassword.getText().toString().trim();
            if (userName.length() <= 0) {
                Toast.makeText(mActivity, getResources().getString(R.string.toast_invalid_username),
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (password.length() <= 0) {
                Toast.makeText(mActivity, getResources().getString(R.string.toast_invalid_password),
                        Toast.LENGTH_LONG).show();
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(getPackageName(), 0);
                String appVersionName = packageInfo.versionName;
                String deviceType = "Mobile";
                // deviceType defaults to Mobile and becomes Tablet only when Utils.isTablet says
                // so.
                if (Utils.isTablet(mActivity))
                    deviceType = "Tablet";
                jsonObject.put("Username", userName);
                jsonObject.put("Password", password);
                jsonObject.put("UDID", Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                jsonObject.put("DeviceToken", mPrefs.getFCMToken());
                jsonObject.put("DeviceManufacturer", Build.MANUFACTURER);
                jsonObject.put("DeviceModel", Build.MODEL);
                jsonObject.put("OS", "Android");
                // OSVersion is the numeric API level, for example 33, not the release name.
                jsonObject.put("OSVersion", Build.VERSION.SDK_INT);
                jsonObject.put("ApplicationType", "HCP App");
                jsonObject.put("ApplicationVersion", appVersionName);
                jsonObject.put("DeviceType", deviceType);
                mVolleyService.makePOSTRequest(
                        "https://service.example/mobileaccount/LoginViaUserIdAndPasswordForHCP",
                        jsonObject, mActivity);
                // The dialog is dismissed in notifySuccess and again in onResume; if building the
                // body throws, neither the request nor the dialog is started.
                Utils.showProgressDialog(mActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        FirebaseCrashlytics.getInstance().log("6LoginActivityonCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any progress dialog still showing when the screen comes back to the
        // foreground.
        Utils.dismissProgressDialog();
    }

    @Override
    public void notifySuccess(String response) {
        // Dismissed first, so the dialog goes away whatever the reply holds.
        Utils.dismissProgressDialog();
        if (response != null && !response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String message = jsonObject.getString("message");
                int responseCode = jsonObject.getInt("success");
                Utils.printLogs("response code " + message);
                switch (responseCode) {
                    // Code 0 is a successful login. Every getString below throws if its key is
                    // missing. A miss before addHCP stores nothing. A missing SessionId leaves the
                    // profile stored without a session id. In both cases the catch is reached and
                    // the screen stays on the login form.
                    case 0:
                        JSONObject jsonDataObject = jsonObject.getJSONObject("data");
                        HCPDTO hcpDto = new HCPDTO();
                        hcpDto.UserId = jsonDataObject.getString("UserId");
                        hcpDto.HCPId = jsonDataObject.getString("HCPId");
                        hcpDto.FirstName = jsonDataObject.getString("FirstName");
                        hcpDto.LastName = jsonDataObject.getString("LastName");
                        hcpDto.country = jsonDataObject.getString("country");
                        hcpDto.email = jsonDataObject.getString("email");
                        hcpDto.phone = jsonDataObject.getString("phone");
                        hcpDto.degree = jsonDataObject.getString("degree");
                        hcpDto.npi_no = jsonDataObject.getString("npi_no");
                        // The username comes from the form rather than the reply, trimmed the same
                        // way as when it was sent.
                        hcpDto.Username = ((EditText) findViewById(R.id.editUsername)).getText().toString().trim();

                        if (jsonDataObject.has("Image")) {
                            hcpDto.Image = jsonDataObject.getString("Image");
                        }

                        // regId and rexId are read together: when regId is present, rexId must be
                        // present too, or the catch is reached.
                        if (jsonDataObject.has("regId"))
                        {
                            hcpDto.RgId = jsonDataObject.getString("regId");
                            hcpDto.RxId = jsonDataObject.getString("rexId");
                        }

                        hcpDto.LogoutPermission = jsonDataObject.getString("LogoutPermissionStatus");

                        mPrefs.addHCP(hcpDto);
                        // The session id is saved after the profile; it is the value onCreate
                        // checks to skip this screen next time.
                        mPrefs.setSessionId(jsonDataObject.getString("SessionId"));
                        Utils.startService(mActivity);
                        Intent profileIntent = new Intent(mActivity, SchedulingActivity.class);
                        profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(profileIntent);
                        finish();
                        break;
                    // Code 2 is dropped silently, with no toast and no navigation, so the form
                    // stays as it was.
                    case 2:

                        break;
                    default:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void notifyError(String error) {
        // Shows the error text only; joining with an empty string turns a null error into the word
        // null.
        Toast.makeText(mActivity,"" + error, Toast.LENGTH_SHORT).show();
    }
}
