/*
 * Captures a completed level solution as a Realm record, together with the device and app context
 * it was made in. The full constructor copies the counts, date and level id from a LevelResult,
 * encodes the Construction and reads the display rotation. The no-arg constructor leaves every
 * stored field unset. getFormattedDate renders the date with the same timestamp pattern that
 * Attempt parses.
 */
package com.veldadex.euclidea.models;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.veldadex.coregeom.Construction;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Solution extends RealmObject {

    @Ignore
    private String dateFormat;

    @PrimaryKey
    private String uuid;

    private int schemaVersion;

    private String appVersion;

    private String osVersion;

    private String deviceModel;

    private int orientation;

    private String language;

    private Date date;

    private String levelId;

    private int eMovesCount;

    private int lMovesCount;

    private int variantsCount;

    private int stepsCount;

    private String encodedSolution;

    public Solution() {
        dateFormat = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    }

    public Solution(Context context, Construction solution, LevelResult result) {
        dateFormat = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
        // A fresh random UUID serves as the primary key, so every Solution built this way is a
        // distinct record, even for identical moves.
        uuid = UUID.randomUUID().toString();
        schemaVersion = 3;
        appVersion = "3.50";
        osVersion = String.valueOf(Build.VERSION.SDK_INT);
        deviceModel = String.valueOf(Build.MODEL);
        orientation = detectOrientation(context);
        date = result.getDate();
        encodedSolution = solution.encodeSolution(1L);
        eMovesCount = result.getEMovesCount();
        lMovesCount = result.getLMovesCount();
        variantsCount = result.getVariantsCount();
        language = Locale.getDefault().getLanguage();
        levelId = result.getLevelId();
        // Only the number of steps in the result is kept, not the steps themselves.
        stepsCount = result.getSteps().size();
    }

    private int detectOrientation(Context context) {
        // The rotation is read once, at construction, and is not refreshed if the device turns
        // later.
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = display.getRotation();

        // Rotations other than 0 and 1 are stored unchanged
        if (orientation == 0) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation == 1) {
            orientation = 4;
        }
        return orientation;
    }

    public String getUuid() {
        return uuid;
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getLanguage() {
        return language;
    }

    public Date getDate() {
        return date;
    }

    public String getFormattedDate(){
        // A new formatter is built on each call with an English locale, so the output does not
        // depend on the device's default locale.
        DateFormat df = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        return df.format(date);
    }

    public String getLevelId() {
        return levelId;
    }

    public int getEMovesCount() {
        return eMovesCount;
    }

    public int getLMovesCount() {
        return lMovesCount;
    }

    public int getVariantsCount() {
        return variantsCount;
    }

    public int getStepsCount() {
        return stepsCount;
    }

    public String getEncodedSolution() {
        return encodedSolution;
    }
}
