/*
 * Orientation hooks that do nothing: both methods ignore their arguments and return at once.
 */
package com.veldadex.euclidea.builds;

import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

public class OrientationBuildAdapter {

    public void onConfigurationChanged(Configuration newConfig, FragmentActivity activity) {
    }

    public void saveCurrentOrientation(int orientation) {
    }

}
