package com.veldadex.euclidea.models;

public class LevelInfo {
    public String levelId;
    public String title;
    public String quoteText;
    public String quoteAuthor;
    public String detailedDescription;
    public String detailedImageName;
    public String schematicImageName;
}
