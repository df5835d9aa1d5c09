/*
 * Reacts to any broadcast it receives by opening PasswordChangeDialogActivity as a dialog, using
 * an intent built by IntentUtils.toDialogIntent. The incoming intent's content is not read.
 */
package com.veldadex.euclidea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldadex.euclidea.activities.PasswordChangeDialogActivity;
import com.veldadex.euclidea.utils.IntentUtils;

public class PasswordChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent changeDialogIntent = IntentUtils.toDialogIntent(context, PasswordChangeDialogActivity.class);
        context.startActivity(changeDialogIntent);
    }
}
