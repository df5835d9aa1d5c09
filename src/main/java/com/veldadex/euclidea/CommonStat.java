/*
 * Read-only counters of completed levels and earned stars by kind, some paired with their totals.
 */
package com.veldadex.euclidea;

public interface CommonStat {
    int getCountLevels();
    int getAllLevels();
    int getCountStars();
    int getAllStars();
    int getCountLStars();
    int getCountEStars();
    int getCountVStars();
    int getAllVStars();
}
