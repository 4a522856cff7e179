package com.ixlerel.dev648196.app837821;

/**
 * The tags of one track; a tag the track does not have is null.
 */
public class AudioInfo {
    public String title;
    public String artist;
    public String album;
    public String year;
}
