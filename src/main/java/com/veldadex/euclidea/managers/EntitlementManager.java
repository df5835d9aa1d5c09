/*
 * Singleton that turns purchase and restore broadcasts into applied benefits. Product ids are read
 * from string resources at construction. registerReceiver listens on a LocalBroadcastManager and
 * matches each broadcast's productId to a packs unlock, a hints unlock, night mode, or the bundle,
 * which applies all three. Each step does nothing if its benefit is already in place. Otherwise it
 * sets the benefit, stores an AppliedEntitlement under the product id in an in-memory map, and
 * broadcasts "EntitlementDidApply". A screen collects each record once through takeApplied.
 * initManager must run before getManager.
 */
package com.veldadex.euclidea.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.managers.datasync.SyncManager;
import com.veldadex.euclidea.models.AppliedEntitlement;
import com.veldadex.euclidea.utils.ThemeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reacts to purchase and restore broadcasts and applies the matching benefit.
 *
 * <p>Application is idempotent: a benefit that is already in place changes
 * nothing and reports nothing.
 */
public class EntitlementManager {
    private static final String TAG = EntitlementManager.class.getSimpleName();

    private static EntitlementManager manager;

    private final String unlockPacksProductId;
    private final String unlockHintsProductId;
    private final String nightModeProductId;
    private final String bundleProductId;

    private final Context applicationContext;

    /** Entitlements applied but not yet reported to a screen. */
    private final Map<String, AppliedEntitlement> unhandled = new HashMap<>();

    public static EntitlementManager getManager() {
        if (manager == null) {
            throw new RuntimeException(TAG + " must be initialized with Context first.");
        }
        return manager;
    }

    public static void initManager(Context context) {
        if (manager == null) {
            manager = new EntitlementManager(context);
        }
    }

    private EntitlementManager(Context context) {
        // The application context is kept for later broadcasts because the context passed in may
        // not live as long as this singleton.
        applicationContext = context.getApplicationContext();
        unlockPacksProductId = context.getString(R.string.purchase_unlock_all);
        unlockHintsProductId = context.getString(R.string.purchase_unlock_hints);
        nightModeProductId = context.getString(R.string.purchase_night_mode);
        bundleProductId = context.getString(R.string.purchase_bundle);
    }

    /**
     * Follows `ProductDidPurchase` and `ProductDidRestore` on the local channel.
     */
    public void registerReceiver(LocalBroadcastManager broadcastManager) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ProductDidPurchase");
        filter.addAction("ProductDidRestore");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any action other than the restore one counts as a purchase.
                boolean isRestored = "ProductDidRestore".equals(intent.getAction());
                apply(intent.getStringExtra("productId"), isRestored);
            }
        };

        broadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Hands over the entitlement for {@code productId} if it was applied and not
     * yet collected; one-shot. Returns {@code null} when there is nothing new to
     * report.
     */
    @Nullable
    public AppliedEntitlement takeApplied(String productId) {
        // Removing returns the record and deletes it in one step, so a second call for the same id
        // returns null until that benefit is applied again; the bundle id always returns null.
        return unhandled.remove(productId);
    }

    private void apply(@Nullable String productId, boolean isRestored) {
        // A broadcast without the extra is ignored, and an unknown id falls through every branch
        // without effect.
        if (productId == null) {
            return;
        }
        if (unlockPacksProductId.equals(productId)) {
            applyPacksUnlock(isRestored);
        } else if (unlockHintsProductId.equals(productId)) {
            applyHintsUnlock(isRestored);
        } else if (nightModeProductId.equals(productId)) {
            applyNightMode(isRestored);
        } else if (bundleProductId.equals(productId)) {
            // Each part checks its own state, so a bundle bought after hints alone applies and
            // reports only packs and night mode.
            applyPacksUnlock(isRestored);
            applyHintsUnlock(isRestored);
            applyNightMode(isRestored);
        }
    }

    private void applyPacksUnlock(boolean isRestored) {
        ProgressManager progressManager = ProgressManager.getManager();
        // An existing unlock means no state change, no record and no broadcast.
        if (progressManager.arePacksUnlocked()) {
            return;
        }
        progressManager.setPacksUnlocked(true);
        // onSuccessPurchases runs after the flag is set, and its return value becomes the pack id
        // in both the record and the broadcast.
        notifyApplied(unlockPacksProductId, isRestored,
                progressManager.onSuccessPurchases());
    }

    private void applyHintsUnlock(boolean isRestored) {
        HintManager hintManager = HintManager.getManager();
        if (hintManager.areHintsUnlimited()) {
            return;
        }
        hintManager.setHintsUnlimited(true);
        // Sync is told only when the hints flag actually changed.
        SyncManager.getManager().onUnlockHints();
        notifyApplied(unlockHintsProductId, isRestored, null);
    }

    private void applyNightMode(boolean isRestored) {
        SharedPreferences prefs = ResourceManager.getManager().getSharedPreferences();
        if (ThemeUtils.isNightModePurchased(prefs)) {
            return;
        }
        ThemeUtils.setNightModePurchased(prefs, true);
        notifyApplied(nightModeProductId, isRestored, null);
    }

    private void notifyApplied(String productId, boolean isRestored,
                               @Nullable String unlockedPackId) {
        // The record is stored before the broadcast goes out, so a screen reacting to the
        // broadcast finds it through takeApplied.
        unhandled.put(productId,
                new AppliedEntitlement(productId, isRestored, unlockedPackId));

        Intent intent = new Intent("EntitlementDidApply");
        intent.putExtra("productId", productId);
        intent.putExtra("isRestored", isRestored);
        // This is null for hints and night mode; only the packs unlock supplies a value.
        intent.putExtra("unlockedPackId", unlockedPackId);
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
    }
}
