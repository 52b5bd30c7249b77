/*
 * Opens the SDK's own SQLite database file at schema version 1 and creates its single event table
 * the first time the file is made. Each table column has a matching EventRecord field.
 */
package android.arch.sdk.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns table event_data. The type column holds a row's state: '0' new, '2' being sent, '1' sent.
 */
public class EventDbHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "arch_sdk_event.db";
    private static final int DB_VERSION = 1;

    public EventDbHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // IF NOT EXISTS makes a repeated create harmless, and because type defaults to '0', a row
        // inserted without a type starts in the new state.
        db.execSQL("CREATE TABLE IF NOT EXISTS event_data ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "send INTEGER, "
                + "start_time INTEGER, "
                + "timing INTEGER, "
                + "param TEXT, "
                + "type TEXT DEFAULT '0')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
