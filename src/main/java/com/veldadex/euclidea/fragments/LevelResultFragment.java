/*
 * Shows the end-of-level result window: the player's move counts against the level goals, the
 * level quote, and the stars won, with just-earned stars animated in. setLevelResult drives
 * everything, and it must run after onCreateView has inflated the views. It looks up the level,
 * its info and the stored best result, wires the buttons, then fills the labels and quote and
 * marks the stars. Showing the V star first shifts the other stars left. The shift is kept in the
 * position fields and delta, and unmarkWonStars undoes it before the window is reused. Restart,
 * gallery and next-level clicks reach LevelActivity only if closeResultWindow reports that no V
 * help or hint dialog took over.
 */
package com.veldadex.euclidea.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.builds.LocaleBuildAdapter;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelInfo;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.FormatUtils;

import java.util.ArrayList;

public class LevelResultFragment extends Fragment {

    /**
     * Bundle key for the just-earned stars string, so that fillMovesLabels can still show the V
     * counter after the fragment is recreated.
     */
    private static final String JUST_EARNED_STARS_KEY = "just_earned_stars_key";
    private static final long APPEARANCE_DURATION = 400;
    private static final long SCALE_DURATION = 200;
    private static final long TRANSITION_DURATION = 500;
    private static final long START_DELAY = 250;
    private static final long BETWEEN_STARS_DELAY = 250;
    /**
     * Horizontal shift applied to make room for the V star. Zero means no shift has been computed
     * yet, so markWonStars calls calcXPositions only while it is zero, and unmarkWonStars sets it
     * back to zero.
     */
    private float delta = 0;

    /**
     * Unshifted X positions, captured before the first V shift so unmarkWonStars can put the stars
     * back.
     */
    private float xStartPositionD;
    private float xStartPositionL;
    private float xStartPositionE;
    private float xStartPositionV;

    /**
     * Target X positions after the V shift, used both by the V animation and by the instant
     * setXPositions path.
     */
    private float xPositionD;
    private float xPositionL;
    private float xPositionE;
    private float xPositionV;

    private View resultWindowView;
    private ImageView emptyStarD;
    private ImageView emptyStarL;
    private ImageView emptyStarE;
    private ImageView resultStarD;
    private ImageView resultStarL;
    private ImageView resultStarE;
    private ImageView resultStarV;
    private TextView movesL;
    private TextView movesE;
    private TextView goalL;
    private TextView goalE;
    private TextView movesV;
    private ImageButton gallery;
    private ImageButton restart;
    private ImageButton nextLvl;
    private ImageButton helpBtn;
    private ImageView overlay;

    private Level level;

    private LevelResult levelResult;
    private LevelResult bestLevelResult;
    /**
     * Just-earned stars restored from saved state. It is null on a fresh creation and is checked
     * alongside levelResult when deciding whether to show the V counter.
     */
    private String savedEarnedStars;
    private RulesFragment rulesWindow;
    private LevelInfo levelInfo;

    /*UI Setup*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        resultWindowView = inflater.inflate(R.layout.level_result_view, container, false);
        emptyStarD = resultWindowView.findViewById(R.id.emptyStarD);
        emptyStarL = resultWindowView.findViewById(R.id.emptyStarL);
        emptyStarE = resultWindowView.findViewById(R.id.emptyStarE);
        resultStarD = resultWindowView.findViewById(R.id.resultStarD);
        resultStarL = resultWindowView.findViewById(R.id.resultStarL);
        resultStarE = resultWindowView.findViewById(R.id.resultStarE);
        resultStarV = resultWindowView.findViewById(R.id.resultStarV);
        movesL = resultWindowView.findViewById(R.id.resultLMovesCounter);
        movesE = resultWindowView.findViewById(R.id.resultEMovesCounter);
        goalL = resultWindowView.findViewById(R.id.resultLGoal);
        goalE = resultWindowView.findViewById(R.id.resultEGoal);
        movesV = resultWindowView.findViewById(R.id.resultVMovesCounter);
        gallery = resultWindowView.findViewById(R.id.resultGalleryBtn);
        restart = resultWindowView.findViewById(R.id.resultRestartBtn);
        nextLvl = resultWindowView.findViewById(R.id.resultNextBtn);
        helpBtn = resultWindowView.findViewById(R.id.resultHelpButton);
        overlay = resultWindowView.findViewById(R.id.result_overlay);

        // Only a recreated fragment has saved stars; levelResult itself is not restored here, so
        // it stays null until setLevelResult is called again.
        if (savedInstanceState != null) {
            savedEarnedStars = savedInstanceState.getString(JUST_EARNED_STARS_KEY);
        }
        return resultWindowView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Nothing is saved if no result was ever set; on restore, savedEarnedStars then stays
        // null.
        if (levelResult != null) {
            outState.putString(JUST_EARNED_STARS_KEY, levelResult.getJustEarnedStars());
        }
        super.onSaveInstanceState(outState);
    }

    /*Main Logic*/

