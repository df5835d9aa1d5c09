package com.veldadex.euclidea.utils;

/**
 * wrapper class for quotes
 */
public class Quote {

    private String first;
    private String second;

    /**
     * Holds two strings as given; neither is checked for null.
     */
    public Quote(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getAuthor() {
        return second;
    }

    public String getText() {
        return first;
    }
}
