/*
 * Batches analytics events and sends stored ones from EventDatabase through EventUploader. A
 * BatchHandler on the creating thread receives queued events. At ten events it flushes at once;
 * otherwise it restarts a 30-second timer whose expiry also flushes. A flush clears the in-memory
 * list and calls scheduleFlush. That posts a task which, 5 s later, moves rows to the ready state,
 * loads them and uploads them as JSON. Upload results come back through the UploadListener
 * callbacks, which update row states in the database.
 */
package android.arch.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import android.arch.sdk.core.data.PrefsStore;
import android.arch.sdk.core.model.EventRecord;
import android.arch.sdk.core.util.AppUtils;
import android.arch.sdk.core.util.EventJsonUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class EventBatcher implements EventUploader.UploadListener
{
    private static EventBatcher instance;
    private final long flushIntervalMs = 1000 * 30;
    private final long batchSize = 10;

    private ArrayList<EventRecord> pending;
    private Context context;
    private EventDatabase database;
    private EventUploader uploader;

    /**
     * Static so the handler's message callbacks can reach it; each new EventBatcher replaces it.
     */
    private static BatchHandler handler;

    private static class BatchHandler extends Handler
    {
        /**
         * Soft reference to the batcher; messages that arrive after it is cleared are dropped.
         */
        SoftReference<EventBatcher> owner;

        BatchHandler(EventBatcher owner)
        {
            this.owner = new SoftReference<>(owner);
        }

        // what 0: flush timer fired; what 1: a new event was queued
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (owner.get() == null)
            {
                return;
            }

            switch (msg.what)
            {
                case 0:
                {
                    owner.get().flush();
                    break;
                }
                case 1:
                {
                    owner.get().pending.add((EventRecord)msg.obj);
                    // Both branches remove the pending timer message first. A full batch flushes
                    // now; otherwise the 30-second wait restarts from this event.
                    if (owner.get().pending.size() >= owner.get().batchSize)
                    {
                        handler.removeMessages(0);
                        owner.get().flush();
                    }
                    else
                    {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, owner.get().flushIntervalMs);
                    }

                    break;
                }
            }
        }
    }

    private EventBatcher(Context context)
    {
        this.context = context;
        pending = new ArrayList<>();
        handler = new BatchHandler(this);
        database = EventDatabase.getInstance(context);
        uploader = new EventUploader(context);
        uploader.setListener(this);
        // The first send of stored events is scheduled as soon as the batcher exists.
        scheduleFlush(context);
    }

    protected static EventBatcher getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (EventBatcher.class)
            {
                if (instance == null)
                {
                    instance = new EventBatcher(context);
                }
            }
        }

        return instance;
    }

    private void upload(final ArrayList<EventRecord> events)
    {
        uploader.upload(EventJsonUtils.toJson(events));

        // Clears the caller's list once the JSON string has been built.
        events.clear();
    }

    private void flush()
    {
        pending.clear();
        scheduleFlush(context);
    }

    @Override
    public void onSuccess()
    {
        // Moves the rows just sent to the sent state. onFailure leaves them as they are, so the
        // next scheduled send loads them again.
        database.markSent();
    }

    @Override
    public void onFailure()
    {
    }

    /**
     * Returns early when the app is disabled or a send is already in flight; otherwise posts a send
     * 5 s later.
     */
    protected void scheduleFlush(Context context)
    {
        if (!AppUtils.isEnabled(context))
        {
            return;
        }

        // This flag is set by EventUploader.upload and cleared in both of its response callbacks.
        if (PrefsStore.getInstance(context).getBoolean("key_is_send_20190731", false))
        {
            return;
        }

        if (database == null)
        {
            database = EventDatabase.getInstance(context);
        }

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Order matters: rows confirmed as sent are deleted before new rows are marked
                // ready. loadEvents then returns unconfirmed rows and newly ready rows together.
                database.deleteSent();
                database.markReady();
                ArrayList<EventRecord> events = database.loadEvents();

                if (events.size() > 0)
                {
                    upload(events);
                }
            }
        }, 5 * 1000);
    }
}
