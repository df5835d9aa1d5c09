/*
 * Sync and unlock hooks for this build. Every method body is empty, so calls have no effect.
 */
package com.veldadex.euclidea.builds;

public class SyncBuildAdapter {

    public static void onSyncAll() {
    }

    public static void onUnlockPacks() {
    }

    public static void onUnlockHints() {
    }
}
