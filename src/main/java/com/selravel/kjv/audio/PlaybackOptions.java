package com.selravel.kjv.audio;

/**
 * Holds whether repeat is on and the chapter step (-1 back, 1 on); only the flag has a getter.
 */
public class PlaybackOptions {
    private boolean repeatEnabled;

    private int chapterStep;

    public PlaybackOptions(boolean repeatEnabled, int chapterStep){
        this.repeatEnabled = repeatEnabled;
        this.chapterStep = chapterStep;
    }

    public boolean getRepeatEnabled(){
        return this.repeatEnabled;
    }
}
