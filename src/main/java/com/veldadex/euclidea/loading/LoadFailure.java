package com.veldadex.euclidea.loading;

/**
 * A structured record of why a read was rejected, and of how the caller should
 * respond to it.
 *
 * <p>Immutable and free of Android types.
 */
public final class LoadFailure {

    /** The read entry point that met the unreadable input. */
    public enum Source {
        LEVEL,
        RESTART,
        RESTORE,
        SAVED_SOLUTION
    }

    /** What the caller should do about the failed read. */
    public enum Response {
        /** The current game is left untouched and keeps running. */
        KEEP_CURRENT_GAME,
        /** Throw the level away and play it again from scratch. */
        START_LEVEL_AFRESH,
        /** Leave the level. */
        CLOSE_LEVEL
    }

    /** Where the rejected read came from. */
    public final Source source;
    /** The level involved, when known. */
    public final String levelId;
    /** Failure code. */
    public final String error;
    /** The offending line of the input. */
    public final int line;
    /** Human-readable detail for the log. */
    public final String message;

    public LoadFailure(Source source, String levelId, String error, int line,
                       String message) {
        if (source == null) throw new IllegalArgumentException("source is required");
        this.source = source;
        this.levelId = levelId;
        this.error = error;
        this.line = line;
        this.message = message;
    }

    /** A log line with the source, level id, error, line and message. */
    public String describe() {
        return "Load rejected (CG-H05): source=" + source
                + " level=" + levelId
                + " error=" + error
                + " line=" + line
                + " message=" + message;
    }

    /** Returns whether the unreadable input from {@code source} has to be retained. */
    public static boolean needsRetention(Source source) {
        return source == Source.RESTORE;
    }

    /**
     * Returns the disposition for a failed read from {@code source}.
     *
     * <p>A failed {@link Source#RESTORE} starts the level afresh; any other failure
     * keeps a live game running, or closes the level when there is none.
     */
    public static Response responseFor(Source source, boolean liveGamePresent) {
        switch (source) {
            case RESTORE:
                return Response.START_LEVEL_AFRESH;
            default:
                return liveGamePresent
                        ? Response.KEEP_CURRENT_GAME
                        : Response.CLOSE_LEVEL;
        }
    }

    /** Same as {@link #responseFor(Source, boolean)} for this record's source. */
    public Response response(boolean liveGamePresent) {
        return responseFor(source, liveGamePresent);
    }

    @Override
    public String toString() {
        return describe();
    }
}
