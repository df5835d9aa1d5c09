/*
 * Static helpers for an Android UI. Touch handlers shrink or tint a view and run an action on
 * release. Click guards drop repeats that come within 300 ms. Fragment visibility is saved to a
 * Bundle and restored from it. applySystemBarInsets and hideNavigation let the window draw under
 * the system bars and then pad content back inside them, while keepClearOfTransientNavigationBar
 * adds padding only below API 30. The click guard keeps one static timestamp shared by every
 * listener that setSingleClickListener installs, so a click on one view blocks clicks on all the
 * others for the interval.
 */
package com.veldadex.euclidea.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.veldadex.euclidea.R;

public class UIUtils {

    private final static String TAG = UIUtils.class.getSimpleName();
    /**
     * Window in milliseconds, measured with SystemClock.elapsedRealtime, inside which
     * isDoubleClicked reports a repeat.
     */
    private static final int DELAY_BETWEEN_CLICKS = 300; // 300 ms between clicks is minimal delay
    /**
     * Time of the last accepted click, shared by every caller of isDoubleClicked; volatile so a
     * write on one thread is seen by reads on others. Since elapsedRealtime counts from boot, the
     * first click is accepted once the device has been up more than 300 ms.
     */
    private static volatile long lastClickTime = 0;

    /**
     * Returns a pixel offset that places an item of the given dimension resource in the vertical
     * middle of the full display and then shifts it up by the back_width dimension. getRealSize
     * includes the system bar areas. Example: display height 2000, item 400 and back_width 100
     * give (2000 - 400) / 2 - 100 = 700. size is a dimension resource id, not a pixel count.
     */
    public static int calcItemOffsetToCenter(Activity activity,
                                             int size) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        int itemSize = activity.getResources().getDimensionPixelSize(size);
        int secondItemWidth = activity.getResources().getDimensionPixelSize(R.dimen.back_width);
        return (point.y - itemSize) / 2 - secondItemWidth;
    }

    /**
     * Tints the button with the hover color under MULTIPLY while it is pressed and clears the tint
     * on release or cancel. The action runs only on ACTION_UP, wherever the finger is lifted. view
     * must be an ImageButton or the cast throws ClassCastException. Returning true claims every
     * event, so the view keeps receiving the rest of the gesture.
     */
    public static boolean changeColorOnImageButtonTouch(View view,
                                                        MotionEvent motionEvent,
                                                        Runnable action) {
        ImageButton imgBtn = (ImageButton) view;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                imgBtn.setColorFilter(ContextCompat.getColor(imgBtn.getContext(),
                        R.color.button_color_hover), PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
                imgBtn.clearColorFilter();
                action.run();
                break;
            case MotionEvent.ACTION_CANCEL:
                imgBtn.clearColorFilter();
                break;
        }

        return true;
    }

    /**
     * Uses the same gesture handling as changeColorOnImageButtonTouch, but the feedback is a 100
     * ms shrink to 95 % on press and a return to full size on release or cancel; it works with any
     * View.
     */
    public static boolean changeScaleOnViewTouch(View view,
                                                 MotionEvent motionEvent,
                                                 Runnable action) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animateScale(view, AnimateUtils.PRESS_SCALE);
                break;
            case MotionEvent.ACTION_UP:
                animateScale(view, AnimateUtils.NORMAL_SCALE);
                action.run();
                break;
            case MotionEvent.ACTION_CANCEL:
                animateScale(view, AnimateUtils.NORMAL_SCALE);
                break;
        }

        return true;
    }

    /**
     * Stores whether the fragment's view is VISIBLE under key. Nothing is written when the
     * fragment or its view is null, and setVisibilityFromBundle then reads the missing key as
     * false.
     */
    public static void putVisibilityToBundle(Fragment fragment, String key, Bundle outState) {
        if (fragment != null && fragment.getView() != null) {
            outState.putBoolean(key, fragment.getView().getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Restores what putVisibilityToBundle saved. true maps to VISIBLE; false or an absent key maps
     * to INVISIBLE, so a view that was GONE comes back INVISIBLE and keeps its layout space.
     * savedInstanceState must not be null when the fragment has a view.
     */
    public static void setVisibilityFromBundle(Fragment fragment, String key,
                                               Bundle savedInstanceState) {
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(
                    UIUtils.getViewVisibility(savedInstanceState.getBoolean(key)));
        }
    }

    /**
     * Lets the activity draw into the display cutout, then pads the content so nothing sits under
     * the status bar, the navigation bar or the cutout. The padding goes on the single child of
     * android.R.id.content when there is exactly one, otherwise on the content view itself.
     * Returns without a listener if the content view is not found.
     */
    public static void applySystemBarInsets(final Activity activity) {
        extendIntoDisplayCutout(activity.getWindow());
        final View rootView = activity.findViewById(android.R.id.content);
        if (rootView == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(
                rootView,
                (v, insets) -> {
                    // Asks for system bars and display cutout together, so the padding covers
                    // both.
                    final Insets systemBars =
                            insets.getInsets(
                                    WindowInsetsCompat.Type.systemBars()
                                            | WindowInsetsCompat.Type.displayCutout());

                    final View screenView = getScreenView(v);
                    screenView.setPadding(
                            systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

                    // The insets are returned unconsumed, so descendants still receive them.
                    return insets;
                });

        // Requests a fresh inset pass so the listener runs now, not only at the next window
        // change.
        ViewCompat.requestApplyInsets(rootView);
    }

    /**
     * GONE frees the layout space, unlike getViewVisibility, which uses INVISIBLE and keeps it.
     */
    public static int getViewPresence(boolean isFragmentVisible) {
        return isFragmentVisible ? View.VISIBLE : View.GONE;
    }

    public static int getViewVisibility(boolean isFragmentVisible) {
        return isFragmentVisible ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * Content is laid out edge to edge behind the bars and both bars are hidden. A swipe from the
     * edge shows them temporarily over the content instead of resizing it.
     */
    public static void hideNavigation(final Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        final WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        windowInsetsController.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }

    /**
     * Returns true when fewer than DELAY_BETWEEN_CLICKS ms have passed since the last accepted
     * click; a rejected click does not move lastClickTime. Example: a click accepted at 1000 ms,
     * then clicks at 1200 (rejected, 200 < 300) and 1310 (accepted, 310 ≥ 300), which sets
     * lastClickTime to 1310.
     */
    public static boolean isDoubleClicked() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime < DELAY_BETWEEN_CLICKS) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * selected is an adapter position, and -1 means nothing is selected: then no scroll happens
     * and false is returned. locationOffset is the pixel distance of the item from the list's
     * start edge.
     */
    public static boolean scrollToCenter(final GridLayoutManager gridLayoutManager, int selected,
                                         final int locationOffset) {
        if (selected == -1) {
            return false;
        }
        gridLayoutManager.scrollToPositionWithOffset(selected, locationOffset);
        return true;
    }

    /**
     * The touch behavior comes from AnimateUtils, built with the view's own context, and it
     * replaces any touch listener already on the view.
     */
    public static void setAnimatedOnTouchListener(@NonNull View view,
                                                  @NonNull final Runnable onTouchAction) {

        view.setOnTouchListener(AnimateUtils.getAnimatedOnTouchListener(view.getContext(),
                onTouchAction));
    }

    /**
     * On click, builds an intent for link through IntentUtils and starts it. When no app can
     * handle the intent the exception is only logged; any other exception from getIntent or
     * startActivity propagates.
     */
    public static void setClickListenerWithLink(final FragmentActivity activity,
                                                View view,
                                                final String link) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                try {
                    intent = IntentUtils.getIntent(link);
                    activity.startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Log.d(TAG, "Something went wrong: " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Runs action only after the view has been held for delay milliseconds. ACTION_DOWN schedules
     * it, and lifting the finger or a cancelled gesture removes it if it has not run yet. The
     * Handler binds to the Looper of the thread calling this method, so that thread must have one,
     * normally the main thread. Every event is consumed, so the view gets no click from this
     * touch.
     */
    public static void setDelayedPressListener(@NonNull View view,
                                               final long delay,
                                               @NonNull final Runnable action) {
        final Handler handler = new Handler();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.postDelayed(action, delay);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(action);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Wraps onClickListener so it runs only if no click was accepted in the last 300 ms by any
     * caller of isDoubleClicked, and only while the view is VISIBLE. isDoubleClicked is checked
     * first, so an accepted click on a hidden view still updates the shared time.
     */
    public static void setSingleClickListener(View view, View.OnClickListener onClickListener) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isDoubleClicked() && isVisible(view)) {
                    onClickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Enabled shows the link color and accepts clicks; disabled shows gray and refuses them. Only
     * color and clickability change; the text and any listener stay as they are.
     */
    public static void toggleAccessToLinkButton(TextView textView, boolean isEnabled) {
        textView.setTextColor(ContextCompat.getColor(textView.getContext(),
                isEnabled ? R.color.g_link_color : R.color.g_text_color_gray));
        textView.setClickable(isEnabled);
    }

    /**
     * Plays the X and Y scale animators from AnimateUtils side by side over 100 ms, so the view
     * scales evenly.
     */
    private static void animateScale(View view, float newScale) {

        long duration = 100;
        ObjectAnimator animX = AnimateUtils.getXAnimator(view, duration, newScale);
        ObjectAnimator animY = AnimateUtils.getYAnimator(view, duration, newScale);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animX).with(animY);
        animatorSet.start();
    }

    /**
     * Sets short-edges cutout mode only on API 28 through 34, and only when it is not already set,
     * so setAttributes is not called needlessly. A null window is ignored.
     */
    private static void extendIntoDisplayCutout(final Window window) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.VERSION.SDK_INT < 35) {
            final WindowManager.LayoutParams windowAttributes = window.getAttributes();
            if (windowAttributes.layoutInDisplayCutoutMode
                    != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                windowAttributes.layoutInDisplayCutoutMode
                        = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(windowAttributes);
            }
        }
    }

    /**
     * Maps the display rotation to an ActivityInfo orientation constant. ROTATION_0 gives
     * SCREEN_ORIENTATION_PORTRAIT, ROTATION_90 gives SCREEN_ORIENTATION_SENSOR, and any other
     * rotation is returned as its raw Surface value. Without a WindowManager the rotation is taken
     * as ROTATION_0.
     */
    public static int getCurrentOrientation(final Context context) {
        int rotation = Surface.ROTATION_0;
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            rotation = wm.getDefaultDisplay().getRotation();
        }
        switch (rotation) {
            case Surface.ROTATION_0:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            default:
                return rotation;
        }
    }

    /**
     * Picks which view takes the inset padding in applySystemBarInsets; anything that is not a
     * ViewGroup with exactly one child gets the padding itself.
     */
    private static View getScreenView(View rootView) {
        if (rootView instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) rootView;
            if (vg.getChildCount() == 1) {
                // A single child gets the padding instead of the root itself
                return vg.getChildAt(0);
            }
        }

        return rootView;
    }

    /**
     * If view is positioned at the right or bottom edge, offset its padding to avoid
     * overlapping with the visible part of transient navigation bar. Works only for pre API 30 Android.
     */
    public static void keepClearOfTransientNavigationBar(View root) {
        if (root == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // workaround only for pre API 30 Android
            return;
        }
        // A view with no layout params is left unchanged.
        final ViewGroup.LayoutParams lp = root.getLayoutParams();
        if (lp == null) {
            return;
        }
        // The original sizes and paddings are captured before the listener is set. Each inset pass
        // starts from them, so the padding does not grow over repeated passes.
        final int w = lp.width;
        final int h = lp.height;
        final int origRightPadding = root.getPaddingRight();
        final int origBottomPadding = root.getPaddingBottom();
        // Right padding is added only when the view fills the parent's width or is aligned to its
        // right edge in a RelativeLayout; bottom padding follows the same rule.
        final boolean addRightPadding = w == ViewGroup.LayoutParams.MATCH_PARENT || hasRule(lp, RelativeLayout.ALIGN_PARENT_RIGHT);
        final boolean addBottomPadding = h == ViewGroup.LayoutParams.MATCH_PARENT || hasRule(lp, RelativeLayout.ALIGN_PARENT_BOTTOM);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            final Insets withTransient = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars());
            final Insets withoutTransient = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // The transient part is the navigation bar inset counted even while the bar is hidden,
            // minus the inset while it is visible, never below zero. Example: a bottom inset of
            // 126 when ignoring visibility and 0 now, with original bottom padding 16 and height
            // 200 px, gives bottom padding 142 and height 326.
            final int transientRightInset = addRightPadding ? Math.max(0, withTransient.right - withoutTransient.right) : 0;
            final int transientBottomInset = addBottomPadding ? Math.max(0, withTransient.bottom - withoutTransient.bottom) : 0;
            final int rightPadding = addRightPadding ? origRightPadding + transientRightInset : origRightPadding;
            final int bottomPadding = addBottomPadding ? origBottomPadding + transientBottomInset : origBottomPadding;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), rightPadding, bottomPadding);
            final ViewGroup.LayoutParams currentParams = v.getLayoutParams();
            // Only fixed sizes grow by the inset; MATCH_PARENT and WRAP_CONTENT are negative and
            // stay as they are. Layout params are set again only when a value changes.
            final int newW = w > 0 ? w + transientRightInset : w;
            final int newH = h > 0 ? h + transientBottomInset : h;
            if (currentParams.width != newW || currentParams.height != newH) {
                currentParams.width = newW;
                currentParams.height = newH;
                v.setLayoutParams(currentParams);
            }
            return insets;
        });
    }

    /**
     * True only for RelativeLayout params whose rules array has a nonzero entry at rule, meaning
     * the rule is set; any other layout gives false.
     */
    private static boolean hasRule(ViewGroup.LayoutParams lp, int rule) {
        return lp instanceof RelativeLayout.LayoutParams && ((RelativeLayout.LayoutParams) lp).getRules()[rule] != 0;
    }

}
