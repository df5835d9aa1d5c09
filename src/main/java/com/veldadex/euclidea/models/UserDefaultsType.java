/*
 * Integer codes stored in UserDefaults.type that say how its value string is encoded.
 */
package com.veldadex.euclidea.models;

class UserDefaultsType {
    public static final int BOOLEAN = 0;
    public static final int INTEGER = 1;
    public static final int STRING = 2;
    public static final int ARRAY_LIST = 3;

    public UserDefaultsType() {}
}
