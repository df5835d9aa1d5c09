/*
 * Counts completed levels in the app's shared preferences and shows a non-cancelable rating dialog
 * once the count reaches MAX_LEVELS, unless "doNotShowAgain" is set. goToMarket sets that flag and
 * opens the store page, and dropCounters resets only the count.
 */
package com.veldadex.euclidea;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.veldadex.euclidea.dialog.RateDialog;

public class GMRater {
    
    /**
     * The count is incremented before this comparison, so with 1 the first call already reaches
     * it: 0 + 1 = 1 >= 1.
     */
    private static final long MAX_LEVELS = 1;

    private Context mContext;
    private String PACKAGE_NAME;

    public GMRater(Context context) {
        mContext = context;
        PACKAGE_NAME = mContext.getPackageName();
    }

    public void showRateDialog() {
        // Mode 0 opens the preferences file as private to the app.
        SharedPreferences raterPreferences = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences_file), 0);

        if (!raterPreferences.getBoolean("doNotShowAgain", false)) {
            // The count is stored even when no dialog follows, so completions accumulate across
            // launches.
            Long count = raterPreferences.getLong("levelCompletedCount", 0) + 1;

            SharedPreferences.Editor editor = raterPreferences.edit();

            editor.putLong("levelCompletedCount", count);
            editor.apply();

            if (count >= MAX_LEVELS) {
                createRateDialog();
            }
        }
    }

    public void createRateDialog() {
        DialogFragment newFragment = RateDialog.newInstance();
        newFragment.setCancelable(false);
        // The context must be a PacksActivity, since its fragment manager hosts the dialog.
        newFragment.show(((PacksActivity) mContext).getFragmentManager(), "dialog");
    }

    public void goToMarket() {
        setDoNotShow(true);
        try {
            // Sets the flag before opening the store, so the dialog stays off even if no store app
            // handles the link.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
        } catch (ActivityNotFoundException e) {
            // No app on the device can open the store link.
        }
    }

    public void setDoNotShow(boolean bool) {

        SharedPreferences raterPreferences = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences_file), 0);
        SharedPreferences.Editor editor = raterPreferences.edit();

        editor.putBoolean("doNotShowAgain", bool);
        editor.apply();
    }

    /**
     * Clears only the completion count; a set doNotShowAgain flag stays in place.
     */
    public void dropCounters() {
        SharedPreferences raterPreferences = mContext.getSharedPreferences(mContext.getString(R.string.shared_preferences_file), 0);
        SharedPreferences.Editor editor = raterPreferences.edit();
        editor.putLong("levelCompletedCount", 0);
        editor.apply();
    }

}
