/*
 * Builds the pool of quotes the player has unlocked. It holds one quote for each solved,
 * non-tutorial level whose info has quote text, plus a fixed main quote read from string
 * resources. The constructor must fill the main quote before the level quotes, because the level
 * loop adds the main quote at the end. That keeps the list non-empty.
 */
package com.veldadex.euclidea.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.models.LevelInfo;

import java.util.ArrayList;
import java.util.List;

public class DiscoveredQuotes {

    private Quote mainQuote;
    private List<Quote> quotes;

    public DiscoveredQuotes( Context context ) {
        fillMainQuote( context );
        fillQuotes();
    }

    private void fillMainQuote( Context context ) {
        Resources resources = context.getResources();
        String mainText = resources.getString( R.string.there_is_no_royal_road_to_geometry );
        String mainAuthor = resources.getString( R.string.euclid );
        mainQuote = new Quote( mainText, mainAuthor );
    }

    private void fillQuotes() {
        ArrayList<String> levels = LevelManager.getManager().levelIds;

        quotes = new ArrayList<>();
        String quoteText, quoteAuthor;

        for ( String levelId : levels ) {
            // A level counts as solved when it has a best result. Unsolved and tutorial levels are
            // skipped here, and levels with null or empty quote text are skipped below.
            boolean isSolved = ProgressManager.getManager().bestResultForLevel( levelId ) != null;
            boolean isTutorial = LevelManager.getManager().levelWithId( levelId ).isTutorial;
            boolean skipLevel = !isSolved || isTutorial;
            if ( skipLevel )
                continue;

            LevelInfo levelInfo = LevelManager.getManager().levelInfoWithId( levelId );

            if ( TextUtils.isEmpty( levelInfo.quoteText ) )
                continue;

            quoteText = levelInfo.quoteText;
            quoteAuthor = levelInfo.quoteAuthor;

            Quote quote = new Quote( quoteText, quoteAuthor );
            quotes.add( quote );
        }

        // Added after the loop, so with no solved levels the list holds only the main quote.
        quotes.add( getMainQuote() );
    }

    private Quote getMainQuote() {
        return mainQuote;
    }

    private Quote getRandomQuote() {
        if ( quotes != null )
            return Utils.getRandomElement( quotes );
        else
            return null;
    }

    public Quote getQuoteToShow() {
        Quote quoteToShow = getRandomQuote();
        if ( quoteToShow != null )
            return quoteToShow;

        return getMainQuote();
    }

    /**
     * True only when at least one level quote exists besides the main quote, so another pick could
     * show different text.
     */
    public boolean isAvailableToChange() {
        return quotes.size() > 1;
    }

}
