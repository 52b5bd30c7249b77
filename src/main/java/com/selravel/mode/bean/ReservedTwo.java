package com.selravel.mode.bean;

/** Marks the home list's footer; the card has no data of its own. */
public class ReservedTwo {
}
