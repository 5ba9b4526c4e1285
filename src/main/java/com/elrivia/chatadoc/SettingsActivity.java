/*
 * Shows the signed-in provider's name, username and app version, and handles logout. onCreate
 * reads the stored HCP record from AppPreferences and routes the logout button to this activity's
 * onClick, which opens a two-button confirmation dialog. Confirming builds a body holding the
 * session id and posts it through the logout class. Its success callback clears ScriptSureHelper's
 * session token and signs out.
 */
package com.elrivia.chatadoc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.chatadoc.bottomview.BottomViewActivity;
import com.elrivia.chatadoc.scriptsure.ScriptSureHelper;
import com.elrivia.chatadoc.structure.HCPDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.views.CustomTextView;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BottomViewActivity implements View.OnClickListener {

    private static final String TAG = "SettingsActivity";
    private Activity mActivity;
    private AppPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.view.LayoutInflater inflater = (android.view.LayoutInflater)
                this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inserted at index 0 of the inherited mainview container rather than set
        // with setContentView.
        View activityView = inflater.inflate(R.layout.activity_settings, null, false);
        mainview.addView(activityView, 0);
        bt.getMenu().findItem(R.id.bt_options).setChecked(true);
        mActivity = this;
        mPrefs = new AppPreferences(mActivity);
        setTitle("Settings");
        HCPDTO hcpdto = mPrefs.getHCP();
        TextView drName = findViewById(R.id.textDrName);
        TextView drUsername = findViewById(R.id.textDrUsername);
        // The name is shown as first and last name joined by one space; the username is shown as
        // stored.
        drName.setText(hcpdto.FirstName + " " + hcpdto.LastName);
        drUsername.setText(hcpdto.Username);

        // Only the logout button is routed to onClick, so its switch has a single case.
        findViewById(R.id.btnLogout).setOnClickListener(this);
        setVersionName();

        FirebaseCrashlytics.getInstance().log("6" + TAG + "onCreate");
    }

    /**
     * Reads versionName from the package manager and shows it prefixed with "V "; if the package
     * lookup fails, the exception is printed and the label keeps its layout text.
     */
    private void setVersionName() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            CustomTextView txtVersionName = findViewById(R.id.version_name);
            txtVersionName.setText("V " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogout:
                // The confirmation dialog uses the shared two_buttons_dialog layout, with title,
                // message and button labels set in code after show(); touching outside it does not
                // close it.
                final Dialog two_buttons_dialog = new Dialog(mActivity, R.style.ThemeDialogCustom);
                //set its content view
                two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                two_buttons_dialog.setCanceledOnTouchOutside(false);
                two_buttons_dialog.show();
                TextView title = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                TextView message = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                Button ok_btn = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                Button cancel_btn = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);
                title.setText("Logout");
                message.setText("Are Sure Want To Logout ?");
                ok_btn.setText("Logout");
                cancel_btn.setText("Cancel");

                // Confirm sends the logout request and closes the dialog at once, without waiting
                // for the reply; the progress dialog shown by logout covers the wait.
                ok_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("SessionId", mPrefs.getSessionId());
                            object.put("Password ", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new logout(object);
                        two_buttons_dialog.dismiss();
                    }
                });
                cancel_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        two_buttons_dialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Logout request object: its constructor posts the body and shows a progress dialog without
     * checking connectivity first, unlike the schedule screen's requests.
     */
    private class logout implements VolleyInterface {
        VolleyInterface mRequestCallback = this;
        VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);
        private JSONObject jsonObject;

        public logout(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
            mVolleyService.makePOSTRequest("https://api.example/mobileaccount/Logout", jsonObject, mActivity);
            Utils.showProgressDialog(mActivity);
        }

        @Override
        public void notifySuccess(String result) {
            // The progress dialog is closed first. Success codes 0 and 1 both clear the token and
            // sign out, while other codes do nothing; any parse error is caught and only printed,
            // which leaves the user signed in.
            Utils.dismissProgressDialog();
            if (result != null && !result.equals("")) {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    String message = object.getString("message");
                    int success = object.getInt("success");
                    switch (success) {
                        case 0:
                            // falls through
                        case 1:
                            ScriptSureHelper.sessionToken = "";
                            Utils.signOut(mActivity);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void notifyError(String error) {
            // Concatenating with "" turns a null error into the text "null" instead of
            // passing null to the toast.
            Toast.makeText(mActivity, "" + error, Toast.LENGTH_SHORT).show();
        }
    }

}
