/*
 * Makes a progress spinner that stops itself when a sync finishes. On start it listens for the
 * local "SyncManagerDidFinishSync" broadcast, and on every check it asks SyncManager's connector
 * whether a process is still active. Once nothing is active it stops, removes the receiver and
 * tells the optional OnStopListener.
 */
package com.veldadex.euclidea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldadex.euclidea.managers.datasync.SyncManager;

public class SyncProgressSpinner extends ProgressSpinner {

    private static final String TAG = "SyncProgressSpinner";

    public interface OnStopListener {
        void onStop();
    }

    private OnStopListener listener;

    /**
     * Kept in a field so that the same instance can be unregistered later.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkAndStopIfNeeded();
        }
    };


    public SyncProgressSpinner(View layout) {
        super(layout);
    }

    private void checkAndStopIfNeeded() {
        // Both conditions are needed: isStarted stops a broadcast that comes after a manual stop
        // from running stop again, and hasActiveProcess keeps the spinner going while another sync
        // is still running.
        if (isStarted() && !SyncManager.getManager().getConnector().hasActiveProcess()) {
            stop();
            unregisterReceiver();
        }
    }

    private void registerReceiver() {
        LocalBroadcastManager.getInstance(context).registerReceiver(syncReceiver,
                new IntentFilter("SyncManagerDidFinishSync"));
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
    }


    public void setOnStopListener(OnStopListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // Registering before the immediate check means a finish broadcast sent after the check is
        // still caught. If no sync is active at all, this start ends in stop at once and the
        // listener fires right away.
        registerReceiver();
        super.start();
        checkAndStopIfNeeded();
    }

    @Override
    public void stop() {
        // Every stop, whether manual or sync-driven, removes the receiver, so a stopped spinner no
        // longer reacts to broadcasts.
        unregisterReceiver();
        super.stop();
        // The listener is optional; with none set, stopping only hides the layout and clears the
        // animations.
        if (listener != null) {
            listener.onStop();
        }
    }
}
