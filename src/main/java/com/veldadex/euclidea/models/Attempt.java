/*
 * Holds one stored attempt at a level as a Realm object, filled either from a database Cursor row
 * or from a finished Construction and its Level. Both constructors set the level id, date, encoded
 * solution, both move counts, the variants count and the favorite flag. Neither constructor sets
 * key or completedDate, so callers must use their setters.
 */
package com.veldadex.euclidea.models;

import android.database.Cursor;

import com.veldadex.coregeom.Construction;
import com.veldadex.coregeom.wrapper.SolutionVariant;

import io.realm.RealmObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Attempt extends RealmObject {
    private boolean favorite = false;

    private String levelId;

    private String key;

    private Date date;

    private Date completedDate;

    private String encodedSolution;

    private int eMovesCount = 0;

    private int lMovesCount = 0;

    private int variantsCount = 0;

    public Attempt() {
    }

    public Attempt(Cursor c) {
        setLevelId(c.getString(c.getColumnIndexOrThrow("levelId")));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ENGLISH);
        // Defaults to the current time, so a row whose date text fails to parse still yields an
        // attempt, stamped with the moment of loading rather than its stored time.
        Date date = new Date();
        try {
            date = dateFormat.parse(c.getString(c.getColumnIndexOrThrow("date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setDate(date);
        setEncodedSolution(c.getString(c.getColumnIndexOrThrow("encodedSolution")));
        setEMovesCount(c.getInt(c.getColumnIndexOrThrow("eMovesCount")));
        setLMovesCount(c.getInt(c.getColumnIndexOrThrow("lMovesCount")));
        setVariantsCount(c.getInt(c.getColumnIndexOrThrow("variantsCount")));
        // The favorite column is read as text: null or "0" becomes false, and any other value,
        // such as "1", becomes true.
        String fav = c.getString(c.getColumnIndexOrThrow("favorite"));
        if (fav == null) fav = "0";
        setFavorite(!fav.equals("0"));
    }

    /**
     * New attempts start unmarked as favorite and are stamped with the current time.
     */
    public Attempt(Construction solution, Level level) {
        setLevelId(level.levelId);
        setDate(new Date());
        setEncodedSolution(solution.encodeSolution(1L));
        setEMovesCount(solution.getEMovesCount());
        setLMovesCount(solution.getLMovesCount());
        // Maps the solution's variant to a stored count: VARIANT_E gives 0, VARIANT_L gives 1,
        // VARIANT_LVE takes the level's own variantsCount, and any other variant falls back to 0.
        // For example, a level whose variantsCount is 3, solved as VARIANT_LVE, stores 3.
        setVariantsCount(solution.getVariant().equals(SolutionVariant.VARIANT_E) ? 0 : solution.getVariant().equals(SolutionVariant.VARIANT_L) ? 1 :
                solution.getVariant().equals(SolutionVariant.VARIANT_LVE) ? level.variantsCount : 0);
        setFavorite(false);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getEncodedSolution() {
        return encodedSolution;
    }

    public void setEncodedSolution(String encodedSolution) {
        this.encodedSolution = encodedSolution;
    }

    public int getEMovesCount() {
        return eMovesCount;
    }

    public void setEMovesCount(int eMovesCount) {
        this.eMovesCount = eMovesCount;
    }

    public int getLMovesCount() {
        return lMovesCount;
    }

    public void setLMovesCount(int lMovesCount) {
        this.lMovesCount = lMovesCount;
    }

    public int getVariantsCount() {
        return variantsCount;
    }

    public void setVariantsCount(int variantsCount) {
        this.variantsCount = variantsCount;
    }

    public Date getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(Date completedDate) {
        this.completedDate = completedDate;
    }
}
