/*
 * Startup hooks run during app initialization: manager setup, an empty library hook, and local
 * broadcast receivers. For each key in KEYS, a receiver starts the dialog activity mapped in
 * ACTIVITY_MAP and passes on the broadcast's extras. One more receiver refreshes products whenever
 * an ApplicationDidComeForeground broadcast arrives. The product and entitlement managers must be
 * initialized before registerAdditionalReceivers or updateProducts, because both use those
 * singletons.
 */
package com.veldadex.euclidea.builds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.activities.PasswordChangeDialogActivity;
import com.veldadex.euclidea.managers.EntitlementManager;
import com.veldadex.euclidea.managers.ProductManager;
import com.veldadex.euclidea.utils.IntentUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitBuildAdapter {

    public static final String HIL_REQUEST_PASSWORD_CHANGE = "HilRequestPasswordChange";
    /**
     * Every key listed here needs an entry in ACTIVITY_MAP. A key without one would pass null to
     * toDialogIntent when its broadcast arrives.
     */
    private static final List<String> KEYS = Collections.singletonList(
            HIL_REQUEST_PASSWORD_CHANGE);

    private static final Map<String, Class<? extends FragmentActivity>> ACTIVITY_MAP;
    static {
        ACTIVITY_MAP = new HashMap<>();
        ACTIVITY_MAP.put(HIL_REQUEST_PASSWORD_CHANGE, PasswordChangeDialogActivity.class);
    }

    public static void initEntitlementManager(Context context) {
        EntitlementManager.initManager(context);
    }

    public static void initProductManager(Context context) {
        ProductManager.initManager(context);
    }

    public static void loadAdditionalLibraries() {}

    public static void registerAdditionalReceivers(LocalBroadcastManager localBroadcastManager) {
        for (final String key : KEYS) {
            registerReceiver(localBroadcastManager, key);
        }
        registerProductUpdatesOnForeground(localBroadcastManager);
        EntitlementManager.getManager().registerReceiver(localBroadcastManager);
    }

    public static void updateProducts() {
        ProductManager.getManager().updateProducts();
    }

    private static void registerProductUpdatesOnForeground(LocalBroadcastManager localBroadcastManager) {
        // Products are refreshed every time the app comes to the foreground, in addition to
        // explicit updateProducts calls.
        localBroadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ProductManager.getManager().updateProducts();
            }
        }, new IntentFilter("ApplicationDidComeForeground"));
    }

    private static void registerReceiver(LocalBroadcastManager localBroadcastManager, final String key) {
        localBroadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent intentToStart = IntentUtils.toDialogIntent(context, ACTIVITY_MAP.get(key));
                // Extras are copied only when present, so the started activity sees the values the
                // sender put in, such as the unauthorized user id from AuthBuildAdapter.
                if (intent.getExtras() != null) {
                    intentToStart.putExtras(intent.getExtras());
                }
                context.startActivity(intentToStart);
            }
        }, new IntentFilter(key));
    }
}
