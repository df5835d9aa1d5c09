/*
 * String language codes, mostly two-letter ISO 639-1 forms; with SOURCE retention, uses of this
 * annotation are dropped at compile time and only the constants remain.
 */
package com.veldadex.euclidea.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Language {
    String CHINESE = "zh";
    String CZECH = "cs";
    String DUTCH = "nl";
    String ENGLISH = "en";
    String FRENCH = "fr";
    String GERMAN = "de";
    String GREEK = "el";
    String HUNGARIAN = "hu";
    String ITALIAN = "it";
    String JAPANESE = "ja";
    String KOREAN = "ko";
    String POLISH = "pl";
    String PORTUGUESE = "pt";
    String RUSSIAN = "ru";
    String SERBIAN = "sr";
    /**
     * Carries a BCP 47 script subtag, so it is the only value here longer than two letters.
     */
    String SERBIAN_LATIN = "sr-Latn";
    String SLOVAK = "sk";
    String SPANISH = "es";
    String TURKISH = "tr";
    String VIETNAMESE = "vi";

    String UKRAINIAN = "uk";

}
