/*
 * Keeps a single static SQLiteOpenHelper for the module's database, built by init with the create
 * and upgrade callbacks, and hands out its writable database. init must run before getDatabase.
 */
package com.dalsabex.mobile.face.detect.repository.local.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 人脸识别模块的本地数据库.
 */
public class DetectDao {

    private static SQLiteOpenHelper sHelper;

    /**
     * @param upgrade 升级时调用，可为null（不升级）
     */
    public static synchronized void init(Context context, String name, int version,
                                         final CreateSQLCallback create, final UpgradeSQLCallback upgrade) {
        sHelper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                create.onCreate(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (upgrade != null) {
                    upgrade.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
        // Opening the database here runs onCreate or onUpgrade during init rather than on first
        // use.
        sHelper.getWritableDatabase();
    }

    public static SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }
}
