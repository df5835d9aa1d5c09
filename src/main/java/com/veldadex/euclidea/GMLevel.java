/*
 * Deprecated level model that stores a level's move goals and variant count and decides which
 * stars a finished solution earns.
 */
package com.veldadex.euclidea;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

@Deprecated
public class GMLevel implements Serializable {

    @Deprecated
    public enum GMStarType {
        GM_STAR_TYPE_B,
        GM_STAR_TYPE_L,
        GM_STAR_TYPE_E,
        GM_STAR_TYPE_V
    }

    public int goalElementaryMoves;
    public int variantsCount;
    public int goalLineMoves;
    public boolean hasVStar;
    public boolean tutorial;
    public String levelId;
    public String taskFileName;
    public ArrayList<String> allowedToolTypes;
    public String unlockedToolType;

    public void setVariantsCount(){
        // Only ever sets hasVStar to true, when more than one variant exists; it never clears it.
        if (this.variantsCount > 1) this.hasVStar = true;
    }

    /**
     * B is always awarded, L and E when the counts are at or below their goals, and V only when
     * the variant count matches a multi-variant level. Example: goals E=5, L=3, variants=2 with
     * arguments (5, 4, 2) give {B, E, V}.
     */
    public HashSet<GMStarType> starsForSolutionWithElementaryMovesLineMoves(
            int elementaryMovesCount, int lineMovesCount, int variantsCount) {

        HashSet<GMStarType> result = new HashSet<>();
        result.add(GMStarType.GM_STAR_TYPE_B);

        if (lineMovesCount <= this.goalLineMoves) {
            result.add(GMStarType.GM_STAR_TYPE_L);
        }

        if (elementaryMovesCount <= this.goalElementaryMoves) {
           result.add(GMStarType.GM_STAR_TYPE_E);
        }

        if (variantsCount == this.variantsCount && this.variantsCount > 1) {
            result.add(GMStarType.GM_STAR_TYPE_V);
        }
        return result;
    }
}
