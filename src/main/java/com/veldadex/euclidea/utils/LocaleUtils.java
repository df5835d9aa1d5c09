/*
 * Applies the app language to a Context. getLanguage asks LocaleBuildAdapter.LANGUAGE_RULE,
 * passing a PreferenceStore and the device locales; onAttach applies the result. setLocale first
 * saves the choice under the key PreferenceStore reads, so later resolves return it. On API 24 and
 * later a new Context is returned, which callers must use instead of the one passed in.
 */
package com.veldadex.euclidea.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import com.veldadex.euclidea.builds.LocaleBuildAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocaleUtils {

    /**
     * persist writes this key and PreferenceStore.savedLanguage reads it, so the two must match.
     */
    private static final String SELECTED_LANGUAGE =
            "Language.Helper.Selected.Language";
    private static final String TRADITIONAL_CHINESE_REPAIR_DONE =
            "Language.Helper.TraditionalChineseRepair.Done";

    public static final class PreferenceStore implements LanguageRule.Store {

        private final SharedPreferences preferences;

        public PreferenceStore( Context context ) {
            preferences = PreferenceManager.getDefaultSharedPreferences( context );
        }

        @Override
        public String savedLanguage() {
            return preferences.getString( SELECTED_LANGUAGE, null );
        }

        @Override
        public void clearSavedLanguage() {
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the next read sees the change.
            preferences.edit()
                    .remove( SELECTED_LANGUAGE )
                    .apply();
        }

        @Override
        public boolean isRepairDone() {
            return preferences.getBoolean( TRADITIONAL_CHINESE_REPAIR_DONE, false );
        }

        @Override
        public void markRepairDone() {
            preferences.edit()
                    .putBoolean( TRADITIONAL_CHINESE_REPAIR_DONE, true )
                    .apply();
        }
    }

    public static List<Locale> getDeviceLocales() {
        // The system resources show the device settings, not a locale the app applied to its own
        // contexts.
        Configuration configuration = Resources.getSystem().getConfiguration();
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            LocaleList deviceLocales = configuration.getLocales();
            List<Locale> result = new ArrayList<Locale>( deviceLocales.size() );
            for ( int i = 0; i < deviceLocales.size(); i++ ) {
                result.add( deviceLocales.get( i ) );
            }
            return result;
        } else {
            // Before API 24 only one device locale is exposed, so the list has one element.
            return Collections.singletonList( configuration.locale );
        }
    }

    public static String getLanguage( Context context ) {
        return LocaleBuildAdapter.LANGUAGE_RULE.resolve(
                new PreferenceStore( context ), getDeviceLocales() );
    }

    public static Context onAttach( Context context ) {
        String lang = getLanguage( context );
        return applyLocale( context, lang );
    }

    public static Context setLocale( Context context, String language ) {
        persist( context, language );
        return applyLocale( context, language );
    }

    private static Context applyLocale( Context context, String language ) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            return updateResources( context, language );
        }
        // Before API 24 the given context is updated in place, and the same context is returned.
        Utils.updateResourcesLegacy( context, language );
        return context;
    }

    @TargetApi( 24 )
    private static Context updateResources( Context context, String language ) {
        Locale locale = Locale.forLanguageTag( language );
        // Also changes the process-wide default locale, which affects formatting everywhere in the
        // process.
        Locale.setDefault( locale );

        Configuration configuration = new Configuration();
        configuration.setLocale( locale );

        return context.createConfigurationContext( configuration );
    }

    private static void persist( Context context, String language ) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( context );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString( SELECTED_LANGUAGE, language );
        editor.apply();
    }

}
