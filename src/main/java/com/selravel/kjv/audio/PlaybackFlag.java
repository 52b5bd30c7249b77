package com.selravel.kjv.audio;

/**
 * Wraps whether the current source is prepared, so it can be posted as one object.
 */
public class PlaybackFlag {
    private boolean prepared;

    public PlaybackFlag( boolean prepared ){
        this.prepared = prepared;
    }

    public boolean getPrepared(){
        return this.prepared;
    }
}
