/*
 * Serializable record of one level result, with hints, solution, star sets, move counts and date
 * in public mutable fields.
 */
package com.veldadex.euclidea;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;

@Deprecated
public class GMLevelResult implements Serializable {

	/**
	 * Keep this fixed; changing it stops earlier serialized forms from deserializing.
	 */
	private static final long serialVersionUID = 278543006326548257L;
	
	public String levelId;
	public String encodedHints;

	public String encodedSolution;

	public HashSet<GMLevel.GMStarType> stars;
	public HashSet<GMLevel.GMStarType> justEarnedStars;

	public int elementaryMoves;
	public int lineMoves;
	public int foundVariantsCount;
	public Date date;
		
}
