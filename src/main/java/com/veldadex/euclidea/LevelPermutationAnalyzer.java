/*
 * Works out how the app's level list has changed since the list last saved for the current user,
 * sorting level ids into added, removed and rearranged. The constructor loads the saved list, or
 * seeds it from HardcodedLevels on first use, and compares it with LevelManager's current ids. It
 * builds an insert/delete edit-distance table and then walks it back from the bottom-right corner,
 * sending each unmatched id to insertLevel or removeLevel. Those two methods share the three
 * lists: an id that is both removed and inserted becomes rearranged. Callers read the public lists
 * and then call saveCurrentLevelIds to store the new baseline.
 */
package com.veldadex.euclidea;

import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.UserData;

import java.util.ArrayList;
import java.util.Arrays;

public class LevelPermutationAnalyzer {

    /**
     * Ids in the current list that are not in the saved list; together with rearrangedLevelIds
     * this is the result callers read after construction.
     */
    public ArrayList<String> addedLevelIds = new ArrayList<>();
    private ArrayList<String> removedLevelIds = new ArrayList<>();
    public ArrayList<String> rearrangedLevelIds = new ArrayList<>();

    public LevelPermutationAnalyzer() {
        ArrayList<String> existed = existedLevelIds();
        if (existed == null) {
            return;
        }
        // The analysis runs once, here, so the lists are filled before the constructor returns; a
        // later change to LevelManager is not seen.
        ArrayList<String> current = LevelManager.getManager().levelIds;
        analysisExistedAndCurrentLevels(existed, current);
    }

    // Walks the edit matrix backwards, classifying each level as added, removed or rearranged
    private void analysisExistedAndCurrentLevels(ArrayList<String> existed, ArrayList<String> current) {
        Integer[][] dp = createLevenshteinMatrix(existed, current);
        int i = existed.size();
        int j = current.size();
        // At each step a matching pair moves back diagonally; otherwise a deletion is taken only
        // when it is strictly cheaper than an insertion. On a tie the insertion wins. When i is 0
        // the deletion cost is MAX_VALUE, so only inserts remain; when j is 0 the insertion cost
        // is MAX_VALUE, so only removals remain. Trace for saved [A,B,C] and current [B,A,C]: C
        // matches; at B/A both costs are 1, so A is inserted; B matches; the leftover A is
        // removed; removeLevel finds A already added, so A ends up rearranged.
        while (i > 0 || j > 0) {
            int dContr = (i - 1 >= 0) ? dp[i - 1][j] : Integer.MAX_VALUE;
            int iContr = (j - 1 >= 0) ? dp[i][j - 1] : Integer.MAX_VALUE;
            int mContr = Math.min(dContr, iContr);
            if (i > 0 && j > 0 && existed.get(i -1).equals(current.get(j - 1))) {
                i--;
                j--;
                continue;
            }
            if (mContr != iContr) {
                String id = existed.get(i - 1);
                removeLevel(id);
                i--;
                continue;
            }
            String id = current.get(j - 1);
            insertLevel(id);
            j--;
        }
    }

    // Edit distance matrix with insertions and deletions only
    private Integer[][] createLevenshteinMatrix(ArrayList<String> existed, ArrayList<String> current) {

        int firstCount = existed.size();
        int secondCount = current.size();

        // dp[i][j] is the fewest inserts plus deletes that turn the first i saved ids into the
        // first j current ids. Row 0 and column 0 hold pure inserts and pure deletes.
        Integer[][] dp = new Integer[firstCount + 1][secondCount + 1];

        for (int i = 0; i <= firstCount; i++) {
            dp[i][0] = i;
        }
        for (int j = 0; j <= secondCount; j++) {
            dp[0][j] = j;
        }

        for (int i = 1; i <= firstCount; i++) {
            for (int j = 1; j <= secondCount; j++) {
                if (existed.get(i - 1).equals(current.get(j - 1))) {
                    dp[i][j] = dp[i - 1][j - 1];
                } else {
                    int k1 = dp[i - 1][j];
                    int k2 = dp[i][j - 1];
                    int k3 = Math.min(k1, k2);
                    dp[i][j] = k3 + 1;
                }
            }
        }
        return dp;
    }

    private ArrayList<String> existedLevelIds() {
        UserData defaults = UserManager.getManager().getCurrentUserData();
        // With no stored key, the hardcoded list is written back straight away, so later runs diff
        // against the stored list and not the constant.
        ArrayList<String> levelIds = defaults.getUserDefaultsArrayOfStrings("existedLevelIds", null);
        if (levelIds == null) {
            levelIds = new ArrayList<String>(Arrays.asList(HardcodedLevels.version_3_36_levels));
            defaults.setDefaults("existedLevelIds", levelIds);
        }
        return levelIds;
    }

