package com.veldadex.euclidea.utils;

import com.veldadex.euclidea.builds.BillingBuildAdapter;

/**
 * Provides access to a {@link BillingBuildAdapter}.
 */

public interface BillingAdapterProvider {
    /**
     * Lets callers get the billing adapter without knowing its provider.
     */
    BillingBuildAdapter getBillingAdapter();
}
