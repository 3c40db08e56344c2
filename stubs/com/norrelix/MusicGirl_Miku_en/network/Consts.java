// Stand-in for the old market in-app billing library's Consts, which cannot be had: only the
// values that MarketHelper and PurchaseHandler use.
package com.norrelix.MusicGirl_Miku_en.network;

public class Consts {
    public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED }

    public enum PurchaseState { PURCHASED }
}
