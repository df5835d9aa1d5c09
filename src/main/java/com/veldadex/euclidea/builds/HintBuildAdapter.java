/*
 * Shows or hides a hint link and its image together, so the pair always ends up with the same
 * visibility from UIUtils.getViewVisibility.
 */
package com.veldadex.euclidea.builds;

import android.widget.ImageView;
import android.widget.TextView;

import com.veldadex.euclidea.utils.UIUtils;

public class HintBuildAdapter {

    public void setLinkVisibility(TextView link, ImageView image, boolean showLink) {
        link.setVisibility(UIUtils.getViewVisibility(showLink));
        image.setVisibility(UIUtils.getViewVisibility(showLink));
    }
}
