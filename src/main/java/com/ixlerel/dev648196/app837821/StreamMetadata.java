package com.ixlerel.dev648196.app837821;

/**
 * The status of a live stream as its server reports it. {@link #none()} is the shared marker for
 * "no status", compared by identity.
 */
public class StreamMetadata {

    private static final StreamMetadata NONE = new StreamMetadata();

    /** Non-zero when the stream is online. */
    public int status;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    /** In kbit/s. */
    public int bitrate;
    String nowPlaying = "";

    public static StreamMetadata none() {
        return NONE;
    }

    /** The song title the stream is playing; "" when there is none. */
    public String getNowPlaying() {
        return nowPlaying;
    }
}
