/*
 * Decides when to offer the rate prompt, keeping a completed-level count and a do-not-show flag in
 * private SharedPreferences. onLevelCompleted increases the count and shows RateDialog once the
 * count reaches rateThreshold, unless the flag is set. rateApp sets the flag and opens the store
 * page for this package.
 */
package com.veldadex.euclidea.managers;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.PacksActivity;
import com.veldadex.euclidea.dialogs.RateDialog;

public class RateUsManager {

    /**
     * With a threshold of 1, the first counted completion already gives 1 >= 1. The dialog
     * therefore shows on every completion until the flag is set.
     */
    private static final long rateThreshold = 1;
    private SharedPreferences preferences;
    private String packageName;

    public RateUsManager(Context context) {
        packageName = context.getPackageName();
        preferences = context.getSharedPreferences(context.getString(R.string.preference_key), Context.MODE_PRIVATE);
    }

    private void showRateDialog(Context context) {
        DialogFragment dialog = RateDialog.newInstance();
        // context must be a PacksActivity; the cast fails for any other Context.
        dialog.show(((PacksActivity)context).getFragmentManager(), "dialog");
    }

    public void resetLevelCount() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("levelCompletedCount", 0).apply();
    }

    public void onLevelCompleted(Context context) {
        if (preferences.getBoolean("doNotShowAgain", false)) return;

        long value = preferences.getLong("levelCompletedCount", 0) + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("levelCompletedCount" ,value).apply();

        if (value >= rateThreshold) {
            showRateDialog(context);
        }
    }

    public void setDoNotShowAgain(boolean doNotShowAgain) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("doNotShowAgain", doNotShowAgain).apply();
    }

    public void rateApp(Context context) {
        // The flag is written before the store is launched, so the prompt stays off even when no
        // app on the device can open the market link.
        setDoNotShowAgain(true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device can open the store link.
        }
    }
}
