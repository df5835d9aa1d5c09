/*
 * Tracks whether syncing may run and how many sync runs are in progress, through one instance
 * shared by all callers. Start and finish broadcasts fire only when the count moves between zero
 * and one. isSyncable requires a network connection, a current user that should sync, and the
 * manual switch left on.
 */
package com.veldadex.euclidea.managers.datasync;

import android.content.Context;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.utils.ConnectivityChecker;
import com.veldadex.euclidea.utils.LocalBroadcastUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncNetworkConnector {

    private static Context getContext() {
        return EuclideaApplication.getAppComponent().getContext();
    }

    /**
     * Starts enabled; only enableConnector and disableConnector change it.
     */
    private AtomicBoolean isConnectorEnabled = new AtomicBoolean(true);
    private AtomicInteger activeSyncCount = new AtomicInteger(0);

    public void incrementActiveSyncCount() {
        // getAndIncrement returns the old value, so only the run that moves the count from 0 to 1
        // broadcasts the start. Two overlapping runs give one start broadcast, and one finish once
        // both have decremented.
        if (activeSyncCount.getAndIncrement() == 0) {
            LocalBroadcastUtils.sendLocalBroadcast("SyncManagerDidStartSync");
        }

        // The count is read again for logging, so another thread's change may already be included.
        SyncUtils.logIfEnabled("activeSyncCount: " + activeSyncCount);
    }

    public void decrementActiveSyncCount() {
        // Every increment needs exactly one matching decrement, or the finish broadcast is missed
        // or sent too early; SyncUtils.performSyncTask pairs them in a finally block.
        if (activeSyncCount.decrementAndGet() == 0) {
            LocalBroadcastUtils.sendLocalBroadcast("SyncManagerDidFinishSync");
        }

        SyncUtils.logIfEnabled("activeSyncCount: " + activeSyncCount);
    }

    public boolean hasActiveProcess() {
        return activeSyncCount.get() > 0;
    }

    public boolean isSyncable() {
        return isConnected() && UserManager.getManager().shouldSyncCurrentUser() && !isManuallyDisabled();
    }

    public boolean isManuallyDisabled() {
        return !isConnectorEnabled.get();
    }

    public boolean isConnected() {
        return ConnectivityChecker.isConnected(getContext());
    }

    public void enableConnector() {
        isConnectorEnabled.set(true);
    }

    public void disableConnector() {
        isConnectorEnabled.set(false);
    }

}
