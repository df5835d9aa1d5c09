/*
 * Decides how long uploads of one kind must wait after failures and keeps that state per key in a
 * Store. recordFailure raises the failure count and writes absolute due times for the local and
 * server waits. remainingWait turns those times back into a delay against the clock, and
 * recordSuccess clears them. All three are synchronized on the instance, so one read-modify-write
 * of the store never interleaves with another through the same object.
 */
package com.veldadex.euclidea.managers.datasync;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * The back-off between data uploads to a server that has refused to accept them.
 *
 * <p>The wait is the longer of two things:
 * <ol>
 *     <li>the client's own exponential back-off ({@linkplain #recordFailure growing} from
 *         {@link #INITIAL_DELAY_MILLIS} up to {@link #MAX_DELAY_MILLIS}), jittered;</li>
 *     <li>a wait demanded by the server's {@code Retry-After} header ({@linkplain #parseRetryAfter}), kept in the
 *         store until it runs out.</li>
 * </ol>
 *
 * <p>A success discards the old failures and the old waits.
 */
public final class UploadBackoff {

    /** The current time, abstracted so that it may be substituted by a test. */
    public interface Clock {
        /**
         * Milliseconds on the same scale as the due times held in the store.
         */
        long now();
    }

    public interface Jitter {
        /** @return A random number from the interval {@code [0, 1)}. */
        double next();
    }

    /**
     * Where the waits are kept between the launches of the client.
     */
    public interface Store {
        /**
         * An absolute time from the clock, or 0 when none is stored; remainingWait compares it
         * with the current time through minus.
         */
        long dueAt(String key);

        /** @return {@code 0} if no waits are required by the server. */
        long serverDueAt(String key);

        /**
         * The number of failures recorded in a row; recordFailure caps it at 64.
         */
        int failures(String key);

        /**
         * A serverDueAt of 0 means no server wait, and the preferences store then removes that
         * entry.
         */
        void put(String key, long dueAt, long serverDueAt, int failures);

        void clear(String key);
    }

    public static final long INITIAL_DELAY_MILLIS = 30000L;

    public static final long MAX_DELAY_MILLIS = 3600000L;

    /** The longest server-demanded wait that is honoured: 366 days. */
    static final long MAX_SERVER_WAIT_MILLIS = 31622400000L;

    /** A stored local wait longer than one day is ignored. */
    static final long MAX_LOCAL_WAIT_MILLIS = 86400000L;

    public static final String TELEMETRY_PREFERENCES = "TelemetryUploadBackoff";

    public static final String SAVED_SOLUTIONS_PREFERENCES = "SavedSolutionUploadBackoff";

    private final Store store;

    private final Clock clock;

    private final Jitter jitter;

    public UploadBackoff(Store store, Clock clock, Jitter jitter) {
        this.store = store;
        this.clock = clock;
        this.jitter = jitter;
    }

    /** A back-off kept in the shared preferences of the given name. */
    public static UploadBackoff persistent(Context context, String preferencesName) {
        // One generator per back-off supplies the jitter; wall-clock time makes the stored due
        // times absolute moments that still hold after a restart.
        Random random = new Random();

        return new UploadBackoff(new PreferencesStore(context, preferencesName),
                System::currentTimeMillis, random::nextDouble);
    }

    /** How long to wait before sending a request of the key, or 0 if it may be sent now. */
    public synchronized long remainingWait(String key) {
        long now = clock.now();

        // A stored due time more than a day ahead counts as no wait: a dueAt two days ahead gives
        // 172800000, which is above the cap, so 0. A past due time gives a negative difference,
        // which the final max turns into 0.
        long localWait = minus(store.dueAt(key), now);
        if (localWait > MAX_LOCAL_WAIT_MILLIS) {
            localWait = 0;
        }
        long serverWait = minus(store.serverDueAt(key), now);
        if (serverWait > MAX_SERVER_WAIT_MILLIS) {
            serverWait = 0;
        }

        return Math.max(0, Math.max(localWait, serverWait));
    }

    /**
     * A failure has been noted.
     *
     * @param serverWaitMillis 0 if no waits are required by the server
     * @return The wait before the next attempt.
     */
    public synchronized long recordFailure(String key, long serverWaitMillis) {
        long now = clock.now();

        // The delay stops growing long before the count reaches its cap. The first failure gives a
        // delay of 30000 and a wait from 30000 to 44999, and the seventh a delay of 1920000 and at
        // most 2879999. From the eighth on the delay is 3840000, so the wait is always the 3600000
        // cap, with no jitter left.
        int count = Math.min(store.failures(key) + 1, 64);

        // The delay doubles with each failure, up to 2^7 times the initial one.
        long delay = INITIAL_DELAY_MILLIS << Math.min(count - 1, 7);
        // Up to half the delay is added as jitter.
        long wait = Math.min(delay + (long) (delay / 2 * jitter.next()), MAX_DELAY_MILLIS);

        // A negative server wait counts as none, and a longer one is cut to 366 days.
        long clampedServerWait = Math.min(Math.max(serverWaitMillis, 0), MAX_SERVER_WAIT_MILLIS);
        // A server wait still pending in the store is kept if it is longer than the new one.
        long previousServerWait = minus(store.serverDueAt(key), now);
        // An earlier server wait is kept only while it is still pending and within the cap; an
        // expired one or one past the cap is dropped.
        if (previousServerWait > 0 && previousServerWait <= MAX_SERVER_WAIT_MILLIS) {
            clampedServerWait = Math.max(clampedServerWait, previousServerWait);
        }

        // The local due time is always rewritten; the server due time is written only while some
        // server wait remains and is removed otherwise.
        store.put(key,
                now + wait,
                clampedServerWait > 0 ? now + clampedServerWait : 0,
                count);

        // The caller gets the longer of the two, which is what remainingWait reports at the same
        // instant.
        return Math.max(wait, clampedServerWait);
    }

    /**
     * A request has succeeded: forget the failures and the waits.
     */
    public synchronized void recordSuccess(String key) {
        // After this, the next failure starts again from the initial delay.
        store.clear(key);
    }

    public static final class PreferencesStore implements Store {

        private final SharedPreferences preferences;

        public PreferencesStore(Context context, String name) {
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        @Override
        public long dueAt(String key) {
            // Each key maps to three entries named after its digest, with the suffixes .due,
            // .serverDue and .failures; missing entries read as 0.
            return preferences.getLong(digest(key) + ".due", 0);
        }

        @Override
        public long serverDueAt(String key) {
            return preferences.getLong(digest(key) + ".serverDue", 0);
        }

        @Override
        public int failures(String key) {
            return preferences.getInt(digest(key) + ".failures", 0);
        }

        @Override
        public void put(String key, long dueAt, long serverDueAt,
                        int failures) {
            String digest = digest(key);

            SharedPreferences.Editor editor = preferences.edit()
                    .putLong(digest + ".due", dueAt)
                    .putInt(digest + ".failures", failures);
            if (serverDueAt > 0) {
                editor.putLong(digest + ".serverDue", serverDueAt);
            } else {
                editor.remove(digest + ".serverDue");
            }
            // commit writes synchronously, so the new state is stored before recordFailure returns
            // its wait.
            editor.commit();
        }

        @Override
        public void clear(String key) {
            String digest = digest(key);

            // Returns without writing when neither due entry exists, as after a success that
            // followed no failure.
            if (!preferences.contains(digest + ".due") && !preferences.contains(digest + ".serverDue")) {
                return;
            }

            preferences.edit()
                    .remove(digest + ".due")
                    .remove(digest + ".serverDue")
                    .remove(digest + ".failures")
                    .commit();
        }

        /** The keys are stored as their SHA-256 hash in hex, not in clear. */
        private static String digest(String key) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                // String.valueOf turns a null key into the text "null" instead of throwing; each
                // of the 32 hash bytes becomes two lowercase hex digits, giving 64 characters.
                byte[] bytes = md.digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : bytes) {
                    hex.append(String.format(Locale.ROOT, "%02x", b));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform is required to provide SHA-256, so this is not expected to
                // be reached.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The difference of two times, saturated at {@code Long.MIN_VALUE} or {@code Long.MAX_VALUE} on overflow.
     */
    private static long minus(long nextMillis, long nowMillis) {
        long difference = nextMillis - nowMillis;

        // Overflow happened exactly when the operands differ in sign and the result's sign differs
        // from nextMillis. nextMillis Long.MAX_VALUE and nowMillis -1 would wrap to a negative
        // number, so Long.MAX_VALUE is returned.
        if ((((nowMillis ^ nextMillis) & (nextMillis ^ difference)) < 0)) {
            return nextMillis < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        }

        return difference;
    }

    /**
     * Parses a {@code Retry-After} header, given either as a number of seconds or as an HTTP date.
     *
     * @return A delay in milliseconds, at most {@link #MAX_SERVER_WAIT_MILLIS}, or 0 if the header is missing or
     * cannot be read.
     */
    public static long parseRetryAfter(String value, long nowInMillis) {
        if (value == null) {
            return 0;
        }

        String header = value.trim();

        try {
            // A plain integer is read as seconds, so "120" gives 120000; zero or a negative number
            // gives 0.
            long seconds = Long.parseLong(header);
            if (seconds <= 0) {
                return 0;
            }
            // The seconds are compared with the cap in seconds before multiplying, which keeps
            // seconds * 1000 from overflowing.
            return seconds >= MAX_SERVER_WAIT_MILLIS / 1000 ? MAX_SERVER_WAIT_MILLIS : seconds * 1000;
        } catch (NumberFormatException ignored) {
            // HTTP dates use English day and month names regardless of the default locale.
            DateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            // SimpleDateFormat keeps mutable state, so a fresh one is made per call instead of
            // being shared between threads.
            httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));

            try {
                long when = httpDate.parse(header).getTime();
                // A date already in the past means no wait.
                return Math.min(Math.max(minus(when, nowInMillis), 0), MAX_SERVER_WAIT_MILLIS);
            } catch (ParseException ignored2) {
                // A value that is neither an integer nor such a date, for example "1.5", ends here
                // and means no server wait.
                return 0;
            }
        }
    }
}
