/*
 * Key names for sync records, synced level collections and auth request and response fields. They
 * must match the names on the other side of each exchange exactly, so any change to a value has to
 * happen on both sides at once.
 */
package com.veldadex.euclidea.constants;

public class SyncColumnConstants {
    /**
     * Record-level markers for deletion, creation time and reset state, kept with each synced
     * entry.
     */
    public static final String COLUMN_IS_DELETED = "is_deleted";
    public static final String COLUMN_CREATION_DATE = "creation_date";
    public static final String COLUMN_IS_RESET = "is_reset";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_LEVEL_ID = "level_id";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SOLUTIONS = "solutions";
    public static final String COLUMN_ENCODED_SOLUTION = "encoded_solution";
    /**
     * Per-level result counters, used under these exact names.
     */
    public static final String COLUMN_E_MOVES = "e_moves";
    public static final String COLUMN_L_MOVES = "l_moves";
    public static final String COLUMN_V_COUNT = "v_count";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * Names for the four synced level collections, which mirror the stores named in
     * FileNameConstants.
     */
    public static final String SKIPPED_LEVELS = "skipped_levels";
    public static final String LEVEL_RESULTS = "level_results";
    public static final String PLAYED_LEVELS = "played_levels";
    public static final String UNLOCKED_LEVELS = "unlocked_levels";
    public static final String PROJECT_NAME = "Geom";
    /**
     * Fields used by the auth requests and responses, including third-party login ids, credentials
     * and error details.
     */
    public static final String COLUMN_OPEN_ID = "openId";
    public static final String COLUMN_TOKEN_STRING = "tokenString";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_LOGIN = "login";
    public static final String COLUMN_ERRORS = "errors";
    public static final String APP_NAME = "app";
}
