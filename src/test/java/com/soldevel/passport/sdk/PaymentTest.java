/*
 * Drives the SDK's purchase and product-list calls against a StoreBilling activity whose catalogue
 * and outcome are set statically, and against a local PassportServer. Each test records the pay
 * and inventory callbacks in order in heard and compares the whole list, so count and order are
 * checked as well as content. Payment routes are picked by the THIRD_PAY and THIRD_PAY_LEVEL
 * values written to SP before each call. Started activities are read back from the shadow of the
 * game activity.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.soldevel.passport.TestSupport;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import passportserver.PassportServer;
import storebilling.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Activity game;
    /**
     * Every callback appends one line here; JUnit makes a new instance per test, so the list
     * starts empty each time.
     */
    private final List<String> heard = new ArrayList<>();
    private final List<String> skus = new ArrayList<>();

    private final SDKTxwyPassport.PassportPayDelegete pay = new SDKTxwyPassport.PassportPayDelegete() {
        public void txwyWillPay(String productID, Number amount, String cur, Number productAmount) {
        }

        public void txwyDidPay(String productID, Number amount, String cur, Number productAmount, String mark) {
            heard.add("paid " + productID + " " + mark);
        }

        public void txwyDidBindAdExchange(String productID, Number productname, String cur, Number productAmount) {
        }

        public void txwyPayCancelled(String mark) {
            heard.add("cancelled " + mark);
        }
    };

    private final SDKTxwyPassport.InventoryDelegete inventory = new SDKTxwyPassport.InventoryDelegete() {
        public void txwyDidInventory() {
            heard.add("none");
        }

        public void txwyDidInventory(List<SkuDetails> details) {
            for (SkuDetails d : details) {
                heard.add(d.getSku() + " " + d.getAmount() + " " + d.getCur());
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        // The product cache and the payment singleton are statics that would otherwise carry
        // results over from earlier tests.
        TestSupport.resetStatic(ProductQuery.class, "mSkuDetails", new HashMap<String, SkuDetails>());
        TestSupport.resetStatic(IabPayment.class, "instance", null);
        String[] products = new String[25];
        for (int i = 0; i < products.length; i++) {
            skus.add("gem" + i);
            // Prices rise in 0.5 USD steps: gem0 is 500000 micros (0.5 USD), and gem24 is
            // 25*500000 = 12500000 micros (12.5 USD).
            products[i] = "{\"productId\":\"gem" + i + "\",\"price_amount_micros\":" + (i + 1) * 500000 + ",\"price_currency_code\":\"USD\",\"title\":\"Gems\",\"price\":\"$\"}";
        }
        StoreBilling.setCatalogue(products);
        StoreBilling.setAvailable(true);
        StoreBilling.setPaid(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ShadowActivity.IntentForResult payAt(int thirdPay, int level) {
        SP.putInt(game, Constants.THIRD_PAY, thirdPay);
        // The threshold is always 10: a level of 10 counts as not above it, 11 as above.
        SP.putInt(game, Constants.THIRD_PAY_LEVEL, 10);
        SDKTxwyPassport.payWithProductIDv2(game, "gem1", "s1", "m1", level, pay);
        // Runs what the SDK posted to the main thread before reading the started activity, which
        // getNextStartedActivityForResult also removes from the queue.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivityForResult();
    }

    private String page(ShadowActivity.IntentForResult started) {
        // Absent extras print as null through string concatenation, so the store route reads
        // "StoreBilling null null".
        return started.intent.getComponent().getClassName() + " " + started.intent.getStringExtra("type") + " " + started.intent.getStringExtra("productid");
    }

    private ShadowActivity.IntentForResult choose(int button) {
        // With THIRD_PAY 1 and level 11 no activity starts; a choice dialog appears instead, and
        // the clicked button is what starts one.
        assertNull(payAt(1, 11));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivityForResult();
    }

    @Test
    public void eachRouteTakenByItsSetting() {
        assertEquals(MainActivity.class.getName() + " thirdPay gem1", page(payAt(2, 1)));
        assertEquals(MainActivity.class.getName() + " thirdPay null", page(payAt(3, 11)));
        // Level 10 is not above the threshold, so THIRD_PAY 1 goes straight to the store.
        assertEquals(StoreBilling.class.getName() + " null null", page(payAt(1, 10)));
        assertNotNull(IabPayment.getInstance());
        // Above the level, THIRD_PAY 1 lets the player choose: the web page, the store, or neither.
        assertEquals(MainActivity.class.getName() + " thirdPay gem1", page(choose(AlertDialog.BUTTON_NEGATIVE)));
        assertEquals(StoreBilling.class.getName() + " null null", page(choose(AlertDialog.BUTTON_POSITIVE)));
        assertNull(payAt(1, 11));
        // Cancelling the dialog instead of clicking gives the only callback of this test:
        // txwyPayCancelled with mark m1.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancelled m1"), heard);
    }

    private int answerStore(ShadowActivity.IntentForResult started) {
        StoreBilling store = Robolectric.buildActivity(StoreBilling.class, started.intent).setup().get();
        int code = shadowOf(store).getResultCode();
        // The store activity is built from the started intent, and its result is handed back with
        // the same request code; the SDK must claim it by returning true.
        assertTrue(SDKTxwyPassport.handleActivityResult(game, started.requestCode, code, shadowOf(store).getResultIntent()));
        return code;
    }

    @Test
    public void storePurchaseUnpaidOrPaidMarkedEndsInCancel() {
        // Billing unavailable, or a product the store lacks: no purchase starts.
        StoreBilling.setAvailable(false);
        // Unavailable billing starts nothing and reports a cancel with the payment's mark m1.
        assertNull(payAt(0, 1));
        StoreBilling.setAvailable(true);
        // A product missing from the catalogue also ends in a cancel, here with mark m2.
        SDKTxwyPassport.payWithProductIDv2(game, "nothing", "s1", "m2", 1, pay);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancelled m1", "cancelled m2"), heard);
        // An unpaid store answer is RESULT_CANCELED; it becomes a third cancel and clears the
        // IabPayment instance.
        assertEquals(Activity.RESULT_CANCELED, answerStore(payAt(0, 1)));
        assertNull(IabPayment.getInstance());
        // Paid, but the store's signature never verifies (no key is set, none is made).
        StoreBilling.setPaid(true);
        assertEquals(Activity.RESULT_OK, answerStore(payAt(0, 1)));
        // The RESULT_OK answer still adds cancelled m1 rather than a payment.
        assertEquals(Arrays.asList("cancelled m1", "cancelled m2", "cancelled m1", "cancelled m1"), heard);
    }

    @Test
    public void webPaymentCallbackReachesTxwyDidPay() {
        for (int thirdPay = 2; thirdPay <= 3; thirdPay++) {
            // Both web routes are reached with level 11. The page's WebView client is handed the
            // callback URL directly, which must finish the page.
            MainActivity page = Robolectric.buildActivity(MainActivity.class, payAt(thirdPay, 11).intent).setup().get();
            WebView web = (WebView) page.findViewById(XDHelper.getIdentifier(page, "wv_webview_show", "id"));
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "comet://sdk_payment_callback");
            assertTrue(page.isFinishing());
        }
        MainActivity page = Robolectric.buildActivity(MainActivity.class, payAt(2, 1).intent).setup().get();
        page.findViewById(XDHelper.getIdentifier(page, "close", "id")).performClick();
        // The double space shows that the web callback passes an empty product id to txwyDidPay;
        // closing the page gives the final cancel.
        assertEquals(Arrays.asList("paid  m1", "paid  m1", "cancelled m1"), heard);
    }

    private void waitFor(final int count) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Inventory answers may arrive off the main thread, so the wait polls the count
                // while idling the looper.
                return heard.size() >= count;
            }
        });
    }

    @Test
    public void productsFromTheStoreAndFromTheServer() throws Exception {
        List<String> asked = new ArrayList<>(skus);
        asked.add("nothing");
        SDKTxwyPassport.googleInventory(game, "s1", asked, "m1", inventory);
        // The extra unknown id adds no line: exactly the 25 catalogue entries come back.
        waitFor(25);
        assertEquals(25, heard.size());
        assertEquals("gem24 12.5 USD", heard.get(24));
        // From the cache, though billing is now unavailable; what it lacks then finds nothing.
        StoreBilling.setAvailable(false);
        SDKTxwyPassport.googleInventory(game, "s1", skus.subList(0, 1), "m1", inventory);
        SDKTxwyPassport.googleInventory(game, "s1", asked, "m1", inventory);
        // These two calls are asserted without waiting. gem0 comes from the cache filled above,
        // and the list with the unknown id gets the empty callback, "none".
        assertEquals(Arrays.asList("gem0 0.5 USD", "none"), heard.subList(25, 27));

        PassportServer server = PassportServer.start();
        try {
            // With txwy_server set, an APPID and THIRD_PAY 2, the list comes from the server:
            // 990000 micros in TWD reads as 0.99 TWD, the 28th line.
            TestSupport.setSetting("txwy_server", server.url());
            server.setInventory("app1", "[{\"productId\":\"web1\",\"price_amount_micros\":990000,\"price_currency_code\":\"TWD\"}]");
            SP.putString(game, Constants.APPID, "app1");
            SP.putInt(game, Constants.THIRD_PAY, 2);
            SDKTxwyPassport.googleInventory(game, "s1", skus, "m1", inventory);
            waitFor(28);
            assertEquals("web1 0.99 TWD", heard.get(27));
        } finally {
            server.stop();
        }
    }
}
