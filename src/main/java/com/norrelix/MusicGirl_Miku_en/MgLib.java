/*
 * Declares the JNI entry points into the native mgLib library, which renders the scene and takes
 * touch, move, volume, player-info and purchase-result calls. The static initializer loads the
 * library when the class is first initialized, before any native call can run.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.content.res.AssetManager;

public class MgLib {
    public static native void rendererInit(AssetManager am); 
    public static native void rendererReload();
    public static native void rendererDestroy();
    public static native void rendererUpdate(float dt);
    public static native void onSurfaceChanged(int w, int h, int wScale, int hScale);
    public static native void touchesBegan(float x, float y);
    public static native void touchesEnded(float x, float y);
    public static native void touchesMoved(float x, float y);
    public static native void doXMove(float dx);
    public static native void doYMove(float dy);
    public static native void beginZMove();
    public static native void doZMove(float dz, float cvx, float cvy);
    public static native void modelRotY(float cvy);
    public static native void refreshMusicPlayerInfo();
    public static native void onChangeVolume();
    /**
     * Purchase results reach native code through three calls: one takes a SKU and a purchase flag,
     * one takes an overall restore flag, and one takes a single SKU.
     */
    public static native void purchaseHandlerPurchase(String sku, boolean isPurchase);
    public static native void purchaseHandlerRestore(boolean isRestored);
    public static native void purchaseHandlerRestoreSet(String sku);

    static {
        System.loadLibrary("mgLib");
    }
}
