/*
 * Maps NoteDbInfo objects to the nine columns of the NOTE_DB_INFO table for greenDAO's
 * AbstractDao. bindValues fills statement parameters from an entity, and readKey and both
 * readEntity methods rebuild entities from cursor rows at a given column offset.
 * updateKeyAfterInsert copies the assigned rowid back into the entity. Every method depends on one
 * column order, from _id at position 0 to LOCATION at 8. TITLE, CONTENT and LOCATION may be NULL,
 * and hidden is stored as an integer.
 */
package com.selravel.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.selravel.kjv.bean.db.NoteDbInfo;

/**
 * DAO for table "NOTE_DB_INFO".
 */
public class NoteDbInfoDao extends AbstractDao<NoteDbInfo, Long> {

    public static final String TABLENAME = "NOTE_DB_INFO";

    /**
     * Properties of entity NoteDbInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Book and Chapter are the Java names for the bookIndex and chapterIndex fields;
         * QueryBuilder conditions on them filter BOOK_INDEX and CHAPTER_INDEX.
         */
        public final static Property Book = new Property(1, int.class, "bookIndex", false, "BOOK_INDEX");
        public final static Property Chapter = new Property(2, int.class, "chapterIndex", false, "CHAPTER_INDEX");
        public final static Property VerseIndex = new Property(3, int.class, "verseIndex", false, "VERSE_INDEX");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        /**
         * A long held in an INTEGER column, passed through without any conversion.
         */
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
        /**
         * The boolean is kept in an INTEGER column as 1 or 0.
         */
        public final static Property Hidden = new Property(7, boolean.class, "hidden", false, "HIDDEN");
        public final static Property Location = new Property(8, String.class, "location", false, "LOCATION");
    }

    public NoteDbInfoDao(DaoConfig config) {
        super(config);
    }

    public NoteDbInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TITLE, CONTENT and LOCATION are the only data columns without NOT NULL, so they alone
        // can be left unbound in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE_DB_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BOOK_INDEX\" INTEGER NOT NULL ," + // 1: bookIndex
                "\"CHAPTER_INDEX\" INTEGER NOT NULL ," + // 2: chapterIndex
                "\"VERSE_INDEX\" INTEGER NOT NULL ," + // 3: verseIndex
                "\"TITLE\" TEXT ," + // 4: title
                "\"CONTENT\" TEXT ," + // 5: content
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"HIDDEN\" INTEGER NOT NULL ," + // 7: hidden
                "\"LOCATION\" TEXT);"); // 8: location
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE_DB_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteDbInfo entity) {
        // Resets all nine parameters to NULL, so the optional id, title, content and location stay
        // NULL when this entity lacks them.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter numbers are 1-based, so the column at position 1, BOOK_INDEX, is parameter 2.
        stmt.bindLong(2, entity.getBookIndex());
        stmt.bindLong(3, entity.getChapterIndex());
        stmt.bindLong(4, entity.getVerseIndex());

        String title = entity.getTitle();
        // A null title leaves parameter 5 NULL in the row; an empty title is stored as an empty
        // string.
        if (title != null) {
            stmt.bindString(5, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.getTime());
        // Writes 1 for a hidden note and 0 otherwise, the two values that readEntity expects.
        stmt.bindLong(8, entity.isHidden() ? 1L: 0L);

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(9, location);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteDbInfo entity) {
        // Binds the same values as the DatabaseStatement overload, but for a raw Android
        // SQLiteStatement; both overloads must follow the createTable column order.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBookIndex());
        stmt.bindLong(3, entity.getChapterIndex());
        stmt.bindLong(4, entity.getVerseIndex());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.isHidden() ? 1L: 0L);

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(9, location);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset gives the first column of this entity in the row. With offset 0 the key is column
        // 0; with offset 9 it is column 9.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NoteDbInfo readEntity(Cursor cursor, int offset) {
        // The constructor arguments must stay in the order of the cursor columns, from offset+0 to
        // offset+8, because values are passed by position.
        NoteDbInfo entity = new NoteDbInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // bookIndex
            cursor.getInt(offset + 2), // chapterIndex
            cursor.getInt(offset + 3), // verseIndex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.getLong(offset + 6), // time
            cursor.getShort(offset + 7) != 0, // hidden
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // location
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoteDbInfo entity, int offset) {
        // Refreshes an existing note from the row, using the same column order as the constructor
        // call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookIndex(cursor.getInt(offset + 1));
        entity.setChapterIndex(cursor.getInt(offset + 2));
        entity.setVerseIndex(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        // Any non-zero stored value reads as true, so 1 gives a hidden note and 0 a visible one.
        entity.setHidden(cursor.getShort(offset + 7) != 0);
        entity.setLocation(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    @Override
    protected final Long updateKeyAfterInsert(NoteDbInfo entity, long rowId) {
        // Stores the rowid that SQLite assigned into the note's id, which later updates and
        // deletes use to reach the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoteDbInfo entity) {
        // Returns null for a null note and for a note that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteDbInfo entity) {
        // A non-null id marks the note as already stored in a row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run UPDATE statements for notes, matched on _id.
        return true;
    }

}
