/*
 * Drives GetSkuDetailsCommand and StartPurchaseCommand against a BillingManager on a Robolectric
 * activity, and reads what the handlers were told from answers. Two static BillingClient flags
 * choose the behaviour: storeIsOld makes the ProductDetails feature check fail and sends
 * everything down the SkuDetails path, and purchasesPaid turns a cancelled purchase into a
 * success. The helpers clear answers and read its first entry right after the call, so they rely
 * on the client answering before the command returns.
 */
package com.alteza.sharedpayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.SActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Product queries and purchases as the game makes them, on both billing paths. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** The game's handlers: what they were told, in order. */
    private final List<String> answers = new ArrayList<>();
    private final Handlers handlers = new Handlers();
    private BillingManager billingManager;

    /**
     * One object serves both handler interfaces, and errors from either are recorded as "error
     * code message".
     */
    private class Handlers implements IUnityAndroidSkuDetailsHandler, IUnityAndroidStartPurchaseHandler {
        public void skuDetailsResponse(String json) { answers.add(json); }
        public void skuDetailsError(int code, String message) { answers.add("error " + code + " " + message); }
        public void startInAppPurchaseSuccess() { answers.add("success"); }
        public void startInAppPurchaseError(int code, String message) { answers.add("error " + code + " " + message); }
    }

    @Before
    public void createManager() {
        billingManager = new BillingManager(Robolectric.buildActivity(SActivity.class).setup().get());
    }

    /**
     * The flags are static and outlive a test, so each test starts with a current store and unpaid
     * purchases.
     */
    @After
    public void resetStore() {
        BillingClient.storeIsOld = false;
        BillingClient.purchasesPaid = false;
    }

    /**
     * Parses the first answer; if the query answered with an error string, the JSONArray
     * constructor throws.
     */
    private JSONArray query(int itemType, String ids) throws Exception {
        answers.clear();
        new GetSkuDetailsCommand(billingManager, handlers).querySkuDetailsAsync(itemType, ids);
        return new JSONArray(answers.get(0));
    }

    private String buy(String id) {
        answers.clear();
        // "player-7" is the developer payload, which shows up in the logged billing flow.
        new StartPurchaseCommand(billingManager, handlers).startInAppPurchase(id, "player-7");
        return answers.get(0);
    }

    private static void assertGemsSmall(JSONObject item) throws Exception {
        assertEquals("gems_small", item.getString("sku"));
        assertEquals("inapp", item.getString("type"));
        assertEquals("Small gem pack", item.getString("title"));
        assertEquals("$0.99", item.getString("price"));
        assertEquals(990000, item.getLong("priceAmountMicros"));
        assertEquals("USD", item.getString("priceCurrencyCode"));
    }

    @Test
    public void productDetailsQueryAnswersJsonForTheIdsOfTheTypeAsked() throws Exception {
        assertTrue(billingManager.isProductDetailsSupported());
        // vip_monthly is a subscription and unknown isn't a product, so an in-app query of four
        // ids returns two.
        JSONArray json = query(1, "gems_small\nstarter_pack\nvip_monthly\nunknown");
        assertEquals(2, json.length());
        assertGemsSmall(json.getJSONObject(0));
        assertEquals("starter_pack", json.getJSONObject(1).getString("sku"));
        assertEquals("EUR", json.getJSONObject(1).getString("priceCurrencyCode"));
    }

    @Test
    public void subscriptionJsonHasTheRecurringPriceItsPeriodAndTheFreeTrial() throws Exception {
        JSONArray json = query(2, "vip_monthly\nvip_yearly");
        JSONObject monthly = json.getJSONObject(0);
        assertEquals("$4.99", monthly.getString("price"));
        assertEquals(4990000, monthly.getLong("priceAmountMicros"));
        assertEquals("P1M", monthly.getString("subscriptionPeriod"));
        assertEquals("P3D", monthly.getString("freeTrialPeriod"));
        // The yearly plan has no free phase, so the key is absent rather than empty.
        assertFalse(json.getJSONObject(1).has("freeTrialPeriod"));
    }

    @Test
    public void oldStoreQueriesSkuDetailsWithTheSameKeys() throws Exception {
        BillingClient.storeIsOld = true;
        assertFalse(billingManager.isProductDetailsSupported());
        JSONArray json = query(1, "gems_small\ngems_large");
        assertEquals(2, json.length());
        assertGemsSmall(json.getJSONObject(0));
        assertEquals("gems_large", json.getJSONObject(1).getString("sku"));
    }

    @Test
    public void queryWithoutATypeAnswersDeveloperErrorOnBothPaths() {
        // Types 3 and 0 both leave the product type unset, and the two paths word the resulting
        // DEVELOPER_ERROR differently.
        new GetSkuDetailsCommand(billingManager, handlers).querySkuDetailsAsync(3, "gems_small");
        BillingClient.storeIsOld = true;
        new GetSkuDetailsCommand(billingManager, handlers).querySkuDetailsAsync(0, "gems_small");
        assertEquals(Arrays.asList("error 5 5: Product type must be set", "error 5 5: SKU type must be set"), answers);
    }

    @Test
    public void purchaseOfAQueriedProductAnswersUnpaidOrPaid() throws Exception {
        query(2, "vip_monthly");
        // Without purchasesPaid the flow answers USER_CANCELED. The log shows the product, the
        // first offer's token and the payload.
        assertEquals("error 1 1: User canceled", buy("vip_monthly"));
        String flow = ShadowLog.getLogsForTag("BillingClient").get(0).msg;
        assertEquals("launchBillingFlow [vip_monthly/vip_monthly:base] for player-7", flow);

        BillingClient.purchasesPaid = true;
        // The id differs in case from the queried one, and the purchase still finds it.
        assertEquals("success", buy("VIP_Monthly"));
    }

    @Test
    public void purchaseOnAnOldStoreUsesTheQueriedSkuDetails() throws Exception {
        BillingClient.storeIsOld = true;
        query(1, "gems_small");
        assertEquals("error 1 1: User canceled", buy("gems_small"));
        BillingClient.purchasesPaid = true;
        assertEquals("success", buy("gems_small"));
    }

    @Test
    public void purchaseOfAnIdNotQueriedAnswersDeveloperErrorWithoutBilling() throws Exception {
        query(1, "gems_small");
        assertEquals("error 5 Sku not cached gems_large", buy("gems_large"));
        BillingClient.storeIsOld = true;
        // gems_small was queried on the ProductDetails path, so the SkuDetails cache used on the
        // old store doesn't have it. Nothing reaches the billing client in either case.
        assertEquals("error 5 Sku not cached gems_small", buy("gems_small"));
        assertTrue(ShadowLog.getLogsForTag("BillingClient").isEmpty());
    }
}
