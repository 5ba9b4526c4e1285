/*
 * Shows the signed-in provider's home screen inside the inherited drawer layout, with badges
 * counting pending and approved appointments. Each resume sends a POST carrying the stored session
 * and HCP ids, and the reply sets badge text and visibility. While the screen is resumed, an
 * "Appointment" broadcast triggers another count request. The same receiver field is registered in
 * onResume and unregistered in onPause, so those two calls must stay paired.
 */
package com.elrivia.chatadoc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elrivia.chatadoc.navDrawer.MainActivity;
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

import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends MainActivity {
  private static final String TAG = "HomeActivity";
  /**
   * Comes from the pending badge's background, so the layout must give that badge an
   * AnimationDrawable or the cast in onCreate throws.
   */
  AnimationDrawable frameAnimation;
  View view;

  String[] perms;
  private AppPreferences mPrefs;
  HCPDTO hcpdto;
  CustomTextView name;
  private Activity mActivity;
  TextView pending_request_badge;
  TextView approved_badge;
  BroadcastReceiver appointmentReceiver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.activity_home, null, false);
    // Index 0 puts the home content before the drawer's other children.
    drawer.addView(view, 0);
    mActivity = this;

    mPrefs = new AppPreferences(HomeActivity.this);
    hcpdto = mPrefs.getHCP();

    setTitle("Home");

    name = findViewById(R.id.textHCPName);
    // Appends to the text already set by the layout, so the greeting reads as that text followed
    // by ", First Last".
    name.append(", " + hcpdto.FirstName + " " + hcpdto.LastName);
    pending_request_badge = findViewById(R.id.pending_request_badge);
    approved_badge = findViewById(R.id.approved_badge);
    frameAnimation = (AnimationDrawable) pending_request_badge.getBackground();
    FirebaseCrashlytics.getInstance().log("6HomeActivityonCreate");
    Utils.logfile();

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.custom_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.settings) {
      Intent intent = new Intent(mActivity, SettingsActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Left empty, so pressing back on this screen does nothing.
   */
  @Override
  public void onBackPressed() {
  }
  @Override
  protected void onDestroy() {
    Utils.printLogs("onDestroy");
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Needs the receiver created in onResume; unregistering a receiver that was never registered
    // throws, so removing the registration would break this call.
    unregisterReceiver(appointmentReceiver);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // When offline, only the message dialog is shown and no token or count request is made on this
    // resume.
    if (!Utils.isOnline(mActivity)) {
      Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
    } else {
      ScriptSureHelper.fetchSessionToken(hcpdto.email);
      new RemainingCallsCounter();
    }
    // A new receiver object is built on each resume, replacing the one onPause just unregistered.
    appointmentReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        new RemainingCallsCounter();
      }
    };
    IntentFilter filter = new IntentFilter("Appointment");

    registerReceiver(appointmentReceiver, filter);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }


  // Requests the pending and approved appointment counts and shows them in the badges.
  private class RemainingCallsCounter implements VolleyInterface {
    JSONObject callCounts;

    public RemainingCallsCounter() {
      callCounts = new JSONObject();
      try {
        callCounts.put("SessionId", mPrefs.getSessionId());
        callCounts.put("HCPId", mPrefs.getHCP().HCPId);

        VolleyPostRequest volleyPostRequest = new VolleyPostRequest(this, mActivity);
        // Checked again because the broadcast path reaches here without the online test done in
        // onResume.
        if (Utils.isOnline(mActivity)) {
          volleyPostRequest.makePOSTRequest("https://clinic.example/mobileappointment/GetAppointmentCnt", callCounts, mActivity);
        } else
          Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void notifySuccess(String response) {
      Utils.dismissProgressDialog();
      try {
        JSONObject jsonObject = new JSONObject(response);
        String message = jsonObject.getString("message");
        int success = jsonObject.getInt("success");
        // Only 0 and 1 are handled; for any other value the badges keep their current state.
        switch (success) {
          case 0:
            // Missing "data" or count keys throw and fall to the catch, leaving both badges
            // unchanged.
            JSONObject data = jsonObject.getJSONObject("data");
            int PendingCnt = data.getInt("PendingCnt");
            // For example PendingCnt 3 shows "3" and starts the animation, while 0 stops it and
            // hides the badge.
            if (PendingCnt != 0) {
              pending_request_badge.setVisibility(View.VISIBLE);
              pending_request_badge.setText(String.valueOf(PendingCnt));
              frameAnimation.start();
            } else {
              frameAnimation.stop();
              pending_request_badge.setVisibility(View.GONE);
            }

            int ApprovedCnt = data.getInt("ApprovedCnt");
            if (ApprovedCnt != 0) {
              approved_badge.setVisibility(View.VISIBLE);
              approved_badge.setText(String.valueOf(ApprovedCnt));
            } else {
              approved_badge.setVisibility(View.GONE);
            }

            break;
          case 1:
            // The server code 1 ends the session by signing the user out.
            Utils.signOut(mActivity);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void notifyError(String error) {
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Passing this lets EasyPermissions route granted and denied results back to the activity.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

}
