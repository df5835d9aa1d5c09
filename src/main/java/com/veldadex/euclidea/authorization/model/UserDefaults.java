/*
 * Maps one user setting to a Realm-stored row of a key, a type code and a single String value.
 * Each typed constructor stores its value as text and records a type code: 0 for boolean, 1 for
 * int, 2 for string and 3 for list. Each typed getter converts that text back. The getters do not
 * check the type code, so a caller must use the getter that matches how the value was stored.
 */
package com.veldadex.euclidea.authorization.model;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.ArrayList;
import java.util.Arrays;

public class UserDefaults extends RealmObject {

    @Ignore
    public static final String separator = ",";
    /**
     * Booleans are stored as "1" or "0". getBooleanValue treats any text other than "1" as false.
     */
    private static final String trueValue = "1";
    private static final String falseValue = "0";
    private int type;
    private String key;
    private String value;

    public UserDefaults() {
    }

    public UserDefaults(String key, Integer intValue) {
        realmSet$key(key);
        setIntValue(intValue);
        realmSet$type(1);
    }

    public UserDefaults(String key, String stringValue) {
        realmSet$key(key);
        setStringValue(stringValue);
        realmSet$type(2);
    }

    public UserDefaults(String key, ArrayList listValue) {
        realmSet$key(key);
        setListValue(listValue);
        realmSet$type(3);
    }

    /**
     * The value is written as "1"/"0" text through setStringValue, but the type code is 0, not the
     * string code 2.
     */
    public UserDefaults(String key, boolean boolValue) {
        realmSet$key(key);
        setStringValue(boolValue ? trueValue : falseValue);
        realmSet$type(0);
    }

    public String getValue() {
        return realmGet$value();
    }

    public void realmSet$type(int type) {
        this.type = type;
    }

    /**
     * A null intValue throws NullPointerException when toString() is called on it.
     */
    public void setIntValue(Integer intValue) {
        realmSet$value(intValue.toString());
    }

    public void setStringValue(String stringValue) {
        realmSet$value(stringValue);
    }

    public void setListValue(ArrayList listValue) {
        // The elements are joined with "," and no escaping. For example, ["a", "b,c"] is stored as
        // "a,b,c" and read back as three elements.
        realmSet$value(TextUtils.join(separator, listValue));
    }

    public void setBooleanValue(boolean boolValue) {
        realmSet$value(boolValue ? trueValue : falseValue);
    }

    public Boolean getBooleanValue() {
        return getValue().equals(trueValue);
    }

    public void realmSet$key(String key) {
        this.key = key;
    }

    public Integer getIntValue() {
        // Throws NumberFormatException if the stored text is not a decimal integer, for example a
        // list or boolean value read with this getter.
        return Integer.parseInt(getValue());
    }

    public void realmSet$value(String value) {
        this.value = value;
    }

    public ArrayList getListValue() {
        // String.split drops trailing empty strings, so "a,b," reads back as [a, b]. An empty
        // value reads back as a one-element list holding "".
        return new ArrayList<>(Arrays.asList(getValue().split(separator)));
    }

    public String realmGet$key() {
        return key;
    }

    public String realmGet$value() {
        return value;
    }

    public int realmGet$type() {
        return type;
    }
}
