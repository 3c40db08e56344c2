/*
 * Runs the same billing flow as the other helper, but keeps the billing service and activity in
 * static fields so the static restore method can start a transaction restore without an instance.
 * The constructor creates the observer, BillingService and PurchaseDatabase and registers the
 * observer; onStart and onStop register and unregister it. onStart also reloads owned ids on a
 * worker thread and merges them into mOwnedItems through the handler. Each supported in-app
 * billing answer starts a restore, and a successful restore sets DB_INITIALIZED in the activity's
 * preferences.
 */
package com.norrelix.MusicGirl_Miku_en.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class PurchaseHandler {
    /**
     * SKUのリストを保持(マネージドアイテム)
     */
    private static final CatalogEntry[] CATALOG = new CatalogEntry[] {
        new CatalogEntry("sword_001", "two_handed_sword", Managed.MANAGED),
    };

    /** Used for debugging. */
    private static final String TAG = "PurchaseHandler";

    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;

    /** Billingクラス */
    private static BillingService mBillingService;

    /** ItemDB */
    private PurchaseDatabase mPurchaseDatabase;

    /**
     * ユーザーが所持しているアイテム
     */
    private Set<String> mOwnedItems = new HashSet<String>();

    /**
     * MarketBillingのコールバックインターフェース
     */
    private MarketHelperPurchaseObserver mMarketHelperPurchaseObserver;
    private Handler mHandler;

    private static final String DB_INITIALIZED = "db_initialized";

    /**
     * Also static, so the observer and the restore flag use the activity of the last constructed
     * instance.
     */
    private static  Activity mActivity;
    private static  Context mContext;

    /**
     * Indicates the type of managed item.
     */
    private enum Managed { MANAGED, UNMANAGED, SUBSCRIPTION }

    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application.
     */
    private class MarketHelperPurchaseObserver extends PurchaseObserver {

        public MarketHelperPurchaseObserver(Handler handler) {
            super(mActivity, handler);
        }

        /**
         * 課金サービスが利用可能かを呼び出す
         */
        @Override
        public void onBillingSupported(boolean supported, String type) {
            // No flag is checked here: every supported in-app or untyped answer starts a restore.
            if (type == null || type.equals("inapp")) {	// アイテムタイプごとに確認
                if (supported) {
                    // billingがサポートしているならリストアを実行
                    restoreDatabase();
                }
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {

            // A PURCHASED state adds the id; any other state leaves the set as it is.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                mOwnedItems.add(itemId);
            }

            for (CatalogEntry e : CATALOG) {
                if (e.sku.equals(itemId)) {
                    if (e.managed.equals(Managed.SUBSCRIPTION)) {
                    }
                }
            }
        }

        /**
         * 課金リクエストのレスポンス受信(結果通知)
         */
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {

            if (responseCode == Consts.ResponseCode.RESULT_OK) {
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            	// do nothing
            } else {
            	// do nothing
            }
        }

        @Override
        public void onRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
                final Consts.ResponseCode responseCode) {

        	// すべてのアイテムがリストアされたとき呼び出される
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // リストア完了フラグを更新する
            	SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
            	SharedPreferences.Editor editor = prefs.edit();
            	editor.putBoolean(DB_INITIALIZED, true);
            	editor.commit();
            }
        }
    }

    /**
     * カタログデータクラス
     */
    private static class CatalogEntry {
        public String sku;
        public String name;
        public Managed managed;

        public CatalogEntry(String sku, String name, Managed managed) {
            this.sku = sku;
            this.name = name;
            this.managed = managed;
        }
    }

    public PurchaseHandler(Activity act) {
    	Log.d(TAG, "PurchaseHandler");
    	mActivity = act;
    	// The application context is kept, but the billing service and the database are given the
    	// activity itself.
    	mContext = act.getApplicationContext();

        mHandler = new Handler();
        // purchaseobserverを作成
        mMarketHelperPurchaseObserver = new MarketHelperPurchaseObserver(mHandler);
        // billingServiceを作成
        mBillingService = new BillingService();
        mBillingService.setContext(act);

        mPurchaseDatabase = new PurchaseDatabase(act);

        // purchaseobserverを登録
        ResponseHandler.register(mMarketHelperPurchaseObserver);

        // サービスがマーケットでサポートされているかどうかを確認するためのbillingSupportedメソッド
        if (!mBillingService.checkBillingSupported("subs")) {
        	Log.d(TAG, "not BillingSupported ITEM_TYPE_SUBSCRIPTION");
		}
    }

    public void onStart() {
    	Log.d(TAG, "onStart");
        ResponseHandler.register(mMarketHelperPurchaseObserver);
        // The database is re-read on each start; ids are only added, never removed.
        initializeOwnedItems();
    }

    public void onStop() {
    	Log.d(TAG, "onStop");
        ResponseHandler.unregister(mMarketHelperPurchaseObserver);
    }

    public void onDestroy() {
    	Log.d(TAG, "onDestroy");
        mPurchaseDatabase.close();
        mBillingService.unbind();
    }

    /**
     * リストア実行
     */
    private static void restoreDatabase() {
    	Log.d(TAG, "restoreDatabase");
        mBillingService.restoreTransactions();
    }
    /**
     * ユーザーが所持する商品情報を取得
     *  (内部的にはDBから所持するアイテムを取得して、Setに登録)
     */
    private void initializeOwnedItems() {
        new Thread(new Runnable() {
            public void run() {
                doInitializeOwnedItems();
            }
        }).start();
    }

    /**
     * DBのレコードを取得して所持するアイテムを確定する
     */
    private void doInitializeOwnedItems() {
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        // A null cursor leaves mOwnedItems unchanged.
        if (cursor == null) {
            return;
        }

        final Set<String> ownedItems = new HashSet<String>();
        try {
            // Ids are read from the "_id" column, and the finally block closes the cursor even if
            // that column is missing.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } finally {
            cursor.close();
        }

        // The merge is posted to mHandler, so mOwnedItems is updated on the constructing thread,
        // not the worker thread.
        mHandler.post(new Runnable() {
            public void run() {
                mOwnedItems.addAll(ownedItems);
            }
        });
    }


    /**
     * リストア実行
     */
    public static void restore() {
    	Log.d(TAG, "restore()");
    	restoreDatabase();
    }

}
