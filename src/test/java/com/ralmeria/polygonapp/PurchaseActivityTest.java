/*
 * Drives PurchaseActivity under Robolectric, where no Play Store exists, so the activity's own
 * billing client never connects. Tests that need a shop swap in ReadyClient, which answers at once
 * with fixed products and no owned purchases while passing the purchase flow to the client it
 * replaced. Ownership follows BillingManager's static flags, which setFlag writes by reflection
 * and close resets. Toasts and list updates are checked only after the main looper is idled, and
 * log lines are matched exactly against ShadowLog, which open clears.
 */
package com.ralmeria.polygonapp;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    ActivityController<PurchaseActivity> controller;
    PurchaseActivity activity;

    /** A client that is connected and sells the given products, owning none; a purchase flow goes to the real library. */
    static class ReadyClient extends BillingClient {
        /**
         * The client the activity built, kept so launchBillingFlow still goes through the library
         * and meets the missing Play Store.
         */
        final BillingClient real;
        final List<SkuDetails> products;

        ReadyClient(BillingClient real, SkuDetails... products) {
            this.real = real;
            this.products = Arrays.asList(products);
        }

        /**
         * A fresh OK result for every answer this client gives.
         */
        static BillingResult ok() {
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        }

        @Override public boolean isReady() { return true; }
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        /**
         * An empty owned list, so no purchase is ever found as owned through this client.
         */
        @Override public Purchase.PurchasesResult queryPurchases(String type) { return new Purchase.PurchasesResult(ok(), new ArrayList<>()); }
        /**
         * Calls the listener on the calling thread before returning, with every product, whatever
         * skus the params name.
         */
        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) { listener.onSkuDetailsResponse(ok(), products); }
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return real.launchBillingFlow(activity, params); }
        @Override public BillingResult isFeatureSupported(String feature) { return ok(); }
        /**
         * Acknowledge and consume never call their listeners, so code waiting on them gets no
         * answer.
         */
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) { }
        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { }
        /**
         * Reports a finished setup at once, so a connect completes inside the call.
         */
        @Override public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(ok()); }
    }

    /**
     * Builds details from JSON in which only sku, title and price vary. Every product carries a
     * 990000-micro EUR amount, whatever the price text says. The SkuDetails constructor parses the
     * string and can throw, hence the throws clause.
     */
    static SkuDetails product(String sku, String title, String price) throws Exception {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"title\":\"" + title
                + "\",\"description\":\"More\",\"price\":\"" + price + "\",\"price_amount_micros\":990000,\"price_currency_code\":\"EUR\"}");
    }

    /**
     * Writes a private static boolean of BillingManager; the null receiver works only because the
     * field is static. The value outlives the activity, so close puts vertices back to false.
     */
    static void setFlag(String name, boolean value) throws Exception {
        Field flag = BillingManager.class.getDeclaredField(name);
        flag.setAccessible(true);
        flag.setBoolean(null, value);
    }

    /**
     * A result holding only a response code, as onPurchasesUpdated receives it in these tests.
     */
    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Before
    public void open() {
        // Cleared first so logged sees only what this test's activity writes.
        ShadowLog.clear();
        // setup runs the activity through create, start and resume and makes it visible, so the
        // billing manager has already tried to connect when each test begins.
        controller = Robolectric.buildActivity(PurchaseActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() throws Exception {
        // Runs the rest of the lifecycle, then resets the flag that the ownership and consume
        // tests set.
        controller.pause().stop().destroy();
        setFlag("vertices", false);
    }

    RecyclerView list() {
        return activity.findViewById(R.id.products_recyclerview);
    }

    /**
     * True only when a line under the tag matches the message exactly.
     */
    boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    void loadProducts(SkuDetails... products) {
        // Wraps the existing client instead of dropping it, so a buy still reaches the library.
        activity.billingManager.billingClient = new ReadyClient(activity.billingManager.billingClient, products);
        activity.findViewById(R.id.load_products_button).performClick();
        // Runs anything the click posted to the main thread before the test checks the toast and
        // the list.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void shopOpensWithoutPlayStoreAndResumesSafely() {
        // The same message shows here under the Billing tag, and under BillingManager when connect
        // is called again in connectHandlesUnavailableBillingAndDestroyKeepsClientNotReady.
        assertTrue(logged("Billing", "Billing API version is not supported for the type requested"));
        assertFalse(activity.billingManager.billingClient.isReady());
        assertTrue(activity.findViewById(R.id.load_products_button).isShown());
        assertTrue(activity.findViewById(R.id.consume_button).isShown());
        assertNull(list().getAdapter());
        // Pausing and resuming while billing is still unavailable must not build the list.
        controller.pause().resume();
        assertNull(list().getAdapter());
    }

    @Test
    public void loadButtonWaitsForClientAndRefreshesListWhenReady() throws Exception {
        // With the real client not ready, the click neither fills the list nor shows a toast.
        activity.findViewById(R.id.load_products_button).performClick();
        assertNull(list().getAdapter());
        assertNull(ShadowToast.getTextOfLatestToast());
        loadProducts(product("vertices_100", "100 vertices", "0,99 €"), product("big_radius", "Big radius", "1,99 €"));
        assertEquals("List refreshed !", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void productRowsShowTitlePriceAndOwnership() throws Exception {
        // Set before loading: ReadyClient owns nothing, so the Owned text can come only from this
        // flag.
        setFlag("vertices", true);
        loadProducts(product("vertices_100", "100 vertices", "0,99 €"), product("big_radius", "Big radius", "1,99 €"));
        // Two children means the rows were laid out, not just counted by the adapter.
        assertEquals(2, list().getChildCount());
        String[][] rows = {{"100 vertices", "0,99 €", "Owned"}, {"Big radius", "1,99 €", "Not owned"}};
        for (int row = 0; row < 2; row++) {
            assertEquals(rows[row][0], ((TextView) list().getChildAt(row).findViewById(R.id.product_title)).getText().toString());
            assertEquals(rows[row][1], ((TextView) list().getChildAt(row).findViewById(R.id.product_price)).getText().toString());
            assertEquals(rows[row][2], ((TextView) list().getChildAt(row).findViewById(R.id.product_owned)).getText().toString());
        }
    }

    @Test
    public void buyLaunchesBillingFlowThatFindsNoPlayStore() throws Exception {
        loadProducts(product("vertices_100", "100 vertices", "0,99 €"));
        // The row's buy button hands the flow to the real client, which has no Play Store to
        // reach, and the vertices flag stays false.
        list().getChildAt(0).findViewById(R.id.product_buy_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.google_play_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingManager.isVertices());
    }

    @Test
    public void purchaseResultsSetNoFlagWithoutValidSignatureAndShowTheirMessages() throws Exception {
        BillingManager manager = activity.billingManager;
        // A purchase in state 0 for vertices_100 whose signature does not verify against the app's
        // key.
        Purchase unsigned = new Purchase("{\"orderId\":\"1\",\"packageName\":\"com.ralmeria.polygonapp\",\"productId\":\"vertices_100\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token\"}", "c2lnbmF0dXJl");
        // Even with an OK result, this purchase sets no flag, because it fails the signature
        // check.
        manager.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(unsigned));
        assertFalse(BillingManager.isVertices());
        // Each failing response code is paired with the toast text it produces.
        int[][] messages = {{BillingResponseCode.USER_CANCELED, R.string.purchase_canceled},
                {BillingResponseCode.SERVICE_UNAVAILABLE, R.string.network_service_unavailable},
                {BillingResponseCode.ITEM_ALREADY_OWNED, R.string.already_purchased},
                {BillingResponseCode.DEVELOPER_ERROR, R.string.error_occured}};
        for (int[] message : messages) {
            manager.onPurchasesUpdated(result(message[0]), null);
            assertEquals(activity.getString(message[1]), ShadowToast.getTextOfLatestToast());
        }
        // An OK result with no purchase list sets no flag either.
        manager.onPurchasesUpdated(result(BillingResponseCode.OK), null);
        assertFalse(BillingManager.isVertices());
    }

    @Test
    public void consumeWaitsForClientAndNeedsPurchaseList() throws Exception {
        setFlag("vertices", true);
        // The client is not ready, so the click leaves the flag set.
        activity.findViewById(R.id.consume_button).performClick();
        assertTrue(BillingManager.isVertices());
        // Called directly, it finds no purchase list, logs that and consumes nothing, so the flag
        // survives.
        activity.billingManager.consumeAllPurchases();
        assertTrue(logged("BillingManager", "mPurchasesList was Null, nothing to consume"));
        assertTrue(BillingManager.isVertices());
    }

    @Test
    public void connectHandlesUnavailableBillingAndDestroyKeepsClientNotReady() {
        // Cleared again so that only this connect call's log is matched, not the one from setup.
        ShadowLog.clear();
        BillingClient client = activity.billingManager.billingClient;
        activity.billingManager.connect();
        assertTrue(logged("BillingManager", "Billing API version is not supported for the type requested"));
        // destroy keeps the same client in place rather than setting it to null.
        activity.billingManager.destroy();
        assertSame(client, activity.billingManager.billingClient);
        assertNotNull(activity.billingManager.billingClient);
    }
}
