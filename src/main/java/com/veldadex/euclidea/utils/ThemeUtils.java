/*
 * Chooses between the light and dark app themes and resolves matching resources. getCurrentTheme
 * reads the night-mode selection from the current user's defaults and caches it in a static flag.
 * getCurrentStyle, getCurrentDrawableName and getCurrentAlphaForButton read that flag, so they
 * reflect the selection only after getCurrentTheme or switchDarkTheme has run.
 * getCurrentDrawableResId and isNightTheme instead resolve an attribute on the given context's
 * theme. The purchase flag lives in caller-supplied SharedPreferences, separate from the per-user
 * selection.
 */
package com.veldadex.euclidea.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.managers.UserManager;

import java.io.IOException;

public class ThemeUtils {

    private static final String IS_NIGHT_MODE_PURCHASED = "isNightModePurchased";
    private static final String IS_NIGHT_MODE_SELECTED = "isNightModeSelected";
    private static final String TAG = "ThemeUtils";

    private static final String DEFAULT_STYLE_FILE_NAME = "figure_styles";
    private static final String DEFAULT_EXPLORE_MODE_STYLE_FILE_NAME = "figure_styles_explore_mode";
    private static final String DARK_STYLE_FILE_NAME = "figure_styles_dark";
    private static final String DARK_EXPLORE_MODE_STYLE_FILE_NAME = "figure_styles_explore_mode_dark";


    private static final int DEFAULT_THEME = R.style.AppTheme;
    private static final int DARK_THEME = R.style.AppThemeDark;

    /**
     * Disabled buttons are drawn at 0.5 alpha in the light theme and at 0.3 in the dark theme;
     * enabled buttons are fully opaque.
     */
    private static final float DEFAULT_DISABLED_BUTTON_ALPHA = 0.5f;
    private static final float DARK_DISABLED_BUTTON_ALPHA = 0.3f;
    private static final float OPAQUE = 1.0f;

    private static final String DARK_SUFFIX = "_dark";

    public static final String SHOULD_SHOW_MENU = "shouldShowMenu";
    public static final String SWITCH_MODE_BUNDLE = "switchModeBundle";

    /**
     * This stays false until getCurrentTheme or switchDarkTheme assigns it.
     */
    private static boolean isDarkTheme;

    public static float getCurrentAlphaForButton(ImageButton button) {
        if (button.isEnabled()) {
            return OPAQUE;
        } else {
            return isDarkTheme() ? DARK_DISABLED_BUTTON_ALPHA : DEFAULT_DISABLED_BUTTON_ALPHA;
        }
    }

    public static int getCurrentColor(Context context, int colorAttrResId) {
        int colorResId = getCurrentResId(context, colorAttrResId);
        return ContextCompat.getColor(context, colorResId);
    }

    public static int getCurrentDrawableResId(Context context, String drawableName) {
        // This uses the context theme's isNightTheme attribute, not the static flag. In night
        // theme, "star" becomes "star_dark" before the id lookup.
        String darkDrawableName = isNightTheme(context) ? drawableName.concat(DARK_SUFFIX) : drawableName;
        return Utils.getDrawableResId(context, darkDrawableName);
    }

    public static String getCurrentDrawableName(String drawableName) {
        // This uses the cached flag, so it can disagree with the context-based lookup if it is
        // called before getCurrentTheme.
        return isDarkTheme() ? drawableName.concat(DARK_SUFFIX) : drawableName;
    }

    public static int getCurrentResId(Context context, int attrResId) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so resourceId holds the final resource. It is 0 when
        // the attribute resolves to a plain value.
        theme.resolveAttribute(attrResId, typedValue, true);
        return typedValue.resourceId;
    }

    public static String[] getCurrentStyle(Context context) {
        try {
            // Both files are read for the same theme. If either read throws, the error is logged
            // and null is returned, so callers must handle null.
            String style = IOUtils.readFile(context, isDarkTheme() ? DARK_STYLE_FILE_NAME : DEFAULT_STYLE_FILE_NAME);
            String exploreModeStyle = IOUtils.readFile(context, isDarkTheme() ? DARK_EXPLORE_MODE_STYLE_FILE_NAME : DEFAULT_EXPLORE_MODE_STYLE_FILE_NAME);
            return new String[]{style, exploreModeStyle};
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    public static int getCurrentTheme() {
        // Every call refreshes the cached flag from the stored user selection.
        isDarkTheme = isNightModeSelected();
        return isDarkTheme ? DARK_THEME : DEFAULT_THEME;
    }

    private static boolean isDarkTheme() {
        return isDarkTheme;
    }

    public static boolean isNightModePurchased(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(IS_NIGHT_MODE_PURCHASED, false);
    }

    public static boolean isNightModeSelected() {
        return UserManager.getManager().getCurrentUserData().getUserDefaultsBoolean(IS_NIGHT_MODE_SELECTED, Boolean.FALSE);
    }

    public static boolean isNightTheme(Context context) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.isNightTheme, typedValue, true);
        // A true boolean attribute resolves to nonzero data.
        return typedValue.data != 0;
    }

    public static void setNightModePurchased(SharedPreferences sharedPreferences, boolean isPurchased) {
        Utils.savePreference(sharedPreferences, IS_NIGHT_MODE_PURCHASED, isPurchased);
    }

    public static void setNightModeSelected(boolean isSelected) {
        UserManager.getManager().getCurrentUserData().setDefaults(IS_NIGHT_MODE_SELECTED, isSelected);
    }

    public static void switchDarkTheme(LevelActivity activity) {
        // The toggle starts from the cached flag, not the stored selection, and then persists the
        // result for the current user.
        isDarkTheme = !isDarkTheme;
        setNightModeSelected(isDarkTheme);
        activity.finish();
        // State is captured from the finishing activity and handed to the new instance under
        // SWITCH_MODE_BUNDLE, together with its level id and a request to show the menu.
        Bundle bundle = activity.saveStateToBundle(new Bundle());
        Intent activityIntent = new Intent(activity, activity.getClass());
        activityIntent.putExtra("levelId", activity.currentLevelId);
        activityIntent.putExtra(SHOULD_SHOW_MENU, true);
        activityIntent.putExtra(SWITCH_MODE_BUNDLE, bundle);
        activity.startActivity(activityIntent);
        // A fade replaces the default transition between the old and new activity.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
