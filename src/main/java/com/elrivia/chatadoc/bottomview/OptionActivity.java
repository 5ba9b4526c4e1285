/*
 * Shows the options screen inside the inherited bottom navigation layout. It displays the doctor's
 * name, photo and app version, and a list of entries that each open another screen. onCreate runs
 * the parent setup first, then inserts its own layout into mainview, marks the options item as
 * current and routes every entry's clicks to onClick. The prescription entry appears only for
 * doctors in the United States whose phone contains "+1". Logout asks for confirmation in a
 * dialog; LogOut then posts the session id and signs out when the reply's success value is 0 or 1.
 */
package com.elrivia.chatadoc.bottomview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.elrivia.chatadoc.DoctorProfile;
import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.SettingsActivity;
import com.elrivia.chatadoc.changepassword.ui.ChangePassword;
import com.elrivia.chatadoc.chatprocess.ChatListActivity;
import com.elrivia.chatadoc.finance.FinanceActivity;
import com.elrivia.chatadoc.navDrawer.ReportsActivity;
import com.elrivia.chatadoc.navDrawer.SignatureActivity;
import com.elrivia.chatadoc.newcalllog.CallLog;
import com.elrivia.chatadoc.scriptsure.activity.PatientWebDetials;
import com.elrivia.chatadoc.structure.HCPDTO;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionActivity extends BottomViewActivity implements View.OnClickListener {

    /**
     * These fields are separate from the parent's private fields of the same names, and are
     * assigned again in onCreate.
     */
    Activity mActivity;
    AppPreferences mPrefs;
    TextView user_name,profile, logout, setting, signature, finance, report, prescription,chat,changePassword,missedCall;
    ImageView ivHCPPic;
    /** Held here because Picasso keeps its targets only weakly. */
    Target picTarget;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first: the parent sets the content view and assigns mainview and bt, which
        // the next lines use.
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent and added at index 0, ahead of any child that
        // mainview already has from the parent layout.
        View view = inflater.inflate(R.layout.activity_option, null, false);
        mainview.addView(view,0);
        // Marks the options item as the current screen and swaps in its selected-state icon.
        bt.getMenu().findItem(R.id.bt_options).setChecked(true);
        bt.getMenu().findItem(R.id.bt_options).setIcon(R.drawable.icon_f_option);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBar.setTitle(getString(R.string.options));
        mActivity = this;

        mPrefs = new AppPreferences(this);
        user_name = findViewById(R.id.user_name);
        ivHCPPic = findViewById(R.id.ivHCPPic);
        chat = findViewById(R.id.chat);
        finance = findViewById(R.id.finance);
        report = findViewById(R.id.report);
        setting = findViewById(R.id.setting);
        signature = findViewById(R.id.signature);
        prescription = findViewById(R.id.prescription);
        logout = findViewById(R.id.logout);
        profile = findViewById(R.id.profile);
        changePassword = findViewById(R.id.chagepassword);
        missedCall = findViewById(R.id.missedCall);

        chat.setOnClickListener(this);
        profile.setOnClickListener(this);
        finance.setOnClickListener(this);
        prescription.setOnClickListener(this);
        report.setOnClickListener(this);
        signature.setOnClickListener(this);
        setting.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        logout.setOnClickListener(this);
        missedCall.setOnClickListener(this);

        HCPDTO hcpDto = mPrefs.getHCP();
        // The name comes from the HCP profile stored in preferences and is joined with a single
        // space.
        user_name.setText(hcpDto.FirstName + " " + hcpDto.LastName);
        setVersionName();

        // Both tests must pass. For example, "United States" with "+1 555…" shows the entry, while
        // the same country with "+44…" hides it.
        if (hcpDto.country.equals("United States") && hcpDto.phone.contains("+1"))
            prescription.setVisibility(View.VISIBLE);
        else prescription.setVisibility(View.GONE);

        // The URL is built before the check. An empty stored image name skips the load, so
        // ivHCPPic keeps the image from the layout.
        String imageUrl = "https://api.example/MediaUploads/UserUpload/" + mPrefs.getHcpImage();
        if (!mPrefs.getHcpImage().equals("")) {
            // The target is assigned to picTarget inside the call so a strong reference exists
            // while the load runs. Only a loaded bitmap changes the view, and the failure and
            // prepare callbacks do nothing.
            Picasso.with(mActivity).load(imageUrl).into(picTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ivHCPPic.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
        // Adds a breadcrumb to Crashlytics' log for this screen's creation.
        FirebaseCrashlytics.getInstance().log("6onCreate");
    }



    @Override
    public void onClick(View v) {
        // Each branch matches one entry id and opens its screen on top of this one. Only logout
        // does anything other than start an activity.
        if(v.getId()==R.id.chat){
            startActivity(new Intent(this, ChatListActivity.class));
        } else if (v.getId() == R.id.finance) {
            startActivity(new Intent(this, FinanceActivity.class));
        } else if (v.getId() == R.id.profile) {
            startActivity(new Intent(this, DoctorProfile.class));
        } else if (v.getId() == R.id.prescription) {
            startActivity(new Intent(this, PatientWebDetials.class));
        } else if (v.getId() == R.id.report) {
            startActivity(new Intent(this, ReportsActivity.class));
        } else if (v.getId() == R.id.signature) {
            startActivity(new Intent(this, SignatureActivity.class));
        } else if (v.getId() == R.id.setting) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (v.getId() == R.id.missedCall) {
            startActivity(new Intent(this, CallLog.class));
        } else if (v.getId() == R.id.chagepassword) {
            // The intent comes from ChangePassword's getStartIntent instead of being built here.
            startActivity(new ChangePassword().getStartIntent(this));
        } else if (v.getId() == R.id.logout) {
            final Dialog two_buttons_dialog = new Dialog(mActivity,R.style.ThemeDialogCustom);
            two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
            // Taps outside do not close the dialog, so only the two buttons dismiss it.
            two_buttons_dialog.setCanceledOnTouchOutside(false);
            two_buttons_dialog.show();
            TextView title = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
            TextView message = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
            Button ok = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
            Button cancel = two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);
            title.setText(getString(R.string.logout));
            message.setText(getString(R.string.are_sure_want_to_logout));
            ok.setText(getString(R.string.logout));
            cancel.setText(getString(R.string.btn_cancel));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The body carries the session id and an empty password field.
                    JSONObject reqObj = new JSONObject();
                    try {
                        reqObj.put("SessionId", mPrefs.getSessionId());
                        reqObj.put("Password ", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The constructor sends the request, and the dialog closes at once without
                    // waiting for the reply.
                    new LogOut(reqObj);
                    two_buttons_dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    two_buttons_dialog.dismiss();
                }
            });
        }

    }

    /**
     * Like the parent's counter, the constructor posts the request and this instance receives the
     * reply.
     */
    private class LogOut implements VolleyInterface {

        VolleyPostRequest mVolleyService;
        VolleyInterface mResultCallback = this;

        public LogOut(JSONObject jsonObject) {
            mVolleyService = new VolleyPostRequest(this, mActivity);
            mVolleyService.makePOSTRequest("https://api.example/mobileaccount/Logout", jsonObject, mActivity);
        }

        @Override
        public void notifySuccess(String response) {
            // A null or empty reply is ignored, which leaves the user signed in.
            if (response != null && !response.equals("")) {
                JSONObject jsonResponse;
                try {
                    jsonResponse = new JSONObject(response);
                    String message = jsonResponse.getString("message");
                    int success = jsonResponse.getInt("success");
                    // Values 0 and 1 both sign out, and any other value leaves the session in
                    // place. A reply that does not parse is only logged.
                    switch (success) {
                        case 0:
                            Utils.signOut(mActivity);
                            break;
                        case 1:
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

        }
    }
    /**
     * Reads versionName for this package and shows it as "Version " plus the name. If the lookup
     * fails, the text stays as the layout set it.
     */
    private void setVersionName() {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            TextView tvVersionName = findViewById(R.id.version_name);
            tvVersionName.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * preRotate turns the matrix by the given degrees. createBitmap sizes the result to the
     * rotated bounds, so a 200×100 bitmap turned 90 degrees comes back 100×200. The true flag
     * filters the pixels while transforming.
     */
    public static Bitmap rotate(Bitmap bm, int rotation) {
        Matrix matrix = new Matrix();
        matrix.preRotate(rotation);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }
}
