package com.veldadex.euclidea.constants;

public class RealmConstants {
    public static final String LEVEL_ID_FIELD_NAME = "levelId";
    public static final String STRING_VALUE_FIELD_NAME = "stringValue";
}
