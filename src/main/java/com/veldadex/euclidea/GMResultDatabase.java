/*
 * Deprecated SQLite helper that defines the euclidea.db tables for solution records, attempts,
 * per-level best results and level id lists. SQLiteOpenHelper calls onCreate when the database
 * file is new and onUpgrade when the stored version is below SCHEMA. Every upgrade drops all
 * tables and recreates them empty, so no rows survive a version change. The attempt table's name
 * and column names are public so that other code can query it directly.
 */
package com.veldadex.euclidea;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@Deprecated
public class GMResultDatabase extends SQLiteOpenHelper {
    public final static String FORMAT_DATE = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    /**
     * Columns of the solutions table: one row per stored solution, holding app, OS, device,
     * orientation, ip and language details alongside date, gmt text, move counts, variant count,
     * level id and stars.
     */
    private final static String COLUMN_ID = "_id";
    private final static String COLUMN_APP_FAMILY = "app_family";
    private final static String COLUMN_APP_VERSION = "app_version";
    private final static String COLUMN_ANDROID_VERSION = "os_version";
    private final static String COLUMN_DEVICE = "device";
    private final static String COLUMN_ORIENTATION = "orientation";
    private final static String COLUMN_IP = "ip";
    private final static String COLUMN_DATE = "date";
    private final static String COLUMN_GMT = "gmt";
    private final static String COLUMN_L_MOVES = "l_moves";
    private final static String COLUMN_E_MOVES = "e_moves";
    private final static String COLUMN_V_COUNT = "v_count";
    private final static String COLUMN_LANG = "lang";
    private final static String COLUMN_LEVEL_ID = "level_id";
    private final static String COLUMN_STARS = "stars";

    /**
     * Column names stored in the file differ from the constant names; for example
     * COLUMN_ATTEMPT_GMT maps to the column encodedSolution.
     */
    public final static String ATTEMPT_TABLE = "attempt";
    public final static String COLUMN_ATTEMPT_FAVORITE = "favorite";
    public final static String COLUMN_ATTEMPT_DATE = "date";
    public final static String COLUMN_ATTEMPT_GMT = "encodedSolution";
    public final static String COLUMN_ATTEMPT_L_MOVES = "lMovesCount";
    public final static String COLUMN_ATTEMPT_E_MOVES = "eMovesCount";
    public final static String COLUMN_ATTEMPT_V_COUNT = "variantsCount";
    public final static String COLUMN_ATTEMPT_LEVEL_ID = "levelId";

    private final static String SOLUTIONS_TABLE = "solutions";

    /**
     * Each level-list table holds only a level id, which is its primary key, so a level appears at
     * most once per table.
     */
    private final static String UNLOCKED_LEVELS_TABLE = "unlockedLevels";
    private final static String COLUMN_UNLOCKED_LEVEL_ID = "levelId";

    private final static String PLAYED_LEVELS_TABLE = "playedLevels";
    private final static String COLUMN_PLAYED_LEVEL_ID = "levelId";

    /**
     * bestResult keys rows by levelId, so there is one row per level, and a plain second insert
     * for the same level fails on the primary key.
     */
    private static final String BEST_RESULT_TABLE = "bestResult";
    private static final String COLUMN_BEST_DATE = "date";
    private static final String COLUMN_BEST_GMT = "encodedSolution";
    private static final String COLUMN_BEST_L_MOVES = "lMovesCount";
    private static final String COLUMN_BEST_E_MOVES = "eMovesCount";
    private static final String COLUMN_BEST_JUST_STARS = "justEarnedStars";
    private static final String COLUMN_BEST_V_COUNT = "variantsCount";
    private static final String COLUMN_BEST_LEVEL_ID = "levelId";
    private static final String COLUMN_BEST_STARS = "stars";


    private final static String SKIPPED_LEVELS_TABLE = "playedLevels";
    private final static String COLUMN_SKIPPED_LEVEL_ID = "levelId";


    public final static String DATABASE_NAME = "euclidea.db";
    /**
     * Raising SCHEMA makes the next open of an existing database run onUpgrade, which wipes every
     * table.
     */
    private final static int SCHEMA = 5;

    public GMResultDatabase(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps this method from failing on tables that are already present, which
        // lets clearTables call it after dropping.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SOLUTIONS_TABLE + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_APP_FAMILY + " INTEGER, " +
                COLUMN_APP_VERSION + " TEXT, " +
                COLUMN_ANDROID_VERSION + " TEXT, " +
                COLUMN_DEVICE + " TEXT, " +
                COLUMN_ORIENTATION + " INTEGER, " +
                COLUMN_IP + " TEXT, " +
                COLUMN_DATE + " INTEGER, " +
                COLUMN_GMT + " TEXT, " +
                COLUMN_L_MOVES + " TEXT ," +
                COLUMN_E_MOVES + " TEXT ," +
                COLUMN_V_COUNT + " TEXT ," +
                COLUMN_LANG + " TEXT ," +
                COLUMN_LEVEL_ID + " TEXT ," +
                COLUMN_STARS + " TEXT" +
                ");");

        // favorite is declared BOOLEAN, which SQLite stores with numeric affinity, typically as 0
        // or 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ATTEMPT_TABLE + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_ATTEMPT_FAVORITE +  " BOOLEAN, " +
                COLUMN_ATTEMPT_DATE + " INTEGER, " +
                COLUMN_ATTEMPT_GMT + " TEXT, " +
                COLUMN_ATTEMPT_L_MOVES + " TEXT ," +
                COLUMN_ATTEMPT_E_MOVES + " TEXT ," +
                COLUMN_ATTEMPT_V_COUNT + " TEXT ," +
                COLUMN_ATTEMPT_LEVEL_ID + " TEXT" +
                ");");

        // Move and variant counts here are INTEGER, unlike the TEXT columns in solutions and
        // attempt, so sorting and comparing them in SQL is numeric.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + BEST_RESULT_TABLE + " (" +
                COLUMN_BEST_LEVEL_ID + " TEXT PRIMARY KEY," +
                COLUMN_BEST_DATE + " INTEGER, " +
                COLUMN_BEST_GMT + " TEXT, " +
                COLUMN_BEST_L_MOVES + " INTEGER ," +
                COLUMN_BEST_E_MOVES + " INTEGER ," +
                COLUMN_BEST_V_COUNT + " INTEGER ," +
                COLUMN_BEST_STARS + " TEXT ," +
                COLUMN_BEST_JUST_STARS + " TEXT" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + UNLOCKED_LEVELS_TABLE + " (" +
                COLUMN_UNLOCKED_LEVEL_ID + " TEXT PRIMARY KEY" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + PLAYED_LEVELS_TABLE + " (" +
                COLUMN_PLAYED_LEVEL_ID + " TEXT PRIMARY KEY" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + SKIPPED_LEVELS_TABLE + " (" +
                COLUMN_SKIPPED_LEVEL_ID + " TEXT PRIMARY KEY" +
                ");");
    }

    /**
     * Drops every table and then calls onCreate, leaving an empty database with the current
     * layout.
     */
    private void clearTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + SOLUTIONS_TABLE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + ATTEMPT_TABLE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + BEST_RESULT_TABLE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + UNLOCKED_LEVELS_TABLE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + PLAYED_LEVELS_TABLE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + SKIPPED_LEVELS_TABLE + ";");
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored: an upgrade from any version deletes all stored
        // rows.
        clearTables(db);
    }
}
