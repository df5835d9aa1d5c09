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

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class LevelResultWithDeviceInfo extends RealmObject {
    @PrimaryKey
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
     * Leaves every field at its default: strings and date null, numbers 0.
     * realm$injectObjectContext() is called only when the instance is also a RealmObjectProxy.
     */
    public LevelResultWithDeviceInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * levelResult must be non-null, because every result field is read from it.
     */
    public LevelResultWithDeviceInfo(LevelResult levelResult, String gmt, int orientation) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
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

    public int realmGet$app_family() {
        return app_family;
    }

    public String realmGet$app_version() {
        return app_version;
    }

    public Date realmGet$date() {
        return date;
    }

    public String realmGet$device() {
        return device;
    }

    public int realmGet$e_moves() {
        return e_moves;
    }

    public String realmGet$gmt() {
        return gmt;
    }

    public String realmGet$id() {
        return id;
    }

    public int realmGet$l_moves() {
        return l_moves;
    }

    public String realmGet$lang() {
        return lang;
    }

    public String realmGet$level_id() {
        return level_id;
    }

    public int realmGet$orientation() {
        return orientation;
    }

    public String realmGet$os_version() {
        return os_version;
    }

    public int realmGet$stars() {
        return stars;
    }

    public int realmGet$v_count() {
        return v_count;
    }

    public void realmSet$app_family(int app_family) {
        this.app_family = app_family;
    }

    public void realmSet$app_version(String app_version) {
        this.app_version = app_version;
    }

    public void realmSet$date(Date date) {
        this.date = date;
    }

    public void realmSet$device(String device) {
        this.device = device;
    }

    public void realmSet$e_moves(int e_moves) {
        this.e_moves = e_moves;
    }

    public void realmSet$gmt(String gmt) {
        this.gmt = gmt;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$l_moves(int l_moves) {
        this.l_moves = l_moves;
    }

    public void realmSet$lang(String lang) {
        this.lang = lang;
    }

    public void realmSet$level_id(String level_id) {
        this.level_id = level_id;
    }

    public void realmSet$orientation(int orientation) {
        this.orientation = orientation;
    }

    public void realmSet$os_version(String os_version) {
        this.os_version = os_version;
    }

    public void realmSet$stars(int stars) {
        this.stars = stars;
    }

    public void realmSet$v_count(int v_count) {
        this.v_count = v_count;
    }

}
