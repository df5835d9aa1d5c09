/*
 * Declares callbacks, each given the GameView involved, for changes to move count, undo and redo
 * status, task status and game mode, and for point moves and screen touches.
 */
package com.veldadex.coregeom;

public interface GGameActivity {

    void onGameViewDidChangeMoveCount(GameView gameView);
    void onGameViewDidChangeUndoStatus(GameView gameView);
    void onGameViewDidChangeRedoStatus(GameView gameView);
    void onGameViewDidChangeTaskStatus(GameView gameView);
    void onGameViewDidChangeGameMode(GameView gameView);
    void onGameViewDidMovePoint(GameView gameView);
    /**
     * The boolean carries whether the screen is touched.
     */
    void onGameViewDidTouchScreen(GameView gameView, boolean touched);
}
