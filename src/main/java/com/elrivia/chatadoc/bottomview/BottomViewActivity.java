/*
 * Hosts a bottom navigation bar shared by the screens that extend it, which place their own
 * content into mainview. It keeps badge counts of pending and approved appointments current.
 * onCreate inflates the layout, wires the navigation listener and sends one count request.
 * onResume registers a receiver for the "Appointment" broadcast that sends another request each
 * time it fires, and onPause unregisters it. Each request is a RemainingCallsCounter whose
 * callback sets or clears the two badges, or signs the user out when the server reports success
 * value 1.
 */
package com.elrivia.chatadoc.bottomview;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.SchedulingActivity;
import com.elrivia.chatadoc.scriptsure.ScriptSureHelper;
import com.elrivia.chatadoc.utils.AppPreferences;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.videocallActivities.VideocallHistoryActivity;
import com.elrivia.chatadoc.volleyRequest.VolleyInterface;
import com.elrivia.chatadoc.volleyRequest.VolleyPostRequest;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomViewActivity extends AppCompatActivity {

    /**
     * Container that subclasses insert their own screen into; it is set in onCreate, so a subclass
     * must call super.onCreate before using it.
     */
    protected RelativeLayout mainview;
    private Activity mActivity;
    private AppPreferences mPrefs;
    /**
     * The counter callbacks write badges onto this bar, so createbottomview must assign it before
     * the first RemainingCallsCounter is built, as onCreate does.
     */
    protected BottomNavigationView bt;
    String key;
    /**
     * A new receiver is created on every onResume and unregistered in onPause, so it exists only
     * while the screen is resumed.
     */
    BroadcastReceiver appointmentReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_view);
        mainview = findViewById(R.id.appmainview);
        mActivity = this;
        mPrefs = new AppPreferences(this);
        createbottomview();
        // The result is not kept: the constructor sends the request itself, and the object lives
        // on only as the Volley callback.
        new RemainingCallsCounter();
        // Starts the doctor's ScriptSure session, which the prescription page reads.
        ScriptSureHelper.fetchSessionToken(mPrefs.getHCP().email);
    }


    private void createbottomview() {
        bt = findViewById(R.id.bottomNavigationView);
        // A null tint list keeps the menu icons in their own drawable colours instead of tinting
        // them by state.
        bt.setItemIconTintList(null);
        // Group 0 is made non-checkable (and exclusive), so tapping an item does not leave it
        // highlighted by default.
        bt.getMenu().setGroupCheckable(0, false, true);
        bt.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                String[] PERMISSIONS = { Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
                // Each case opens its screen with no transition animation. The three history cases
                // open the same screen and differ only in the "appointment_status" extra:
                // "Pending", "Approved" or "Past".
                switch (item.getItemId()) {
                    case R.id.bt_pendingappointment: {
                        Intent intent = new Intent(mActivity, VideocallHistoryActivity.class);
                        intent.putExtra("appointment_status", "Pending");
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        break;
                    }
                    case R.id.bt_approvedappointment: {
                        Intent intent = new Intent(mActivity, VideocallHistoryActivity.class);
                        intent.putExtra("appointment_status", "Approved");
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        break;
                    }
                    case R.id.bt_calllogs: {
                        Intent intent = new Intent(mActivity, VideocallHistoryActivity.class);
                        intent.putExtra("appointment_status", "Past");
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        break;
                    }
                    case R.id.bt_makeaapointment: {
                        Intent intent = new Intent(mActivity, SchedulingActivity.class);
                        // These flags clear the whole task, so the scheduling screen becomes the
                        // only activity left in it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        break;
                    }
                    case R.id.bt_options: {
                        Intent intent = new Intent(mActivity, OptionActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Only this case finishes the current screen, so the options screen
                        // replaces it instead of stacking on top.
                        finish();
                        break;
                    }
                }
                // Returning false tells the view not to show the tapped item as selected.
                return false;
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration made in onResume.
        unregisterReceiver(appointmentReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appointmentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new RemainingCallsCounter();
            }
        };
        // Only broadcasts with the action "Appointment" trigger a fresh count request.
        IntentFilter filter = new IntentFilter("Appointment");
        registerReceiver(appointmentReceiver, filter);
    }
    /**
     * One instance per request: the constructor builds the body and posts it, and notifySuccess
     * applies the reply to the badges.
     */
    private class RemainingCallsCounter implements VolleyInterface {
        JSONObject callCounts;

        public RemainingCallsCounter() {
            callCounts = new JSONObject();
            try {
                callCounts.put("SessionId", mPrefs.getSessionId());
                // The stored id is a string but is sent as an integer, so it must be numeric;
                // parseInt throws NumberFormatException otherwise.
                callCounts.put("HCPId", Integer.parseInt(mPrefs.getHCP().HCPId));
                VolleyPostRequest volleyService = new VolleyPostRequest(this, mActivity);
                // The reply comes back to this instance's notifySuccess or notifyError.
                volleyService.makePOSTRequestProgress("https://api.example/mobileappointment/GetAppointmentCnt", callCounts, mActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                String message = jsonResponse.getString("message");
                int success = jsonResponse.getInt("success");

                // Value 0 updates the badges and value 1 signs out; any other value changes
                // nothing.
                switch (success) {
                    case 0:
                        JSONObject jsonObject = jsonResponse.getJSONObject("data");
                        String pendingCnt = jsonObject.getString("PendingCnt");

                        // Counts are compared as strings: "0" removes the badge, while "3" is
                        // parsed and shown as 3.
                        if (!pendingCnt.equals("0")) {
                            // findItem(...).getItemId() yields the same id that was passed in; the
                            // badge is created on first use and reused after that.
                            int bottomNavigationMenuItemId = bt.getMenu().findItem(R.id.bt_pendingappointment).getItemId();
                            BadgeDrawable badge = bt.getOrCreateBadge(bottomNavigationMenuItemId);
                            badge.setNumber(Integer.parseInt(pendingCnt));
                        } else {
                            bt.removeBadge(R.id.bt_pendingappointment);
                        }

                       String approvedCnt = jsonObject.getString("ApprovedCnt");

                        if (!approvedCnt.equals("0")) {
                            int bottomNavigationMenuItemId = bt.getMenu().findItem(R.id.bt_approvedappointment).getItemId();
                            BadgeDrawable badge = bt.getOrCreateBadge(bottomNavigationMenuItemId);
                            badge.setNumber(Integer.parseInt(approvedCnt));
                        } else {
                            bt.removeBadge(R.id.bt_approvedappointment);
                        }
                        break;
                    case 1:
                        Utils.signOut(mActivity);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {

        }
    }
}
