/*
 * Overlays a figure view and a hand view on the level layout to animate the next construction
 * step, and points the hand at the required toolbar tool whenever the selected tool does not match
 * the hint. update is the entry point: a wrong tool leads to the pointing animation, while a line
 * or circle hint passes its two endpoints (scaled by density) to both views. It then plays a
 * combined fade-in, move and fade-out set, and a repeating timer replays that set every
 * TIMER_PERIOD. The four fade animators are built once in the constructor and reused in each new
 * AnimatorSet. invalidate cancels everything, detaches both views and drops the game view and
 * adapter references.
 */
package com.veldadex.euclidea.utils.tutorial;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.veldadex.coregeom.GameView;
import com.veldadex.coregeom.wrapper.GMFigureType;
import com.veldadex.coregeom.wrapper.GMToolManager;
import com.veldadex.coregeom.wrapper.GameCoordinate;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.adapters.ToolsAdapter;

public class TEquilateralTutorialAnimation {
    public static final String ALPHA_PROPERTY_NAME = "alpha";
    public static final long DELAY_BEFORE_FADE_OUT = 2250L;
    private static final long FADE_IN_DURATION = 125L;
    private static final long FADE_OUT_DURATION = 250L;
    private static final long MOVE_DURATION = 1125L;
    private static final long HAND_TAP_DURATION = 500L;
    private static final long HAND_RELEASE_DURATION = 500L;
    /**
     * 125 + 250 + 1125 + 500 + 500 gives 2500 ms, and adding the 1500 ms gap makes TIMER_PERIOD
     * 4000 ms.
     */
    private static final long ANIMATION_DURATION = FADE_IN_DURATION + FADE_OUT_DURATION
            + MOVE_DURATION + HAND_TAP_DURATION + HAND_RELEASE_DURATION;
    private static final long TIMER_PERIOD = ANIMATION_DURATION + 1500L;
    public static final int START_DELAY = 100;
    /**
     * Insertion positions in levelLayout. Because the hand goes in at a higher index it is drawn
     * above the figure, and the layout must already hold enough children for addView to accept
     * these indexes.
     */
    public static final int INDEX_FOR_FIGURE_VIEW = 1;
    public static final int INDEX_FOR_HAND_VIEW = 3;

    public static final String POINT_TOOL = "PointTool";
    public static final String LINE_TOOL = "LineTool";
    public static final String CIRCLE_TOOL = "CircleTool";

    /**
     * Replaced by a fresh set on every start, so cancel always acts on the most recent one.
     */
    private AnimatorSet animations = new AnimatorSet();

    private GameView gameView;
    private ToolsAdapter toolsAdapter;
    private final TEquilateralFigure figureView;
    private final TEquilateralHand handView;
    private final TEquilateralTimer timer;
    private ObjectAnimator figureFadeInAnimator;
    private ObjectAnimator figureFadeOutAnimator;
    private ObjectAnimator handFadeInAnimator;
    private ObjectAnimator handFadeOutAnimator;

    private float density;

    /**
     * Both views get the same pixel endpoints so the hand traces the drawn figure; with density 2,
     * (10, 20) becomes (20, 40).
     */
    private void convertAndSetPointsForViews(GameCoordinate startOnScreen,
                                             GameCoordinate endOnScreen) {
        GameCoordinate start = convertViewCoordsToPx(startOnScreen);
        GameCoordinate end = convertViewCoordsToPx(endOnScreen);

        this.figureView.setStartPoint(start);
        this.handView.setStartPoint(start);
        this.figureView.setEndPoint(end);
        this.handView.setEndPoint(end);
    }

    /**
     * Moves a screen rect into the hand's own translation space by subtracting the parent's screen
     * origin and the hand's offset inside the parent. For example, with the parent at y 100, the
     * hand at top 50 and the rect top at 300, the result top is 150.
     */
    private Rect convertScreenRectToHandTranslationRect(Rect screenRect) {
        View handParent = (View) this.handView.getParent();
        int[] parentOnScreen = new int[2];
        handParent.getLocationOnScreen(parentOnScreen);

        Rect handTranslationCoords = new Rect(screenRect);

        handTranslationCoords.offset(-parentOnScreen[0] - this.handView.getLeft(),
                -parentOnScreen[1] - this.handView.getTop());

        return handTranslationCoords;
    }

