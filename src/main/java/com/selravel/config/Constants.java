package com.selravel.config;

/** Fixed values the app's parts agree on. */
public class Constants {

    public static class Limits {
        /** Id of the daily verse reminder: the alarm's "key" extra that shows the verse notification. */
        public static final long DAILY_REMINDER_KEY = 1000L;
    }
}
