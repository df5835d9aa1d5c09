/*
 * Shows one level's info card as a fragment that switches between a small corner card with the
 * task number and a large centred card with the title, description, image, goal counts and stars.
 * setLevelInfo drives updateView, which resolves the level through GMLevelManager, fills every
 * view, refreshes goals and stars from GMProgressManager's best result and rewires the click
 * listeners. Tapping the small card expands it; tapping the large card, the overlay or the close
 * button shrinks it back. onCreateView must have run before updateView, because it inflates
 * resizeWindowView and fetches both managers.
 */
package com.veldadex.euclidea;

import static com.veldadex.euclidea.GMLevel.GMStarType.GM_STAR_TYPE_B;
import static com.veldadex.euclidea.GMLevel.GMStarType.GM_STAR_TYPE_E;
import static com.veldadex.euclidea.GMLevel.GMStarType.GM_STAR_TYPE_L;
import static com.veldadex.euclidea.GMLevel.GMStarType.GM_STAR_TYPE_V;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldadex.euclidea.animations.ResizeAndPositionAnimation;

public class GMLevelInfoResizableView extends Fragment {

    private View resizeWindowView;
    private RelativeLayout largeWindow;
    private RelativeLayout smallWindow;
    private RelativeLayout windowContainer;
    private ImageView overlay;
    ImageButton closeBtn;

    private GMLevelInfo levelInfo;
    private GMLevel level;

    /**
     * True from showLargeWindow until hideLargeWindow; it is public so other code can read which
     * state the card is in.
     */
    public boolean resizeWindowLarge = false;

    public GMProgressManager progressManager;
    public GMLevelManager levelManager;
    /**
     * Re-fetched at the start of both updateGoalMoves and markWonStars, so it always holds the
     * latest best result and never a stale one.
     */
    private GMLevelResult levelResult;

