/*
 * Static helpers that choose Android calls by SDK level. They build system UI flags for an
 * immersive full-screen view, turn HTML into styled text, and read the primary locale from a
 * configuration. Each method checks Build.VERSION.SDK_INT and falls back to the older call on
 * earlier releases.
 */
package com.veldadex.euclidea;

import android.content.res.Configuration;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import java.util.Locale;

public class Utils {

    public static int getImmersiveUiFlags() {
        int UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            UI_FLAGS |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // Sticky immersive mode and hiding the navigation bar are only added from SDK 19.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            UI_FLAGS |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return UI_FLAGS;
    }

    public static Spanned htmlToSpanned(String htmlText) {
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlText);
        }
    }

    static Locale getLocale(Configuration config) {
        // From SDK 24, the first entry of the configuration's locale list is taken as the primary
        // locale.
        return (Build.VERSION.SDK_INT >= 24) ? config.getLocales().get(0) : config.locale;
    }
}
