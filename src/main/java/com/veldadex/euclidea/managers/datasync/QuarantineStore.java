/*
 * Keeps a file per set-aside upload, named from its kind and key, so that callers can ask whether
 * a value is quarantined, list the quarantined keys of a kind, and later release it. Writers are
 * synchronized and always go through publish, which writes a .tmp file, syncs it and renames it
 * over the record, so readers see either the old or the new file whole. Readers go through read,
 * which rejects anything that does not parse or lacks reason or original. Whether a record still
 * counts is decided against the injected clock: a missing recheckAt means permanent, otherwise
 * only a future stamp within seven days counts.
 */
package com.veldadex.euclidea.managers.datasync;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import io.realm.exceptions.RealmException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On-disk quarantine for uploads that are set aside instead of being retried.
 *
 * <p>One record per value, {@code <kind>_<key>.json}, written atomically
 * ({@code .tmp} + {@code rename}). A record holds the reason, the time of the
 * first and the last attempt, the attempt count, an optional {@code recheckAt}
 * and the original payload.
 *
 * <p>A record without {@code recheckAt} keeps its value set aside for good; a
 * record with {@code recheckAt} keeps it set aside until that time. Unreadable
 * or incomplete files are not taken for a record.
 */
public final class QuarantineStore {
    private static final String TAG = "QuarantineStore";

    /** Kind of item that was set aside — also part of the record name. */
    public static final String KIND_TELEMETRY = "telemetry";
    public static final String KIND_SAVED_SOLUTION = "save";

    public static final String DIRECTORY_NAME = "quarantined_uploads";
    private static final String SUFFIX = ".json";
    private static final String TEMPORARY_SUFFIX = ".tmp";

    /**
     * Re-delivery interval for the first set-aside, then doubled with each further
     * attempt (see {@link #recheckInterval}) up to {@link #RECHECK_MAX_MILLIS}.
     */
    public static final long RECHECK_INITIAL_MILLIS = DateUtils.DAY_IN_MILLIS;
    /**
     * Cap on the re-delivery interval, also used by isSetAside to ignore stamps that lie further
     * ahead than this.
     */
    public static final long RECHECK_MAX_MILLIS = 7 * DateUtils.DAY_IN_MILLIS;

    private final File directory;
    private final UploadBackoff.Clock clock;

    /**
     * The directory is <b>set</b>, not required to exist: a record simply reads
     * {@code null} until the first set-aside creates the directory.
     */
    public QuarantineStore(File directory) {
        this(directory, System::currentTimeMillis);
    }

    public QuarantineStore(File directory, UploadBackoff.Clock clock) {
        this.directory = directory;
        this.clock = clock;
    }

    /** The production directory beside the other internal data. */
    public static QuarantineStore inFilesDir(Context context) {
        return new QuarantineStore(new File(context.getFilesDir(), DIRECTORY_NAME));
    }

    /** The directory of the records. */
    public File getDirectory() {
        return directory;
    }

