/*
 * Despite the IfNeeded name, always forwards straight to RateUsUtils.showRateUsDialog without any
 * check of its own.
 */
package com.veldadex.euclidea.builds;

import com.veldadex.euclidea.activities.PacksActivity;
import com.veldadex.euclidea.utils.RateUsUtils;

public class RateUsBuildAdapter {

    public static void showRateUsDialogIfNeeded(PacksActivity packsActivity) {
        RateUsUtils.showRateUsDialog(packsActivity);
    }

}
