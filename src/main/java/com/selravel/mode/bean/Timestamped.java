package com.selravel.mode.bean;

/** An entry with a date, so lists can be kept in time order. */
public interface Timestamped {

    long getTimestamp();
}
