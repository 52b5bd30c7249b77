/*
 * On init, creates the event map and the EventBatcher singleton with the application context,
 * which schedules the batcher's first send.
 */
package android.arch.channel;

import android.content.Context;

import android.arch.sdk.core.model.EventRecord;

import java.util.HashMap;

public class EventCache
{
    private static HashMap<String, EventRecord> events;
    private static EventBatcher batcher;

    protected static void init(Context context)
    {
        events = new HashMap<>();
        batcher = EventBatcher.getInstance(context.getApplicationContext());
    }
}
