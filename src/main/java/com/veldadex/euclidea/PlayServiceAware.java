package com.veldadex.euclidea;

import com.android.vending.billing.IInAppBillingService;

/**
 * This is the super type for Activities that need the in-app billing service to be bound for them
 */

public interface PlayServiceAware {

    /**
     * Returns the billing service the implementing activity has bound.
     */
    IInAppBillingService getBillingService();
}
