package com.selravel.kjv.audio;

/**
 * Where playback is in the current chapter, both in milliseconds.
 */
public class PlaybackProgress {
    private long duration;
    private long position;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
