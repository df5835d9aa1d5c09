/*
 * Shows the current level's task card in two sizes: a small corner window and a large centred
 * window over a dimming overlay, both filled with the same title, description, image, goal counts
 * and star icons. setLevelInfo triggers updateView, which looks up the level, its pack and level
 * numbers and the best result, fills both sizes through updateGoalMoves and markWonStars, and
 * wires clicks so the small window grows into the large one and the large window, overlay or close
 * button shrink it back. isResizeWindowLarge records the current size, and recentreLargeWindow
 * uses it to keep the large window centred when the root view is resized. onCreateView must run
 * before updateView, since every view lookup goes through resizeWindowView.
 */
package com.veldadex.euclidea.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.animations.ResizeAndPositionAnimation;
import com.veldadex.euclidea.dialogs.VariantsDialog;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelInfo;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Pack;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.FormatUtils;
import com.veldadex.euclidea.utils.ThemeUtils;

import java.util.HashSet;

public class LevelInfoFragment extends Fragment {
    private View resizeWindowView;
    private RelativeLayout windowContainer;
    private RelativeLayout smallWindow;
    private RelativeLayout largeWindow;
    private ImageView overlay;
    /**
     * True only between showLargeWindow and hideLargeWindow; recentreLargeWindow does nothing
     * while it is false.
     */
    public boolean isResizeWindowLarge = false;
    /**
     * Looked up in updateView and used by hideLargeWindow, so updateView must have run before the
     * large window can be closed.
     */
    private InformationFragment informationWindow;
    private LevelInfo levelInfo;
    private Level level;
    private LevelResult levelResult;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LevelInfoFragment fragment = this;
        resizeWindowView = inflater.inflate(R.layout.level_info_resizable_view, container, false);
        // Layout passes that keep the same width and height, such as a pure move, return early, so
        // the large window is recentred only after a real size change such as a rotation.
        resizeWindowView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if ((right - left == oldRight - oldLeft) && (bottom - top == oldBottom - oldTop)) {
                return;
            }
            fragment.recentreLargeWindow();
        });
        return resizeWindowView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.gc();
    }

    public void updateView() {
        informationWindow = (InformationFragment) getFragmentManager().findFragmentById(R.id.informationFragment);
        int levelIndex = LevelManager.getManager().numberOfLevelWithId(levelInfo.levelId);
        Pack pack = LevelManager.getManager().packWithLevelId(levelInfo.levelId);
        int packIndex = LevelManager.getManager().numberForPackWithId(pack.packId);

        String ttlStr = levelInfo.title;
        String ttlNumStr = "";
        // Only a positive level index adds a prefix: pack 2, level 5 titled "X" shows "2.5 X" with
        // "2.5" in the number view, while index 0 keeps the bare title and an empty number.
        if (levelIndex > 0) {
            ttlStr = packIndex + "." + levelIndex + " " + ttlStr;
            ttlNumStr = packIndex + "." + levelIndex;
        }

        // level must be set here, before updateGoalMoves and markWonStars, because both read its
        // goal and variant counts.
        level = LevelManager.getManager().levelWithId(levelInfo.levelId);

        updateGoalMoves();
        markWonStars();

        TextView ttlNumTextView = resizeWindowView.findViewById(R.id.taskNumber);
        TextView ttlTextView = resizeWindowView.findViewById(R.id.taskTitle);
        TextView dpTextView = resizeWindowView.findViewById(R.id.taskDescription);

        ttlNumTextView.setText(ttlNumStr);
        ttlTextView.setText(ttlStr);
        dpTextView.setText(levelInfo.detailedDescription);

        ImageView smallImage = resizeWindowView.findViewById(R.id.taskDetailedSmall);
        ImageView largeImage = resizeWindowView.findViewById(R.id.taskDetailedLarge);

        // The same themed drawable goes into both the small and the large image.
        int resId = ThemeUtils.getCurrentDrawableResId(getActivity(), levelInfo.detailedImageName);

        // Clear the current image before setting the new one
        smallImage.setImageResource(0);
        smallImage.setImageResource(resId);

        largeImage.setImageResource(0);
        largeImage.setImageResource(resId);

        windowContainer = resizeWindowView.findViewById(R.id.resizableWindowContainer);
        smallWindow = resizeWindowView.findViewById(R.id.smallSize);
        largeWindow = resizeWindowView.findViewById(R.id.largeSize);
        overlay = resizeWindowView.findViewById(R.id.overlay);
        ImageButton closeButton = resizeWindowView.findViewById(R.id.closeBtn);

        smallWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LevelActivity) getActivity()).hideMenu();
                ((LevelActivity) getActivity()).hideSavedSolutions();
                showLargeWindow(true);
            }
        });

        View.OnClickListener hideLarge = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLargeWindow();
            }
        };

        largeWindow.setOnClickListener(hideLarge);
        overlay.setOnClickListener(hideLarge);
        closeButton.setOnClickListener(hideLarge);

        // The variants dialog is offered only for the CircleCenter level, only once per user, and
        // only after the level has been played; it then appears when there is no best result, or
        // when the best result's L or E count differs from the level's goal.
        if (level.levelId.equals("CircleCenter") &&
                !(boolean) UserManager.getManager().getCurrentUserData().getUserDefaultsBoolean("variantsDialogAlreadyShown", false) &&
                ProgressManager.getManager().isLevelPlayed(levelInfo.levelId)) {
            if (levelResult == null) {
                showVariantsDialog();
            } else {
                if (level.goalLineMoves != levelResult.getLineMoves() ||
                        level.goalElementaryMoves != levelResult.getElementaryMoves()) {
                    showVariantsDialog();
                }
            }
        }
    }

    public void setLevelInfo(LevelInfo info) {
        // The check compares references, so setting the same LevelInfo instance again skips the
        // whole redraw.
        if (info != null && info != levelInfo) {
            levelInfo = info;
            updateView();
        }
    }

    /**
     * Reloads levelResult, writes the goal E and L counts into both sizes, turns a count gold when
     * its star is in the best result's star set, and shows the V count in gold only when the V
     * star is earned; otherwise the V text is blank.
     */
    public void updateGoalMoves() {
        levelResult = ProgressManager.getManager().bestResultForLevel(levelInfo.levelId);

        TextView eTxtSmall = resizeWindowView.findViewById(R.id.goalESmall);
        TextView lTxtSmall = resizeWindowView.findViewById(R.id.goalLSmall);
        TextView vTxtSmall = resizeWindowView.findViewById(R.id.goalVSmall);

        TextView eTxtLarge = resizeWindowView.findViewById(R.id.goalELarge);
        TextView lTxtLarge = resizeWindowView.findViewById(R.id.goalLLarge);
        TextView vTxtLarge = resizeWindowView.findViewById(R.id.goalVLarge);

        Spanned eText = FormatUtils.boldCountFormat(level.goalElementaryMoves, "E");
        eTxtSmall.setText(eText);
        eTxtLarge.setText(eText);

        Spanned lText = FormatUtils.boldCountFormat(level.goalLineMoves, "L");
        lTxtSmall.setText(lText);
        lTxtLarge.setText(lText);

        int textColorGold = ContextCompat.getColor(getContext(), R.color.g_text_color_gold);
        int textColorDefault = ThemeUtils.getCurrentColor(getContext(), R.attr.modalTextColor);

        // Colours start at the default and are applied after the branch, so a level without a
        // result or without a star resets E and L text left gold by a level shown earlier.
        int lColor = textColorDefault;
        int eColor = textColorDefault;

        if (levelResult != null) {
            HashSet<String> starsSet = levelResult.getStarsSet();
            if (starsSet.contains("V")) {
                Spanned vText = FormatUtils.boldCountFormat(level.variantsCount, "V");
                vTxtSmall.setText(vText);
                vTxtLarge.setText(vText);
                vTxtSmall.setTextColor(textColorGold);
                vTxtLarge.setTextColor(textColorGold);
            } else {
                vTxtSmall.setText("");
                vTxtLarge.setText("");
            }

            if (starsSet.contains("L")) {
                lColor = textColorGold;
            }

            if (starsSet.contains("E")) {
                eColor = textColorGold;
            }
        } else {
            vTxtSmall.setText("");
            vTxtLarge.setText("");
        }

        lTxtSmall.setTextColor(lColor);
        lTxtLarge.setTextColor(lColor);
        eTxtSmall.setTextColor(eColor);
        eTxtLarge.setTextColor(eColor);
    }

    /**
     * Resolves a theme attribute to the drawable id of the active theme before setting it.
     */
    private void setCurrentImage(ImageView imageView, int attr) {
        int resId = ThemeUtils.getCurrentResId(getActivity(), attr);
        imageView.setImageResource(resId);
    }

    public void markWonStars() {
        ImageView dImage = resizeWindowView.findViewById(R.id.infoStarD);
        ImageView lImage = resizeWindowView.findViewById(R.id.infoStarL);
        ImageView eImage = resizeWindowView.findViewById(R.id.infoStarE);
        ImageView vImage = resizeWindowView.findViewById(R.id.infoStarV);

        // The best result is fetched again here, so this method also works when called on its own
        // after progress changes.
        levelResult = ProgressManager.getManager().bestResultForLevel(levelInfo.levelId);

        if (levelResult != null) {
            HashSet<String> starsSet = levelResult.getStarsSet();
            // The first icon follows the "B" entry of the star set, the others follow "L", "E" and
            // "V"; the V icon is hidden unless that star is earned.
            setCurrentImage(dImage, starsSet.contains("B") ? R.attr.wnd_task_star1_1 : R.attr.wnd_task_star1_0);
            setCurrentImage(lImage, starsSet.contains("L") ? R.attr.wnd_task_star2_1 : R.attr.wnd_task_star2_0);
            setCurrentImage(eImage, starsSet.contains("E") ? R.attr.wnd_task_star3_1 : R.attr.wnd_task_star3_0);
            if (starsSet.contains("V")) {
                setCurrentImage(vImage, R.attr.wnd_task_star4_1);
                vImage.setVisibility(View.VISIBLE);
            } else {
                vImage.setVisibility(View.INVISIBLE);
            }
        } else {
            setCurrentImage(dImage, R.attr.wnd_task_star1_0);
            setCurrentImage(lImage, R.attr.wnd_task_star2_0);
            setCurrentImage(eImage, R.attr.wnd_task_star3_0);
            vImage.setVisibility(View.INVISIBLE);
        }
    }

    private void showVariantsDialog() {
        DialogUtils.showDialog(new VariantsDialog(), getActivity());
        // The flag is written straight after showing, so later updateView calls skip the dialog.
        UserManager.getManager().getCurrentUserData().setDefaults("variantsDialogAlreadyShown", true);
    }

    public void hideLargeWindow() {
        // While the information window is open, a click only closes it; a second click is needed
        // to shrink the card.
        if (informationWindow.isVisible()) {
            informationWindow.closeInformationWindow();
        } else {
            final Resources resources = getResources();
            final float scale = getResources().getDisplayMetrics().density;

            // Dimensions are divided by density to get the units passed to the animation;
            // showLargeWindow's non-animated branch multiplies by density again to get pixels. The
            // same margin is used for x and y, so the small window sits equally far from the left
            // and top edges.
            float width = resources.getDimension(R.dimen.small_resizable_view_width) / scale;
            float height = resources.getDimension(R.dimen.small_resizable_view_height) / scale;
            float x = resources.getDimension(R.dimen.small_resizable_margin) / scale;
            float y = resources.getDimension(R.dimen.small_resizable_margin) / scale;

            ResizeAndPositionAnimation anim = new ResizeAndPositionAnimation(windowContainer,
                    width, height, x, y);
            anim.setDuration(250);
            anim.startAnimation();

            smallWindow.setVisibility(View.VISIBLE);
            largeWindow.setVisibility(View.INVISIBLE);
            AnimateUtils.animateFadeOut(overlay);

            // Cleared before notifying the activity, so a resize during the shrink no longer
            // recentres the window.
            isResizeWindowLarge = false;
            ((LevelActivity) getActivity()).onHideLargeLevelInfo();
        }

    }

    public void showLargeWindow(boolean isNeedAnimation) {
        final Resources resources = getResources();
        final float scale = getResources().getDisplayMetrics().density;

        // Worked example at density 2: a 1080-pixel-wide area gives 540; with a 400-unit large
        // width, toX is (540 - 400) / 2 = 70 for the animation, and the direct branch places it at
        // (540 - 400) * 2 / 2 = 140 pixels.
        float containerHeight = centringAreaHeight() / scale;
        float containerWidth = centringAreaWidth() / scale;

        float width = resources.getDimension(R.dimen.large_resizable_view_width) / scale;
        float height = resources.getDimension(R.dimen.large_resizable_view_height) / scale;


        if (isNeedAnimation) {
            float toX = (containerWidth - width) / 2;
            float toY = (containerHeight - height) / 2;

            ResizeAndPositionAnimation anim = new ResizeAndPositionAnimation(windowContainer, width, height, toX, toY);

            anim.setDuration(250);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posting defers the recentre until the animation is detached and layout has
                    // run, so the position is recomputed from the final layout params and the
                    // current area size.
                    windowContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            recentreLargeWindow();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            anim.startAnimation();

        } else {
            // Without animation the size and position are set at once in pixels.
            ViewGroup.LayoutParams layoutParams = windowContainer.getLayoutParams();

            layoutParams.width = (int) (width * scale);
            layoutParams.height = (int) (height * scale);

            windowContainer.requestLayout();

            float toX = (containerWidth - width) * scale / 2;
            float toY = (containerHeight - height) * scale / 2;
            windowContainer.setX(toX);
            windowContainer.setY(toY);

        }

        smallWindow.setVisibility(View.INVISIBLE);
        if (!isNeedAnimation) {

            largeWindow.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
            // A zero alpha would leave the overlay unseen even when VISIBLE, so it is restored to
            // fully opaque.
            if (overlay.getAlpha() == 0) {
                overlay.setAlpha(1.0f);
            }
        } else {
            AnimateUtils.animateFadeIn(largeWindow);
            AnimateUtils.animateFadeIn(overlay);
        }

        // Set in both branches, before an animated fade-in has finished.
        isResizeWindowLarge = true;
        ((LevelActivity) getActivity()).onShowLargeLevelInfo();
    }

    /**
     * Before the root view has been laid out its height is 0, so the screen height is used
     * instead; the width helper below does the same with the screen width.
     */
    private int centringAreaHeight() {
        int height = resizeWindowView.getHeight();
        return height > 0 ? height : getResources().getDisplayMetrics().heightPixels;
    }

    private int centringAreaWidth() {
        int width = resizeWindowView.getWidth();
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    private void recentreLargeWindow() {
        if (isResizeWindowLarge && windowContainer != null) {
            // Skipped while an animation is attached, so it does not move the container in the
            // middle of a resize; the animation's end handler recentres it afterwards. With an
            // area 1080 pixels wide and a 800-pixel container, x becomes 140.
            if (windowContainer.getAnimation() == null) {
                ViewGroup.LayoutParams layoutParams = windowContainer.getLayoutParams();
                windowContainer.setX((centringAreaWidth() - layoutParams.width) / 2.0f);
                windowContainer.setY((centringAreaHeight() - layoutParams.height) / 2.0f);
            }
        }
    }
}
