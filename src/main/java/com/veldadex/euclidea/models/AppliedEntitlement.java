/*
 * Immutable record of one applied product: its product id, the restored flag, and the pack id it
 * unlocked.
 */
package com.veldadex.euclidea.models;

public class AppliedEntitlement {
    public final String productId;
    public final boolean restored;
    public final String unlockedPackId;

    public AppliedEntitlement(String productId, boolean restored, String unlockedPackId) {
        this.productId = productId;
        this.restored = restored;
        this.unlockedPackId = unlockedPackId;
    }
}
