/*
 * Turns a reset-progress broadcast into a dialog. ResetRequest parses the intent, and only a
 * parsed request that reports isCurrent() is put onto an intent for ResetProgressDialogActivity,
 * which is then started from the receiver's context.
 */
package com.veldadex.euclidea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldadex.euclidea.activities.ResetProgressDialogActivity;
import com.veldadex.euclidea.managers.datasync.ResetProgressUtils;
import com.veldadex.euclidea.utils.IntentUtils;

public class ProgressDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ResetProgressUtils.ResetRequest data = ResetProgressUtils.ResetRequest.fromIntent(intent);
        // When there is no parsed request, or the request is not current, the broadcast is dropped
        // and no dialog opens.
        if(data != null && data.isCurrent()) {
            Intent dialogIntent = IntentUtils.toDialogIntent(context, ResetProgressDialogActivity.class);
            dialogIntent = data.putInto(dialogIntent);
            context.startActivity(dialogIntent);
        }
    }
}
