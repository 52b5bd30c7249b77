package com.selravel.kjv.audio;

/**
 * Wraps a single playing flag so it can be passed around as one object.
 */
public class PlaybackFlag {
    private boolean playing;

    public PlaybackFlag( boolean playing ){
        this.playing = playing;
    }

    public boolean getPlaying(){
        return this.playing;
    }
}
