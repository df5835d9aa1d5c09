/*
 * Holds a pack's title, its id and the ordered ids of its levels.
 */
package com.veldadex.euclidea;

import java.util.ArrayList;

public class GMPack {

    public String title;
    public String packId;
    public ArrayList<String> levelIds = new ArrayList<String>();

}
