/*
 * Plain data holder for one level: its id, title, quote and author, image names and description.
 */
package com.veldadex.euclidea;

public class GMLevelInfo {

    public String levelId;
    public String title;

    public String quoteText;
    public String quoteAuthor;

    public String schematicImageName;
    public String detailedImageName;
    public String detailedDescription;
}
