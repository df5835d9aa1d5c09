/*
 * Builds display strings from counts by appending a unit suffix or bolding the count through HTML;
 * for example, movesFormat(3, 7, " ") gives "3L 7E".
 */
package com.veldadex.euclidea.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;

public class FormatUtils {

    public static Spanned boldCountFormat( int count, @NonNull String units ) {
        return fromHtml( "<b>".concat( String.valueOf( count ) ).concat( "</b>" ).concat( units ) );
    }

    public static String countFormat( int count, @NonNull String units ) {
        return String.valueOf( count ).concat( units );
    }

    public static Spanned fromHtml( String html ) {
        // API 24 and later need the overload with a mode flag, and legacy mode keeps the older
        // parsing; earlier releases have only the one-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml( html, Html.FROM_HTML_MODE_LEGACY ) :
                                                                Html.fromHtml( html );
    }

    public static String movesFormat( int lineMoves, int elementaryMoves, @NonNull String separator ) {
        String line = countFormat( lineMoves, "L" );
        String elem = countFormat( elementaryMoves, "E" );
        return line.concat( separator ).concat( elem );
    }

    public static String totalStarsFormat( int stars ) {
        return " / ".concat( String.valueOf( stars ) );
    }
}
