package com.veldadex.euclidea.loading;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Keeps unreadable input as files in a directory, by default
 * {@value #DIRECTORY_NAME} under a given files dir. Existing files are never
 * overwritten.
 */
public final class UnreadableSaveStore {
    /** Directory (relative to the app files dir) that holds retained inputs. */
    public static final String DIRECTORY_NAME = "unreadable_saves";

    private static final String SUFFIX = ".txt";
    /** Upper bound on the numeric suffixes tried when looking for a free name. */
    private static final int MAX_NAME_ATTEMPTS = 1000;

    private final File directory;

    public UnreadableSaveStore(File directory) {
        if (directory == null) throw new IllegalArgumentException("directory is required");
        this.directory = directory;
    }

    public static UnreadableSaveStore inFilesDir(File filesDir) {
        return new UnreadableSaveStore(new File(filesDir, DIRECTORY_NAME));
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * Persists {@code content} and returns the file it was written to.
     *
     * <p>The name encodes the timestamp, the source, and the level id, and is made
     * unique with a numeric suffix instead of by overwriting.
     *
     * @throws IOException when no free name exists or the bytes cannot be written
     */
    public File retain(LoadFailure.Source source, String levelId, String content,
                       long timeMillis) throws IOException {
        if (source == null) throw new IllegalArgumentException("source is required");
        if (content == null) throw new IllegalArgumentException("content is required");
        if (!directory.isDirectory() && !directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Cannot create " + directory);
        }
        String base = timeMillis + "_" + source.name().toLowerCase(Locale.ROOT)
                + "_" + safeName(levelId);
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < MAX_NAME_ATTEMPTS; i++) {
            File candidate = new File(directory,
                    (i == 0 ? base : base + "_" + i) + SUFFIX);
            // createNewFile is atomic, so an existing file is never taken over.
            if (candidate.createNewFile()) {
                write(candidate, bytes);
                return candidate;
            }
        }
        throw new IOException("No free file name for " + base + " in " + directory);
    }

    /** Lists retained inputs, sorted by name. */
    public List<File> files() {
        File[] entries = directory.listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (entries == null) return Collections.emptyList();
        ArrayList<File> result = new ArrayList<>(Arrays.asList(entries));
        Collections.sort(result);
        return result;
    }

    /** Keeps only [A-Za-z0-9-]; any other character becomes '-'. */
    public static String safeName(String levelId) {
        if (levelId == null || levelId.isEmpty()) return "unknown";
        StringBuilder builder = new StringBuilder(levelId.length());
        for (int i = 0; i < levelId.length(); i++) {
            char c = levelId.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '-') {
                builder.append(c);
            } else {
                builder.append('-');
            }
        }
        return builder.toString();
    }

    /** Reads a retained input back as UTF-8 text. */
    public static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void write(File target, byte[] bytes) throws IOException {
        boolean complete = false;
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
            out.flush();
            out.getFD().sync();
            complete = true;
        } finally {
            // A partly written file is deleted.
            if (!complete) {
                target.delete();
            }
        }
    }
}
