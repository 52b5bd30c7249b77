package com.selravel.kjv.audio;

/**
 * Wraps the player's state (1 playing, 2 paused, 3 stopped) so it can be posted as one object.
 */
public class AudioIndex {

    private int playState;

    public AudioIndex(int playState){
        this.playState = playState;
    }

    public int getPlayState(){
        return this.playState;
    }
}
