/*
 * Lets callers on many threads format and parse with one pattern, because each thread lazily gets
 * its own formatter.
 */
package com.veldadex.euclidea.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date/time formatter that is *not* locale-sensitive: it always uses the
 * English locale and the UTC time zone, with one instance per thread.
 */
public final class IsoDateFormat {

    private final ThreadLocal<SimpleDateFormat> format;

    public IsoDateFormat( final String pattern ) {
        // SimpleDateFormat holds mutable state while it formats and parses, so it must not be
        // shared between threads. initialValue runs once per thread, on that thread's first get.
        format = new ThreadLocal<SimpleDateFormat>() {
            @Override
            public SimpleDateFormat initialValue() {
                SimpleDateFormat format = new SimpleDateFormat( pattern, Locale.ENGLISH );
                format.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                return format;
            }
        };
    }

    public String format( Date date ) { return format.get().format( date ); }

    public Date parse( String source ) throws ParseException { return format.get().parse( source ); }

}
