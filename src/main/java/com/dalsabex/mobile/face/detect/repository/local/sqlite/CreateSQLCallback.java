/*
 * Creates the detect_result table, one row per recognition record, holding the bean's text fields
 * plus an integer create_time. DetectDao's helper runs it only when the database is first created.
 */
package com.dalsabex.mobile.face.detect.repository.local.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * face_db的表：识别记录.
 */
public class CreateSQLCallback {

    public static final String TABLE_DETECT_RESULT = "detect_result";

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_DETECT_RESULT + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, born_time TEXT, certificate_number TEXT, address TEXT, register_gender TEXT, "
                + "nation TEXT, province TEXT, city TEXT, nginx_url TEXT, create_time INTEGER)");
    }
}
