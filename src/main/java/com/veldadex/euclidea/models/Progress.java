/*
 * Keeps one player's progress as five persisted lists: per-level results and four sets of level
 * ids (unlocked, played, skipped, marked new) held as RealmString entries. Membership methods turn
 * a level id into its RealmString through RealmString.getRealmStringForString, which inserts the
 * entry when it is missing, so even a read can write. Every change to a list runs inside a
 * Runnable passed to DatabaseManager.updateWithinTransaction. Lookups happen before that call and
 * are captured by the Runnable. Level results are merged per level id, keeping the best counts and
 * recomputing stars through the Level from LevelManager.
 */
package com.veldadex.euclidea.models;

import android.util.Log;

import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.utils.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Progress extends RealmObject {

	private static final String TAG = "Progress";

	/**
	 * Per-level results; addOrUpdateLevelResult merges into the first entry for a level id, and
	 * deleteDuplicates keeps only the entry at index 0 for each id.
	 */
	public RealmList<LevelResult> levelResults;

	/**
	 * Level ids the player may open; an id absent here reports as locked through isLevelLocked.
	 */
	public RealmList<RealmString> unlockedLevels;

	public RealmList<RealmString> playedLevels;

	public RealmList<RealmString> skippedLevels;

	public RealmList<RealmString> markedNewLevels;

	/**
	 * Starts every list empty, so a new Progress reports every level locked and none played,
	 * skipped or marked.
	 */
	public Progress() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		realmSet$levelResults(new RealmList<>());
		realmSet$unlockedLevels(new RealmList<>());
		realmSet$playedLevels(new RealmList<>());
		realmSet$skippedLevels(new RealmList<>());
		realmSet$markedNewLevels(new RealmList<>());
	}

	/**
	 * Adds only ids not yet in the collection. It gathers the entries already present, fetches or
	 * creates a RealmString for every requested id, subtracts the present ones and writes the rest
	 * in one transaction. Example: the collection holds a and the ids are a and b, so only b is
	 * added; when nothing is new, no transaction runs.
	 */
	public void addLevelIdsToCollection(String[] levelIds, RealmList<RealmString> collection) {
		Realm realm = DatabaseManager.getManager().openRealm();
		HashSet<RealmString> realmStringsBefore = new HashSet<>(collection.where().in("stringValue", levelIds).findAll());
		HashSet<RealmString> realmStringsAfter = new HashSet<>(
				RealmString.getRealmStringsForStrings(realm, levelIds));
		realmStringsAfter.removeAll(realmStringsBefore);
		if (realmStringsAfter.size() > 0) {
			DatabaseManager.updateWithinTransaction(new Runnable() {
				@Override
				public void run() {
					collection.addAll(realmStringsAfter);
				}
			});
		}
	}

	public void addLevelResult(final LevelResult levelResult) {
		DatabaseManager.updateWithinTransaction(new Runnable() {
			@Override
			public void run() {
				realmGet$levelResults().add(levelResult);
			}
		});
	}

	/**
	 * Both lookups happen before the transaction. An existing result keeps the smaller move counts
	 * and the larger variant count, then has its stars recomputed from the merged values. Example:
	 * stored E7 L5 V1 plus new E6 L6 V2 gives E6 L5 V2. Without a stored result, the new one is
	 * appended unchanged.
	 */
	public void addOrUpdateLevelResult(final LevelResult levelResult) {
		final LevelResult foundResult = getFirstLevelResultFor(levelResult.getLevelId());
		final Level level = LevelManager.getManager().levelWithId(levelResult.getLevelId());

		DatabaseManager.updateWithinTransaction(new Runnable() {
			@Override
			public void run() {
				if (foundResult != null) {
					foundResult.setElementaryMoves(Math.min(foundResult.getElementaryMoves(), levelResult.getElementaryMoves()));
					foundResult.setLineMoves(Math.min(foundResult.getLineMoves(), levelResult.getLineMoves()));
					foundResult.setFoundVariantsCount(Math.max(foundResult.getFoundVariantsCount(), levelResult.getFoundVariantsCount()));
					foundResult.setStars(level.starsForSolutionWithElementaryMovesLineMoves(foundResult));
				} else {
					realmGet$levelResults().add(levelResult);
				}
			}
		});
	}

	public void addPlayedLevels(final String[] levelIds) {
		addLevelIdsToCollection(levelIds, realmGet$playedLevels());
	}

	/**
	 * The List overloads convert with Utils.toArray and share the same add-only-missing path.
	 */
	public void addPlayedLevels(List<String> levelIds) {
		addPlayedLevels(Utils.toArray(levelIds));
	}

	public void addSkippedLevels(final String[] levelIds) {
		addLevelIdsToCollection(levelIds, realmGet$skippedLevels());
	}

	public void addSkippedLevels(List<String> levelIds) {
		addSkippedLevels(Utils.toArray(levelIds));
	}

	public void addUnlockLevels(final String[] levelIds) {
		addLevelIdsToCollection(levelIds, realmGet$unlockedLevels());
	}

	public void addUnlockLevels(List<String> levelIds) {
		addUnlockLevels(Utils.toArray(levelIds));
	}

	/**
	 * Runs without its own updateWithinTransaction call, unlike the other mutators here.
	 */
	public void clear() {
		realmGet$levelResults().deleteAllFromRealm();
		realmGet$unlockedLevels().clear();
		realmGet$playedLevels().clear();
		realmGet$skippedLevels().clear();
		realmGet$markedNewLevels().clear();
	}

	/**
	 * Compares the size of the distinct("levelId") result with the full list. Only when they
	 * differ does it queue, for each entry of that result, every stored match for its level id
	 * except the first. It then deletes the queue inside one transaction.
	 */
	public void deleteDuplicates() {
		RealmResults<LevelResult> all = realmGet$levelResults().where().distinct("levelId").findAll();
		int distinctSize = all.size();
		int allSize = realmGet$levelResults().size();
		final List<LevelResult> levelResultsToDelete = new ArrayList<>();

		// When the two sizes match, nothing is queued and the transaction below deletes nothing.
		if (distinctSize != allSize) {
			for (LevelResult level : all) {
				RealmResults<LevelResult> levelResults = getLevelResultsFor(level.getLevelId());
				if (levelResults.size() > 1) {
					// Walks from the last match down to index 1, so index 0 survives; with three
					// results for one id, indices 2 and 1 are queued.
					for (int i = levelResults.size() - 1; i > 0; i--) {
						levelResultsToDelete.add(levelResults.get(i));
					}
				}
			}
		}

		DatabaseManager.updateWithinTransaction(new Runnable() {
			@Override
			public void run() {
				if (levelResultsToDelete.size() > 0) {
					for (int i = levelResultsToDelete.size() - 1; i > -1; i--) {
						levelResultsToDelete.get(i).deleteFromRealm();
					}
					Log.w(TAG, "Migration: All duplicated LevelResults were deleted");
				}
			}
		});
	}

	/**
	 * addOrUpdateLevelResult compares this with null to choose between merging and appending.
	 */
	public LevelResult getFirstLevelResultFor(String levelId) {
		return realmGet$levelResults().where().equalTo("levelId", levelId).findFirst();
	}

	private RealmResults<LevelResult> getLevelResultsFor(String levelId) {
		return realmGet$levelResults()
				.where()
				.equalTo("levelId", levelId)
				.findAll();
	}

	public RealmResults<LevelResult> getLevelResultsFor(List<String> levelId) {
		return realmGet$levelResults()
				.where()
				.in("levelId", Utils.toArray(levelId))
				.findAll();
	}

	/**
	 * Resolving the id may insert its RealmString inside a transaction, so this check can write to
	 * the database.
	 */
	private boolean isLevelInCollection(String levelId, RealmList<RealmString> collection) {
		Realm realm = DatabaseManager.getManager().openRealm();
		RealmString realmLevelId = RealmString.getRealmStringForString(realm, levelId);
		return collection.contains(realmLevelId);
	}

	/**
	 * Locked is the inverse of membership in unlockedLevels, so an id never added counts as
	 * locked.
	 */
	public boolean isLevelLocked(String levelId) {
		return !isLevelInCollection(levelId, realmGet$unlockedLevels());
	}

	public boolean isLevelMarked(String levelId) {
		return isLevelInCollection(levelId, realmGet$markedNewLevels());
	}

	public boolean isLevelPlayed(String levelId) {
		return isLevelInCollection(levelId, realmGet$playedLevels());
	}

	public boolean isLevelSkipped(String levelId) {
		return isLevelInCollection(levelId, realmGet$skippedLevels());
	}

	public RealmList<LevelResult> realmGet$levelResults() {
		return levelResults;
	}

	public RealmList<RealmString> realmGet$markedNewLevels() {
		return markedNewLevels;
	}

	public RealmList<RealmString> realmGet$playedLevels() {
		return playedLevels;
	}

	public RealmList<RealmString> realmGet$skippedLevels() {
		return skippedLevels;
	}

	public RealmList<RealmString> realmGet$unlockedLevels() {
		return unlockedLevels;
	}

	public void realmSet$levelResults(RealmList<LevelResult> value) {
		levelResults = value;
	}

	public void realmSet$markedNewLevels(RealmList<RealmString> value) {
		markedNewLevels = value;
	}

	public void realmSet$playedLevels(RealmList<RealmString> value) {
		playedLevels = value;
	}

	public void realmSet$skippedLevels(RealmList<RealmString> value) {
		skippedLevels = value;
	}

	public void realmSet$unlockedLevels(RealmList<RealmString> value) {
		unlockedLevels = value;
	}

	/**
	 * Removes every stored result for the level id, not just the first.
	 */
	public void removeLevelResult(final String levelId) {
		DatabaseManager.updateWithinTransaction(new Runnable() {
			@Override
			public void run() {
				getLevelResultsFor(levelId).deleteAllFromRealm();
			}
		});
	}

	public void setLevelMarked(String levelId, boolean marked) {
		updateLevelInCollection(levelId, marked, realmGet$markedNewLevels());
	}

	public void setLevelPlayed(String levelId, boolean played) {
		updateLevelInCollection(levelId, played, realmGet$playedLevels());
	}

	public void setLevelSkipped(String levelId, boolean skipped) {
		updateLevelInCollection(levelId, skipped, realmGet$skippedLevels());
	}

	public void setLevelUnlocked(String levelId, boolean unlocked) {
		updateLevelInCollection(levelId, unlocked, realmGet$unlockedLevels());
	}

	/**
	 * Writes only when membership must change: it adds when value is true and the id is absent,
	 * and removes when value is false and the id is present; otherwise no transaction runs.
	 */
	private void updateLevelInCollection(String levelId, boolean value, final RealmList<RealmString> collection) {
		Realm realm = DatabaseManager.getManager().openRealm();
		final RealmString realmLevelId = RealmString.getRealmStringForString(realm, levelId);
		if (realmLevelId != null) {
			if (value && !collection.contains(realmLevelId)) {
				DatabaseManager.updateWithinTransaction(new Runnable() {
					@Override
					public void run() {
						collection.add(realmLevelId);
					}
				});
			} else if (!value && collection.contains(realmLevelId)) {
				DatabaseManager.updateWithinTransaction(new Runnable() {
					@Override
					public void run() {
						collection.remove(realmLevelId);
					}
				});
			}
		} else {
			Log.d(TAG, "Can't find/create RealmString with string :" + levelId);
		}
	}

}
