package com.selravel.event;

/** Posted when the user resets the quiz from inside a round: the overview clears every answer. */
public class QuizResetEvent {
}
