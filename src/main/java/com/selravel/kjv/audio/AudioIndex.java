package com.selravel.kjv.audio;

/**
 * Wraps a single int index so it can be passed around as one object.
 */
public class AudioIndex {

    private int index;

    public AudioIndex(int index){
        this.index = index;
    }

    public int getIndex(){
        return this.index;
    }
}
