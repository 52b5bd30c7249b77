package com.selravel.kjv.audio;

/**
 * Holds whether repeat is on and a repeat count; only the flag has a getter.
 */
public class PlaybackOptions {
    private boolean repeatEnabled;

    private int repeatCount;

    public PlaybackOptions(boolean repeatEnabled, int repeatCount){
        this.repeatEnabled = repeatEnabled;
        this.repeatCount = repeatCount;
    }

    public boolean getRepeatEnabled(){
        return this.repeatEnabled;
    }
}