    private void insertLevel(String id) {
        // The backward walk can see an id's removal before its insertion, or the other way round;
        // both helpers check the opposite list so that a moved id lands in rearrangedLevelIds once
        // rather than in both lists. ArrayList.remove(Object) drops only the first equal entry.
        if (!removedLevelIds.contains(id)) {
            addedLevelIds.add(id);
            return;
        }
        removedLevelIds.remove(id);
        rearrangedLevelIds.add(id);
    }

    private void removeLevel(String id) {
        if (!addedLevelIds.contains(id)) {
            removedLevelIds.add(id);
            return;
        }
        addedLevelIds.remove(id);
        rearrangedLevelIds.add(id);
    }


    /**
     * Overwrites the baseline the constructor reads, so call it only after the results have been
     * used; a new analyzer made after this call compares the current list with itself.
     */
    public void saveCurrentLevelIds() {
        ArrayList<String> levelIds = LevelManager.getManager().levelIds;
        UserData defaults = UserManager.getManager().getCurrentUserData();
        defaults.setDefaults("existedLevelIds", levelIds);
    }


    public static class HardcodedLevels {

        private static String[] version_3_36_levels = {"T1_Line", "T2_Circle", "T3_Point", "TIntersect", "TEquilateral", "Angle60", "PerpBisector", "TPerpBisector",
                "Midpoint", "CircleInSquare", "RhombusInRect", "CircleCenter", "SquareInCircle", "BisectAngle", "TBisectAngle", "RhombusInTriangle", "Angle30", "DoubleAngle", "CutRectangle", "DropPerp", "ErectPerp", "TDropPerp",
                "Tangent1", "CircleTangentL", "CircleInRhombus", "ChordMidpoint", "ATrByOrthocenter", "ATrByCircumcenter", "AEqualSegments1", "CircleTangentPL", "TMove", "TrapezoidCut", "Angle45", "Lozenge", "CDoubleSeg", "Angle60Drop", "EquilateralAboutCircle", "EquilateralInCircle", "Cut2Rectangles", "Sqrt2", "Sqrt3", "Angle15", "SquareByOppMidpoints", "SquareByAdjMidpoints",
                "Parallel", "TParallel", "Parallelogram3V", "LineAlongPoints", "LineBetweenPoints", "TrapezoidMedian", "Hash", "ShiftAngle", "SquareAboutCircle", "SquareInSquare", "HexagonBySide", "PtSymmetry", "MirrorSeg", "ShiftSegment", "GivenAngleBisector", "CircleByRadius", "TCircleByRadius", "TranslateSegment",
                "TriangleBySides", "HypotenuseAndLeg", "ParallelogramBySP", "SumSquares", "Annulus", "Angle75", "Equidistant3", "Heron", "Circle3", "CircleInTriangle", "AngleMidpoint", "AngleIsosceles", "AngleTrisection54", "Excircle", "PerimeterBisector", "AMinPerimeter", "3rdProportional", "TrapezoidHarmMean", "LDropPerp",
                "LMidpoint", "InteriorAngles", "OctagonBySide", "TrapezoidCut3", "OrthicTriangle", "HarmonicMean", "ATrByCentroid", "Tangent", "OuterTangent", "InnerTangent", "90RotationCCW", "60RotationCW", "Divide3", "LDivide3", "Chord3", "Segment6", "3CirclesC", "Secant2", "3CirclesI", "4thProportional", "GeometricMean", "GoldenSection", "Angle54", "L3Parallel", "CircleInAngle", "TrapezoidGeomMean",
                "Pentagon", "Angle3", "TriangleByMidpoints", "TrBySideAndCentroid", "TrByAltitudeBases", "TrByIncircleBases", "TrByExcircleCenters", "RTrBy2SidePoints", "CircleTangentCL", "Equilateral3", "SquareInTriangle", "Equidistant2", "CircleTangentCC", "CircleTangentPPL", "RTrByHypAndTangentPt", "CMidpoint", "CTranslateCircle", "CIntersectCL", "EqualSegments3",
                "LTangent", "Napoleon", "LDropPerp2", "CIntersectX", "CircleTangentCPwCenterL"
        };

        private HardcodedLevels() {}

    }
}
