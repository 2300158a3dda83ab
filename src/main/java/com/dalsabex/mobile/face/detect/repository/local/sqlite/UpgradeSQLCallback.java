/*
 * Receives the old and new database versions when DetectDao's helper upgrades the database.
 */
package com.dalsabex.mobile.face.detect.repository.local.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库版本升级.
 */
public interface UpgradeSQLCallback {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
