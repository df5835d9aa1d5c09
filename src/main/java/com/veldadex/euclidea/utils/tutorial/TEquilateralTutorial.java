/*
 * Shows step-by-step hint text for a guided construction tutorial and keeps a hand-and-figure
 * animation in step with it. The hint index and solve status come from the game view and select
 * one of six step strings, or a separate message when the first attempt is incorrect. Callers
 * drive it with startTutorial, pause/continueTutorial and updateHintIfNotPaused, and the isPaused
 * flag gates every update. invalidate clears gameView, so no call that reads it may follow.
 */
package com.veldadex.euclidea.utils.tutorial;

import android.app.Activity;
import android.content.res.Resources;

import com.veldadex.coregeom.GameView;
import com.veldadex.coregeom.wrapper.GMTaskStatus;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.adapters.ToolsAdapter;

import java.util.ArrayList;

public class TEquilateralTutorial {
    public static final String TAG = "TEquilateralTutorial";

    private GameView gameView;
    private final TEquilateralMessageContainer messageContainer;
    private final TEquilateralTutorialAnimation tutorialAnimation;
    /**
     * Position in this list is the hint index, so the order in fillHintStrings must match the step
     * numbering.
     */
    private ArrayList<String> hints = new ArrayList<>();
    private final String incorrectMessage;
    private boolean isPaused = false;

    public TEquilateralTutorial(GameView gameView, ToolsAdapter toolsAdapter) {
        Activity activity = (Activity) gameView.render.getContext();
        Resources resources = activity.getResources();

        // Safe before the other fields are set because hints is initialized at its declaration.
        fillHintStrings(resources);
        this.gameView = gameView;

        this.incorrectMessage = resources.getString(R.string.incorrect_first_figure);

        this.messageContainer =
                activity.findViewById(R.id.hint_message_container);
        this.tutorialAnimation = new TEquilateralTutorialAnimation(gameView, toolsAdapter,
                resources.getDisplayMetrics().density);
    }

    private void changeHint(String hint) {
        this.messageContainer.updateMessage(hint);
    }

    private void fillHintStrings(Resources resources) {
        hints.add(resources.getString(R.string.step1));
        hints.add(resources.getString(R.string.step2));
        hints.add(resources.getString(R.string.step3));
        hints.add(resources.getString(R.string.step4));
        hints.add(resources.getString(R.string.step5));
        hints.add(resources.getString(R.string.step6));
    }

    private void hideMessageContainer() {
        this.messageContainer.pause();
        this.messageContainer.hide(false, null);
    }

    private void showMessageContainer() {
        this.messageContainer.reveal();
    }

    private void updateHint() {
        if (isPaused) {
            return;
        }

        // Once every solution is found, the hint box is hidden and the animation stopped instead
        // of showing any step text.
        if (gameView.solved() == GMTaskStatus.GMAllSolution) {
            hideMessageContainer();
            tutorialAnimation.pause();
            return;
        }

        // With one solution already found, one is added so the text moves past the hint index. For
        // example, index 5 becomes 6, which passes the last index 5 and falls through to step6.
        int hintIndex = gameView.updateHintIfNeeded();
        if (gameView.solved() == GMTaskStatus.GMOneSolution) {
            hintIndex += 1;
        }

        String hintString = null;

        // Index 0 while an undo is possible shows the incorrect-figure message rather than the
        // first step.
        if (gameView.isCanUndo() && hintIndex == 0) {
            hintString = incorrectMessage;
        }
        else if (hintIndex > hints.size() - 1)
            hintString = hints.get(hints.size() - 1);
        else
            hintString = hints.get(hintIndex);
        if (hintString != null) {
            changeHint(hintString);
            updateTutorialAnimation();
        }
    }

    public void continueTutorial() {
        this.isPaused = false;
        updateHint();
    }

    public void invalidate() {
        hideMessageContainer();
        this.tutorialAnimation.invalidate();
        this.gameView = null;
    }

    /**
     * Unlike hideMessageContainer this passes true to hide, and it also sets the flag that makes
     * later updates return early until continueTutorial or startTutorial clears it.
     */
    public void pause() {
        this.isPaused = true;
        this.messageContainer.pause();
        this.messageContainer.hide(true, null);
        this.tutorialAnimation.pause();
    }

    /**
     * The game view's tutorial and the hint box start only when the task is not fully solved;
     * updateHint then picks the text, or hides the box if it is solved.
     */
    public void startTutorial() {
        this.isPaused = false;
        if (this.gameView.solved() != GMTaskStatus.GMAllSolution) {
            this.gameView.startTutorial();
            showMessageContainer();
        }
        updateHint();
    }

    public void stopTutorialAnimation() {
        this.tutorialAnimation.pause();
    }

    /**
     * The pause check happens inside updateHint, so this only delegates.
     */
    public void updateHintIfNotPaused() {
        updateHint();
    }

    /**
     * Returns early while paused; when the task is fully solved the animation is stopped instead
     * of refreshed.
     */
    public void updateTutorialAnimation() {
        if (isPaused) {
            return;
        }
        if (gameView.solved() == GMTaskStatus.GMAllSolution) {
            this.tutorialAnimation.pause();
        }
        else {
            this.tutorialAnimation.update();
        }
    }
}
