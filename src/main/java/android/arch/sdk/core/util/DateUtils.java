package android.arch.sdk.core.util;

import java.util.TimeZone;

public class DateUtils
{
    /**
     * Days since 1970-01-01 in the local time zone; it changes at local midnight.
     */
    public static int getDayIndex()
    {
        long now = System.currentTimeMillis();
        return (int) ((now + TimeZone.getDefault().getOffset(now)) / (24L * 60 * 60 * 1000));
    }
}
