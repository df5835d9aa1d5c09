/*
 * Reduces product offer states to one loading indicator for the whole catalogue and one action per
 * row.
 */
package com.veldadex.euclidea.managers;

import com.veldadex.euclidea.services.ProductOffers;

/** Stable purchase-catalogue row facts. */
public final class PurchaseCatalogRows {
    public enum Status {
        NONE,
        LOADING,
        FAILED
    }

    public enum Action {
        OWNED, PRICE, UNAVAILABLE, BUY
    }

    /**
     * Any LOADING state returns LOADING at once, even after a FAILED one. FAILED is reported only
     * when nothing is loading, and an empty input gives NONE.
     */
    public static Status status(Iterable<ProductOffers.State> offerStates) {
        boolean sawFailure = false;
        for (ProductOffers.State state : offerStates) {
            if (state == ProductOffers.State.LOADING)
                return Status.LOADING;
            sawFailure = sawFailure || state == ProductOffers.State.FAILED;
        }
        return sawFailure ? Status.FAILED : Status.NONE;
    }

    /**
     * Ownership wins over every offer state, and LOADING and FAILED rows still show BUY.
     */
    public static Action action(boolean owned, ProductOffers.State offerState) {
        if (owned)
            return Action.OWNED;
        switch (offerState) {
            case AVAILABLE:
                return Action.PRICE;
            case UNAVAILABLE:
                return Action.UNAVAILABLE;
            case LOADING:
            case FAILED:
            default:
                return Action.BUY;
        }
    }

    private PurchaseCatalogRows() {
    }
}
