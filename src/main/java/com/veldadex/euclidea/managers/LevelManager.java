/*
 * Loads levels, packs, level infos and definitions from resources once, as a lazy singleton
 * (initManager before getManager), and answers navigation and numbering questions. Each pack holds
 * an ordered list of level ids. The order of packIds sets the 1-based pack numbers and how next
 * and previous cross from one pack to another. Tutorial levels are left out of level numbers.
 * After parsing, each level's task text is read from its own file.
 */
package com.veldadex.euclidea.managers;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.veldadex.euclidea.LevelParser;
import com.veldadex.euclidea.models.Definition;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelInfo;
import com.veldadex.euclidea.models.Pack;
import com.veldadex.euclidea.utils.IOUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class LevelManager {
    public static final String           GM_MOVE_TOOL_TUTORIAL_LEVEL_ID     = "TMove";
    private static final String          TAG                                = "LevelManager";
    private static final String          GM_OPENED_MAX_LEVEL_ID             = "TEquilateral";
    private static LevelManager manager;
    public        ArrayList<String>       levelIds;
    public        HashMap<String, Level>  levels;
    public        ArrayList<String>       packIds;
    public        HashMap<String, Pack>   packs; // The same thing as packIds, except Pack Object
    public        HashMap<String, LevelInfo>  levelInfos;
    private       ArrayList<Definition>   definitionsIds;

    /**
     * Each read method replaces the collections it fills, so the assignments here only guarantee
     * non-null fields if parsing fills nothing.
     */
    private LevelManager(Context cxt, Resources res) {
        this.levelIds      = new ArrayList<>();
        this.levels        = new HashMap<>();
        this.packIds       = new ArrayList<>();
        this.packs         = new HashMap<>();
        this.levelInfos    = new HashMap<>();
        this.definitionsIds= new ArrayList<>();
        
        readLevels(cxt, res);
        readLevelInfos(res);
        readDefinitions(res);
    }

    /**
     * Counts the tutorials before levelId in its own pack, or returns -1 if the id is not reached.
     * The level must belong to some pack.
     */
    private int countTutorialsBeforeLevelWithId(String levelId) {
        Pack pack   = packWithLevelId(levelId);

        int result = 0;

        for (int i = 0; i < pack.levelIds.size(); i++) {
            String id = pack.levelIds.get(i);
            if (id.equals(levelId)) {
                return result;
            }

            Level l = this.levels.get(id);
            if (l.isTutorial) {
                result++;
            }
        }
        return -1;
    }

    public static LevelManager getManager() {
        if (manager == null) throw new RuntimeException(TAG + " must be initialized with Context first.");
        return manager;
    }

    public static void initManager(Context cxt) {
        if (manager == null) {
            manager = new LevelManager(cxt, cxt.getResources());
        }
    }

    private void readDefinitions(android.content.res.Resources res) {
        this.definitionsIds = new ArrayList<>();
        this.definitionsIds = LevelParser.parseDefinitions(res);
    }

    public String firstOpenedLevelId() {
        return GM_OPENED_MAX_LEVEL_ID;
    }

    public Definition getDefinition(String definitionId) {
        // Linear scan that returns the first definition whose descId matches, or null.
        for (int i = 0; i < this.definitionsIds.size(); i++) {
            Definition d = this.definitionsIds.get(i);
            if (d.descId.equals(definitionId)) {
                return d;
            }
        }
        return null;
    }

    public LevelInfo levelInfoWithId(String levelId) {
        return this.levelInfos.get(levelId);
    }

    public Level levelWithId(String levelId) {
        return this.levels.get(levelId);
    }

    public String nextLevelId(String levelId) {
        Pack currentPack = packWithLevelId(levelId);
        if (currentPack == null) {
            System.out.print(levelId);
            return null;
        }

        int idx = currentPack.levelIds.indexOf(levelId);
        // At the end of a pack it moves on to the first level of the next pack. It returns null
        // after the last pack, or when the level is in no pack.
        if (idx == currentPack.levelIds.size() - 1) {
            String nextPackId = nextPackId(currentPack.packId);
            if (nextPackId == null) {
                return null;
            }

            Pack nextPack = packWithId(nextPackId);
            return nextPack.levelIds.get(0);
        }
        return currentPack.levelIds.get(idx + 1);
    }

    public String nextPackId(String packId) {
        // The 1-based pack number equals the index of the following pack. For packIds [A, B, C], B
        // gives 2, so C is returned; C gives 3, which is not less than the size, so null.
        int number = numberForPackWithId(packId);
        if (number >= this.packIds.size()) {
            return null;
        }
        return this.packIds.get(number);
    }

    public int numberForPackWithId(String packId) {
        // Returns 0 for an unknown id, since indexOf returns -1.
        return this.packIds.indexOf(packId) + 1;
    }

    public String numberLabelOfLevelWithId(String levelId) {
        // Walks backwards through the global levelIds to the nearest non-tutorial level, so a
        // tutorial takes the label of the numbered level before it. For example, with pack 2 as
        // [T, A, B], B gets "2.2". An unknown id skips the loop.
        for (int idx = this.levelIds.indexOf(levelId); idx >= 0; idx--) {
            String currentLevelId = this.levelIds.get(idx);
            int number = numberOfLevelWithId(currentLevelId);
            if (number != 0) {
                Pack pack = packWithLevelId(currentLevelId);
                int packNumber = numberForPackWithId(pack.packId);
                return packNumber + "." + number;
            }
        }
        LevelInfo levelInfo = levelInfoWithId(levelId);
        // Used when no numbered level comes at or before this one.
        return (levelInfo != null) ? levelInfo.title : levelId;
    }

    public int numberOfLevelWithId(String levelId) {
        Level l = levelWithId(levelId);
        if (l.isTutorial) {
            return 0;
        }

        Pack p   = packWithLevelId(levelId);
        int  idx = p.levelIds.indexOf(levelId);
        // For a pack [T, A, B], B is at index 2 with 1 tutorial before it, so 2 - 1 + 1 = 2.
        return idx - countTutorialsBeforeLevelWithId(levelId) + 1;
    }

    public Pack packWithId(String id) {
        return this.packs.get(id);
    }

    public Pack packWithLevelId(String levelId) {
        for (String packId : this.packIds) {
            Pack p = packWithId(packId);
            if (p != null && p.levelIds.contains(levelId)) {
                return p;
            }
        }
        return null;
    }

    public String previousLevelId(String levelId) {
        // The level must belong to a pack, because currentPack is used without a null check.
        Pack currentPack = packWithLevelId(levelId);
        int idx = currentPack.levelIds.indexOf(levelId);

        if (idx == 0) {
            String previousPackId = previousPackId(currentPack.packId);
            if (previousPackId == null) {
                return null;
            }
            Pack previousPack = packWithId(previousPackId);
            return previousPack.levelIds.get(previousPack.levelIds.size() - 1);
        }
        return currentPack.levelIds.get(idx - 1);
    }

    public String previousPackId(String packId) {
        int number = numberForPackWithId(packId);

        // Pack number 1 has no previous pack. Otherwise the previous pack sits at index number -
        // 2; for example, B (number 2) gives index 0, which is A.
        if (number - 1 == 0) {
            return null;
        }
        return this.packIds.get(number - 2);
    }

    public void readLevelInfos(android.content.res.Resources res) {
        this.levelInfos = new HashMap<>();
        LevelParser.parseLevelsInfo(res, this);
    }

    public void readLevels(Context cxt, Resources res) {
        // The lists and maps are reset because LevelParser fills them through this manager.
        this.levelIds = new ArrayList<>();
        this.levels   = new HashMap<>();

        this.packIds  = new ArrayList<>();
        this.packs    = new HashMap<>();

        LevelParser.parseLevels(res, this);

        try {
            Collection<Level> lvls = this.levels.values();
            // One try block covers the whole loop. If reading one file fails, the levels after it
            // in map iteration order are not read.
            for (Level l : lvls) {
                l.task = IOUtils.readFile(cxt, l.taskFileName);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
