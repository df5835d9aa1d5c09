/*
 * Holds the app's language tables and lookups: the supported language codes, the order shown in
 * the language picker, the codes that get quotes, and a mapping from each code to its display-name
 * string resource. LanguageRule computes the picker order from the default language and the device
 * locales. The other helpers compare the current language from LocaleUtils against these lists.
 */
package com.veldadex.euclidea.builds;

import android.content.Context;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.utils.LanguageRule;
import com.veldadex.euclidea.utils.LocaleUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocaleBuildAdapter {

    public static final List<String> LANGUAGES_WITH_QUOTES;
    /**
     * All codes are plain language tags except sr-Latn, which keeps Latin-script Serbian separate
     * from sr. getLanguageResId must handle every code listed here, or it throws.
     */
    public static final List<String> SUPPORTED_LANGUAGES = Collections.unmodifiableList(Arrays.asList(
            "en", "ru", "de", "es", "fr", "it", "ja", "ko", "zh",
            "el", "pt", "uk", "nl", "pl", "sk", "vi", "cs", "hu", "sr", "tr", "sr-Latn"
    ));
    /**
     * Holds the same 21 codes as SUPPORTED_LANGUAGES, in a different sequence.
     */
    public static final List<String> PICKER_ORDER = Collections.unmodifiableList(Arrays.asList("cs", "de", "en",
            "es", "fr", "it", "hu", "nl", "pl", "pt", "sk", "sr-Latn", "vi", "tr", "el",
            "ru", "sr", "uk", "ja", "zh", "ko"));
    /**
     * Built during static initialization after SUPPORTED_LANGUAGES is assigned, since field
     * initializers run in textual order; moving this line above that list would pass null.
     */
    public static final LanguageRule LANGUAGE_RULE = new LanguageRule(SUPPORTED_LANGUAGES);

    static {
        LANGUAGES_WITH_QUOTES = Collections.unmodifiableList(Arrays.asList(
                "en", "ru", "fr", "zh", "uk", "pl"));
    }

    public static String getLanguageName(Context context, String language) {
        return context.getString(getLanguageResId(language));
    }

    /**
     * Any code outside the 21 cases reaches the throw, and that includes differently cased input
     * such as EN. A null language throws NullPointerException from the string switch.
     */
    public static int getLanguageResId(String language) {
        switch (language) {
            case "cs":
                return R.string.czech;
            case "de":
                return R.string.german;
            case "en":
                return R.string.english;
            case "es":
                return R.string.spanish;
            case "fr":
                return R.string.french;
            case "it":
                return R.string.italian;
            case "hu":
                return R.string.hungarian;
            case "ja":
                return R.string.japanese;
            case "ko":
                return R.string.korean;
            case "nl":
                return R.string.dutch;
            case "pl":
                return R.string.polish;
            case "pt":
                return R.string.portuguese;
            case "ru":
                return R.string.russian;
            case "sr":
                return R.string.serbian;
            case "sr-Latn":
                return R.string.serbian_latin;
            case "sk":
                return R.string.slovak;
            case "tr":
                return R.string.turkish;
            case "uk":
                return R.string.ukrainian;
            case "vi":
                return R.string.vietnamese;
            case "zh":
                return R.string.chinese;
            case "el":
                return R.string.greek;
        }
        throw new IllegalArgumentException("Unsupported language: " + language);
    }

    public static List<String> getPickerLanguages(String defaultLanguage, List<Locale> locales) {
        return LANGUAGE_RULE.pickerOrder(defaultLanguage, locales, PICKER_ORDER);
    }

    public static boolean hasQuoteSupport(Context context) {
        // Compares the exact string from LocaleUtils, so a code such as sr-Latn or a regional
        // variant matches only if it appears verbatim in the list.
        return LANGUAGES_WITH_QUOTES.contains(LocaleUtils.getLanguage(context));
    }

    public static boolean isRussian(Context context) {
        return LocaleUtils.getLanguage(context).equals("ru");
    }

}
