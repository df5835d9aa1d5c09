/*
 * Plain mutable holder for play counters, total and per-level times, and per-level completion
 * sets; every field is public and starts at zero or null until StatsManager fills it.
 */
package com.veldadex.euclidea.statistics;

import java.util.HashMap;
import java.util.HashSet;

public class Stats {
    public int linesDrawn;
    public int circlesDrawn;
    public int perpsDrawn;

    public int undoTapCount;
    public int restartTapCount;
    public int maxResolveCount;
    public long timeInGame;

    public HashSet<String> completedLevels;
    public HashSet<String> completedLevels1Star;
    public HashSet<String> completedLevels2Stars;
    public HashSet<String> completedLevels3Stars;

    public HashMap<String, Integer> completionLevelCount;
    public HashMap<String, Integer> timeInLevels;
}
