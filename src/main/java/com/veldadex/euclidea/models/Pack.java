/*
 * Names a pack and keeps its level ids in order, starting from an empty list.
 */
package com.veldadex.euclidea.models;

import java.util.ArrayList;

public class Pack {
    public String packId;
    public String title;
    public ArrayList<String> levelIds = new ArrayList<>();
}
