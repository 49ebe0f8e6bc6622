/*
 * Defines the "company" SQLite table, with an integer _id primary key and twenty text columns, and
 * creates it the first time the database file is opened at schema version 1. onUpgrade is empty,
 * so raising DATABASE_VERSION would leave an existing table as it is.
 */
package com.vellatra.enterprise.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CompanyDbHelper extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "company";
    private static final String TEXT_TYPE = " TEXT";
    private static final String BOOLEAN_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    /**
     * These column names must match the ones CompanyLocalDataSource reads and writes. If a column
     * is renamed here only, getColumnIndexOrThrow there throws.
     */
    private static final String SQL_CREATE_COMPANY =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    "_id" + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    "c_id" + TEXT_TYPE + COMMA_SEP +
                    "c_name" + TEXT_TYPE + COMMA_SEP +
                    "c_logo" + TEXT_TYPE + COMMA_SEP +
                    "c_mobile" + TEXT_TYPE + COMMA_SEP +
                    "c_auth" + TEXT_TYPE + COMMA_SEP +
                    "c_tradekind" + TEXT_TYPE + COMMA_SEP +
                    "c_scale" + TEXT_TYPE + COMMA_SEP +
                    "c_province" + TEXT_TYPE + COMMA_SEP +
                    "c_city" + TEXT_TYPE + COMMA_SEP +
                    "c_area" + TEXT_TYPE + COMMA_SEP +
                    "c_address" + TEXT_TYPE + COMMA_SEP +
                    "c_content" + TEXT_TYPE + COMMA_SEP +
                    "c_score" + TEXT_TYPE + COMMA_SEP +
                    "c_highLight" + TEXT_TYPE + COMMA_SEP +
                    "c_username" + TEXT_TYPE + COMMA_SEP +
                    "c_pic1" + TEXT_TYPE + COMMA_SEP +
                    "c_pic2" + TEXT_TYPE + COMMA_SEP +
                    "c_pic3" + TEXT_TYPE + COMMA_SEP +
                    "c_pic4" + TEXT_TYPE + COMMA_SEP +
                    "c_pic5" + TEXT_TYPE +
                    " )";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Users.db";

    /**
     * Package-private, so only classes in this package create it. The null argument means SQLite
     * uses its default cursor factory.
     */
    CompanyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file does not yet exist, so
        // changing this statement does not alter tables that are already installed.
        db.execSQL(SQL_CREATE_COMPANY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Not required as at version 1
    }
}
