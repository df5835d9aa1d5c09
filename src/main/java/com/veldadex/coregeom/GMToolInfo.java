/*
 * Plain record with public mutable fields describing one tool and the ImageButton tied to it; it
 * has no behavior.
 */
package com.veldadex.coregeom;

import android.widget.ImageButton;

public class GMToolInfo {
    public String id;
    public String title;
    public String detailedDescription;
    public String icon;
    public String selectedIcon;
    public String highlightedIcon;
    public String infoImageName;
    public String toolType;
    public int cost;
    public ImageButton button;
}
