/*
 * Turns text commands typed into settings into changes to purchases, hints, level progress, night
 * mode and the server host. applyCheatCode passes the command to CheatCodeDispatcher together with
 * a callback object; each callback method calls the private helpers below and confirms with a
 * toast. applyServerCommand only asks the dispatcher for a host and switches to it when one comes
 * back. The unlock helpers set flags in managers and preferences. The consume helpers clear those
 * flags and also hand the matching purchase id to the store layer to consume.
 */
package com.veldadex.euclidea.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.adapters.ForceUnlockAdapter;
import com.veldadex.euclidea.builds.SettingsBuildAdapter;
import com.veldadex.euclidea.constants.BuildServerConstants;
import com.veldadex.euclidea.constants.ServerConstants;
import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.managers.ProductManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.ResourceManager;

public class SettingsUtils {

    public static void applyCheatCode(final FragmentActivity activity, String command) {

        // Toasts use the application context. The activity itself is only passed to the consume
        // helpers, which need its string resources or pass it on to SettingsBuildAdapter.
        final Context appContext = activity.getApplicationContext();

        CheatCodeDispatcher.dispatchSettingsCommand(command, new CheatCodeDispatcher.Actions() {
            @Override
            public void lockAll() {
                // lockAll is the only path that also consumes the bundle purchase; no single lock
                // command does.
                consumeNightMode(activity);
                consumeUnlockHints(activity);
                consumeUnlockPacks(activity);
                consumeBundle(activity);
                Toast.makeText(appContext, "All purchases consumed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void lockHints() {
                consumeUnlockHints(activity);
                Toast.makeText(appContext, "Hints disabled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void lockNightMode() {
                consumeNightMode(activity);
                Toast.makeText(appContext, "Night mode consumed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void lockPacks() {
                consumeUnlockPacks(activity);
                Toast.makeText(appContext, "Packs disabled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void rejectFreeHintTimer() {
                // Only reports the rejected format; the hint delay and timer stay as they were.
                Toast.makeText(appContext, "Incorrect command format", Toast.LENGTH_LONG).show();
            }

            @Override
            public void setFreeHintTimer(int time) {
                speedUpHint(time);
                // The value is divided by 1000 using integer division, so 90500 is shown as "90
                // seconds.".
                Toast.makeText(appContext, "Hints timer sets to: " + time / 1000 + " seconds.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void setServer(String host) {
                // No toast here because selectServer already shows one.
                selectServer(appContext, host);
            }

            @Override
            public void skipAll() {
                cheatSkipAll();
                Toast.makeText(appContext, "All levels were skipped", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void unlockAll() {
                // Packs, hints and night mode are unlocked before all levels are force-unlocked.
                cheatUnlockPacks();
                cheatUnlockHints();
                cheatUnlockNightMode();
                cheatSkipAll();
                Toast.makeText(appContext, "Everything unlocked successfully", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void unlockHints() {
                cheatUnlockHints();
                Toast.makeText(appContext, "Hints enabled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void unlockNightMode() {
                cheatUnlockNightMode();
                Toast.makeText(appContext, "Night mode purchased", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void unlockPacks() {
                cheatUnlockPacks();
                Toast.makeText(appContext, "Packs enabled", Toast.LENGTH_SHORT).show();
            }
        }, BuildServerConstants.DEFAULT_HOST_ADDRESS, BuildServerConstants.TEST_HOST_ADDRESS);

    }

    public static boolean applyServerCommand(Context context, String command) {
        String host = CheatCodeDispatcher.serverHost(command, BuildServerConstants.DEFAULT_HOST_ADDRESS, BuildServerConstants.TEST_HOST_ADDRESS);
        // A null host means the text was not a server command; returning false leaves the caller
        // free to treat it some other way.
        if (host == null) {
            return false;
        }
        selectServer(context, host);
        return true;
    }

    private static void cheatSkipAll() {
        ForceUnlockAdapter.forceUnlock();
    }

    private static void cheatUnlockHints() {
        HintManager.getManager().setHintsUnlimited(true);
    }

    private static void cheatUnlockNightMode() {
        SharedPreferences preferences = ResourceManager.getManager().getSharedPreferences();
        ThemeUtils.setNightModePurchased(preferences, true);
    }

    private static void cheatUnlockPacks() {
        ProgressManager.getManager().setPacksUnlocked(true);
        // onSuccessPurchases is called after the unlock flag is already set.
        ProgressManager.getManager().onSuccessPurchases();
    }

    private static void consumeBundle(FragmentActivity activity) {
        ProductManager pm = ProductManager.getManager();
        String id = activity.getString(R.string.purchase_bundle);
        // The bundle id is passed as a string straight to ProductManager, while the other consume
        // helpers pass a resource id through SettingsBuildAdapter.
        pm.consumeOwned(id);
    }

    private static void consumeNightMode(FragmentActivity activity) {
        // Night mode is deselected for the current user as well as being marked not purchased in
        // preferences.
        ThemeUtils.setNightModeSelected(false);
        SharedPreferences preferences = ResourceManager.getManager().getSharedPreferences();
        ThemeUtils.setNightModePurchased(preferences, false);

        SettingsBuildAdapter.consumeOwned(activity, R.string.purchase_night_mode);
    }

    private static void consumeUnlockHints(FragmentActivity activity) {
        HintManager.getManager().setHintsUnlimited(false);

        SettingsBuildAdapter.consumeOwned(activity, R.string.purchase_unlock_hints);
    }

    private static void consumeUnlockPacks(FragmentActivity activity) {
        ProgressManager.getManager().setPacksUnlocked(false);

        SettingsBuildAdapter.consumeOwned(activity, R.string.purchase_unlock_all);
    }

    private static void selectServer(Context context, String host) {
        // Updates the static host field for the running process and also saves the host under
        // hostAddressKey in preferences.
        ServerConstants.HOST_ADDRESS = host;
        SharedPreferences preferences = ResourceManager.getManager().getSharedPreferences();
        Utils.savePreference(preferences, "hostAddressKey", host);
        Toast.makeText(context, "Server set to: " + host + ".", Toast.LENGTH_SHORT).show();
    }

    private static void speedUpHint(int time) {
        // The new delay is assigned before resetTimer, so the reset runs with the updated value.
        HintManager.getManager().hintDelay = time;
        HintManager.getManager().resetTimer();
    }


}
