/*
 * Stores one saved construction for a level: its encoded solution, timestamps, elementary and line
 * move counts, variant count and a favorite flag. Objects come from a database Cursor row, from
 * the current state of a GameView, or from the no-arg constructor, and each starts with zero
 * counts and favorite false. getCount maps a one-letter goal type to the matching count. The id
 * and creationDate fields are set only through their setters.
 */
package com.veldadex.euclidea.models;

import android.database.Cursor;
import android.util.Log;

import com.veldadex.coregeom.GameView;
import com.veldadex.coregeom.wrapper.GMTaskStatus;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SavedSolution extends RealmObject {

	private static final String TAG = "SavedSolution";

	/**
	 * Separate from date; no constructor here sets it, only setCreationDate does.
	 */
	private Date creationDate;

	/**
	 * Set at construction, either from the cursor's date column or to the current time.
	 */
	private Date date;

	private int eMovesCount;

	private String encodedSolution;

	private boolean favorite;

	private String id;

	private int lMovesCount;

	private String levelId;

	private int variantsCount;

	public SavedSolution() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		realmSet$eMovesCount(0);
		realmSet$lMovesCount(0);
		realmSet$variantsCount(0);
		realmSet$favorite(false);
	}

	/**
	 * Reads each field by column name; getColumnIndexOrThrow throws IllegalArgumentException when
	 * a column is missing.
	 */
	public SavedSolution(Cursor cursor) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		realmSet$eMovesCount(0);
		realmSet$lMovesCount(0);
		realmSet$variantsCount(0);
		realmSet$favorite(false);
		// Timestamp with a time-zone offset, parsed with a fixed English locale so parsing doesn't
		// follow the device locale.
		DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ENGLISH);
		// Defaults to the current time, so a date string that fails to parse is logged and
		// replaced by the moment of loading instead of aborting the load.
		Date date = new Date();

		setLevelId(cursor.getString(cursor.getColumnIndexOrThrow("levelId")));
		try {
			date = simpleDateFormat.parse(cursor.getString(cursor.getColumnIndexOrThrow("date")));
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		setDate(date);
		setEncodedSolution(cursor.getString(cursor.getColumnIndexOrThrow("encodedSolution")));
		setEMovesCount(cursor.getInt(cursor.getColumnIndexOrThrow("eMovesCount")));
		setLMovesCount(cursor.getInt(cursor.getColumnIndexOrThrow("lMovesCount")));
		setVariantsCount(cursor.getInt(cursor.getColumnIndexOrThrow("variantsCount")));
		String favorite = cursor.getString(cursor.getColumnIndexOrThrow("favorite"));
		// A null favorite counts as "0"; any value other than "0", such as "1", marks the solution
		// as favorite.
		setFavorite(!(favorite == null ? "0" : favorite).equals("0"));
	}

	/**
	 * Snapshots the GameView's current task and move counts for the given level, dated now.
	 */
	public SavedSolution(GameView gameView, Level level) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		realmSet$eMovesCount(0);
		realmSet$lMovesCount(0);
		realmSet$variantsCount(0);
		realmSet$favorite(false);
		setLevelId(level.levelId);
		setDate(new Date());
		setEncodedSolution(gameView.encodeTaskWithUndoList(1));
		setEMovesCount(gameView.elementaryMovesCount());
		setLMovesCount(gameView.lineMovesCount());
		// The variant count follows the solve status: GMNoSolution gives 0, GMOneSolution keeps 1,
		// GMAllSolution takes level.variantsCount, and any other status gives 0.
		int varantsCount = 1;
		if (gameView.solved().equals(GMTaskStatus.GMNoSolution)) {
			varantsCount = 0;
		} else if (!gameView.solved().equals(GMTaskStatus.GMOneSolution)) {
			if (gameView.solved().equals(GMTaskStatus.GMAllSolution)) {
				varantsCount = level.variantsCount;
			} else {
				varantsCount = 0;
			}
		}
		setVariantsCount(varantsCount);
		setFavorite(false);
	}

	/**
	 * Maps a goal letter to its count: L for line moves, E for elementary moves and V for
	 * variants. Any other letter, including lowercase, throws IllegalArgumentException, and a null
	 * argument throws NullPointerException from the string switch.
	 */
	public int getCount(String movesType) {
		switch (movesType) {
			case "L":
				return getLMovesCount();
			case "E":
				return getEMovesCount();
			case "V":
				return getVariantsCount();
			default:
				throw new IllegalArgumentException("Unknown goal goalType: " + movesType);
		}
	}

	public Date getCreationDate() {
		return realmGet$creationDate();
	}

	public void setCreationDate(Date creationDate) {
		realmSet$creationDate(creationDate);
	}

	public Date getDate() {
		return realmGet$date();
	}

	public void setDate(Date date) {
		realmSet$date(date);
	}

	public int getEMovesCount() {
		return realmGet$eMovesCount();
	}

	public void setEMovesCount(int eMovesCount) {
		realmSet$eMovesCount(eMovesCount);
	}

	public String getEncodedSolution() {
		return realmGet$encodedSolution();
	}

	public void setEncodedSolution(String encodedSolution) {
		realmSet$encodedSolution(encodedSolution);
	}

	public String getId() {
		return realmGet$id();
	}

	public void setId(String id) {
		realmSet$id(id);
	}

	public int getLMovesCount() {
		return realmGet$lMovesCount();
	}

	public void setLMovesCount(int lMovesCount) {
		realmSet$lMovesCount(lMovesCount);
	}

	public String getLevelId() {
		return realmGet$levelId();
	}

	public void setLevelId(String levelId) {
		realmSet$levelId(levelId);
	}

	public int getVariantsCount() {
		return realmGet$variantsCount();
	}

	public void setVariantsCount(int variantsCount) {
		realmSet$variantsCount(variantsCount);
	}

	public boolean isFavorite() {
		return realmGet$favorite();
	}

	public void setFavorite(boolean favorite) {
		realmSet$favorite(favorite);
	}

	public Date realmGet$creationDate() {
		return creationDate;
	}

	public Date realmGet$date() {
		return date;
	}

	public int realmGet$eMovesCount() {
		return eMovesCount;
	}

	public String realmGet$encodedSolution() {
		return encodedSolution;
	}

	public boolean realmGet$favorite() {
		return favorite;
	}

	public String realmGet$id() {
		return id;
	}

	public int realmGet$lMovesCount() {
		return lMovesCount;
	}

	public String realmGet$levelId() {
		return levelId;
	}

	public int realmGet$variantsCount() {
		return variantsCount;
	}

	public void realmSet$creationDate(Date value) {
		creationDate = value;
	}

	public void realmSet$date(Date value) {
		date = value;
	}

	public void realmSet$eMovesCount(int value) {
		eMovesCount = value;
	}

	public void realmSet$encodedSolution(String value) {
		encodedSolution = value;
	}

	public void realmSet$favorite(boolean value) {
		favorite = value;
	}

	public void realmSet$id(String value) {
		id = value;
	}

	public void realmSet$lMovesCount(int value) {
		lMovesCount = value;
	}

	public void realmSet$levelId(String value) {
		levelId = value;
	}

	public void realmSet$variantsCount(int value) {
		variantsCount = value;
	}
}
