/*
 * Maps HighlightDbInfo objects to the nine columns of the HIGHLIGHT_DB_INFO table for greenDAO's
 * AbstractDao. The bindValues overloads write an entity into insert and update statements, and the
 * two readEntity methods read a cursor row back into a new or an existing object.
 * updateKeyAfterInsert stores the assigned rowid. All of these methods rely on the same column
 * order, from _id at position 0 to LOCATION at 8. TEXT and LOCATION may be NULL, and the boolean
 * hidden field is kept as an integer.
 */
package com.selravel.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.selravel.kjv.bean.db.HighlightDbInfo;

/**
 * DAO for table "HIGHLIGHT_DB_INFO".
 */
public class HighlightDbInfoDao extends AbstractDao<HighlightDbInfo, Long> {

    public static final String TABLENAME = "HIGHLIGHT_DB_INFO";

    /**
     * Properties of entity HighlightDbInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Book and Chapter are short Java names for the bookIndex and chapterIndex fields, so
         * queries on BOOK_INDEX use Properties.Book.
         */
        public final static Property Book = new Property(1, int.class, "bookIndex", false, "BOOK_INDEX");
        public final static Property Chapter = new Property(2, int.class, "chapterIndex", false, "CHAPTER_INDEX");
        public final static Property VerseIndex = new Property(3, int.class, "verseIndex", false, "VERSE_INDEX");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property Color = new Property(5, int.class, "color", false, "COLOR");
        /**
         * Stored as a plain INTEGER, with no conversion in this class; the column holds whatever
         * long the entity carries.
         */
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
        /**
         * A boolean has no SQLite type of its own, so it uses an INTEGER column that holds 1 or 0.
         */
        public final static Property Hidden = new Property(7, boolean.class, "hidden", false, "HIDDEN");
        public final static Property Location = new Property(8, String.class, "location", false, "LOCATION");
    }

    public HighlightDbInfoDao(DaoConfig config) {
        super(config);
    }

    public HighlightDbInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only TEXT and LOCATION (and the _id key) are declared without NOT NULL. All other
        // columns must always be bound, which the primitive getters in bindValues ensure.
        db.execSQL("CREATE TABLE " + constraint + "\"HIGHLIGHT_DB_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BOOK_INDEX\" INTEGER NOT NULL ," + // 1: bookIndex
                "\"CHAPTER_INDEX\" INTEGER NOT NULL ," + // 2: chapterIndex
                "\"VERSE_INDEX\" INTEGER NOT NULL ," + // 3: verseIndex
                "\"TEXT\" TEXT ," + // 4: text
                "\"COLOR\" INTEGER NOT NULL ," + // 5: color
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"HIDDEN\" INTEGER NOT NULL ," + // 7: hidden
                "\"LOCATION\" TEXT);"); // 8: location
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HIGHLIGHT_DB_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HighlightDbInfo entity) {
        // Clearing first leaves every skipped parameter as NULL. This matters for the optional id,
        // text and location, which are bound only when present.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBookIndex());
        stmt.bindLong(3, entity.getChapterIndex());
        stmt.bindLong(4, entity.getVerseIndex());

        String text = entity.getText();
        // A null text leaves parameter 5 unbound, so NULL is stored; an empty string is stored as
        // an empty string, not as NULL.
        if (text != null) {
            stmt.bindString(5, text);
        }
        stmt.bindLong(6, entity.getColor());
        stmt.bindLong(7, entity.getTime());
        // true is written as 1 and false as 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(8, entity.isHidden() ? 1L: 0L);

        String location = entity.getLocation();
        if (location != null) {
            // Parameter 9 is the last one and must match the ninth column, LOCATION, in
            // createTable.
            stmt.bindString(9, location);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HighlightDbInfo entity) {
        // Binds the same values as the DatabaseStatement overload, but for a raw Android
        // SQLiteStatement; a change to the columns must be made in both overloads.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBookIndex());
        stmt.bindLong(3, entity.getChapterIndex());
        stmt.bindLong(4, entity.getVerseIndex());

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
        stmt.bindLong(6, entity.getColor());
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.isHidden() ? 1L: 0L);

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(9, location);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, so a row can be looked up in the identity
        // scope before a whole entity is built.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public HighlightDbInfo readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's parameter order, which matches the cursor columns
        // from offset+0 (id) to offset+8 (location); a column added in the middle would shift
        // every later argument.
        HighlightDbInfo entity = new HighlightDbInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // bookIndex
            cursor.getInt(offset + 2), // chapterIndex
            cursor.getInt(offset + 3), // verseIndex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.getInt(offset + 5), // color
            cursor.getLong(offset + 6), // time
            cursor.getShort(offset + 7) != 0, // hidden
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // location
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HighlightDbInfo entity, int offset) {
        // Fills an existing object from the row, in the same column order as the constructor call
        // above, so an entity that is already held can be refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookIndex(cursor.getInt(offset + 1));
        entity.setChapterIndex(cursor.getInt(offset + 2));
        entity.setVerseIndex(cursor.getInt(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setColor(cursor.getInt(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        // getShort(offset + 7) != 0 turns the stored 1 into true and the stored 0 into false.
        entity.setHidden(cursor.getShort(offset + 7) != 0);
        entity.setLocation(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    @Override
    protected final Long updateKeyAfterInsert(HighlightDbInfo entity, long rowId) {
        // Gives the entity the rowid that SQLite chose for a null id, so a later update or delete
        // reaches the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HighlightDbInfo entity) {
        // Returns null both for a null entity and for one not inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HighlightDbInfo entity) {
        // A non-null id means AbstractDao treats the entity as already stored in a row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao issue UPDATE statements for highlights, matched on _id.
        return true;
    }

}
