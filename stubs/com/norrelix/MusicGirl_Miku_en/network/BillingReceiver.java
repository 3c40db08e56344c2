// Stand-in for the old market in-app billing library's BillingReceiver, which cannot be had. The
// stand-in market in BillingService answers through ResponseHandler and sends no broadcast, so
// this receiver is only registered by MarketHelper.
package com.norrelix.MusicGirl_Miku_en.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BillingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
