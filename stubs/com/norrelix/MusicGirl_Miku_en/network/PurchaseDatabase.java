// Stand-in for the old market in-app billing library's PurchaseDatabase, which cannot be had: the
// purchased product ids in SQLite, one row each, the id in the column "_id".
package com.norrelix.MusicGirl_Miku_en.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PurchaseDatabase {
    private static final String DATABASE_NAME = "purchase.db";
    private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";

    private final SQLiteOpenHelper mHelper;

    public PurchaseDatabase(Context context) {
        mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + " (_id TEXT PRIMARY KEY)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    void updatePurchase(String productId) {
        mHelper.getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO " + PURCHASED_ITEMS_TABLE_NAME + " (_id) VALUES (?)",
                new Object[] { productId });
    }

    public Cursor queryAllPurchasedItems() {
        return mHelper.getReadableDatabase().query(PURCHASED_ITEMS_TABLE_NAME,
                new String[] { "_id" }, null, null, null, null, null);
    }

    public void close() {
        mHelper.close();
    }
}
