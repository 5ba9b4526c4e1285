/*
 * Receives the alarm broadcast scheduled by HCPCallsDetails and opens VideoCallAlarmActivity,
 * passing the same CallDTO along under the "Call" key.
 */
package com.elrivia.chatadoc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrivia.chatadoc.structure.CallDTO;
import com.elrivia.chatadoc.utils.Utils;
import com.elrivia.chatadoc.videocallActivities.VideoCallAlarmActivity;

public class VideoCallAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context mContext, Intent intent) {
        Utils.printLogs("-------onReceive-------------");
        // A broadcast with no extras makes getExtras return null, and this line then throws.
        CallDTO callDTO = (CallDTO) intent.getExtras().get("Call");
        Intent alarmIntent = new Intent(mContext, VideoCallAlarmActivity.class);
        alarmIntent.putExtra("Call", callDTO);
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP with
        // SINGLE_TOP brings an existing instance forward instead of stacking a new one.
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(alarmIntent);
    }
}
