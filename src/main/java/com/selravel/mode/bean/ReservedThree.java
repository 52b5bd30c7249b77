package com.selravel.mode.bean;

/** Marks the home list's listen card; the card has no data of its own. */
public class ReservedThree {
}
