/*
 * Holds a quote's text and author, set only in the constructor and read back through the two
 * getters.
 */
package com.veldadex.euclidea.utils;

/**
 * wrapper class for quotes
 */
public class Quote {

    private String text;
    private String author;

    public Quote(String text, String author) {
        this.text = text;
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }
}