    private GameCoordinate convertViewCoordsToPx(GameCoordinate circlePoint) {
        GameCoordinate outPoint = new GameCoordinate();
        outPoint.setX(circlePoint.getX() * density);
        outPoint.setY(circlePoint.getY() * density);
        return outPoint;
    }

    private String getCurrentHintToolType() {
        return getToolTypeForHintType(gameView.hintFigureType());
    }

    /**
     * Maps the numeric hint codes 1 to 3 to tool names; any other code yields an empty string.
     */
    private String getToolTypeForHintType(int hintFigureType) {
        switch (hintFigureType) {
            case 1:
                return POINT_TOOL;
            case 2:
                return LINE_TOOL;
            case 3:
                return CIRCLE_TOOL;
        }
        return "";
    }

    private void handleHintFigure(GMFigureType figureType) {
        convertAndSetPointsForViews(gameView.hintCoordinate(0),
                gameView.hintCoordinate(1));
        figureView.setFigureType(figureType);
    }

    private void hideViews() {
        figureView.setVisibility(View.GONE);
        handView.setVisibility(View.GONE);
    }

    /**
     * Compares the name of the currently selected tool with the tool the hint requires; an empty
     * required name never matches a non-empty tool name.
     */
    private boolean isWrongTool() {
        int hintFigureType = gameView.hintFigureType();
        String requiredToolType = getToolTypeForHintType(hintFigureType);
        GMToolManager.sharedInstance();
        String currentToolName = GMToolManager.GetToolNameByType(gameView.toolType());

        return !currentToolName.equals(requiredToolType);
    }

    private void resetAnimationState() {
        animations.cancel();
        figureView.resetAnimationState();
        handView.resetAnimationState();
    }

    /**
     * Skipped while the wrong tool is selected; otherwise pausing first restarts the period from
     * zero rather than keeping the old schedule.
     */
    private void restartTimer() {
        if (isWrongTool()) {
            return;
        }

        timer.pauseTimer();
        timer.startTimer();
    }

    private void setupFadeAnimators() {
        figureFadeInAnimator = ObjectAnimator.ofFloat(figureView, ALPHA_PROPERTY_NAME,
                0f, 1f);
        figureFadeInAnimator.setDuration(FADE_IN_DURATION);
        figureFadeOutAnimator = ObjectAnimator.ofFloat(figureView, ALPHA_PROPERTY_NAME,
                1f, 0f);
        figureFadeOutAnimator.setDuration(FADE_OUT_DURATION);
        // With the 2250 ms delay and 250 ms duration, each fade-out ends at 2500 ms, exactly
        // ANIMATION_DURATION.
        figureFadeOutAnimator.setStartDelay(DELAY_BEFORE_FADE_OUT);

        handFadeInAnimator = ObjectAnimator.ofFloat(handView, ALPHA_PROPERTY_NAME,
                0f, 1f);
        handFadeInAnimator.setDuration(FADE_IN_DURATION);
        handFadeOutAnimator = ObjectAnimator.ofFloat(handView, ALPHA_PROPERTY_NAME,
                1f, 0f);
        handFadeOutAnimator.setStartDelay(DELAY_BEFORE_FADE_OUT);
        handFadeOutAnimator.setDuration(FADE_OUT_DURATION);
    }

    private void showViews() {
        figureView.setVisibility(View.VISIBLE);
        handView.setVisibility(View.VISIBLE);
    }

