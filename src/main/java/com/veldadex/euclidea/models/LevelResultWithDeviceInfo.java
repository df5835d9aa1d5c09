/*
 * Combines a LevelResult with device and locale details into one record that has a new random id.
 * The three-argument constructor fills every field. It sets fixed app_family and app_version
 * values, the SDK level and model from android.os.Build, and the orientation and gmt values from
 * the caller. From the result it takes the date, move counts, variant count, level id and number
 * of stars earned, and it records the default locale's language tag. Getters read through the
 * realmGet$ accessors, and no plain setters exist, so values change after construction only
 * through the realmSet$ methods.
 */
package com.veldadex.euclidea.models;

import android.os.Build;

import com.veldadex.euclidea.utils.Utils;

import io.realm.internal.p_2;
import io.realm.u2_2;
import io.realm.w3_2;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import lb.e_2;

public class LevelResultWithDeviceInfo extends u2_2 implements w3_2 {
    @e_2
    private String id;
    private int app_family;
    private String app_version;
    private String os_version;
    private String device;
    private int orientation;
    private Date date;
    private String gmt;
    private int l_moves;
    private int e_moves;
    private int v_count;
    private String lang;
    private String level_id;
    /**
     * Holds a count of stars, not the letter codes that LevelResult stores.
     */
    private int stars;

    /**
     * Leaves every field at its default: strings and date null, numbers 0. a() is called only when
     * the instance is also a p_2.
     */
    public LevelResultWithDeviceInfo() {
        if (this instanceof p_2) {
            ((p_2) this).a();
        }
    }

    /**
     * levelResult must be non-null, because every result field is read from it.
     */
    public LevelResultWithDeviceInfo(LevelResult levelResult, String gmt, int orientation) {
        if (this instanceof p_2) {
            ((p_2) this).a();
        }
        // A new random UUID is made for each construction, so two records built from the same
        // result still get different ids.
        realmSet$id(UUID.randomUUID().toString());
        realmSet$app_family(3);

        realmSet$app_version("4.64");
        // The API level is stored as a decimal string, for example "30".
        realmSet$os_version(String.valueOf(Build.VERSION.SDK_INT));
        realmSet$device(String.valueOf(Build.MODEL));
        realmSet$orientation(orientation);

        // The Date reference is shared with levelResult, not copied.
        realmSet$date(levelResult.getDate());
        realmSet$gmt(gmt);
        realmSet$l_moves(levelResult.getLineMoves());
        realmSet$e_moves(levelResult.getElementaryMoves());
        realmSet$v_count(levelResult.getFoundVariantsCount());

        // Captures the default locale at construction time as a BCP 47 tag such as "en-US". Later
        // locale changes do not update it.
        realmSet$lang(Locale.getDefault().toLanguageTag());
        realmSet$level_id(levelResult.getLevelId());

        // Stores how many distinct star letters the result holds. For example, stars "BLE" gives
        // 3, and a null string gives 0.
        realmSet$stars(levelResult.getStarsSet().size());
    }

    public int getAppFamily() {
        return realmGet$app_family();
    }

    public String getAppVersion() {
        return realmGet$app_version();
    }

    public Date getDate() {
        return realmGet$date();
    }

    /**
     * The output format comes entirely from the shared Utils.DATE_FORMAT. A record from the
     * no-argument constructor has a null date here.
     */
    public String getDateString() {
        return Utils.DATE_FORMAT.format(realmGet$date());
    }

    public String getDevice() {
        return realmGet$device();
    }

    public int getEMoves() {
        return realmGet$e_moves();
    }

    public String getGmt() {
        return realmGet$gmt();
    }

    public String getId() {
        return realmGet$id();
    }

    public int getLMoves() {
        return realmGet$l_moves();
    }

    public String getLang() {
        return realmGet$lang();
    }

    public String getLevelId() {
        return realmGet$level_id();
    }

    public int getOrientation() {
        return realmGet$orientation();
    }

    public String getOsVersion() {
        return realmGet$os_version();
    }

    public int getStars() {
        return realmGet$stars();
    }

    public int getVCount() {
        return realmGet$v_count();
    }

    @Override
    public int realmGet$app_family() {
        return app_family;
    }

    @Override
    public String realmGet$app_version() {
        return app_version;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$device() {
        return device;
    }

    @Override
    public int realmGet$e_moves() {
        return e_moves;
    }

    @Override
    public String realmGet$gmt() {
        return gmt;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$l_moves() {
        return l_moves;
    }

    @Override
    public String realmGet$lang() {
        return lang;
    }

    @Override
    public String realmGet$level_id() {
        return level_id;
    }

    @Override
    public int realmGet$orientation() {
        return orientation;
    }

    @Override
    public String realmGet$os_version() {
        return os_version;
    }

    @Override
    public int realmGet$stars() {
        return stars;
    }

    @Override
    public int realmGet$v_count() {
        return v_count;
    }

    @Override
    public void realmSet$app_family(int app_family) {
        this.app_family = app_family;
    }

    @Override
    public void realmSet$app_version(String app_version) {
        this.app_version = app_version;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$device(String device) {
        this.device = device;
    }

    @Override
    public void realmSet$e_moves(int e_moves) {
        this.e_moves = e_moves;
    }

    @Override
    public void realmSet$gmt(String gmt) {
        this.gmt = gmt;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$l_moves(int l_moves) {
        this.l_moves = l_moves;
    }

    @Override
    public void realmSet$lang(String lang) {
        this.lang = lang;
    }

    @Override
    public void realmSet$level_id(String level_id) {
        this.level_id = level_id;
    }

    @Override
    public void realmSet$orientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void realmSet$os_version(String os_version) {
        this.os_version = os_version;
    }

    @Override
    public void realmSet$stars(int stars) {
        this.stars = stars;
    }

    @Override
    public void realmSet$v_count(int v_count) {
        this.v_count = v_count;
    }

}
