package com.selravel.event;

/** Posted when the user picks another Bible language: the player stops and the notifications are redone. */
public class LanguageChangeEvent {
}