    /**
     * The move set is fetched from the hand each time, and the shared fade animators are regrouped
     * into a new set. The linear interpolator applies to all of them, and START_DELAY holds off
     * the whole set by 100 ms.
     */
    private void startAnimation() {
        resetAnimationState();
        showViews();

        AnimatorSet moveAnimatorSet = handView.getMoveAnimatorSet();
        animations = new AnimatorSet();
        animations.playTogether(moveAnimatorSet,
                figureFadeInAnimator, figureFadeOutAnimator,
                handFadeInAnimator, handFadeOutAnimator);
        animations.setInterpolator(new LinearInterpolator());
        animations.setStartDelay(START_DELAY);
        animations.start();
    }

    /**
     * If the adapter has no rect for the required tool, the views stay hidden by stopAnimation and
     * nothing is shown. The hand's alpha is set to 0 so the fade-in starts from transparent.
     */
    private void startPointingAnimation() {
        stopAnimation();

        String currentHintToolType = getCurrentHintToolType();
        Rect toolRectOnScreen = this.toolsAdapter.getRectOnScreenForToolType(currentHintToolType);
        if (toolRectOnScreen != null) {
            handView.setPointingRect(convertScreenRectToHandTranslationRect(toolRectOnScreen));
            ObjectAnimator pointingAnimator = handView.preparePointingAnimator();
            handView.setAlpha(0f);
            showViews();
            this.animations = new AnimatorSet();
            this.animations.playTogether(handFadeInAnimator, pointingAnimator);
            this.animations.start();
        }
    }

    private void stopAnimation() {
        animations.cancel();
        hideViews();
        resetAnimationState();
    }

    public void invalidate() {
        stopAnimation();
        timer.invalidate();
        hideViews();
        // The context is read through gameView before the reference is cleared below, so this
        // lookup must come first.
        ViewGroup rootView = ((Activity)gameView.render.getContext())
                .findViewById(R.id.levelLayout);
        rootView.removeView(this.figureView);
        rootView.removeView(this.handView);
        gameView = null;
        toolsAdapter = null;
    }

    public void pause() {
        stopAnimation();
        timer.pauseTimer();
    }

    /**
     * After the pointing animation starts, the timer is left paused, so nothing replays until a
     * later update finds the right tool.
     */
    public void update() {
        if (isWrongTool()) {
            pause();
            startPointingAnimation();
            return;
        }

        if (gameView.hintFigureType() == 2) {
            handleHintFigure(GMFigureType.GMLineFigureType);
        } else if (gameView.hintFigureType() == 3) {
            handleHintFigure(GMFigureType.GMCircleFigureType);
        }
        else {
            // Any hint type other than line or circle stops the animation and timer,
            // hiding both views.
            pause();
            return;
        }
        startAnimation();
        restartTimer();
        resetAnimationState();
    }

    public TEquilateralTutorialAnimation(GameView gameView, ToolsAdapter toolsAdapter, float density) {
        this.density = density;
        Activity activity = (Activity) gameView.render.getContext();

        // Get views
        ViewGroup parent = activity.findViewById(R.id.levelLayout);

        // Prepare figure view
        figureView = new TEquilateralFigure(activity, density);
        figureView.setLayoutParams(gameView.render.getLayoutParams());
        parent.addView(figureView, INDEX_FOR_FIGURE_VIEW);

        // Prepare hand view
        handView = new TEquilateralHand(activity, figureView, density);
        handView.setLayoutParams(gameView.render.getLayoutParams());
        // The hand's move starts only after the 125 ms fade-in has finished.
        handView.setStartDelay(FADE_IN_DURATION);
        handView.setTapDuration(HAND_TAP_DURATION);
        handView.setReleaseDuration(HAND_RELEASE_DURATION);
        handView.setMoveDuration(MOVE_DURATION);
        parent.addView(handView, INDEX_FOR_HAND_VIEW);

        this.gameView = gameView;
        this.toolsAdapter = toolsAdapter;

        // Each firing replays the full step animation with the endpoints set by the last update.
        this.timer = new TEquilateralTimer(TIMER_PERIOD, new TEquilateralTimer.TEquilateralTimerListener() {
            @Override
            public void onTimerFired() {
                startAnimation();
            }
        });

        setupFadeAnimators(); //Do this once!
        // Both views start hidden and only appear once update or the timer starts an animation.
        hideViews();
    }
}
