/*
 * Describes one level's goals and tools, and works out which stars a solution earns from its move
 * counts. getGoal maps a star code to its numeric goal.
 * starsForSolutionWithElementaryMovesLineMoves compares the counts against those goals, and its
 * LevelResult overload reads the counts from a stored result.
 */
package com.veldadex.euclidea.models;

import java.util.ArrayList;
import java.util.HashSet;

public class Level {
    public static final String B_STAR = "B";
    public static final String L_STAR = "L";
    public static final String E_STAR = "E";
    public static final String V_STAR = "V";
    public static final String[] STAR_TYPES = {B_STAR, L_STAR, E_STAR, V_STAR};

    public String levelId;
    public int goalLineMoves;
    public int goalElementaryMoves;
    public int variantsCount = 1;
    public String unlockedToolType;
    public ArrayList<String> allowedToolTypes;
    public String taskFileName;
    public String task;
    public boolean hasVStar;
    public boolean isTutorial;

    public int getGoal(String starType)
    {
        // B_STAR has no goal. It falls into the default branch and throws, just like an unknown
        // code.
        switch (starType)
        {
            case L_STAR:
                return goalLineMoves;
            case E_STAR:
                return goalElementaryMoves;
            case V_STAR:
                return variantsCount;
            default:
                throw new IllegalArgumentException("Unknown goal type: " + starType);
        }
    }
    /**
     * This only ever sets hasVStar to true. A count of 0 or 1 leaves any earlier value in place.
     */
    public void setVariantsCount() {
        if (variantsCount > 1)
            hasVStar = true;
    }

    public HashSet<String> starsForSolutionWithElementaryMovesLineMoves(int elementaryMoves, int lineMoves, int foundVariantsCount) {
        HashSet<String> resultStars = new HashSet<>();
        // B is always awarded, whatever the counts are.
        resultStars.add(B_STAR);
        // A count at or below the goal earns the star. With goalLineMoves 4, four line moves earn
        // L and five do not.
        if (lineMoves <= goalLineMoves)
            resultStars.add(L_STAR);
       if (elementaryMoves <= goalElementaryMoves)
            resultStars.add(E_STAR);
        // Every variant must be found and the level must have at least two. For example, 3 of 3
        // earns V, but 1 of 1 does not.
        if (foundVariantsCount == variantsCount && variantsCount > 1)
            resultStars.add(V_STAR);
        return resultStars;
    }

    public HashSet<String> starsForSolutionWithElementaryMovesLineMoves(LevelResult result) {
        return starsForSolutionWithElementaryMovesLineMoves( result.getElementaryMoves(),  result.getLineMoves(), result.getFoundVariantsCount());
    }
}
