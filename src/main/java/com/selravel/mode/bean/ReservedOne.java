package com.selravel.mode.bean;

/** Marks the home list's search card; the card has no data of its own. */
public class ReservedOne {
}
