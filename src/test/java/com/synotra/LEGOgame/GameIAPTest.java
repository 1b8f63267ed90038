/*
 * Tests the game's billing bridge, GameIAP, against a fake store service, BillingService; each
 * test sets the fake's owned, priced and paid items before use. store() registers the fake for the
 * billing bind intent, and init() starts the bridge, then runs the main looper so the posted
 * billing work completes. setUp clears the fake and gives GameIAP a fresh activity, and tearDown
 * calls FromNative_Exit so no helper carries into the next test. Item numbers passed to the
 * FromNative calls map to SKU_LEGO_PACK constants one above them; for example, PACK4 is item 3.
 */
package com.synotra.LEGOgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.wb.goog.llotr.GameActivity;
import com.wb.goog.llotr.GameActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameIAPTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("GameIAP").stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Makes the store's billing service present, as a host program does. */
    private void store() {
        Intent bind = new Intent("com.android.vending.billing.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = app.getPackageName();
        info.serviceInfo.name = BillingService.class.getName();
        // Both registrations are needed: IabHelper first checks queryIntentServices and binds only
        // if that finds a service.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BillingService.class), Robolectric.setupService(BillingService.class).onBind(bind));
    }

    private static void init() {
        GameIAP.FromNative_Init();
        idle();
    }

    @Before
    public void setUp() {
        BillingService.clear();
        GameIAP.setActivity(Robolectric.buildActivity(Activity.class).create().get());
    }

    @After
    public void tearDown() {
        GameIAP.FromNative_Exit();
    }

    @Test
    public void initConnectsOnlyToAStore() {
        init();
        // With no store registered, setup fails and is logged as a setup problem; after the store
        // is registered, a second init connects.
        assertFalse(GameIAP.FromNative_IsConnected());
        assertTrue(logged("Problem setting up in-app billing"));
        store();
        init();
        assertTrue(GameIAP.FromNative_IsConnected());
    }

    @Test
    public void itemIsPurchasedOnlyWhenOwned() {
        BillingService.setOwned(GameIAP.SKU_LEGO_PACK4);
        store();
        init();
        assertTrue(GameIAP.FromNative_IsItemPurchased(3));
        // Items 0 and 12 are not owned; 12 is also beyond the packs used here, and it must give
        // false rather than throw.
        assertFalse(GameIAP.FromNative_IsItemPurchased(0));
        assertFalse(GameIAP.FromNative_IsItemPurchased(12));
    }

    @Test
    public void priceComesFromTheCatalogue() {
        BillingService.setItem(GameIAP.SKU_LEGO_PACK1, "$0.99", "Pack 1");
        store();
        init();
        assertEquals("$0.99", GameIAP.FromNative_GetPrice(0));
        // Only pack 1 has a catalogue price, so item 1 and the out-of-range item 12 both give an
        // empty string.
        assertEquals("", GameIAP.FromNative_GetPrice(1));
        assertEquals("", GameIAP.FromNative_GetPrice(12));
    }

    /** Runs the store's buy screen and hands its result to the activity that launched it. */
    private void buy(Activity game) {
        ShadowActivity shadow = shadowOf(game);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        // send() starts the store's buy screen. Building that activity runs its onCreate, which
        // sets the result code and data that are handed back to the game activity.
        request.send();
        Activity screen = Robolectric.buildActivity(BillingService.BuyScreen.class,
                shadowOf(app).getNextStartedActivity()).create().get();
        shadow.callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void purchaseSucceedsOnlyWhenPaid() throws Exception {
        GameActivity game = GameActivityTest.launchGame(new Intent(), new byte[] { 1 }).get();
        BillingService.setItem(GameIAP.SKU_LEGO_PACK5, "$1.99", "Pack 5");
        store();
        init();

        GameIAP.FromNative_Purchase(4);
        idle();
        buy(game);
        // Before setPaid the buy screen reports a failure, so no purchase is recorded and
        // mLastSuccessfulPurchase stays -1.
        assertTrue(logged("Error purchasing"));
        assertEquals(-1, GameIAP.mLastSuccessfulPurchase);

        BillingService.setPaid(GameIAP.SKU_LEGO_PACK5);
        GameIAP.FromNative_Purchase(4);
        idle();
        shadowOf(game).callOnActivityResult(0, Activity.RESULT_CANCELED, null); // not the flow's: left alone
        buy(game);
        assertEquals(4, GameIAP.mLastSuccessfulPurchase);
        // The flag reads true once after a successful purchase and is cleared by that read.
        assertTrue(GameIAP.FromNative_NeedToCheckPurchase());
        assertFalse(GameIAP.FromNative_NeedToCheckPurchase());
    }

    @Test
    public void consumeUsesUpItemTwo() {
        BillingService.setOwned(GameIAP.SKU_LEGO_PACK3);
        store();
        init();
        GameIAP.FromNative_Consume();
        idle();
        assertTrue(logged("consumption OK"));
        // A second init reloads ownership from the store, so the consumed pack 3 no longer shows
        // as item 2.
        init();
        assertFalse(GameIAP.FromNative_IsItemPurchased(2));
    }

    @Test
    public void exitDisposesTheHelper() {
        store();
        init();
        GameIAP.FromNative_Exit();
        assertNull(GameIAP.mHelper);
        assertFalse(GameIAP.FromNative_IsConnected());
        // Exactly one connection is unbound: the one that bindService accepted during init.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
