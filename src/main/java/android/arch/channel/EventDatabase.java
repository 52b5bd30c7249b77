/*
 * Wraps the event_data table and moves rows through states held in its type column. Rows at '0'
 * become '2' when marked ready, are read while at '2', become '1' once sent, and are deleted at
 * '1'. EventBatcher calls deleteSent, markReady and loadEvents before an upload and markSent after
 * a successful one. The singleton keeps the first Context it is given.
 */
package android.arch.channel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import android.arch.sdk.core.data.EventDbHelper;
import android.arch.sdk.core.model.EventRecord;

import java.util.ArrayList;

public class EventDatabase
{
    private EventDbHelper dbHelper;

    private static EventDatabase instance;

    private EventDatabase(Context context)
    {
        dbHelper = new EventDbHelper(context);
    }

    protected static EventDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (EventDatabase.class)
            {
                if (instance == null)
                {
                    instance = new EventDatabase(context);
                }
            }
        }

        return instance;
    }

    private SQLiteDatabase writableDb()
    {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Reads only rows whose type is '2' and copies each column into an EventRecord; the list is
     * empty when no rows are ready.
     */
    protected ArrayList<EventRecord> loadEvents()
    {
        Cursor cursor = writableDb().query("event_data", null, "type=?", new String[]
        {
                "2"
        }, null, null, null);

        ArrayList<EventRecord> events = new ArrayList<>();
        while (cursor.moveToNext())
        {
            EventRecord event = new EventRecord();
            event.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            event.setName(cursor.getString(cursor.getColumnIndex("name")));
            event.setSend(cursor.getLong(cursor.getColumnIndex("send")));
            event.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
            event.setTiming(cursor.getLong(cursor.getColumnIndex("timing")));
            event.setParam(cursor.getString(cursor.getColumnIndex("param")));
            event.setType(cursor.getString(cursor.getColumnIndex("type")));
            events.add(event);
        }
        cursor.close();

        return events;
    }

    protected void markSent()
    {
        // Affects every row at '2' when called, not only the rows that were in the upload.
        writableDb().execSQL("UPDATE event_data SET type = '1' WHERE type = '2'");
    }

    protected void markReady()
    {
        writableDb().execSQL("UPDATE event_data SET type = '2' WHERE type = '0'");
    }

    protected void deleteSent()
    {
        writableDb().execSQL("DELETE FROM event_data WHERE type = '1'");
    }
}