    private GMInformationScreen informationWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        // The no-argument getManager only returns an instance that an earlier
        // getManager(Resources) call created; otherwise levelManager is null here.
        progressManager = GMProgressManager.getManager();
        levelManager = GMLevelManager.getManager();
        resizeWindowView = inflater.inflate(R.layout.level_info_resizable_view, container, false);
        return resizeWindowView;
    }

    public void setLevelInfo(GMLevelInfo levelInfo) {

        // The comparison is by reference, so an equal but distinct GMLevelInfo still triggers a
        // rebuild; only the very same non-null object is skipped.
        if (levelInfo != null && levelInfo == this.levelInfo)
            return;
        this.levelInfo = levelInfo;

        updateView();
    }

    public void updateView() {
        // Looked up again on each update and kept for hideLargeWindow, which closes this
        // fragment's companion information window.
        informationWindow = (GMInformationScreen) getFragmentManager().findFragmentById(R.id.informationFragment);

        ImageView taskDetailedSmall, taskDetailedLarge;
        String taskNumber = "";
        // numberOfLevelWithId returns 0 for tutorials, so they get no number: a tutorial keeps its
        // bare title and an empty taskNumber, while the third non-tutorial level of pack 2 becomes
        // "2.3 Title" and "2.3".
        int levelNum = levelManager.numberOfLevelWithId(levelInfo.levelId);
        GMPack pack = levelManager.packWithLevelId(levelInfo.levelId);
        int packNum = levelManager.numberForPackWithId(pack.packId);
        String taskTitle = levelInfo.title;
        if (levelNum > 0) {
            taskTitle = packNum + "." + levelNum + " " + taskTitle;
            taskNumber = packNum + "." + levelNum;
        }

        // Must be assigned before updateGoalMoves, which reads the goal counts from level.
        this.level = levelManager.levelWithId(levelInfo.levelId);

        updateGoalMoves();
        markWonStars();
        TextView taskTitleSmall = (TextView) resizeWindowView
                .findViewById(R.id.taskNumber);
        TextView taskTitleLarge = (TextView) resizeWindowView
                .findViewById(R.id.taskTitle);
        TextView taskDescription = (TextView) resizeWindowView
                .findViewById(R.id.taskDescription);
        taskTitleSmall.setText(taskNumber);
        taskTitleLarge.setText(taskTitle);
        taskDescription.setText(levelInfo.detailedDescription);
        taskDetailedSmall = (ImageView) resizeWindowView
                .findViewById(R.id.taskDetailedSmall);
        taskDetailedLarge = (ImageView) resizeWindowView
                .findViewById(R.id.taskDetailedLarge);
        // Resolves the drawable by its name at runtime; getIdentifier yields 0 when no drawable
        // has that name.
        int levelIconRes = getResources().getIdentifier(levelInfo.detailedImageName, "drawable", getActivity().getApplicationContext().getPackageName());
        // Clearing first means an id of 0 leaves both image views empty instead of still showing
        // the previous level's picture.
        taskDetailedSmall.setImageResource(0);
        taskDetailedSmall.setImageResource(levelIconRes);
        taskDetailedLarge.setImageResource(0);
        taskDetailedLarge.setImageResource(levelIconRes);
        windowContainer = (RelativeLayout) resizeWindowView
                .findViewById(R.id.resizableWindowContainer);
        smallWindow = (RelativeLayout) resizeWindowView
                .findViewById(R.id.smallSize);
        largeWindow = (RelativeLayout) resizeWindowView
                .findViewById(R.id.largeSize);
        overlay = (ImageView) resizeWindowView.findViewById(R.id.overlay);
        closeBtn = (ImageButton) resizeWindowView.findViewById(R.id.closeBtn);
        // A view keeps a single click listener, so each updateView replaces the earlier listeners
        // rather than stacking them. The cast requires the hosting activity to be a LevelActivity.
        smallWindow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((LevelActivity)getActivity()).hideMenu();
                showLargeWindow(true);
            }

        });
        // One listener is shared by the large card, the overlay and the close button, so all three
        // collapse the card the same way.
        View.OnClickListener hideLargeWindowListener = new View.OnClickListener() {
            public void onClick(View v) {
                hideLargeWindow();
            }
        };

        largeWindow.setOnClickListener(hideLargeWindowListener);
        overlay.setOnClickListener(hideLargeWindowListener);
        closeBtn.setOnClickListener(hideLargeWindowListener);
    }

    public void showLargeWindow(boolean isWithAnimation) {

        // Sizes are converted from pixels to dp by dividing by density, and the card is centred at
        // (screen − card) / 2. Example: density 2, screen width 720 px = 360 dp, card width 600 px
        // = 300 dp, so x = 30 dp. The animation receives these dp values, while the direct branch
        // multiplies them back by density: width 600 px and x = (360 − 300) × 2 / 2 = 60 px.
        float density = getResources().getDisplayMetrics().density;
        Resources res = getResources();
        float dpHeight = res.getDisplayMetrics().heightPixels / density;
        float dpWidth = res.getDisplayMetrics().widthPixels / density;
        float large_width = res.getDimension(R.dimen.large_resizable_view_width) / density;
        float large_height = res.getDimension(R.dimen.large_resizable_view_height) / density;
        if(isWithAnimation) {
            ResizeAndPositionAnimation anim = new ResizeAndPositionAnimation(windowContainer,
                    large_width,
                    large_height,
                    (dpWidth - large_width) / 2,
                    (dpHeight - large_height) / 2);
            // 250 ms, the same duration hideLargeWindow uses, so expanding and collapsing take
            // equal time.
            anim.setDuration(250);
            anim.startAnimation();
        } else {
            ViewGroup.LayoutParams params = windowContainer.getLayoutParams();
            params.width = (int)(large_width * density);
            params.height = (int)(large_height * density);
            windowContainer.requestLayout();
            windowContainer.setX((dpWidth - large_width) * density / 2);
            windowContainer.setY((dpHeight - large_height) * density / 2);
        }

        // Visibility switches at once rather than when the animation ends, so the large content
        // appears while the container is still growing.
        smallWindow.setVisibility(View.INVISIBLE);
        largeWindow.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);

        resizeWindowLarge = true;
    }

    /**
     * Always animates back to the small size, placing the card at small_margin on both x and y.
     * Then it closes the information window and, for the CircleCenter level only, opens the
     * variants dialog if the activity has not shown it yet.
     */
    public void hideLargeWindow() {
        Resources res = getResources();
        float density = getResources().getDisplayMetrics().density;
        float small_width = res.getDimension(R.dimen.small_resizable_view_width) / density;
        float small_height = res.getDimension(R.dimen.small_resizable_view_height) / density;
        float small_margin = res.getDimension(R.dimen.small_resizable_margin) / density;
        ResizeAndPositionAnimation anim = new ResizeAndPositionAnimation(
                windowContainer, small_width, small_height,
                small_margin, small_margin);
        anim.setDuration(250);
        anim.startAnimation();
        smallWindow.setVisibility(View.VISIBLE);
        largeWindow.setVisibility(View.INVISIBLE);
        overlay.setVisibility(View.INVISIBLE);
        // Depends on informationWindow having been found by updateView.
        informationWindow.closeInformationWindow();
        resizeWindowLarge = false;

        LevelActivity levelActivity = ((LevelActivity)getActivity());
        if(level.levelId.equals("CircleCenter") && !levelActivity.circleCenterVariantsAlreadyShown) {
            levelActivity.createVariantsDialog();
        }
    }

    /**
     * E and L goals are always shown. The V count appears only once the V star is earned. Goals
     * with an earned star turn gold. With no result yet, the plain text colour is used.
     */
    public void updateGoalMoves() {
        levelResult = progressManager.bestResultForLevel(levelInfo.levelId);
        TextView goalESmall = (TextView) resizeWindowView.findViewById(R.id.goalESmall);
        TextView goalLSmall = (TextView) resizeWindowView.findViewById(R.id.goalLSmall);
        TextView goalVSmall = (TextView) resizeWindowView.findViewById(R.id.goalVSmall);
        TextView goalELarge = (TextView) resizeWindowView.findViewById(R.id.goalELarge);
        TextView goalLLarge = (TextView) resizeWindowView.findViewById(R.id.goalLLarge);
        TextView goalVLarge = (TextView) resizeWindowView.findViewById(R.id.goalVLarge);
        // Html.fromHtml bolds only the number and leaves the letter plain; a goalElementaryMoves
        // of 5 renders as a bold 5 followed by E.
        goalESmall.setText(Html.fromHtml("<b>" + level.goalElementaryMoves+ "</b>E"));
        goalLSmall.setText(Html.fromHtml("<b>" + level.goalLineMoves + "</b>L"));
        goalELarge.setText(Html.fromHtml("<b>" + level.goalElementaryMoves+ "</b>E"));
        goalLLarge.setText(Html.fromHtml("<b>" + level.goalLineMoves + "</b>L"));
        // Cleared first so that a V count left from a previously shown level disappears when this
        // level has no V star.
        goalVSmall.setText("");
        goalVLarge.setText("");

        if (levelResult != null) {
            if (levelResult.stars.contains(GM_STAR_TYPE_V)){
                goalVSmall.setText(Html.fromHtml("<b>" + level.variantsCount+ "</b>V"));
                goalVLarge.setText(Html.fromHtml("<b>" + level.variantsCount+ "</b>V"));
            }
            // Each goal turns gold only if its own star type is in the result's star set;
            // otherwise it is reset to the plain colour.
            goalLSmall.setTextColor(levelResult.stars.contains(GM_STAR_TYPE_L) ? getResources().getColor(R.color.g_text_color_gold) : getResources().getColor(R.color.g_text_color));
            goalESmall.setTextColor(levelResult.stars.contains(GM_STAR_TYPE_E) ? getResources().getColor(R.color.g_text_color_gold) : getResources().getColor(R.color.g_text_color));
            goalVSmall.setTextColor(levelResult.stars.contains(GM_STAR_TYPE_V) ? getResources().getColor(R.color.g_text_color_gold) : getResources().getColor(R.color.g_text_color));
            goalLLarge.setTextColor(levelResult.stars.contains(GM_STAR_TYPE_L) ? getResources().getColor(R.color.g_text_color_gold) : getResources().getColor(R.color.g_text_color));
            goalELarge.setTextColor(levelResult.stars.contains(GM_STAR_TYPE_E) ? getResources().getColor(R.color.g_text_color_gold) : getResources().getColor(R.color.g_text_color));
            goalVLarge.setTextColor(levelResult.stars.contains(GM_STAR_TYPE_V) ? getResources().getColor(R.color.g_text_color_gold) : getResources().getColor(R.color.g_text_color));
        } else {
            // Resetting all six colours matters because gold set for an earlier level would
            // otherwise persist on these reused views.
            goalLSmall.setTextColor(getResources().getColor(R.color.g_text_color));
            goalESmall.setTextColor(getResources().getColor(R.color.g_text_color));
            goalVSmall.setTextColor(getResources().getColor(R.color.g_text_color));
            goalLLarge.setTextColor(getResources().getColor(R.color.g_text_color));
            goalELarge.setTextColor(getResources().getColor(R.color.g_text_color));
            goalVLarge.setTextColor(getResources().getColor(R.color.g_text_color));
        }
    }

    /**
     * Without a stored result the stars are shown as not earned. The V star is made visible only
     * when it has been earned.
     */
    public void markWonStars() {
        levelResult = progressManager.bestResultForLevel(levelInfo.levelId);

        ImageView infoStarD = (ImageView) resizeWindowView.findViewById(R.id.infoStarD);
        ImageView infoStarE = (ImageView) resizeWindowView.findViewById(R.id.infoStarE);
        ImageView infoStarL = (ImageView) resizeWindowView.findViewById(R.id.infoStarL);
        ImageView infoStarV = (ImageView) resizeWindowView.findViewById(R.id.infoStarV);
        // Hidden up front, so the V star stays invisible both when there is no result and when the
        // result lacks the V star.
        infoStarV.setVisibility(View.INVISIBLE);
        if (levelResult!= null){
            // The view named D shows GM_STAR_TYPE_B; each star picks the _1 drawable when earned
            // and the _0 drawable when not.
            infoStarD.setImageResource(levelResult.stars.contains(GM_STAR_TYPE_B) ? R.drawable.wnd_task_star1_1 : R.drawable.wnd_task_star1_0);
            infoStarL.setImageResource(levelResult.stars.contains(GM_STAR_TYPE_L) ? R.drawable.wnd_task_star2_1 : R.drawable.wnd_task_star2_0);
            infoStarE.setImageResource(levelResult.stars.contains(GM_STAR_TYPE_E) ? R.drawable.wnd_task_star3_1 : R.drawable.wnd_task_star3_0);
            if (levelResult.stars.contains(GM_STAR_TYPE_V)){
                infoStarV.setVisibility(View.VISIBLE);
                infoStarV.setImageResource(R.drawable.wnd_task_star4_1);
            }
        } else {
            // With no stored result, all three always-visible stars are reset to their not-earned
            // drawables.
            infoStarD.setImageResource(R.drawable.wnd_task_star1_0);
            infoStarL.setImageResource(R.drawable.wnd_task_star2_0);
            infoStarE.setImageResource(R.drawable.wnd_task_star3_0);
        }


    }
    public void onDestroy() {
        super.onDestroy();
        // System.gc is only a request; the runtime is free to ignore it.
        System.gc();
    }
}
