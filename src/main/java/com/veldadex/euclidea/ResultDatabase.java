/*
 * Defines and manages the app's local SQLite schema through Android's SQLiteOpenHelper. It creates
 * five tables: solutions, attempt, bestResult, unlockedLevels and playedLevels. The helper calls
 * onCreate when the database file is new. It calls onUpgrade when the stored version differs from
 * DATABASE_VERSION, and the upgrade drops every table and rebuilds the empty schema, so all stored
 * rows are lost. The attempt column-name constants are public, and the bestResult, unlockedLevels
 * and playedLevels tables reuse them for their matching columns.
 */
package com.veldadex.euclidea;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResultDatabase extends SQLiteOpenHelper {

    /**
     * Public column names of the attempt table. The bestResult, unlockedLevels and playedLevels
     * constants below alias these same strings, so renaming one here renames the matching column
     * in those tables too.
     */
    public static final String attempt_Table = "attempt";
    public static final String attempt_date_Col = "date";
    public static final String attempt_levelId_Col = "levelId";
    public static final String attempt_encodedSolution_Col = "encodedSolution";
    public static final String attempt_eMovesCount_Col = "eMovesCount";
    public static final String attempt_lMovesCount_Col = "lMovesCount";
    /**
     * The SQL column this field names is "variantsCount", not "verticesCount". Queries must use
     * this constant rather than a literal derived from the field name.
     */
    public static final String attempt_verticesCount_Col = "variantsCount";
    public static final String FAVORITE_COLUMN = "favorite";

    /**
     * The pattern is an ISO-8601-style timestamp: the date, a literal T, the time to the second,
     * then a time-zone field.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    // ***Constant fields***

    private static final String bestResult_Table = "bestResult";
    /**
     * These bestResult columns share their names with the attempt columns, so a row of either
     * table is read with the same keys. Stars and justEarnedStars exist only in bestResult.
     */
    private static final String bestResult_Col_levelId = attempt_levelId_Col;
    private static final String bestResult_Col_date = attempt_date_Col;
    private static final String bestResult_Col_encodedSolution = attempt_encodedSolution_Col;
    private static final String bestResult_Col_eMovesCount = attempt_eMovesCount_Col;
    private static final String bestResult_Col_lMovesCount = attempt_lMovesCount_Col;
    private static final String bestResult_Col_verticesCount = attempt_verticesCount_Col;
    private static final String bestResult_Col_stars = "stars";
    private static final String bestResult_Col_justEarnedStars = "justEarnedStars";

    private static final String unlockedLevels_Table = "unlockedLevels";
    private static final String unlockedLevels_Col_levelId = attempt_levelId_Col;

    private static final String playedLevels_Table = "playedLevels";
    private static final String playedLevels_Col_levelId = attempt_levelId_Col;

    public static final String DATABASE_NAME = "euclidea.db";
    /**
     * Raising this number makes the helper call onUpgrade on existing installs, which discards all
     * stored data.
     */
    private static final int DATABASE_VERSION = 5;

    // ***Table solutions***

    // columns names (admin = administrative)
    private static final String TABLE_NAME = "solutions";
    /**
     * The name _id is the row-id column name Android cursor adapters look for.
     */
    private static final String COL_id = "_id";
    private static final String COL_admin_family = "app_family";
    private static final String COL_admin_version = "app_version";
    private static final String COL_admin_OSversion = "os_version";
    private static final String COL_admin_deviceModel = "device";
    private static final String COL_admin_isRotated = "orientation";
    private static final String COL_admin_IP = "ip";
    private static final String COL_admin_date = "date";
    private static final String COL_admin_timezone = "gmt";
    private static final String COL_admin_L = "l_moves";
    private static final String COL_admin_E = "e_moves";
    private static final String COL_admin_verticesCount = "v_count";
    private static final String COL_admin_language = "lang";

    private static final String COL_solutionId = "level_id";

    private static final String COL_levelStars = "stars";

    @Override
    public void onCreate(SQLiteDatabase database) {

        // The solutions table keys rows by an AUTOINCREMENT _id. With AUTOINCREMENT, SQLite does
        // not reuse ids of deleted rows. The date and the flag columns are INTEGER, while the move
        // counts, vertex count, level id and stars are stored as TEXT.
        String queryCreateRaw = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_admin_family + " INTEGER, " + COL_admin_version + " TEXT, " + COL_admin_OSversion + " TEXT, " + COL_admin_deviceModel
                + " TEXT, " + COL_admin_isRotated + " INTEGER, " + COL_admin_IP + " TEXT, " + COL_admin_date + " INTEGER, "
                + COL_admin_timezone + " TEXT, " + COL_admin_L + " TEXT ," + COL_admin_E + " TEXT ," + COL_admin_verticesCount + " TEXT ,"
                + COL_admin_language + " TEXT ," + COL_solutionId + " TEXT ," + COL_levelStars + " TEXT" + ");";

        database.execSQL(queryCreateRaw);

        // The attempt table holds every saved attempt. Its favorite flag is declared BOOLEAN,
        // which SQLite stores with numeric affinity. Its move and variant counts are TEXT here,
        // unlike bestResult.
        queryCreateRaw = "CREATE TABLE IF NOT EXISTS " + attempt_Table + " ("
                    + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + FAVORITE_COLUMN + " BOOLEAN, "
                    + attempt_date_Col + " INTEGER, "
                    + attempt_encodedSolution_Col + " TEXT, "
                    + attempt_lMovesCount_Col + " TEXT ,"
                    + attempt_eMovesCount_Col + " TEXT ,"
                    + attempt_verticesCount_Col + " TEXT ,"
                    + attempt_levelId_Col + " TEXT" + ");";

        database.execSQL(queryCreateRaw);


        // Because levelId is the primary key, bestResult holds at most one row per level id. Its
        // move and variant counts are INTEGER, so they compare numerically in SQL.
        queryCreateRaw = "CREATE TABLE IF NOT EXISTS " + bestResult_Table + " ("
                + bestResult_Col_levelId + " TEXT PRIMARY KEY,"
                + bestResult_Col_date + " INTEGER, "
                + bestResult_Col_encodedSolution + " TEXT, "
                + bestResult_Col_lMovesCount + " INTEGER ,"
                + bestResult_Col_eMovesCount + " INTEGER ,"
                + bestResult_Col_verticesCount + " INTEGER ,"
                + bestResult_Col_stars + " TEXT ,"
                + bestResult_Col_justEarnedStars + " TEXT" + ");";

        database.execSQL(queryCreateRaw);


        // The unlockedLevels table has a single primary-key column, so each level id appears in it
        // at most once and the table acts as a set.
        queryCreateRaw = "CREATE TABLE IF NOT EXISTS " + unlockedLevels_Table + " ("
                + unlockedLevels_Col_levelId + " TEXT PRIMARY KEY" + ");";

        database.execSQL(queryCreateRaw);


        queryCreateRaw = "CREATE TABLE IF NOT EXISTS " + playedLevels_Table + " ("
                + playedLevels_Col_levelId + " TEXT PRIMARY KEY" + ");";

        database.execSQL(queryCreateRaw);

        queryCreateRaw = "CREATE TABLE IF NOT EXISTS " + playedLevels_Table + " ("
                + playedLevels_Col_levelId + " TEXT PRIMARY KEY" + ");";

        database.execSQL(queryCreateRaw);


    }

    /**
     * Passing null as the cursor factory makes SQLite use its default cursor. The helper only
     * opens or creates the file lazily, on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    public ResultDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Drops each table if present, then calls onCreate, so the database ends with the current
     * schema and no rows.
     */
    private void dropAllTables(SQLiteDatabase database) {
        String query = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
        database.execSQL(query);
        query = "DROP TABLE IF EXISTS " + attempt_Table + ";";
        database.execSQL(query);
        query = "DROP TABLE IF EXISTS " + bestResult_Table + ";";
        database.execSQL(query);
        query = "DROP TABLE IF EXISTS " + unlockedLevels_Table + ";";
        database.execSQL(query);
        query = "DROP TABLE IF EXISTS " + playedLevels_Table + ";";
        database.execSQL(query);
        query = "DROP TABLE IF EXISTS " + playedLevels_Table + ";";
        database.execSQL(query);
        onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The old and new version numbers are ignored: every upgrade path, whatever its versions,
        // wipes and rebuilds.
        dropAllTables(db);
    }
}