    public void setLevelResult(LevelResult result) {
        // Looks up the level by the result's id, then its LevelInfo and the best stored result. It
        // throws if the level id is unknown, because level is dereferenced straight away.
        levelResult = result;
        level = LevelManager.getManager().levelWithId(result.getLevelId());
        levelInfo = LevelManager.getManager().levelInfos.get(level.levelId);
        bestLevelResult = ProgressManager.getManager().bestResultForLevel(levelInfo.levelId);
        rulesWindow = (RulesFragment) getFragmentManager().findFragmentById(R.id.rulesFragment);
        final View resultQuoteContainer = resultWindowView.findViewById(R.id.resultQuoteContainer);
        ImageButton closeBtn = resultWindowView.findViewById(R.id.closeBtn);

        // The quote block is hidden only when the locale has no quote support; fillQuote still
        // fills its text views either way.
        if (!LocaleBuildAdapter.hasQuoteSupport(getContext())) {
            resultQuoteContainer.setVisibility(View.GONE);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeResultWindow();
            }
        });
        // Tapping anywhere on the window background closes it, just like the close button.
        resultWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeResultWindow();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGallery(v);
            }
        });
        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRestart(v);
            }
        });
        nextLvl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNextLevel();
            }
        });
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rulesWindow.openRulesWindow(false, false);
            }
        });
        // A tap on the overlay closes the rules window first if it is showing; only a second tap
        // closes the result window.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rulesWindow.isVisible()) {
                    rulesWindow.close();
                } else {
                    closeResultWindow();
                }
            }
        });
        // Labels and stars are filled before the fade-in starts, so the window never appears with
        // stale content.
        fillMovesLabels();
        fillQuote();
        markWonStars();
        AnimateUtils.animateFadeIn(resultWindowView);
    }

    public void unmarkWonStars() {
        // A zero xStartPositionL means calcXPositions never ran, so there is no shift to undo;
        // only alpha and delta are reset then.
        if (xStartPositionL != 0) {
            emptyStarD.setX(xStartPositionD);
            emptyStarL.setX(xStartPositionL);
            emptyStarE.setX(xStartPositionE);
            resultStarD.setX(xStartPositionD);
            resultStarL.setX(xStartPositionL);
            resultStarE.setX(xStartPositionE);
            resultStarV.setX(xStartPositionV);
        }

        resultStarD.setAlpha(0f);
        resultStarL.setAlpha(0f);
        resultStarE.setAlpha(0f);
        resultStarV.setAlpha(0f);
        emptyStarD.setAlpha(1f);
        emptyStarL.setAlpha(1f);
        emptyStarE.setAlpha(1f);
        // Resetting delta makes the next markWonStars recapture positions, which are the restored
        // unshifted ones at that point.
        delta = 0;
    }

    public boolean closeResultWindow() {
        // The fade-out always starts, even when a dialog is then shown and false is returned.
        AnimateUtils.animateFadeOut(resultWindowView);
        LevelActivity activity = (LevelActivity) getActivity();
        // Returns false when the activity shows either the V help or the V hint dialog; the click
        // handlers then stop and do not restart, open the gallery or move to the next level.
        if (activity.showVHelpDialogIfNeeded()) return false;
        return !activity.showVHintDialogIfNeeded();
    }

    /**
     * Writes the move counts and goals as L and E labels. Colouring and the V counter are applied
     * only when a best result exists.
     */
    public void fillMovesLabels() {
        boolean grey = true;
        int colorGrey = ContextCompat.getColor(getContext(), R.color.g_text_color_gray);
        int colorGold = ContextCompat.getColor(getContext(), R.color.g_text_color_gold);
        movesL.setText(FormatUtils.boldCountFormat(levelResult.getLineMoves(), "L"));
        movesE.setText(FormatUtils.boldCountFormat(levelResult.getElementaryMoves(), "E"));
        goalL.setText(FormatUtils.boldCountFormat(level.goalLineMoves, "L"));
        goalE.setText(FormatUtils.boldCountFormat(level.goalElementaryMoves, "E"));
        // With no best result the labels keep their layout colours and the V counter's visibility
        // is left unchanged.
        if (bestLevelResult == null) return;
        // A count at or under its goal is gold. For example, 5 E moves against a goal of 5 is
        // gold, and 6 is grey.
        int colorE = levelResult.getElementaryMoves() <= level.goalElementaryMoves ? colorGold : colorGrey;
        int colorL = levelResult.getLineMoves() <= level.goalLineMoves ? colorGold : colorGrey;

        movesE.setTextColor(colorE);
        movesL.setTextColor(colorL);
        // The V counter applies only to levels whose variantsCount is not 1. It appears when V was
        // just earned in this result or in the saved state restored after recreation.
        if (level.variantsCount != 1) {
            if (levelResult.getJustEarnedStarsSet().contains("V")) {
                grey = false;
                movesV.setVisibility(View.VISIBLE);
                movesV.setText(FormatUtils.boldCountFormat(levelResult.getFoundVariantsCount(), "V"));
                movesV.setTextColor(colorGold);
            }
            if (savedEarnedStars != null) {
                if (savedEarnedStars.contains("V")) {
                    grey = false;
                    movesV.setVisibility(View.VISIBLE);
                    movesV.setText(FormatUtils.boldCountFormat(levelResult.getFoundVariantsCount(), "V"));
                    movesV.setTextColor(colorGold);
                }
            }
        }
        // grey remains true unless a V branch ran, so the V counter is hidden in every other case.
        if (grey) {
            movesV.setVisibility(View.GONE);
        }
    }

    public void fillQuote() {
        TextView quoteTextView = resultWindowView.findViewById(R.id.resultQuoteText);
        TextView quoteAuthorView = resultWindowView.findViewById(R.id.resultQuoteAutor);
        quoteTextView.setText(levelInfo.quoteText);
        quoteAuthorView.setText(levelInfo.quoteAuthor);
    }

    /**
     * Walks the star types in Level.STAR_TYPES order over the stars in the best result. Stars
     * earned earlier are shown at once, and just-earned ones are collected as animator sets and
     * started in sequence.
     */
    public void markWonStars() {
        ArrayList<AnimatorSet> starAnimSets = new ArrayList<>();
        AnimatorSet set = new AnimatorSet();
        if (bestLevelResult != null) {
            for (String st : Level.STAR_TYPES) {
                if (bestLevelResult.getStarsSet().contains(st)) {
                    boolean animationNeeded = levelResult.getJustEarnedStarsSet().contains(st);
                    // For V, positions are computed once per show; after that the shift is either
                    // animated by animVStar or applied at once by setXPositions.
                    if ("V".equals(st)) {
                        if (delta == 0) {
                            calcXPositions();
                        }
                        addVToAnimateIfNew(starAnimSets, animationNeeded);
                    } else {
                        addToAnimateIfNew(starAnimSets, animationNeeded, st);
                    }
                }
            }
        }
        // Each collected set starts 250 ms after the previous one. With three sets, they start at
        // 250, 500 and 750 ms, because startFrom grows by BETWEEN_STARS_DELAY after each.
        long startFrom = START_DELAY;
        for (int i = 0; i < starAnimSets.size(); i++) {
            if (i == 0) {
                set.play(starAnimSets.get(i)).after(START_DELAY);
            } else {
                set.play(starAnimSets.get(i)).after(startFrom);
            }
            startFrom += BETWEEN_STARS_DELAY;
        }
        set.start();
    }

    // Shifts all stars left by half the gap between stars to make room for the V star
    private void calcXPositions() {
        xStartPositionD = emptyStarD.getX();
        xStartPositionL = emptyStarL.getX();
        xStartPositionE = emptyStarE.getX();
        xStartPositionV = resultStarV.getX();
        // For example, with D at x=100 and L at x=200, delta is 50, so D moves to 50, L to 150,
        // and the E and V stars also move 50 to the left.
        delta = (xStartPositionL - xStartPositionD) / 2;
        xPositionD = xStartPositionD - delta;
        xPositionL = xStartPositionL - delta;
        xPositionE = xStartPositionE - delta;
        xPositionV = xStartPositionV - delta;
    }

    /**
     * Just-earned stars get an animator set for later sequencing; older stars are switched to
     * their won state at once.
     */
    private void addToAnimateIfNew(ArrayList<AnimatorSet> starAnimSets, boolean animationNeeded, String st) {
        if (animationNeeded) {
            starAnimSets.add(animateStar(st));
        } else {
            showWonStar(st);
        }
    }

    /**
     * A V star won earlier skips the animation: the shift and the V star's visibility are applied
     * directly.
     */
    private void addVToAnimateIfNew(ArrayList<AnimatorSet> starAnimSets, boolean animationNeeded) {
        if (animationNeeded) {
            starAnimSets.add(animVStar());
        } else {
            setXPositions();
            resultStarV.setAlpha(1f);
        }
    }

    /**
     * Moves the empty and result images together so each won star stays over its empty slot.
     */
    private void setXPositions() {
        emptyStarD.setX(xPositionD);
        emptyStarL.setX(xPositionL);
        emptyStarE.setX(xPositionE);
        resultStarD.setX(xPositionD);
        resultStarL.setX(xPositionL);
        resultStarE.setX(xPositionE);
        resultStarV.setX(xPositionV);
    }

    /**
     * Throws for "V", because there is no empty V image; callers only pass other types.
     */
    private void showWonStar(String starType) {
        ImageView emptyStar = getEmptyStarImageForType(starType);
        ImageView resultStar = getResultStarImageForType(starType);
        emptyStar.setAlpha(0f);
        resultStar.setAlpha(1f);
    }

    /**
     * Fades the result star in while a first pair of X/Y animators with 1.2f runs. A second pair
     * follows the first, and for non-V types the empty star fades out after that.
     */
    private AnimatorSet animateStar(String starType) {
        ImageView resultStar = getResultStarImageForType(starType);
        ObjectAnimator animateNewStar1 = AnimateUtils.getXAnimator(resultStar, SCALE_DURATION, 1.2f);
        ObjectAnimator animateNewStar2 = AnimateUtils.getYAnimator(resultStar, SCALE_DURATION, 1.2f);
        ObjectAnimator animateNewStar3 = AnimateUtils.getXAnimator(resultStar, SCALE_DURATION);
        ObjectAnimator animateNewStar4 = AnimateUtils.getYAnimator(resultStar, SCALE_DURATION);
        ObjectAnimator appearAnim = AnimateUtils.getAlphaAnimator(resultStar, APPEARANCE_DURATION, 1f);
        AnimatorSet animatorSet2 = new AnimatorSet();

        animatorSet2.play(appearAnim);
        animatorSet2.play(animateNewStar1).with(animateNewStar2);
        animatorSet2.play(animateNewStar3).after(animateNewStar1);
        animatorSet2.play(animateNewStar3).with(animateNewStar4);
        // V has no empty-star image, so getEmptyStarImageForType would throw for it.
        if (!"V".equals(starType)) {
            ImageView emptyStarImageView = getEmptyStarImageForType(starType);
            ObjectAnimator disappearAnim = AnimateUtils.getAlphaAnimator(emptyStarImageView, APPEARANCE_DURATION, 0f);
            animatorSet2.play(disappearAnim).after(animateNewStar3);
        }
        return animatorSet2;
    }

    /**
     * Slides all seven star images to the shifted positions together. The V star's fade-in follows
     * the slide, and it plays alongside the pulse from animateStar("V").
     */
    private AnimatorSet animVStar() {
        ObjectAnimator oAnimateOldStarD = getXTranslateAnimator(emptyStarD, xPositionD);
        ObjectAnimator oAnimateOldStarL = getXTranslateAnimator(emptyStarL, xPositionL);
        ObjectAnimator oAnimateOldStarE = getXTranslateAnimator(emptyStarE, xPositionE);
        ObjectAnimator oAnimateNewStarD = getXTranslateAnimator(resultStarD, xPositionD);
        ObjectAnimator oAnimateNewStarL = getXTranslateAnimator(resultStarL, xPositionL);
        ObjectAnimator oAnimateNewStarE = getXTranslateAnimator(resultStarE, xPositionE);
        ObjectAnimator oAnimateNewStarV = getXTranslateAnimator(resultStarV, xPositionV);

        // Runs from an explicit 0 so that the V star starts invisible.
        ObjectAnimator appearAnim = AnimateUtils.getAlphaAnimator(resultStarV, APPEARANCE_DURATION, 0f, 1f);

        AnimatorSet animatorSet1 = new AnimatorSet();
        // Sets the START_DELAY offset on the slide; since the slide is linked to the V appearance,
        // the appearance comes later as well.
        animatorSet1.play(oAnimateOldStarD).after(START_DELAY);
        animatorSet1.playTogether(oAnimateOldStarD, oAnimateNewStarD, oAnimateOldStarL,
                oAnimateNewStarL, oAnimateOldStarE, oAnimateNewStarE, oAnimateNewStarV);
        animatorSet1.playSequentially(oAnimateOldStarD, appearAnim);
        animatorSet1.playTogether(appearAnim, animateStar("V"));
        return animatorSet1;
    }

    /**
     * Starts from the view's current X, so a view that has already been moved animates from where
     * it stands.
     */
    private ObjectAnimator getXTranslateAnimator(ImageView star, float toX) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(star, "x",
                star.getX(), toX);
        animation.setDuration(TRANSITION_DURATION);
        return animation;
    }

    /**
     * Star type "B" maps to the D images. Any type without a case throws instead of returning
     * null.
     */
    private ImageView getEmptyStarImageForType(String starType) {
        switch (starType) {
            case "B":
                return emptyStarD;
            case "L":
                return emptyStarL;
            case "E":
                return emptyStarE;
            default:
                throw new IllegalArgumentException("Unknown image view for star type: " + starType);
        }
    }

    /**
     * Same mapping as the empty-star lookup, plus "V" for the result-only V star.
     */
    private ImageView getResultStarImageForType(String starType) {
        switch (starType) {
            case "B":
                return resultStarD;
            case "L":
                return resultStarL;
            case "E":
                return resultStarE;
            case "V":
                return resultStarV;
            default:
                throw new IllegalArgumentException("Unknown image view for star type: " + starType);
        }
    }

    /*OnClick listeners*/

    public void onClickRestart(View view) {
        // Each navigation handler closes the window first and returns early if a V dialog was
        // shown instead.
        LevelActivity activity = (LevelActivity) getActivity();
        if (!closeResultWindow()) return;
        activity.onRestartButtonClick(view);
    }

    public void onClickGallery(View view) {
        LevelActivity activity = (LevelActivity) getActivity();
        if (!closeResultWindow()) return;
        activity.onGalleryButtonClick(view);
    }

    public void onClickNextLevel() {
        LevelActivity activity = (LevelActivity) getActivity();
        if (!closeResultWindow()) return;
        activity.onNextButtonClick(null);
    }

    /**
     * Hides the window without a fade and cancels any running view animation. The null check
     * covers calls made before onCreateView has inflated the view.
     */
    public void dismissImmediately() {
        if (resultWindowView == null) return;
        resultWindowView.animate().cancel();
        resultWindowView.setAlpha(0f);
        resultWindowView.setVisibility(View.INVISIBLE);
    }
}
