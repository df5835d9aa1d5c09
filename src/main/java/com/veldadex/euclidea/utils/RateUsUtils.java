/*
 * Counts requests for the rate prompt in shared preferences and decides whether to show the rate
 * dialog. Unless the do-not-show flag is set, showRateUsDialog increments a stored counter on each
 * call and shows the dialog once the counter reaches the threshold. goToMarket sets the flag
 * before it opens the store page for this package. dropCounters writes zero back to the counter.
 */
package com.veldadex.euclidea.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.veldadex.euclidea.dialogs.RateUsDialog;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;

public class RateUsUtils {

    /**
     * The threshold is 1, so the first call lifts the counter from 0 to 1 and shows the dialog.
     * Every later call shows it as well until the do-not-show flag is set.
     */
    private static final long MAX_LEVELS = 1; //show after first level
    private static final String LEVEL_COMPLETED_COUNT = "levelCompletedCount";
    private static final String DO_NOT_SHOW_AGAIN_FLAG = "doNotShowAgain";

    public static void doNotShowAgain(Context context, boolean doNotShow) {
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DO_NOT_SHOW_AGAIN_FLAG, doNotShow);
        editor.apply();
    }

    public static void dropCounters(Context context) {
        saveLevelCompletedCount(context, 0);
    }

    public static void goToMarket(Context context) {
        // The flag is written before the store page opens, so every later showRateUsDialog call
        // returns without touching the counter or showing the dialog.
        doNotShowAgain(context, true);
        IntentUtils.openMarketPage(context, context.getPackageName());
    }

    private static void saveLevelCompletedCount(Context context, long levelCount) {
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LEVEL_COMPLETED_COUNT, levelCount);
        editor.apply();
    }

    public static void showRateUsDialog(Activity activity) {
        SharedPreferences preferences = Utils.getSharedPreferences(activity);
        // While the flag is true, the counter is frozen as well as the dialog being skipped.
        if (!preferences.getBoolean(DO_NOT_SHOW_AGAIN_FLAG, false)) {
            long count = preferences.getLong(LEVEL_COMPLETED_COUNT, 0);
            count++;
            saveLevelCompletedCount(activity, count);
            if (count >= MAX_LEVELS) {
                DialogUtils.showDialog(new RateUsDialog(), activity);
            }
        }
    }

}
