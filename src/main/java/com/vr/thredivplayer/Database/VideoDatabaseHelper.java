/*
 * Owns the app's SQLite database, which has two tables: one row per scanned video file, and search
 * suggestions. It exposes insert, delete and query helpers over them. open() must run before any
 * other method, because every helper works on the database handle that open() stores. Query
 * methods return raw Cursors and leave them open for the caller.
 */
package com.vr.thredivplayer.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDatabaseHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "VideoPlayer.db";
    public String VIDEO_TABLE = "Video_Info";
    public String SUGGESTIONS_TABLE = "suggessionss";
    private SQLiteDatabase database;

    public VideoDatabaseHelper(Context context) {
        // Schema version 2; raising this number makes SQLiteOpenHelper run onUpgrade on existing
        // installs.
        super(context, DATABASE_NAME, null, 2);
    }

    public long insertRow(String table, ContentValues contentValues) {
        return database.insert(table, null, contentValues);
    }

    public Cursor getAllVideos() {
        // GROUP BY name collapses videos that share a name into one row each.
        Cursor res = database.rawQuery("select * from " + VIDEO_TABLE + " GROUP BY name;", null);
        return res;
    }

    public Cursor searchVideos(String term) {
        // The term is wrapped in % wildcards and bound as an argument, so "cat" matches any name
        // containing it.
        Cursor res = database.rawQuery("select * from " + VIDEO_TABLE + " where name LIKE ?;", new String[]{"%" + term + "%"});
        return res;
    }

    public Cursor getVideosInFolder(String name, String period) {
        // Only the folder value is bound; period is inserted as a column name, so callers must
        // pass the name of a column of this table.
        Cursor res = database.rawQuery("select * from " + VIDEO_TABLE + " where folder = ? GROUP BY " + period + ";", new String[]{String.valueOf(name)});
        return res;
    }

    public Cursor searchSuggestions(String[] selectionArgs) {
        // Only the first selection argument is used, matched as a substring of suggest_text_1.
        Cursor res = database.rawQuery("select * from " + SUGGESTIONS_TABLE + " where suggest_text_1 LIKE ?;", new String[]{"%" + selectionArgs[0] + "%"});
        return res;
    }

    public Cursor getLongVideos() {
        // Keeps rows whose length is above 4200000 and whose name either lacks "hdtv" or contains
        // "yify", one row per name.
        Cursor res = database.rawQuery("select * from " + VIDEO_TABLE + " where length > 4200000 " +
                "AND (name NOT LIKE '%hdtv%' OR name LIKE '%yify%') GROUP BY name;",null);
        return res;
    }

    public void deleteTable(String tableName){
        database.execSQL("DELETE FROM "+tableName+";");
    }

    public VideoDatabaseHelper open() {
        database = getWritableDatabase();
        return this;
    }

    @Override
    public void close() {
        database.close();
    }

    public Cursor getFolders() {
        Cursor res = database.rawQuery("select folder from " + VIDEO_TABLE + " GROUP BY folder;", null);
        return res;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + VIDEO_TABLE + "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name string not null, path string not null, folder string not null," +
                " folder_id string not null, video_id string not null, length string," +
                " resolution string, date string not null, size string not null);");

        // Columns are named after the search framework's suggestion columns (_id, suggest_text_1,
        // suggest_intent_query), so SuggestionProvider can return this table's cursor as it is.
        db.execSQL("create table " + SUGGESTIONS_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "suggest_text_1 string not null," +
                "suggest_intent_query string not null," +
                "intent_extra_data_key long not null);");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops both tables and rebuilds them empty, so every stored video row and
        // suggestion is lost on a version change.
        db.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SUGGESTIONS_TABLE);
        onCreate(db);
    }
}
