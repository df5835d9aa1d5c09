/*
 * Decides how one purchase is concluded, from its product ids, the consumable id list and Play's
 * acknowledged flag; PurchaseService.handlePurchase switches on the result.
 */
package com.veldadex.euclidea.services;

import java.util.Collection;

/**
 * How a billing purchase must be concluded: consumed, acknowledged, or nothing left to do.
 */
public enum PurchaseSettlement {
    /**
     * Has an entry of the consumable list - consume it.
     */
    CONSUME,
    /**
     * A plain non-consumable product - acknowledge it.
     */
    ACKNOWLEDGE,
    /**
     * Already acknowledged by Play - nothing left to do.
     */
    NONE;

    /**
     * Decides the settlement of a purchase.
     *
     * @param productIds     the purchased product ids of (one) purchase
     * @param consumableList the configured consumable product ids
     * @param acknowledged   Play's acknowledgement flag of that purchase
     */
    public static PurchaseSettlement of(Collection<String> productIds, Collection<String> consumableList,
                                        boolean acknowledged) {
        // Any consumable id decides: for ids {a, b} with b consumable, the result is CONSUME even
        // when acknowledged is true.
        for (String productId : productIds) {
            if (consumableList.contains(productId)) {
                return CONSUME;
            }
        }

        // Only with no consumable id does the flag matter; an empty id list also ends up here.
        return acknowledged ? NONE : ACKNOWLEDGE;
    }
}
