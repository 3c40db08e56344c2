// Stand-in for the old market in-app billing library's BillingService and the market behind it,
// neither of which can be had. The stand-in market answers unpaid for every product id,
// android.test.purchased included: a purchase is answered RESULT_USER_CANCELED, and a restore
// returns no product ids. Only a test's own call to setPaid records a product as paid; a purchase
// of it is then answered PURCHASED and RESULT_OK, and a restore returns it. Answers reach the
// registered PurchaseObserver on its Handler, after the call has returned.
package com.norrelix.MusicGirl_Miku_en.network;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class BillingService {
    private static final Set<String> sPaid = new LinkedHashSet<String>();

    private Context mContext;

    public static synchronized void setPaid(String productId, boolean paid) {
        if (paid) {
            sPaid.add(productId);
        } else {
            sPaid.remove(productId);
        }
    }

    private static synchronized boolean isPaid(String productId) {
        return sPaid.contains(productId);
    }

    private static synchronized String[] paidProductIds() {
        return sPaid.toArray(new String[sPaid.size()]);
    }

    public class RequestPurchase {
        public final String mProductId;

        RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public class RestoreTransactions {
        private final String[] mProductIds;

        RestoreTransactions(String[] productIds) {
            mProductIds = productIds;
        }

        public String[] getProductIds() {
            return mProductIds;
        }
    }

    public void initialize() {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean checkBillingSupported(String itemType) {
        ResponseHandler.checkBillingSupportedResponse(true, itemType);
        return true;
    }

    public boolean requestPurchase(String productId, String itemType, String developerPayload) {
        RequestPurchase request = new RequestPurchase(productId);
        if (isPaid(productId)) {
            ResponseHandler.purchaseResponse(mContext, Consts.PurchaseState.PURCHASED, productId,
                    System.currentTimeMillis(), developerPayload);
            ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
        } else {
            ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_USER_CANCELED);
        }
        return true;
    }

    public boolean restoreTransactions() {
        String[] productIds = paidProductIds();
        for (String productId : productIds) {
            ResponseHandler.purchaseResponse(mContext, Consts.PurchaseState.PURCHASED, productId,
                    System.currentTimeMillis(), null);
        }
        ResponseHandler.responseCodeReceived(new RestoreTransactions(productIds), Consts.ResponseCode.RESULT_OK);
        return true;
    }

    public void unbind() {
    }
}
