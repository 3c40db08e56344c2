// Stand-in for the old market in-app billing library's ResponseHandler, which cannot be had. It
// hands the market's answers to the registered PurchaseObserver; a product answered PURCHASED is
// recorded in PurchaseDatabase first. With no observer registered, answers are dropped.
package com.norrelix.MusicGirl_Miku_en.network;

import android.content.Context;

public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    private static synchronized void post(final Answer answer) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    answer.to(observer);
                }
            });
        }
    }

    private interface Answer {
        void to(PurchaseObserver observer);
    }

    static void checkBillingSupportedResponse(final boolean supported, final String type) {
        post(new Answer() {
            public void to(PurchaseObserver observer) {
                observer.onBillingSupported(supported, type);
            }
        });
    }

    static void purchaseResponse(Context context, final Consts.PurchaseState purchaseState,
            final String productId, final long purchaseTime, final String developerPayload) {
        if (purchaseState == Consts.PurchaseState.PURCHASED) {
            PurchaseDatabase db = new PurchaseDatabase(context);
            db.updatePurchase(productId);
            db.close();
        }
        post(new Answer() {
            public void to(PurchaseObserver observer) {
                observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
            }
        });
    }

    static void responseCodeReceived(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        post(new Answer() {
            public void to(PurchaseObserver observer) {
                observer.onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    static void responseCodeReceived(final BillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode) {
        post(new Answer() {
            public void to(PurchaseObserver observer) {
                observer.onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}
