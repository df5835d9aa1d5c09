/*
 * Shows the end-of-level result panel with this attempt's move counts against the level goals, the
 * level's quote, and the stars from the player's best result. Stars earned in this attempt are
 * animated one after another. setLevelResult is the entry point and needs the view inflated in
 * onCreateView. It looks up the level, its info and the best result through the manager
 * singletons, wires the buttons, then fills the labels, quote and stars. Every button hands
 * control back to LevelActivity, but a pending V help dialog is shown first. The vLabel flag
 * survives fragment recreation through the saved instance state.
 */
package com.veldadex.euclidea;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GMLevelResultView extends Fragment {

    /**
     * Root of the inflated result layout. All view lookups and the showing and hiding of the panel
     * go through it, so onCreateView must have run before setLevelResult.
     */
    View resultWindowView;
    GMLevel level;
    GMLevelInfo levelInfo;
    GMLevelResult levelResult;
    /**
     * The player's best stored result for this level, which can hold stars from earlier attempts.
     * When it is null, no stars are marked and the move labels keep their layout colors and V
     * label visibility.
     */
    GMLevelResult bestLevelResult;

    public GMProgressManager progressManager;
    public GMLevelManager levelManager;


    TextView quoteText;
    TextView quoteAuthor;

    TextView movesL;
    TextView movesE;
    TextView goalL;
    TextView goalE;
    TextView movesV;

    ImageView resultStarD;
    ImageView resultStarL;
    ImageView resultStarE;
    ImageView resultStarV;

    /**
     * Target x positions for the four stars, each one delta to the left of its laid-out position,
     * so the row shifts to make room when the V star is shown.
     */
    float xPositionD;
    float xPositionL;
    float xPositionE;
    float xPositionV;

    ImageButton gallery;
    ImageButton restart;
    ImageButton nextLvl;
    ImageButton helpBtn;
    ImageView overlay;

    GMRulesViewController rulesWindow;

    /**
     * Half the gap between the D and L stars; 0 means not yet measured, so markWonStars measures
     * it on first use and reuses the stored positions afterward.
     */
    float delta = 0;

    /**
     * Whether the V move counter is shown. Once true it stays true until closeResultWindow clears
     * it, and onSaveInstanceState stores it so a recreated fragment keeps it.
     */
    boolean vLabel;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        progressManager = GMProgressManager.getManager();
        levelManager = GMLevelManager.getManager();

        resultWindowView = inflater.inflate(R.layout.level_result_view, container, false);

        // Restores vLabel only on recreation; a fresh fragment starts with false.
        if (savedInstanceState != null)
            vLabel = savedInstanceState.getBoolean("vLabel", false);

        return resultWindowView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("vLabel", vLabel);

        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the result, then resolves the level, its info and the best result from the managers
     * before anything reads them, since the fill methods below depend on these fields. It finds
     * the rules fragment in the hosting fragment manager, which the help button and overlay need,
     * and makes the panel visible only after all content is filled.
     */
    public void setLevelResult(final GMLevelResult levelResult) {
        this.levelResult = levelResult;
        level = levelManager.levelWithId(levelResult.levelId);
        levelInfo = levelManager.levelInfos.get(level.levelId);

        bestLevelResult = progressManager.bestResultForLevel(levelInfo.levelId);

        rulesWindow = (GMRulesViewController) getFragmentManager().findFragmentById(R.id.rulesFragment);

        gallery = (ImageButton) resultWindowView.findViewById(R.id.resultGalleryBtn);
        restart = (ImageButton) resultWindowView.findViewById(R.id.resultRestartBtn);
        nextLvl = (ImageButton) resultWindowView.findViewById(R.id.resultNextBtn);
        helpBtn = (ImageButton) resultWindowView.findViewById(R.id.resultHelpButton);
        overlay = (ImageView) resultWindowView.findViewById(R.id.result_overlay);

        ImageButton closeBtn = (ImageButton) resultWindowView.findViewById(R.id.closeBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeResultWindow(v);
            }
        });

        // A tap anywhere on the panel background closes it, just like the close button.
        resultWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeResultWindow(v);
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
                onClickNextLevel(v);

            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rulesWindow.openRulesWindow(true);
            }
        });

        // The overlay has two roles: while the rules panel is open a tap closes only the rules,
        // otherwise it closes the result panel.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rulesWindow.isVisible()) {
                    rulesWindow.closeRulesWindow();
                } else {
                    closeResultWindow(v);
                }
            }
        });

        // These run after the fields above are set because they read level, levelInfo, levelResult
        // and bestLevelResult.
        fillMovesLabels();
        fillQuote();
        markWonStars();

        resultWindowView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the panel and clears vLabel, so the next result hides the V counter unless a restored
     * or newly earned V sets it again. If the activity has a pending V help request, that dialog
     * is shown here and the flag is cleared so it appears once.
     */
    public void closeResultWindow(View v) {
        resultWindowView.setVisibility(View.INVISIBLE);
        LevelActivity levelActivity = (LevelActivity) getActivity();
        vLabel = false;
        if (levelActivity.shouldShowVHelp) {
            levelActivity.createVHelpDialog();
            levelActivity.shouldShowVHelp = false;
        }
    }

    /**
     * Checks in order: a pending V help dialog hides the panel and keeps the player on this level;
     * otherwise the activity's pack gallery flag returns to the gallery; otherwise it moves on to
     * the next level id from the level manager.
     */
    public void onClickNextLevel(View v) {
        LevelActivity levelActivity = (LevelActivity) getActivity();

        if (levelActivity.shouldShowVHelp) {
            levelActivity.createVHelpDialog();
            levelActivity.shouldShowVHelp = false;
            resultWindowView.setVisibility(View.INVISIBLE);
        } else if (levelActivity.shouldMoveToPackGallery) {
            levelActivity.popToPacksGallery();
        } else {
            String nextLevelId = levelManager.nextLevelId(level.levelId);

            // we don't want to open the next level if it's locked
            if (progressManager.isLevelLocked(nextLevelId)) {
                levelActivity.popToPacksGallery();
            } else {
                // Starts the next level as a new LevelActivity with its id in the "levelId" extra,
                // then finishes this one so Back does not return to the solved level.
                Intent intent = new Intent(getActivity(), LevelActivity.class);
                intent.putExtra("levelId", nextLevelId);

                startActivity(intent);
                getActivity().finish();
            }
        }
    }

    /**
     * The same V help deferral as the other buttons; only without a pending dialog does the
     * activity's gallery handler run.
     */
    public void onClickGallery(View v) {
        LevelActivity levelActivity = (LevelActivity) getActivity();

        if (levelActivity.shouldShowVHelp) {
            levelActivity.createVHelpDialog();
            levelActivity.shouldShowVHelp = false;
            resultWindowView.setVisibility(View.INVISIBLE);
        } else
            levelActivity.onGalleryButtonClick(v);
    }

    /**
     * Unlike gallery and next, this hides the panel before branching, so it ends up hidden whether
     * the V help dialog or the restart runs.
     */
    public void onClickRestart(View v) {
        LevelActivity levelActivity = (LevelActivity) getActivity();
        resultWindowView.setVisibility(View.INVISIBLE);

        if (levelActivity.shouldShowVHelp) {
            levelActivity.createVHelpDialog();
            levelActivity.shouldShowVHelp = false;
        } else
            levelActivity.onRestartButtonClick(v);
    }

    /**
     * Writes this attempt's L and E move counts and the goal counts with the number in bold
     * through HTML. Colors are set only when a best result exists: gold when a count is at or
     * under its goal, grey otherwise. For example, 3 line moves against a goal of 4 shows gold and
     * 5 shows grey.
     */
    public void fillMovesLabels() {
        movesL = (TextView) resultWindowView.findViewById(R.id.resultLMovesCounter);
        movesE = (TextView) resultWindowView.findViewById(R.id.resultEMovesCounter);
        goalL = (TextView) resultWindowView.findViewById(R.id.resultLGoal);
        goalE = (TextView) resultWindowView.findViewById(R.id.resultEGoal);
        movesV = (TextView) resultWindowView.findViewById(R.id.resultVMovesCounter);

        movesL.setText(Html.fromHtml("<b>" + levelResult.lineMoves + "</b>L"));
        movesE.setText(Html.fromHtml("<b>" + levelResult.elementaryMoves + "</b>E"));
        goalL.setText(Html.fromHtml("<b>" + level.goalLineMoves + "</b>L"));
        goalE.setText(Html.fromHtml("<b>" + level.goalElementaryMoves + "</b>E"));

        if (bestLevelResult != null) {
            movesE.setTextColor(levelResult.elementaryMoves <= level.goalElementaryMoves ? getResources().getColor(R.color.g_text_color_gold) : getResources().getColor(R.color.g_text_color_grey));
            movesL.setTextColor(levelResult.lineMoves <= level.goalLineMoves ? getResources().getColor(R.color.g_text_color_gold) : getResources().getColor(R.color.g_text_color_grey));

            // Turns vLabel on when this attempt just earned the V star, and keeps it on if it was
            // already true, for example after a restore.
            vLabel = vLabel || levelResult.justEarnedStars != null && levelResult.justEarnedStars.contains(GMLevel.GMStarType.GM_STAR_TYPE_V);

            if (vLabel) {
                movesV.setVisibility(View.VISIBLE);
                // The V counter shows the number of found variants, not a move count.
                movesV.setText(Html.fromHtml("<b>" + levelResult.foundVariantsCount + "</b>V"));
                movesV.setTextColor(getResources().getColor(R.color.g_text_color_gold));
            } else {
                movesV.setVisibility(View.GONE);
            }
        }
    }

    public void fillQuote() {
        quoteText = (TextView) resultWindowView.findViewById(R.id.resultQuoteText);
        quoteAuthor = (TextView) resultWindowView.findViewById(R.id.resultQuoteAutor);

        quoteText.setText(levelInfo.quoteText);
        quoteAuthor.setText(levelInfo.quoteAuthor);
    }

    /**
     * Marks each star type present in the best result. Stars also present in justEarnedStars are
     * queued as animations, and the others get their filled drawable at once. The queued
     * animations are then chained so they play in sequence.
     */
    public void markWonStars() {
        ArrayList<AnimatorSet> listOfAnim = new ArrayList<AnimatorSet>();
        resultStarD = (ImageView) resultWindowView.findViewById(R.id.resultStarD);
        resultStarL = (ImageView) resultWindowView.findViewById(R.id.resultStarL);
        resultStarE = (ImageView) resultWindowView.findViewById(R.id.resultStarE);
        resultStarV = (ImageView) resultWindowView.findViewById(R.id.resultStarV);

        // Measures once from the laid-out positions. For example, D at x=100 and L at x=160 give
        // delta 30, so D targets 70, L targets 130 and every star moves 30 to the left.
        if (delta == 0) {

            delta = (resultStarL.getX() - resultStarD.getX()) / 2;

            xPositionD = resultStarD.getX() - delta;
            xPositionL = resultStarL.getX() - delta;
            xPositionE = resultStarE.getX() - delta;
            xPositionV = resultStarV.getX() - delta;
        }

        if (bestLevelResult != null) {
            // This fixed order sets the animation order B, L, E, V; the B star is drawn by
            // resultStarD.
            for (GMLevel.GMStarType starType : new GMLevel.GMStarType[]{GMLevel.GMStarType.GM_STAR_TYPE_B, GMLevel.GMStarType.GM_STAR_TYPE_L, GMLevel.GMStarType.GM_STAR_TYPE_E, GMLevel.GMStarType.GM_STAR_TYPE_V}) {
                if (bestLevelResult.stars.contains(starType)) {

                    boolean isNew;

                    if (levelResult.justEarnedStars != null && levelResult.justEarnedStars.contains(starType))
                        isNew = true;
                    else
                        isNew = false;

                    if (starType.equals(GMLevel.GMStarType.GM_STAR_TYPE_B)) {
                        if (isNew)
                            listOfAnim.add(animStar(resultStarD));
                        else
                            resultStarD.setImageResource(R.drawable.wnd_res_resstar1_1);
                    } else if (starType.equals(GMLevel.GMStarType.GM_STAR_TYPE_L)) {
                        if (isNew)
                            listOfAnim.add(animStar(resultStarL));
                        else
                            resultStarL.setImageResource(R.drawable.wnd_res_resstar2_1);
                    } else if (starType.equals(GMLevel.GMStarType.GM_STAR_TYPE_E)) {
                        if (isNew)
                            listOfAnim.add(animStar(resultStarE));
                        else
                            resultStarE.setImageResource(R.drawable.wnd_res_resstar3_1);
                    } else if (starType.equals(GMLevel.GMStarType.GM_STAR_TYPE_V)) {
                        // A new V star gets the slide and fade-in animation. An already earned V
                        // star jumps straight to the shifted positions and is made opaque with its
                        // filled image.
                        if (isNew)
                            listOfAnim.add(animVStar());
                        else {
                            resultStarD.setX(xPositionD);
                            resultStarL.setX(xPositionL);
                            resultStarE.setX(xPositionE);
                            resultStarV.setX(xPositionV);

                            resultStarV.setAlpha(1f);
                            resultStarV.setImageResource(R.drawable.wnd_res_resstar4_1);
                        }
                    }

                }
            }
        }


        // The first animation starts 100 ms after start and each later one starts when the
        // previous one ends. With new B and L stars, B pulses from 100 to 300 ms and L from 300 to
        // 500 ms. An empty list starts an empty set, so nothing moves.
        AnimatorSet anim = new AnimatorSet();
        for (int i = 0; i < listOfAnim.size(); i++) {
            if (i == 0)
                anim.play(listOfAnim.get(i)).after(100);
            else
                anim.play(listOfAnim.get(i)).after(listOfAnim.get(i - 1));
        }
        anim.start();

    }

    /**
     * Builds an unstarted 200 ms pulse: X and Y scale to 1.2 together over 100 ms, then back to 1
     * over 100 ms. When the scale-up starts, the listener swaps in the filled drawable for the D,
     * L and E stars, so the star fills as it grows.
     */
    public AnimatorSet animStar(final ImageView star) {

        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(star, "scaleX", 1.2f);
        scaleUpX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                switch (star.getId()) {
                    case R.id.resultStarD:
                        star.setImageResource(R.drawable.wnd_res_resstar1_1);
                        break;
                    case R.id.resultStarL:
                        star.setImageResource(R.drawable.wnd_res_resstar2_1);
                        break;
                    case R.id.resultStarE:
                        star.setImageResource(R.drawable.wnd_res_resstar3_1);
                        break;
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(star, "scaleY", 1.2f);
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(star, "scaleX", 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(star, "scaleY", 1f);
        scaleUpX.setDuration(100);
        scaleUpY.setDuration(100);
        scaleDownX.setDuration(100);
        scaleDownY.setDuration(100);

        AnimatorSet scaleStar = new AnimatorSet();
        scaleStar.play(scaleUpX).with(scaleUpY);
        // This and the next line make scaleDownX run after scaleUpX and scaleDownY run with
        // scaleDownX, which yields the up-then-down order.
        scaleStar.play(scaleDownX).after(scaleUpX);
        scaleStar.play(scaleDownX).with(scaleDownY);

        return scaleStar;
    }

    /**
     * After a 100 ms delay, slides all four stars from their current x to the stored shifted
     * positions over 500 ms. Then it fades the V star from transparent to opaque in 50 ms and
     * pulses it with animStar, for about 850 ms in total. It relies on markWonStars having set the
     * xPosition fields first.
     */
    public AnimatorSet animVStar() {

        ObjectAnimator moveLeftD = ObjectAnimator.ofFloat(resultStarD, "x", resultStarD.getX(), xPositionD);
        ObjectAnimator moveLeftL = ObjectAnimator.ofFloat(resultStarL, "x", resultStarL.getX(), xPositionL);
        ObjectAnimator moveLeftE = ObjectAnimator.ofFloat(resultStarE, "x", resultStarE.getX(), xPositionE);
        ObjectAnimator moveLeftV = ObjectAnimator.ofFloat(resultStarV, "x", resultStarV.getX(), xPositionV);
        ObjectAnimator alphaV = ObjectAnimator.ofFloat(resultStarV, "alpha", 0f, 1f);

        moveLeftD.setDuration(500);
        moveLeftL.setDuration(500);
        moveLeftE.setDuration(500);
        moveLeftV.setDuration(500);
        alphaV.setDuration(50);

        AnimatorSet animation = new AnimatorSet();
        animation.play(moveLeftD).after(100);
        animation.play(moveLeftD).with(moveLeftL);
        animation.play(moveLeftD).with(moveLeftE);
        animation.play(moveLeftD).with(moveLeftV);
        animation.play(alphaV).after(moveLeftD);
        animation.play(animStar(resultStarV)).after(alphaV);
        return animation;
    }

}
