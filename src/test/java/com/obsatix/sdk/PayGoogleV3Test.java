/*
 * Drives the Google Play billing bridge through GameActivity and checks what reaches the game. The
 * UnityPlayer stub only logs, so toGame rebuilds the messages sent to the game from ShadowLog, and
 * loggedBilling reads billing states from the BillingClientLifecycle tag. Tests start the game,
 * then call BillingClientLifecycle's listener methods directly with OK and with ProductDetails and
 * Purchase objects made from raw JSON, because no store answers here. Whether Play services is
 * installed decides if a billing client is made, so each test that needs one installs the package
 * first.
 */
package com.obsatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.obsatix.base.Payment;
import com.obsatix.notifylib.GameActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayGoogleV3Test {
    /**
     * A successful result, passed straight into the listener callbacks.
     */
    private static final BillingResult OK =
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    @Before
    public void freshBilling() {
        // The app has one billing singleton per process; each test is a new process here.
        ReflectionHelpers.setStaticField(BillingClientLifecycle.class, "INSTANCE", null);
        // m_toBeConsumed is static as well, so without this a purchase cached by one test would be
        // found by the next.
        BillingClientLifecycle.m_toBeConsumed.clear();
    }

    private static void installPlayServices() {
        // GoogleSDKLoader returns this package's enabled flag, so the package must exist and
        // enabled must be true.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    private static BillingClientLifecycle startGame() {
        // setup() runs GameActivity.onCreate, which builds PayGoogleV3 and calls initSdk.
        Robolectric.buildActivity(GameActivity.class).setup();
        return BillingClientLifecycle.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Messages that reached the game's payment object through the given method. */
    private static List<String> toGame(String method) {
        // Matches the UnityPlayer stub's log format, so PaymentManager.OnPayFailed:
        // {"code":-999,...} yields {"code":-999,...}.
        String prefix = Payment.GAME_OBJECT + "." + method + ": ";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    private static boolean loggedBilling(String text) {
        // A substring match, so the text also matches longer log lines that contain it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingClientLifecycle")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static ProductDetails product(String json) throws Exception {
        // ProductDetails is built from its JSON through its declared String constructor, made
        // accessible by reflection.
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json);
    }

    private static Purchase purchase(String orderId, int state) throws Exception {
        JSONObject json = new JSONObject()
                .put("orderId", orderId)
                .put("packageName", "com.talvemex.ams.ptr")
                .put("productId", "gems_100")
                .put("purchaseTime", 1700000000000L)
                .put("purchaseState", state)
                .put("purchaseToken", "token-" + orderId)
                .put("obfuscatedAccountId", "uuid-7")
                .put("obfuscatedProfileId", "item-42");
        return new Purchase(json.toString(), "signature");
    }

    @Test
    public void gameActivityStartsBillingWhichIsNotReadyWithoutPlayStore() {
        installPlayServices();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();

        assertTrue(loggedBilling("BillingClient: Start connection..."));
        // Setup is expected to end with response code 3, after which GetIapReady must stay false.
        assertTrue(loggedBilling("onBillingSetupFinished: 3"));
        assertFalse(PayGoogleV3.GetIapReady());
        game.destroy();
        // GameActivity.onDestroy forwards to the loader, which must reach the billing lifecycle's
        // destroy step.
        assertTrue(loggedBilling("ON_DESTROY"));
    }

    @Test
    public void withoutPlayServicesNoClientIsMadeAndCallsReturnQuietly() {
        startGame();

        // Without installPlayServices the availability check returns false, so no client lifecycle
        // starts.
        assertFalse(loggedBilling("ON_CREATE"));
        assertFalse(PayGoogleV3.GetIapReady());
        // Each static entry point must return without error, and none may send anything to the
        // game, as the empty Unity log shows.
        PayGoogleV3.queryProductDetailsAsync("gems_100", "vip_month");
        PayGoogleV3.Purchase("gems_100", "item-42", "uuid-7");
        PayGoogleV3.ConsumeCallback("GPA.1", 1);
        PayGoogleV3.QueryLosterOrder();
        assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty());
    }

    @Test
    public void productAnswerSendsPriceListOnceAndSubscriptionTakesFirstPhase() throws Exception {
        installPlayServices();
        BillingClientLifecycle billing = startGame();
        ProductDetails gems = product("{\"productId\":\"gems_500\",\"type\":\"inapp\",\"title\":\"Gems\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$4.99\",\"priceAmountMicros\":4990000,"
                + "\"priceCurrencyCode\":\"USD\"}}");
        // The two pricing phases differ in price and currency, so the asserts show which phase is
        // read; the dollar sign next to EUR only serves to tell them apart.
        ProductDetails vip = product("{\"productId\":\"vip_month\",\"type\":\"subs\",\"title\":\"VIP\","
                + "\"subscriptionOfferDetails\":[{\"offerIdToken\":\"offer\",\"pricingPhases\":["
                + "{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"EUR\"},"
                + "{\"formattedPrice\":\"$9.99\",\"priceAmountMicros\":9990000,\"priceCurrencyCode\":\"USD\"}]}]}");

        billing.onProductDetailsResponse(OK, Arrays.asList(gems, vip));
        // A second answer must not send the list again, so the one message below still holds the
        // first answer's two products.
        billing.onProductDetailsResponse(OK, Collections.singletonList(gems));

        List<String> sent = toGame("OnQueryedIapList");
        assertEquals(1, sent.size());
        JSONArray list = new JSONArray(sent.get(0));
        assertEquals(2, list.length());
        assertEquals("gems_500", list.getJSONObject(0).getString("ProductId"));
        assertEquals("$4.99", list.getJSONObject(0).getString("DisplayPrice"));
        assertFalse(list.getJSONObject(0).getBoolean("IsSubscription"));
        JSONObject sub = list.getJSONObject(1);
        assertEquals("vip_month", sub.getString("ProductId"));
        // $0.99 and EUR come from the first phase, not $9.99 and USD from the second.
        assertEquals("$0.99", sub.getString("DisplayPrice"));
        assertEquals("EUR", sub.getString("CurrencyCode"));
        assertTrue(sub.getBoolean("IsSubscription"));
    }

    @Test
    public void purchaseOfProductNeverQueriedFails() throws Exception {
        installPlayServices();
        startGame();

        // The id was never delivered by a product answer, so exactly one failure with code -999 is
        // expected.
        PayGoogleV3.Purchase("never_queried", "item-42", "uuid-7");

        List<String> failed = toGame("OnPayFailed");
        assertEquals(1, failed.size());
        assertEquals(-999, new JSONObject(failed.get(0)).getInt("code"));
    }

    @Test
    public void paidPurchaseReachesGameAndPendingOneDoesNot() throws Exception {
        installPlayServices();
        BillingClientLifecycle billing = startGame();

        // The second purchase's state 4 is not PURCHASED, so only GPA.1 may reach the game.
        billing.onPurchasesUpdated(OK, Arrays.asList(
                purchase("GPA.1", Purchase.PurchaseState.PURCHASED), purchase("GPA.2", 4)));

        List<String> paid = toGame("OnPaySuccess");
        assertEquals(1, paid.size());
        JSONObject success = new JSONObject(paid.get(0));
        assertEquals("GPA.1", success.getString("orderId"));
        assertEquals("gems_100", success.getString("productId"));
        assertEquals("item-42", success.getString("itemId"));
        assertEquals("uuid-7", success.getString("uuid"));
        assertEquals("signature", success.getString("signature"));
    }

    @Test
    public void consumeTakesCachedPurchaseOnceAndReportsTheAnswer() throws Exception {
        installPlayServices();
        BillingClientLifecycle billing = startGame();
        billing.onPurchasesUpdated(OK, Collections.singletonList(purchase("GPA.3", Purchase.PurchaseState.PURCHASED)));
        // Earlier OnLogTrack messages are counted first, so the test can require exactly one new
        // message from the consume.
        int before = toGame("OnLogTrack").size();

        // The purchase update cached GPA.3 in m_toBeConsumed; consuming must take it out of that
        // cache.
        PayGoogleV3.ConsumeCallback("GPA.3", 1);
        assertFalse(BillingClientLifecycle.m_toBeConsumed.containsKey("GPA.3"));
        List<String> track = toGame("OnLogTrack");
        JSONObject answer = new JSONObject(track.get(track.size() - 1));
        assertEquals(before + 1, track.size());
        // No store connection is made here, so the consume answer is expected to carry
        // SERVICE_DISCONNECTED.
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, answer.getInt("code"));
        assertTrue(answer.getString("msg").contains("Consume Order failed"));

        // The entry is gone, so a second consume of the same order only reports a cache miss.
        PayGoogleV3.ConsumeCallback("GPA.3", 1);
        track = toGame("OnLogTrack");
        assertTrue(track.get(track.size() - 1).contains("cache purchase not match! orderId: GPA.3"));
    }

    @Test
    public void ownedPurchaseFromQueryReachesGame() throws Exception {
        installPlayServices();
        BillingClientLifecycle billing = startGame();

        // Owned purchases found by a query take the same path to OnPaySuccess as new ones.
        billing.onQueryPurchasesResponse(OK, Collections.singletonList(purchase("GPA.4", Purchase.PurchaseState.PURCHASED)));

        List<String> paid = toGame("OnPaySuccess");
        assertEquals(1, paid.size());
        assertEquals("GPA.4", new JSONObject(paid.get(0)).getString("orderId"));
    }
}
