/*
 * Picks an app language code from the supported codes and the device's locale preferences. Each
 * code is parsed once into an Entry holding its normalized language and script. match compares a
 * device Locale with those entries, pick returns the first match, and pickerOrder ranks codes for
 * a chooser. resolve prefers the choice saved in a Store, whose flag limits the Chinese repair to
 * a single run.
 */
package com.veldadex.euclidea.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class LanguageRule {

    public static final String ENGLISH = "en";
    public static final String SIMPLIFIED_CHINESE = "zh";

    private static final List<String> TRADITIONAL_CHINESE_REGIONS = Arrays.asList( "TW", "HK", "MO" );

    /**
     * Kept in constructor order, and match returns the first suitable entry.
     */
    private final List<Entry> entries = new ArrayList<Entry>();

    public LanguageRule( List<String> codes ) {
        for ( String code : codes ) {
            entries.add( entryFor( code ) );
        }
    }

    public static final class Entry {

        final String code;
        final String language;
        final String script;
        /**
         * True only when the code named no script, so "zh" is the default for Chinese and
         * "zh-Hant" is not.
         */
        final boolean defaultForLanguage;

        public Entry( String code, String language, String script, boolean defaultForLanguage ) {
            this.code = code;
            this.language = language;
            this.script = script;
            this.defaultForLanguage = defaultForLanguage;
        }
    }

    public interface Store {

        String savedLanguage();

        void clearSavedLanguage();

        boolean isRepairDone();

        void markRepairDone();
    }

    public static String defaultScript( String language ) {
        switch ( language ) {
            case "en":
                return "Latn";
            case "ko":
                return "Kore";
            case "zh":
                return "Hans";
            case "ja":
                return "Jpan";
            case "bn":
                return "Beng";
            case "el":
                return "Grek";
            case "he":
            case "yi":
                return "Hebr";
            case "be":
            case "ru":
            case "sr":
            case "uk":
                return "Cyrl";
            case "cs":
            case "de":
            case "es":
            case "fr":
            case "hu":
            case "id":
            case "it":
            case "nl":
            case "pl":
            case "pt":
            case "sk":
            case "tr":
            case "vi":
                return "Latn";
            default:
                return "";
        }
    }

    private static Entry entryFor( String code ) {
        // For example, "zh-Hant" gives language zh with script Hant, not the default, while "de"
        // gives de with Latn as the default.
        Locale locale = Locale.forLanguageTag( code );
        String lang = normalizeLanguage( locale.getLanguage() );
        String script = locale.getScript();
        if ( script.isEmpty() ) {
            script = defaultScript( lang );
        }
        return new Entry( code, lang, script, locale.getScript().isEmpty() );
    }

    /**
     * Chinese counts as traditional when its script is Hant, or when it has no script and its
     * region is TW, HK or MO. Null and any other language give false.
     */
    public static boolean isTraditionalChinese( Locale locale ) {
        if ( locale == null || !SIMPLIFIED_CHINESE.equals( normalizeLanguage( locale.getLanguage() ) ) ) {
            return false;
        }
        String script = locale.getScript();
        if ( !script.isEmpty() ) {
            return "Hant".equals( script );
        } else {
            return TRADITIONAL_CHINESE_REGIONS.contains( locale.getCountry() );
        }
    }

    /**
     * Locale.getLanguage may return the older codes for Indonesian, Hebrew and Yiddish. Mapping
     * them here lets them equal the entries and the defaultScript cases.
     */
    private static String normalizeLanguage( String lang ) {
        switch ( lang ) {
            case "in":
                return "id";
            case "iw":
                return "he";
            case "ji":
                return "yi";
            default:
                return lang;
        }
    }

    public String match( Locale locale ) {
        if ( locale == null ) {
            return null;
        }
        String lang = normalizeLanguage( locale.getLanguage() );
        String script = locale.getScript();
        // A Chinese locale with no script gets one from its region. So zh-TW matches a "zh-Hant"
        // entry, and zh-CN matches the "zh" entry, whose script defaults to Hans.
        if ( script.isEmpty() && SIMPLIFIED_CHINESE.equals( lang ) ) {
            script = isTraditionalChinese( locale ) ? "Hant" : "Hans";
        }
        for ( Entry e : entries ) {
            if ( !e.language.equals( lang ) ) {
                continue;
            }
            // Without a script, only an entry marked as the default matches.
            if ( script.isEmpty() ? e.defaultForLanguage : script.equals( e.script ) ) {
                return e.code;
            }
        }
        return null;
    }

    /**
     * Walks device locales in preference order and falls back to English when none match or the
     * list is empty.
     */
    public String pick( List<Locale> devices ) {
        for ( Locale d : devices ) {
            String code = match( d );
            if ( code != null ) {
                return code;
            }
        }
        return ENGLISH;
    }

    public List<String> pickerOrder( String saved, List<Locale> devices, List<String> available ) {
        // The LinkedHashSet keeps first-insert order and drops repeats. For saved "de", devices fr
        // then en, and available en, de, fr, the result is de, fr, en.
        Set<String> ordered = new LinkedHashSet<String>();
        if ( saved != null && available.contains( saved ) ) {
            ordered.add( saved );
        }
        for ( Locale d : devices ) {
            String code = match( d );
            if ( code != null ) {
                ordered.add( code );
            }
        }
        ordered.addAll( available );
        return Collections.unmodifiableList( new ArrayList<String>( ordered ) );
    }

    public String resolve( Store store, List<Locale> devices ) {
        String saved = store.savedLanguage();
        if ( !store.isRepairDone() ) {
            // One-time repair: drop a saved simplified Chinese choice when the device prefers traditional Chinese
            if ( SIMPLIFIED_CHINESE.equals( saved ) && !devices.isEmpty() && isTraditionalChinese( devices.get( 0 ) ) ) {
                store.clearSavedLanguage();
                saved = null;
            }
            // Runs whether or not anything was cleared, so the repair check happens only once per
            // store.
            store.markRepairDone();
        }
        return saved != null ? saved : pick( devices );
    }

    /**
     * Returns the script of the first entry with exactly this code, or an empty string.
     */
    public String scriptOf( String code ) {
        for ( Entry e : entries ) {
            if ( e.code.equals( code ) ) {
                return e.script;
            }
        }
        return "";
    }
}
