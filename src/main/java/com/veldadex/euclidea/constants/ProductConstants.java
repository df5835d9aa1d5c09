/*
 * Internal names for the three unlockable products: hints, packs and night mode.
 */
package com.veldadex.euclidea.constants;

public class ProductConstants {

    public static final String PRODUCT_NAME_UNLOCK_HINTS = "unlock_hints";
    public static final String PRODUCT_NAME_UNLOCK_PACKS = "unlock_packs";
    public static final String PRODUCT_NAME_NIGHT_MODE = "night_mode";

}
