/*
 * Record of one level result: level id, date, encoded solution, move and variant counts, and stars
 * kept as a string of one-letter star codes. Public getters and setters go through the
 * realmGet$/realmSet$ accessor pairs. justEarnedStars is the exception: it has no accessor pair
 * and is read and written directly. createFromGMLevelResult converts a GMLevelResult and
 * translates its enum star sets into the same letter codes. The HashSet setters join codes into a
 * string, and the Set getters split it back into one entry per character.
 */
package com.veldadex.euclidea.models;

import com.veldadex.euclidea.GMLevel;
import com.veldadex.euclidea.GMLevelResult;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.HashSet;

public class LevelResult extends RealmObject {
    @Index private String levelId;
    private Date date;
    private String encodedSolution;
    private String stars;
    private int elementaryMoves;
    private int lineMoves;
    private int foundVariantsCount;
    @Ignore private String justEarnedStars;

    static public LevelResult createFromGMLevelResult(GMLevelResult gmLevelResult) {
        LevelResult levelResult = new LevelResult();
        levelResult.setLevelId(gmLevelResult.levelId);
        levelResult.setDate(gmLevelResult.date);
        levelResult.setEncodedSolution(gmLevelResult.encodedSolution);
        levelResult.setElementaryMoves(gmLevelResult.elementaryMoves);
        levelResult.setLineMoves(gmLevelResult.lineMoves);
        levelResult.setFoundVariantsCount(gmLevelResult.foundVariantsCount);

        // Both star sets are turned from enum values into letters before they are stored.
        // gmLevelResult.stars and justEarnedStars must be non-null, because migrateStars calls
        // contains on them directly.
        levelResult.setStars(migrateStars(gmLevelResult.stars));
        levelResult.setJustEarnedStars(migrateStars(gmLevelResult.justEarnedStars));

        return levelResult;
    }

    /**
     * Maps each of the four GMStarType values to its one-letter Level code, so {GM_STAR_TYPE_B,
     * GM_STAR_TYPE_E} becomes {"B", "E"}. Any other enum value is not copied.
     */
    private static HashSet<String> migrateStars(HashSet<GMLevel.GMStarType> oldStars) {
        HashSet<String> stars = new HashSet<>();
        if (oldStars.contains(GMLevel.GMStarType.GM_STAR_TYPE_B))
            stars.add(Level.B_STAR);
        if (oldStars.contains(GMLevel.GMStarType.GM_STAR_TYPE_L))
            stars.add(Level.L_STAR);
        if (oldStars.contains(GMLevel.GMStarType.GM_STAR_TYPE_E))
            stars.add(Level.E_STAR);
        if (oldStars.contains(GMLevel.GMStarType.GM_STAR_TYPE_V))
            stars.add(Level.V_STAR);
        return stars;
    }

    /**
     * Calls realm$injectObjectContext() only when this instance is also a RealmObjectProxy. For a
     * plain LevelResult the constructor does nothing.
     */
    public LevelResult() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Date getDate() {
        return realmGet$date();
    }

    public int getElementaryMoves() {
        return realmGet$elementaryMoves();
    }

    public String getEncodedSolution() {
        return realmGet$encodedSolution();
    }

    public int getFoundVariantsCount() {
        return realmGet$foundVariantsCount();
    }

    /**
     * Returns the raw letter string. It is null until one of the setters has run.
     */
    public String getJustEarnedStars() {
        return justEarnedStars;
    }

    /**
     * Splits the string into one-character strings. A null string gives an empty set, and repeated
     * letters collapse into one entry. For example, "BLE" gives {"B", "L", "E"}.
     */
    public HashSet<String> getJustEarnedStarsSet() {
        HashSet<String> result = new HashSet<>();
        if (justEarnedStars != null) {
            char[] chars = justEarnedStars.toCharArray();
            for (char c : chars)
            {
                result.add(Character.valueOf(c).toString());
            }
        }
        return result;
    }

    public String getLevelId() {
        return realmGet$levelId();
    }

    public int getLineMoves() {
        return realmGet$lineMoves();
    }

    public String getStars() {
        return realmGet$stars();
    }

    /**
     * Splits the same way as getJustEarnedStarsSet, but reads through realmGet$stars(). The round
     * trip with setStars(HashSet) works only while every code is one character; a two-character
     * entry would come back as two separate entries.
     */
    public HashSet<String> getStarsSet() {
        HashSet<String> result = new HashSet<>();
        if (realmGet$stars() != null) {
            char[] chars = realmGet$stars().toCharArray();
            for (char c : chars)
            {
                result.add(Character.valueOf(c).toString());
            }
        }
        return result;
    }

    public Date realmGet$date() {
        return date;
    }

    public int realmGet$elementaryMoves() {
        return elementaryMoves;
    }

    public String realmGet$encodedSolution() {
        return encodedSolution;
    }

    public int realmGet$foundVariantsCount() {
        return foundVariantsCount;
    }

    public String realmGet$levelId() {
        return levelId;
    }

    public int realmGet$lineMoves() {
        return lineMoves;
    }

    public String realmGet$stars() {
        return stars;
    }

    public void realmSet$date(Date date) {
        this.date = date;
    }

    public void realmSet$elementaryMoves(int elementaryMoves) {
        this.elementaryMoves = elementaryMoves;
    }

    public void realmSet$encodedSolution(String encodedSolution) {
        this.encodedSolution = encodedSolution;
    }

    public void realmSet$foundVariantsCount(int foundVariantsCount) {
        this.foundVariantsCount = foundVariantsCount;
    }

    public void realmSet$levelId(String levelId) {
        this.levelId = levelId;
    }

    public void realmSet$lineMoves(int lineMoves) {
        this.lineMoves = lineMoves;
    }

    public void realmSet$stars(String stars) {
        this.stars = stars;
    }

    public void setDate(Date date) {
        realmSet$date(date);
    }

    public void setElementaryMoves(int elementaryMoves) {
        realmSet$elementaryMoves(elementaryMoves);
    }

    public void setEncodedSolution(String encodedSolution) {
        realmSet$encodedSolution(encodedSolution);
    }

    public void setFoundVariantsCount(int foundVariantsCount) {
        realmSet$foundVariantsCount(foundVariantsCount);
    }

    /**
     * Stores the string as given, with no check that it holds only star letters.
     */
    public void setJustEarnedStars(String justEarnedStars) {
        this.justEarnedStars = justEarnedStars;
    }

    public void setLevelId(String levelId) {
        realmSet$levelId(levelId);
    }

    public void setLineMoves(int lineMoves) {
        realmSet$lineMoves(lineMoves);
    }

    public void setStars(String stars) {
        realmSet$stars(stars);
    }
    /**
     * Joins the codes in HashSet iteration order, so the letter order in the stored string is not
     * fixed. An empty set stores a string that getJustEarnedStarsSet reads back as an empty set.
     */
    public void setJustEarnedStars(HashSet<String> justEarnedStars) {
        StringBuilder sb =new StringBuilder();
        for(String s : justEarnedStars)
        {
            sb.append(s);
        }
        this.justEarnedStars = sb.toString();
    }

    /**
     * Joins the codes the same way as the HashSet overload of setJustEarnedStars, but writes
     * through realmSet$stars. A null set throws NullPointerException in the loop.
     */
    public void setStars(HashSet<String> stars) {
        StringBuilder sb =new StringBuilder();
        for(String s : stars)
        {
            sb.append(s);
        }

        realmSet$stars(sb.toString());
    }

}