    /** SHA-256 over the parts, separated so that no two inputs produce the same stream. */
    public static String digest(String... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (String part : parts) {
                // A null part is hashed as a fixed marker and every part is followed by a newline
                // byte, so the digest is taken over the concatenated stream of parts.
                md.update((part != null ? part : "\0null").getBytes(StandardCharsets.UTF_8));
                md.update((byte) '\n');
            }
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits, giving 64 characters for the 32-byte
            // SHA-256 result.
            for (byte b : md.digest())
                hex.append(String.format(Locale.ROOT, "%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether {@code e} is taken for a failure of the local storage. */
    public static boolean isStorageFailure(RuntimeException e) {
        return e instanceof RealmException || e instanceof IllegalStateException;
    }

    /**
     * Whether the record still counts as <b>set aside</b>.
     *
     * <p>A record with no {@code recheckAt} at all is set aside for good.
     */
    private static boolean isSetAside(JSONObject record, long now) {
        if (record == null) return false;
        // Permanent records are written by quarantine, which passes 0 for recheckAt so publish
        // leaves the field out.
        if (!record.has("recheckAt")) return true;
        // A stamp further ahead than the longest interval is ignored, so that a wrong
        // clock cannot keep the item set aside for longer than that.
        long recheckAt = record.optLong("recheckAt", 0L);
        // Example: now is day 0 and the record says day 3, so the record counts; at day 3 or
        // later, or with a stamp of day 8 (more than seven days ahead), it no longer counts and
        // the value is treated as free again.
        return recheckAt > now && recheckAt - now <= RECHECK_MAX_MILLIS;
    }

    /** The file of a value — {@code <directory>/<kind>_<key>.json}, for testing as well. */
    public File file(String kind, String key) {
        return new File(directory, kind + "_" + key + SUFFIX);
    }

    /** The raw record of a value; {@code null} if not set aside. */
    public JSONObject record(String kind, String key) {
        File file = file(kind, key);
        // A missing file and a damaged file both read as null, so callers cannot tell them apart.
        return file.isFile() ? read(file) : null;
    }

    public boolean isQuarantined(String kind, String key) {
        return isSetAside(record(kind, key), clock.now());
    }

    /** Keys of the given kind that are set aside on the device right now. */
    public Set<String> keys(String kind) {
        String prefix = kind + "_";
        File[] files = directory.listFiles((dir, name) ->
            name.startsWith(prefix) && name.endsWith(SUFFIX));
        // listFiles returns null when the directory does not exist yet, which is the normal state
        // before the first set-aside.
        if (files == null) return Collections.emptySet();
        long now = clock.now();
        Set<String> keys = new HashSet<>();
        for (File file : files) {
            String name = file.getName();
            // The kind prefix and the .json suffix are cut off, so save_abc.json under kind save
            // yields the key abc.
            String key = name.substring(prefix.length(), name.length() - SUFFIX.length());
            // Expired or unreadable records stay on disk but are left out of the result.
            if (isSetAside(read(file), now)) keys.add(key);
        }
        return keys;
    }

    /**
     * <b>Initial</b> set-aside: writes the record and persists it before returning.
     * An existing record is <b>not</b> overwritten; then {@code false} is returned,
     * as it is when the record could not be written.
     */
    public synchronized boolean quarantine(String kind, String key, String reason,
                                           JSONObject original, String appVersion) {
        JSONObject existing = record(kind, key);
        // Any readable record blocks this, even one whose recheckAt has passed; an unreadable file
        // reads as null here and is replaced.
        if (existing != null) return false;
        long now = clock.now();
        // A recheckAt of 0 makes publish omit the field, so this record keeps the value set aside
        // for good.
        return publish(kind, key, reason, original, appVersion, 1, now, now, 0L);
    }

    /**
     * Notes a <b>re-delivery attempt</b>: writes a new record atomically —
     * {@code attempts} rises, {@code recheckAt} is moved forward by the longer
     * interval ({@link #recheckInterval}). An existing record is overwritten.
     */
    public synchronized boolean setAsideUntilRecheck(String kind, String key, String reason,
                                                     JSONObject original, String appVersion) {
        long now = clock.now();
        JSONObject existing = record(kind, key);
        int attempts = 1;
        long firstQuarantinedAt = now;
        if (existing != null) {
            // Bounded against a damaged record: the counter feeds the shift in
            // recheckInterval(), whose result is capped anyway.
            attempts = Math.min(existing.optInt("attempts", 0) + 1, 64);
            // The first set-aside time is carried over, while quarantinedAt is always rewritten
            // with the current attempt time.
            firstQuarantinedAt = existing.optLong("firstQuarantinedAt", now);
        }
        // Example: an existing record with attempts 2 gives attempts 3, so recheckAt becomes now
        // plus four days.
        return publish(kind, key, reason, original, appVersion, attempts, now, firstQuarantinedAt,
            now + recheckInterval(attempts));
    }

    /**
     * Removes a value from quarantine: the record <b>and</b> any leftover
     * {@code .tmp} file.
     */
    public synchronized boolean release(String kind, String key) {
        File file = file(kind, key);
        // The .tmp file is removed first; the result reports only whether the record file itself
        // was deleted, so it is false when no record existed.
        new File(directory, file.getName() + TEMPORARY_SUFFIX).delete();
        return file.delete();
    }

    /**
     * Releases a delivered value, but only if its record carries {@code recheckAt};
     * a record without it stays.
     */
    public synchronized void forgetDelivered(String kind, String key) {
        JSONObject record = record(kind, key);
        // A permanent record, one without recheckAt, is kept even after a successful delivery.
        if (record == null || !record.has("recheckAt")) return;
        release(kind, key);
    }

    /**
     * The time until the next re-delivery attempt after a set-aside: the first
     * interval, then doubling per further attempt, capped at {@link #RECHECK_MAX_MILLIS}.
     */
    public static long recheckInterval(int attempts) {
        // Attempts below 1 count as 1. Attempts 1, 2 and 3 give shifts 0, 1 and 2, so one, two and
        // four days; from attempt 4 the shift stays 3, and the resulting eight days are cut to
        // seven.
        long shift = Math.min(Math.max(attempts, 1) - 1, 3); // 1d, 2d, 4d, 7d (cap)
        return Math.min(RECHECK_INITIAL_MILLIS << shift, RECHECK_MAX_MILLIS);
    }

    /** Writes the record atomically; {@code false} if it could not be written. */
    private boolean publish(String kind, String key, String reason, JSONObject original,
                            String appVersion, int attempts, long now,
                            long firstQuarantinedAt, long recheckAt) {
        // The directory is created only by the set-aside itself.
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            Log.e(TAG, "Cannot create " + directory);
            return false;
        }
        File file = file(kind, key);
        File temporary = new File(directory, file.getName() + TEMPORARY_SUFFIX);
        try {
            JSONObject record = new JSONObject();
            record.put("kind", kind);
            record.put("key", key);
            record.put("reason", reason);
            // quarantinedAt = time of the last attempt, firstQuarantinedAt =
            // time of the first.
            record.put("quarantinedAt", now);
            record.put("firstQuarantinedAt", firstQuarantinedAt);
            record.put("attempts", attempts);
            if (recheckAt != 0L) record.put("recheckAt", recheckAt);
            record.put("appVersion", appVersion);
            // JSONObject.put with a null value removes the key, and read rejects records without
            // original, so a null payload is stored as JSONObject.NULL.
            record.put("original", original != null ? original : JSONObject.NULL);
            // The record is only written to the .tmp file; the real name appears through the
            // rename below, once the bytes are synced.
            write(temporary, record.toString(2).getBytes(StandardCharsets.UTF_8));
            // rename() reports failure as return value, not exception.
            if (!temporary.renameTo(file)) throw new IOException("rename to " + file + " failed");
            return true;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot set aside " + kind + " " + key, e);
            // A failed write or rename leaves no partial .tmp file behind; the previous record, if
            // any, is untouched.
            temporary.delete();
            return false;
        }
    }

    /** Writes once and commits to disk via {@code sync()} before it returns. */
    private static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            out.flush();
            // sync forces the bytes to the device before publish renames the file, so a crash
            // cannot leave a renamed but empty record.
            out.getFD().sync();
        }
    }

    /**
     * A record is read <b>completely or not at all</b>: a file that cannot be read,
     * cannot be parsed or lacks {@code reason} or {@code original} reads {@code null}.
     * The file has to fit into memory.
     */
    private static JSONObject read(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length at open time; the loop stops early at end
            // of stream and only the filled bytes are parsed.
            byte[] bytes = new byte[(int) file.length()];
            int filled = 0;
            while (filled < bytes.length) {
                int read = in.read(bytes, filled, bytes.length - filled);
                if (read < 0) break;
                filled += read;
            }
            JSONObject record = new JSONObject(new String(bytes, 0, filled, StandardCharsets.UTF_8));
            if (!record.has("reason") || !record.has("original")) {
                throw new JSONException("incomplete record");
            }
            return record;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Not a complete record, the item is examined again: " + file, e);
            return null;
        }
    }
}
