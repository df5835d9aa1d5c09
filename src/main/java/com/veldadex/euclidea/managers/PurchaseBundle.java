/*
 * Defines the purchasable benefits and answers, for a collection of held benefits, whether all or
 * any are held and whether a product is still for sale. An empty collection is not fully entitled
 * and owns nothing.
 */
package com.veldadex.euclidea.managers;

import com.veldadex.euclidea.services.ProductOffers;

import java.util.Collection;

/**
 * The paid benefits of the store and checks over the benefits a player holds.
 */
public final class PurchaseBundle {

    private PurchaseBundle() {}

    /** The benefits a purchase can grant. */
    public enum Benefit {
        LEVELS, HINTS, NIGHT_MODE
    }

    /** True when every benefit is held. */
    public static boolean isFullyEntitled(Collection<Benefit> entitlements) {
        for (Benefit benefit : Benefit.values()) {
            if (!entitlements.contains(benefit)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether a product is still offered, given the benefits the player holds and its offer state.
     * Owning any benefit already takes it off sale.
     */
    public static boolean isOffered(Collection<Benefit> entitlements, ProductOffers.State state) {
        // For example, no benefits held with a state other than UNAVAILABLE gives true, but
        // holding HINTS alone gives false whatever the state.
        return !ownsAny(entitlements) && state != ProductOffers.State.UNAVAILABLE;
    }

    /** True when some benefit is already held. */
    public static boolean ownsAny(Collection<Benefit> entitlements) {
        for (Benefit benefit : Benefit.values()) {
            if (entitlements.contains(benefit)) {
                return true;
            }
        }
        return false;
    }
}
