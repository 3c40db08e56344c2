/*
 * Checks purchase and restore from MainActivity's static calls through to the strings the renderer
 * receives. An unpaid product gets a purchase answer with true and a restore that names nothing. A
 * product marked paid gets an answer with false, a row in the purchase database and a restore
 * entry, and after a restart it appears in MarketHelper's owned set. The @After step clears the
 * paid mark, because BillingService keeps it in a static set that outlives each test.
 */
package com.norrelix.MusicGirl_Miku_en;

import android.database.Cursor;

import com.norrelix.MusicGirl_Miku_en.network.BillingService;
import com.norrelix.MusicGirl_Miku_en.network.MarketHelper;
import com.norrelix.MusicGirl_Miku_en.network.PurchaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Purchase and restore through MarketHelper and the stand-in market. */
public class PurchaseTest extends AppTest {
    @After
    public void forgetPayment() {
        BillingService.setPaid("sword_001", false);
    }

    @Test
    public void theMarketAnswersUnpaidAndRestoresNothing() {
        EAGLView view = startMain().get().glView;
        MainActivity.requestPurchase("sword_001");
        MainActivity.purchasedTest();
        // Market answers are posted to a Handler, so they reach the renderer only once the main
        // looper is idled.
        idle();
        assertEquals(Arrays.asList("purchaseHandlerPurchase(sword_001, true)",
                "purchaseHandlerPurchase(android.test.purchased, true)"), renderer());

        MainActivity.restore();
        idle();
        MusicPlayer.mRefreshStatus = false;
        view.onDrawFrame(null);
        assertEquals(Arrays.asList("purchaseHandlerRestore(false)"), renderer());
    }

    @Test
    public void aPaidProductIsKeptOwnedAndRestored() throws Exception {
        BillingService.setPaid("sword_001", true);
        ActivityController<MainActivity> main = startMain();
        EAGLView view = main.get().glView;
        MainActivity.requestPurchase("sword_001");
        idle();
        // The PURCHASED answer writes its row before the observer is called, so the database
        // already holds sword_001 here.
        assertEquals(Arrays.asList("purchaseHandlerPurchase(sword_001, false)"), renderer());
        Cursor cursor = new PurchaseDatabase(app).queryAllPurchasedItems();
        assertTrue(cursor.moveToFirst());
        assertEquals("sword_001", cursor.getString(0));
        cursor.close();

        MainActivity.restore();
        idle();
        MusicPlayer.mRefreshStatus = false;
        view.onDrawFrame(null);
        assertEquals(Arrays.asList("purchaseHandlerRestoreSet(sword_001)", "purchaseHandlerRestore(false)"), renderer());

        // A new start reads the owned items back from the database.
        main.pause().stop().destroy();
        startMain();
        // marketHelper is read with null as the object, so it is static; its owned set is filled
        // off the test thread, so the loop polls it while it is empty, up to 500 rounds of 10 ms,
        // about five seconds.
        Field helper = MainActivity.class.getDeclaredField("marketHelper");
        helper.setAccessible(true);
        Field owned = MarketHelper.class.getDeclaredField("mOwnedItems");
        owned.setAccessible(true);
        Set<String> items = (Set<String>) owned.get(helper.get(null));
        for (int i = 0; i < 500 && items.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Comparing the whole toString of the set also proves that no other item was loaded.
        assertEquals("[sword_001]", items.toString());
    }
}
