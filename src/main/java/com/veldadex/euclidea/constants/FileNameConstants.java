/*
 * Names of the shared preferences file and the per-level stores for played, timed, skipped,
 * unlocked, counted and result data. Renaming one leaves data saved under the old name unread.
 */
package com.veldadex.euclidea.constants;

public class FileNameConstants {
    public static final String SHARED_PREFERENCES_FILE = "geomPreferencesFile";
    public static final String PLAYED_LEVELS_FILE = "playedLevelsFile";
    public static final String LEVELS_TIME_FILE = "timeInLevelsFile";
    public static final String SKIPPED_LEVELS_FILE = "skippedLevelsFile";
    public static final String UNLOCKED_LEVELS_FILE = "unlockedLevelsFile";
    public static final String LEVELS_COUNT_FILE = "levelsCountFile";
    public static final String LEVELS_RESULTS_FILE = "levelsResultsFile";
}
