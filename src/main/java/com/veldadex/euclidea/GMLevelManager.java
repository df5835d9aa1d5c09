/*
 * Keeps the game's level catalogue in one static instance: ordered lists of level and pack ids,
 * maps from id to GMLevel, GMPack and GMLevelInfo, and a list of GMDefinition. The constructor
 * fills them through LevelParser, reading levels, then level infos, then definitions. Navigation
 * methods follow the pack order and each pack's levelIds to find neighbouring levels across pack
 * borders, and level numbering skips tutorials. getManager(Resources) must run once before the
 * no-argument getManager, which otherwise returns null.
 */
package com.veldadex.euclidea;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;

public class GMLevelManager {

	public static GMLevelManager manager;
    public final String GM_COMBO_TUTORIAL_LEVEL_ID = "TEquilateral";
    public final String GM_MOVE_TOOL_TUTORIAL_LEVEL_ID = "TMove";
    public final String GM_OPENED_MAX_LEVEL_ID = "TEquilateral";
	
	public ArrayList<String> levelIds;
	public HashMap<String, GMLevel> levels;
	
	public ArrayList<String> packIds;
	public HashMap<String, GMPack> packs;
	
	public String currentPackId;
	public String currentLevelId;
	
	public HashMap<String, GMLevelInfo> levelInfos;
	public ArrayList<GMDefinition> definitionsIds;
	
	public int unlockAllLimit;
	/**
	 * Creates the instance lazily on the first call; later calls ignore res and return the
	 * existing manager.
	 */
	public static GMLevelManager getManager(Resources res) {
		if(manager == null) {
			manager = new GMLevelManager(res);
		}
		return manager;
	}
	
	public static GMLevelManager getManager() {
		return manager;
	}
	
	public GMLevelManager(Resources res) {
		levelIds = new ArrayList<String>();
		levels = new HashMap<String, GMLevel>();
		
		packIds = new ArrayList<String>();
		packs = new HashMap<String, GMPack>();
		
		levelInfos = new HashMap<String, GMLevelInfo>();
		
		definitionsIds = new ArrayList<GMDefinition>();
		
		readLevels(res);
		
		readLevelInfos(res);
		
		readDefinitions(res);
	}
	
	/**
	 * Fresh collections are created before parsing, so re-reading replaces the catalogue instead
	 * of appending duplicates; LevelParser fills this object's fields directly.
	 */
	public void readLevels(Resources res) {
		levelIds = new ArrayList<String>();
		levels = new HashMap<String, GMLevel>();
		
		packIds = new ArrayList<String>();
		packs = new HashMap<String, GMPack>();
		
		LevelParser.parseLevels(res, this);
	}
	
	public void readLevelInfos(Resources res) {
		levelInfos = new HashMap<String, GMLevelInfo>();
		LevelParser.parseLevelsInfo(res, this);
	}
	
	public void readDefinitions(Resources res) {
		definitionsIds = new ArrayList<GMDefinition>();
		// The parser's list replaces the empty list made on the line before.
		definitionsIds = LevelParser.parseDefinitions(res);
	}
	
	/**
	 * Linear search that matches the given id against each definition's descId; returns null when
	 * none matches.
	 */
	public GMDefinition getDefinition(String levelId) {
		for (int i = 0; i < definitionsIds.size(); ++i) {
			GMDefinition def = definitionsIds.get(i);
			if (def.descId.equals(levelId))
				return def;
		}
		
		return null;
	}
	
	public String nextLevelId(String levelId) {
		GMPack pack = packWithLevelId(levelId);
        if (pack == null)
            System.out.print(levelId);
		int cur = pack.levelIds.indexOf(levelId);
		// From the last level of a pack this moves to the first level of the next pack, and it
		// returns null after the last level of the last pack.
		if(cur == pack.levelIds.size() - 1) {
			String nextPackId = nextPackId(pack.packId);
			if (nextPackId == null)
				return null;
			pack = packWithId(nextPackId);
			return pack.levelIds.get(0);
		} else {
			return pack.levelIds.get(cur + 1);
		}
	}
	
	public String previousLevelId(String levelId) {
		GMPack pack = packWithLevelId(levelId);
		int cur = pack.levelIds.indexOf(levelId);
		// From a pack's first level this moves to the last level of the previous pack, and it
		// returns null before the first pack.
		if(cur == 0) {
			String prevPackId = previousPackId(pack.packId);
			if (prevPackId == null)
				return null;
			pack = packWithId(prevPackId);
			return pack.levelIds.get(pack.levelIds.size() - 1);
		} else {
			return pack.levelIds.get(cur - 1);
		}
	}
	
	public int numberForPackWithId(String packId) {
		// Pack numbers are 1-based by list position; an unknown id gives 0.
		return packIds.indexOf(packId) + 1;
	}
	
	public String nextPackId(String packId) {
		// Example: with packIds [a, b, c], "b" gives number 1 and returns c, while "c" gives
		// number 2, 3 ≥ 3, and returns null.
		int number = numberForPackWithId(packId) - 1;
		if(number + 1 >= packIds.size()) {
			return null;
		} else {
			return packIds.get(number + 1);
		}
	}
	
	public String previousPackId(String packId) {
		int number = numberForPackWithId(packId) - 1;
		// Index 0, the first pack, has no predecessor.
		if(number == 0) {
			return null;
		} else {
			return packIds.get(number - 1);
		}
	}
	
	public GMPack packWithId(String packId) {
		return packs.get(packId);
	}
	
	/**
	 * Returns the first pack, in packIds order, whose levelIds contains the level, or null if none
	 * does.
	 */
	public GMPack packWithLevelId(String levelId) {
		for(String packId : packIds) {
			GMPack pack = packWithId(packId);
			if(pack != null && pack.levelIds.contains(levelId)) {
				return pack;
			}
		}
		
		return null;
	}

	public GMLevel levelWithId(String levelId) {
		return levels.get(levelId);
	}
	
	public GMLevelInfo levelInfoWithId(String levelId) {
		return levelInfos.get(levelId);
	}
	
	/**
	 * Counts tutorial levels that come before the given level within its pack; returns -1 if the
	 * loop never reaches the level.
	 */
	public int countTutorialsBeforeLevelWithId(String levelId) {
		GMPack pack = packWithLevelId(levelId);
		int count = 0;
		for(int i = 0; i < pack.levelIds.size(); ++i) {
			String curLevelId = pack.levelIds.get(i);
			if(curLevelId.equals(levelId)) {
				return count;
			}
			GMLevel level = levels.get(curLevelId);
			if(level.tutorial) {
				count++;
			}
		}
		
		return -1;
	}
	
	public int numberOfLevelWithId(String levelId) {
		GMLevel level = levelWithId(levelId);
		if(level.tutorial) {
			return 0;
		}
		GMPack pack = packWithLevelId(levelId);
		int index = pack.levelIds.indexOf(levelId);
		int tutorialsBeforeCount = countTutorialsBeforeLevelWithId(levelId);
		// Example: in a pack [T1, L1, T2, L2] with T1 and T2 as tutorials, L2 has index 3 with 2
		// tutorials before it, so 3 − 2 + 1 = 2.
		return index - tutorialsBeforeCount + 1;
	}
	
	public String firstOpenedLevelId() {
        // Returns a constant that holds the same id as GM_COMBO_TUTORIAL_LEVEL_ID.
        return GM_OPENED_MAX_LEVEL_ID;
	}
}
