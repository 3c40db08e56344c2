/*
 * Connects an activity to in-app billing. The constructor builds a BillingService, a
 * PurchaseDatabase and a broadcast receiver, registers a purchase observer with ResponseHandler
 * and checks subscription support, tearing everything down through onDestroy if that check fails.
 * The observer forwards purchase results to MgLib and restore results to EAGLView, and it starts a
 * restore on a billing-supported callback while the preference flag is unset. onStart and onStop
 * register and unregister the observer. onStart also reloads owned product ids from the database
 * on a worker thread and merges them into mOwnedItems through the handler.
 */
package com.norrelix.MusicGirl_Miku_en.network;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import com.norrelix.MusicGirl_Miku_en.EAGLView;
import com.norrelix.MusicGirl_Miku_en.MgLib;

import java.util.HashSet;
import java.util.Set;

public class MarketHelper {
    BillingReceiver mReceiver;
    IntentFilter mIntentFilter;
    /**
     * SKUのリストを保持(マネージドアイテム)
     */
    private static final CatalogEntry[] CATALOG = new CatalogEntry[] {
        new CatalogEntry("sword_001", "two_handed_sword", Managed.MANAGED),
    };

    /** Used for debugging. */
    private static final String TAG = "MarketHelper";

    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;

    /** Billingクラス */
    private BillingService mBillingService;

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
    /**
     * Created on the constructing thread. It is passed to the observer's superclass, and
     * doInitializeOwnedItems posts its result back through it.
     */
    private Handler mHandler;

    private static final String DB_INITIALIZED = "db_initialized";

    private Button mBuyButton;
    private Button mEditPayloadButton;
    private Button mEditSubscriptionsButton;


    private Cursor mOwnedItemsCursor;
    private Context mContext;
    private Activity mActivity;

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
        	Log.d(TAG, "onBillingSupported");
            // Only the in-app type, or an unspecified type, can start a restore here; a "subs"
            // answer is ignored.
            if (type == null || type.equals("inapp")) {	// アイテムタイプごとに確認
                if (supported) {
                    // billingがサポートしているなら一度だけ、リストアを実行
                	// DBがリストアチェック完了しているかどうか
                	boolean initialized = mActivity.getPreferences(Context.MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
        			if (!initialized) {
                        Log.d(TAG, "forst check restore");
                        restoreDatabase();
        			}
                }
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
        	Log.d(TAG, "onPurchaseStateChange");

            // Only the PURCHASED state adds the id; no state removes an id already in the set.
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
        	Log.d(TAG, "onRequestPurchaseResponse");

            // The second argument is false only for RESULT_OK; a user cancel and every other
            // response code pass true.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                MgLib.purchaseHandlerPurchase(request.mProductId, false);
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                MgLib.purchaseHandlerPurchase(request.mProductId, true);
            } else {
                MgLib.purchaseHandlerPurchase(request.mProductId, true);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
                final Consts.ResponseCode responseCode) {
        	Log.d(TAG, "onRestoreTransactionsResponse");

            // The EAGLView calls are posted to EAGLView.mHandler, so they run on that handler's
            // thread rather than the callback's. The product ids are always set before
            // purchaseHandlerRestore is called, and a failed restore sets null.
            Runnable runnable = new Runnable() {
            	public void run() {
            		if (responseCode == Consts.ResponseCode.RESULT_OK) {
            			EAGLView.purchaseHandlerRestoreSet(request.getProductIds());
            			EAGLView.purchaseHandlerRestore(false);
            		} else {
            			EAGLView.purchaseHandlerRestoreSet(null);
            			EAGLView.purchaseHandlerRestore(true);
            		}
            	};
            };

            EAGLView.mHandler.post(runnable);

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

    public MarketHelper(Activity act) {
    	mActivity = act;
    	mContext = act;
        Log.d(TAG, "networkinitialize");

        mHandler = new Handler();
        // purchaseobserverを作成
        mMarketHelperPurchaseObserver = new MarketHelperPurchaseObserver(mHandler);
        // billingServiceを作成
        mBillingService = new BillingService();
        mBillingService.initialize();
        mBillingService.setContext(mContext);

        mPurchaseDatabase = new PurchaseDatabase(mContext);

        //レシーバ
        // Create an IntentFilter for the broadcast listener
        mReceiver = new BillingReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.norrelix.MusicGirl_Miku_en.CONFIRM_NOTIFICATION");
        mIntentFilter.addAction("com.norrelix.MusicGirl_Miku_en.GET_PURCHASE_INFORMATION");
        mIntentFilter.addAction("com.norrelix.MusicGirl_Miku_en.RESTORE_TRANSACTIONS");
        // The receiver stays registered until onDestroy, which unregisters it, closes the database
        // and unbinds the service.
        mActivity.registerReceiver(mReceiver, mIntentFilter);

        // purchaseobserverを登録
        ResponseHandler.register(mMarketHelperPurchaseObserver);

        // サービスがマーケットでサポートされているかどうかを確認するためのbillingSupportedメソッド
        if (!mBillingService.checkBillingSupported("subs")) {
        	Log.d(TAG, "not BillingSupported ITEM_TYPE_SUBSCRIPTION");
        	onDestroy();
		}
    }

    public void onStart() {
        ResponseHandler.register(mMarketHelperPurchaseObserver);
        // Every onStart re-reads the database. Ids are only ever added, so repeated starts change
        // the set only by ids that are new.
        initializeOwnedItems();
    }

    public void onStop() {
        ResponseHandler.unregister(mMarketHelperPurchaseObserver);
    }

    public void onDestroy() {
        mActivity.unregisterReceiver(mReceiver);
        mPurchaseDatabase.close();
        mBillingService.unbind();
    }

    /**
     * リストア実行
     */
    public void restoreDatabase() {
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
            // Product ids come from the "_id" column. getColumnIndexOrThrow throws if that column
            // is absent, and the finally block still closes the cursor.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } finally {
            cursor.close();
        }

        // The collected ids are handed to mHandler, so mOwnedItems is updated on the constructing
        // thread rather than the worker thread.
        mHandler.post(new Runnable() {
            public void run() {
                mOwnedItems.addAll(ownedItems);
            }
        });
    }

    /**
     * 購入リクエスト
     * @param productId 商品ID
     */
    public void requestPurchase(String productId) {
    	Log.d(TAG, "requestPurchase :"+productId);
        // Requests an in-app purchase with no developer payload; the outcome reaches
        // onRequestPurchaseResponse.
        mBillingService.requestPurchase(productId, "inapp", null);
    }

    /**
     * テスト用購入リクエスト
     */
    public void purchasedTest() {
    	Log.d(TAG, "purchasedTest()");
        // Uses the reserved "android.test.purchased" product id, for which Google Play returns a
        // successful test purchase.
        mBillingService.requestPurchase("android.test.purchased", "inapp", null);
    }


}
