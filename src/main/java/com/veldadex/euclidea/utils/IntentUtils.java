/*
 * Builds Intents that open screens, store pages and links, or compose a support mail.
 * getLogoutIntent and isLogoutNeeded share one private extra key, so the flag one sets is the flag
 * the other reads. The helpers that start activities catch ActivityNotFoundException and report
 * success as a boolean.
 */
package com.veldadex.euclidea.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.activities.MainActivity;
import com.veldadex.euclidea.activities.PacksActivity;

public class IntentUtils {

    public static final String XSECTION_PACKAGE = "com.veldadex.xsection";
    public static final String PYTHAGOREA_PACKAGE = "com.veldadex.pythagorea";
    public static final String PYTHAGOREA60_PACKAGE = "com.veldadex.pythagorea60";

    /**
     * Each prefix is joined directly to a package name. openMarketPage tries the app scheme first
     * and falls back to the https page.
     */
    private static final String MARKET_APP_PREFIX = "market://details?id=";
    private static final String MARKET_WEB_PREFIX = "https://play.google.com/store/apps/details?id=";

    public static final String UNLOCKED_PACK_ID = "unlockedPackId";
    public static final String COMPLETED_PACK_ID = "completedPackId";
    public static final String NEXT_PACK_IS_LOCKED = "nextPackIsLocked";

    private static final String IS_LOGOUT_NEEDED_KEY = "IS_LOGOUT_NEEDED";

    private static final String TAG = IntentUtils.class.getSimpleName();

    public static Intent getIntent( String url ) {
        return new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
    }

    public static Intent getLogoutIntent( Context context ) {
        // Reuses the main-screen intent, so CLEAR_TOP still applies. isLogoutNeeded reads the
        // extra back and defaults to false when it is absent.
        Intent intent = toMainIntent( context );
        intent.putExtra( IS_LOGOUT_NEEDED_KEY, true );
        return intent;
    }

    public static Intent getSendMailIntent() {
        final String EMAIL = "support@support.example";
        final String SUBJECT = "Euclidea";

        StringBuilder sb = new StringBuilder();
        sb.append( "\n\nEuclidea v4.64 for Android" );

        // Each part is percent-encoded separately, so the newlines and spaces in the body survive
        // inside the mailto URI.
        String uriText =
                "mailto:" + Uri.encode( EMAIL ) +
                "?subject=" + Uri.encode( SUBJECT ) +
                "&body=" + Uri.encode( sb.toString() );

        Uri uri = Uri.parse( uriText );

        // SENDTO with a mailto URI offers only handlers for that scheme.
        Intent intent = new Intent( Intent.ACTION_SENDTO );
        intent.setData( uri );

        return intent;
    }

    public static boolean isLogoutNeeded( Intent intent ) {
        return intent.getBooleanExtra( IS_LOGOUT_NEEDED_KEY, false );
    }

    /**
     * Returns true when the app-scheme page starts; otherwise the result is whatever starting the
     * https page returns.
     */
    public static boolean openMarketPage( Context context, String packageName ) {
        boolean result = true;
        try {
            Intent market = getIntent( MARKET_APP_PREFIX + packageName );
            context.startActivity( market );

        } catch ( ActivityNotFoundException e ) {
            result = startActivitySafely( context,
                    getIntent( MARKET_WEB_PREFIX + packageName ) );
        }
        return result;
    }

    public static boolean startActivitySafely( Context context, Intent intent ) {
        boolean result = true;

        try {
            context.startActivity( intent );

        } catch ( ActivityNotFoundException e ) {
            Log.d( TAG, "Something went wrong: " + e.getMessage(), e );
            result = false;
        }
        return result;
    }

    public static Intent toDialogIntent( Context context, Class<? extends FragmentActivity> activityClass ) {
        Intent intent = new Intent( context, activityClass );
        // NEW_TASK allows starting from a context that is not an activity. SINGLE_TOP reuses an
        // instance already on top instead of stacking another one.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                         Intent.FLAG_ACTIVITY_SINGLE_TOP );
        return intent;
    }

    public static Intent toMainIntent( Context context ) {
        Intent mainIntent = new Intent( context, MainActivity.class );
        // If the main screen already runs in the task, the activities above it are finished and it
        // comes to the front.
        mainIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        return mainIntent;
    }

    public static Intent toPacksIntent( Context context,
            String completedPackId,
            String unlockedPackId,
            boolean nextPackIsLocked ) {
        Intent packsIntent = new Intent( context, PacksActivity.class );
        packsIntent.putExtra( COMPLETED_PACK_ID, completedPackId );
        packsIntent.putExtra( UNLOCKED_PACK_ID, unlockedPackId );
        packsIntent.putExtra( NEXT_PACK_IS_LOCKED, nextPackIsLocked );
        return packsIntent;
    }

}
