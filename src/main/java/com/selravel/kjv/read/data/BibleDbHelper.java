package com.selravel.kjv.read.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selravel.utils.GzipAssetExtractor;

import java.io.File;

/**
 * Opens the bundled Bible database (table bible(B, C, V, EN, PT)). On first use the database file
 * is unpacked from the gzipped asset into the app's database folder.
 */
public class BibleDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "bible.db";
    private static final String DB_ASSET = "bible.db.gz";
    private static final int DB_VERSION = 1;

    public BibleDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        File dbFile = context.getDatabasePath(DB_NAME);
        if (!dbFile.exists() || dbFile.length() == 0) {
            dbFile.getParentFile().mkdirs();
            GzipAssetExtractor.extractGzipAsset(context, DB_ASSET, dbFile);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
