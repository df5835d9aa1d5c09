/*
 * Plain holder pairing a description id with its list of term ids, which starts empty.
 */
package com.veldadex.euclidea;

import java.util.ArrayList;

public class GMDefinition {

    public String descId;
    public ArrayList<String> termIds;

    public GMDefinition() {
        termIds = new ArrayList<>();
    }
}
