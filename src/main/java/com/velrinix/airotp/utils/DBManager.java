/*
 * Keeps one row per site in a SQLite table "site" keyed by sitename, with all six columns stored
 * as TEXT. insert, update and delete each open the writable database, run one statement, print and
 * swallow any exception, and then close the database. The read methods run the shared SELECT and
 * map each cursor row to SiteDBSelectData by column name. They close the cursor but leave the
 * database open. A change of schema version erases every stored site, because onUpgrade simply
 * drops and recreates the table.
 */
package com.velrinix.airotp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrinix.airotp.model.SiteDBSelectData;

import java.util.ArrayList;

public class DBManager extends SQLiteOpenHelper {

    /**
     * getDBDataFromSiteName builds its query by replacing every ";" in this string. The statement
     * must therefore keep its only semicolon at the very end.
     */
    private static final String SELECT_SITE_TABLE_ALL = "SELECT sitename, serverurl, activationkey, secretkey, otplength, deleteurl FROM site;";

    public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sitename is the primary key, so a second row with the same name is rejected.
        db.execSQL("CREATE TABLE site(sitename TEXT PRIMARY KEY, serverurl TEXT, activationkey TEXT, secretkey TEXT, otplength TEXT, deleteurl TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All stored rows are lost on upgrade. onDowngrade is not overridden, so a lower version
        // number makes SQLiteOpenHelper throw.
        db.execSQL("drop table if exists site;");
        onCreate(db);
    }

    /*
        * INSERT SQL
        */
    public void insert(String sitename, String serverurl, String activationkey, String secretkey, String otplength, String deleteurl) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sitename", sitename);
        values.put("serverurl", serverurl);
        values.put("activationkey", activationkey);
        values.put("secretkey", secretkey);
        values.put("otplength", otplength);
        values.put("deleteurl", deleteurl);
        try {
            // SQLiteDatabase.insert reports a constraint failure, such as a duplicate sitename, by
            // returning -1 rather than throwing. That result is ignored here, so the row is
            // silently not stored.
            db.insert("site", null, values);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        // The connection is closed after each write; the next call reopens it through
        // getWritableDatabase.
        db.close();
    }


    /*
     * UPDATE SQL
     */
    public void update(String sitename, String serverurl, String activationkey, String secretkey, String otplength, String deleteurl) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sitename", sitename);
        values.put("serverurl", serverurl);
        values.put("activationkey", activationkey);
        values.put("secretkey", secretkey);
        values.put("otplength", otplength);
        values.put("deleteurl", deleteurl);

        try {
            // Matches on sitename and writes the same sitename back, so this cannot rename a site.
            // If no row matches, nothing is changed and nothing is inserted.
            db.update("site", values, "sitename=?", new String[]{ sitename } );
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /*
     * DELETE SQL
     */
    public void delete(String sitename) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // String.valueOf turns a null sitename into the text "null", so only a row literally
            // named "null" would be deleted.
            db.delete("site", "sitename=?", new String[] { String.valueOf(sitename) } );
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }


    /*
     * SELECT SQL
     */
    public ArrayList<SiteDBSelectData> getDBAllData() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<SiteDBSelectData> dataList = new ArrayList<>();
        String query = SELECT_SITE_TABLE_ALL;
        Cursor cursor = db.rawQuery(query, null);
        while(cursor.moveToNext()) {
            // Columns are looked up by name, so their order in the SELECT does not matter here.
            dataList.add(new SiteDBSelectData(cursor.getString(cursor.getColumnIndex("sitename")),
                    cursor.getString(cursor.getColumnIndex("serverurl")),
                    cursor.getString(cursor.getColumnIndex("activationkey")),
                    cursor.getString(cursor.getColumnIndex("secretkey")),
                    cursor.getString(cursor.getColumnIndex("otplength")),
                    cursor.getString(cursor.getColumnIndex("deleteurl"))));
        }
        cursor.close();

        return dataList;
    }

    public SiteDBSelectData getDBDataFromSiteName(String sitename) {
        SQLiteDatabase db = getReadableDatabase();
        SiteDBSelectData data = null;
        // Produces "SELECT ... FROM site WHERE sitename = ?;" with the name bound as a parameter.
        String query = SELECT_SITE_TABLE_ALL.replace(";"," WHERE sitename = ?;");
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(sitename) });
        // The loop keeps the last matching row. Because sitename is the primary key there is at
        // most one, and data stays null when there is none.
        while(cursor.moveToNext()) {
            data = new SiteDBSelectData(cursor.getString(cursor.getColumnIndex("sitename")),
                    cursor.getString(cursor.getColumnIndex("serverurl")),
                    cursor.getString(cursor.getColumnIndex("activationkey")),
                    cursor.getString(cursor.getColumnIndex("secretkey")),
                    cursor.getString(cursor.getColumnIndex("otplength")),
                    cursor.getString(cursor.getColumnIndex("deleteurl")));
        }
        cursor.close();

        return data;
    }

    /**
     * Builds a readable dump of every row, secretkey values included, with rows numbered from 0.
     */
    public String printDBAllData() {
        SQLiteDatabase db = getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        String query = SELECT_SITE_TABLE_ALL;
        Cursor cursor = db.rawQuery(query, null);
        int i= 0 ;
        while(cursor.moveToNext()) {
            SiteDBSelectData data = new SiteDBSelectData(cursor.getString(cursor.getColumnIndex("sitename")),
                    cursor.getString(cursor.getColumnIndex("serverurl")),
                    cursor.getString(cursor.getColumnIndex("activationkey")),
                    cursor.getString(cursor.getColumnIndex("secretkey")),
                    cursor.getString(cursor.getColumnIndex("otplength")),
                    cursor.getString(cursor.getColumnIndex("deleteurl")));

            // The post-increment labels the first row "row[0]".
            sb.append("----------row[" + i++ +"]--------------\n");
            sb.append("sitename : " + data.getSiteName()+"\n");
            sb.append("serverurl : " +data.getServerURL()+"\n");
            sb.append("activationkey : " +data.getActivationKey()+"\n");
            sb.append("secretkey : " +data.getSecretKey()+"\n");
            sb.append("otplength : " +data.getOtpLength()+"\n");
            sb.append("deleteurl : " +data.getDeleteURL()+"\n");
            sb.append("-----------------------------\n");
        }
        cursor.close();

        return sb.toString();
    }

}
