package com.ixlerel.dev648196.app837821;

/** How the audio screen plays its tracks. */
public enum PlayerType {
    STREAM
}
