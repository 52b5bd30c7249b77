/*
 * Maps ReadPosDbInfo objects to rows of the READ_POS_DB_INFO table for greenDAO's AbstractDao,
 * which calls the methods here. bindValues fills insert and update statements. readKey and
 * readEntity turn cursor rows back into objects. updateKeyAfterInsert writes the new row id into
 * the entity. All of them share the same column positions: 0 is _id, 1 is CHAPTER_INDEX and 2 is
 * VERSE_INDEX, and cursor reads add the caller's offset to these.
 */
package com.selravel.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.selravel.kjv.bean.db.ReadPosDbInfo;

/**
 * DAO for the chapters marked as read. The stored entity is {@link ReadPosDbInfo}: MarkDbUtils keeps the
 * book in its chapterIndex column and the chapter in its verseIndex column.
 */
public class ChapterMarkInfoDao extends AbstractDao<ReadPosDbInfo, Long> {

    public static final String TABLENAME = "READ_POS_DB_INFO";

    /**
     * Properties of entity ReadPosDbInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The Java names differ from the columns they stand for: a QueryBuilder condition on Book
         * filters CHAPTER_INDEX, and a condition on Chapter filters VERSE_INDEX.
         */
        public final static Property Book = new Property(1, int.class, "chapterIndex", false, "CHAPTER_INDEX");
        public final static Property Chapter = new Property(2, int.class, "verseIndex", false, "VERSE_INDEX");
    }

    public ChapterMarkInfoDao(DaoConfig config) {
        super(config);
    }

    public ChapterMarkInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false the statement fails if the table already exists, so false only
        // suits a database that has no schema yet.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"READ_POS_DB_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CHAPTER_INDEX\" INTEGER NOT NULL ," + // 1: chapterIndex
                "\"VERSE_INDEX\" INTEGER NOT NULL);"); // 2: verseIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READ_POS_DB_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReadPosDbInfo entity) {
        // clearBindings resets every parameter to NULL, so an id bound for an earlier entity
        // cannot carry over to this one. A NULL _id lets SQLite choose the next rowid for the
        // INTEGER PRIMARY KEY column.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Statement parameters are 1-based, so each column position from Properties moves up by
        // one here: position 1 (chapterIndex) is bound as parameter 2.
        stmt.bindLong(2, entity.getChapterIndex());
        stmt.bindLong(3, entity.getVerseIndex());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReadPosDbInfo entity) {
        // Binds the same values as the DatabaseStatement overload, but for a raw Android
        // SQLiteStatement. Both overloads must keep the column order used in createTable.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getChapterIndex());
        stmt.bindLong(3, entity.getVerseIndex());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. For a joined row whose
        // READ_POS_DB_INFO columns start at column 3, the key is read from column 3 and
        // VERSE_INDEX from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ReadPosDbInfo readEntity(Cursor cursor, int offset) {
        ReadPosDbInfo entity = new ReadPosDbInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // chapterIndex
            cursor.getInt(offset + 2) // verseIndex
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReadPosDbInfo entity, int offset) {
        // Fills an existing object in place instead of building a new one, so an entity that is
        // already held can be refreshed from its row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChapterIndex(cursor.getInt(offset + 1));
        entity.setVerseIndex(cursor.getInt(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(ReadPosDbInfo entity, long rowId) {
        // After an insert with a null id, the rowid that SQLite assigned becomes the entity's id,
        // so later updates and deletes reach the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ReadPosDbInfo entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReadPosDbInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update statements for this entity, matched on _id.
        return true;
    }

}
