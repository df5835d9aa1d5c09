/*
 * String resource ids for store SKUs. The consumable list holds the three donation tiers, and the
 * full list adds the unlock, night-mode and bundle products. initListWithResources resolves the
 * ids into SKU strings.
 */
package com.veldadex.euclidea.constants;

import android.content.Context;

import com.veldadex.euclidea.R;

import java.util.Arrays;
import java.util.List;

public class PurchaseConstants {
    public static  final List<Integer> ADDITIONAL_CONSUMABLE_LIST = Arrays.asList(
            R.string.donate_thanks_1,
            R.string.donate_thanks_2,
            R.string.donate_thanks_3
    );
    public static  final List<Integer> ADDITIONAL_SKU_LIST = Arrays.asList(
            R.string.donate_thanks_1,
            R.string.donate_thanks_2,
            R.string.donate_thanks_3,
            R.string.purchase_unlock_all,
            R.string.purchase_unlock_hints,
            R.string.purchase_night_mode,
            R.string.purchase_bundle
    );

    /**
     * Appends without clearing. Each id is resolved with getString in list order, so passing the
     * three donation ids adds three strings after any entries already present.
     */
    public static void initListWithResources(List<String> skuList, List<Integer> sourceList, Context context) {
        for (int skuId : sourceList) {
            skuList.add(context.getString(skuId));
        }
    }
}
