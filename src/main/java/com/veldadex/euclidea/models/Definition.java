/*
 * Pairs a description id with term ids. termIds starts as an empty list.
 */
package com.veldadex.euclidea.models;

import java.util.ArrayList;

public class Definition {
    public String descId;
    public ArrayList<String> termIds = new ArrayList<>();
}
