/*
 * Realm object that holds one typed setting as text. Each constructor stores the key, encodes the
 * value through the matching setValue overload and tags type with a UserDefaultsType constant.
 * Booleans become "1" or "0", integers their decimal text, and string lists a comma-joined string.
 * The getters decode the text without checking type.
 */
package com.veldadex.euclidea.models;

import android.text.TextUtils;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Arrays;

import androidx.annotation.Keep;

public class UserDefaults extends RealmObject {
    @Keep private static final String STRING_ARRAY_DELIMITER = ",";
    private static final String STRING_BOOL_FALSE = "0";
    private static final String STRING_BOOL_TRUE = "1";

    private String key;
    private String value;
    private int type; // UserDefaultsType

    public UserDefaults() {
    }

    public UserDefaults(String key, boolean value) {
        this.key = key;
        this.setValue(value);
        this.type = UserDefaultsType.BOOLEAN;
    }

    public UserDefaults(String key, Integer value) {
        this.key = key;
        this.setValue(value);
        this.type = UserDefaultsType.INTEGER;
    }

    public UserDefaults(String key, String value) {
        this.key = key;
        this.setValue(value);
        this.type = UserDefaultsType.STRING;
    }

    public UserDefaults(String key, ArrayList<String> value) {
        this.key = key;
        this.setValue(value);
        this.type = UserDefaultsType.ARRAY_LIST;
    }

    public Boolean getBoolValue() {
        // Only "1" reads as true; "0", "true" or any other text gives false.
        return getValue().equals(STRING_BOOL_TRUE);
    }

    public void setValue(boolean value) {
        this.value = value ? STRING_BOOL_TRUE : STRING_BOOL_FALSE;
    }

    public Integer getIntValue() {
        // Throws NumberFormatException if the stored text is not a decimal integer.
        return Integer.parseInt(getValue());
    }

    public void setValue(Integer value) {
        this.value = value.toString();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(ArrayList<String> values) {
        this.value = TextUtils.join(STRING_ARRAY_DELIMITER, values);
    }

    public ArrayList<String> getArrayListValue() {
        // Splits on every comma, so the stored text "a,b,c" reads back as ["a","b","c"].
        // String.split drops trailing empty strings, so "a," gives ["a"].
        if (getValue().isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(getValue().split(STRING_ARRAY_DELIMITER)));
    }
}
