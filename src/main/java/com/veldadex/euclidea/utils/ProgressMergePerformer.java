/*
 * Merges incoming level results into a Progress, walking levels in LevelManager order. For a level
 * already solved locally, the incoming result is merged inside a database transaction and its
 * stars are recomputed. An unsolved level takes the incoming result, skip mark and unlock, and the
 * walk stops at the first level that is locked or gets nothing. mergePlayedLevels separately sets
 * played flags and clears marks.
 */
package com.veldadex.euclidea.utils;

import android.text.TextUtils;

import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Progress;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgressMergePerformer {

    public static void mergeCurrentProgress( Progress progress, HashMap<String, LevelResult> finalLevelResults,
                                             ArrayList<String> unlockedLevels, ArrayList<String> skippedLevels ) {
        ArrayList<String> allLevelIds = LevelManager.getManager().levelIds;

        for ( String levelId : allLevelIds ) {
            // Only the first result is merged, and a level that has one never ends the walk.
            LevelResult existedFirstResult = progress.getFirstLevelResultFor( levelId );

            if ( existedFirstResult != null ) {
                LevelResult finalFirstResult = finalLevelResults.get( levelId );
                if ( finalFirstResult == null )
                    continue;

                Level level = LevelManager.getManager().levelWithId( levelId );

                DatabaseManager.updateWithinTransaction(
                        new Runnable() {
                            @Override
                            public void run() {
                                LevelResult first = existedFirstResult;
                                LevelResult finalResult = finalFirstResult;

                                // Each count keeps its own minimum. For example, local 5E/3L and
                                // incoming 4E/4L become 4E/3L.
                                first.setElementaryMoves( Math.min( first.getElementaryMoves(), finalResult.getElementaryMoves() ) );
                                first.setLineMoves( Math.min( first.getLineMoves(), finalResult.getLineMoves() ) );

                                first.setFoundVariantsCount( Math.max( first.getFoundVariantsCount(), finalResult.getFoundVariantsCount() ) );

                                // Stars are recomputed only after both merged move counts are set.
                                first.setStars( level.starsForSolutionWithElementaryMovesLineMoves( first ) );
                            }
                        } );

            } else {
                String id = levelId;

                boolean previousSkippable = canPreviousLevelBeSkipped( id, progress );
                boolean locked = progress.isLevelLocked( id );

                // The walk ends at a locked level whose previous level can't be skipped.
                if ( !previousSkippable && locked )
                    break;

                boolean shouldBreak = true;

                LevelResult finalResult = finalLevelResults.get( id );
                if ( finalResult != null ) {
                    progress.addOrUpdateLevelResult( finalResult );
                    progress.setLevelSkipped( id, false );
                    shouldBreak = false;
                }


                // A skip mark applies only when no result came in; an incoming result clears the
                // skip instead.
                if ( skippedLevels.contains( id ) && finalResult == null ) {
                    progress.setLevelSkipped( id, true );
                    shouldBreak = false;
                }

                if ( unlockedLevels.contains( id ) )
                    progress.setLevelUnlocked( id, true );

                // The walk continues when this level got a result or a skip, or is base-opened. An
                // unlock alone does not keep it going.
                if ( !shouldBreak ||
                        ProgressManager.getManager().isLevelBaseOpened( id ) )
                    continue;

                break;
            }
        }
    }

    /**
     * True for a level with no previous id. Otherwise true when the previous level can be skipped
     * or is a tutorial.
     */
    private static boolean canPreviousLevelBeSkipped( String levelId, Progress progress ) {
        boolean result = true;

        String leftNeighbourId = LevelManager.getManager().previousLevelId( levelId );
        if ( !TextUtils.isEmpty( leftNeighbourId ) ) {
            boolean isAvailable = ProgressManager.getManager().isAvailableToSkip(
                    leftNeighbourId, progress );
            boolean isTutorial = LevelManager.getManager().levelWithId( leftNeighbourId ).isTutorial;

            result = isAvailable || isTutorial;
        }
        return result;
    }

    public static void mergePlayedLevels( Progress progress, ArrayList<String> playedLevels ) {
        if ( playedLevels.size() > 0 ) {
            ArrayList<String> pack =
                    LevelManager.getManager().levelIds;

            for ( String id : playedLevels ) {
                if ( pack.contains( id ) )
                    progress.setLevelPlayed( id, true );
            }
        }

        // Clears marks for every listed id, even ids missing from the level list.
        for ( String id : playedLevels ) {
            if ( progress.isLevelMarked( id ) )
                progress.setLevelMarked( id, false );
        }
    }
}
