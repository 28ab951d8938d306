/*
 * Wraps the Play Billing client in a single shared object that connects to the billing service,
 * loads product prices, starts purchases and passes results to the native Payment layer. Create
 * builds the client and connects. A successful setup then queries owned in-app purchases, so
 * purchases that were paid but not consumed are reported again. Price queries go through
 * queryProductList, which picks the product-details path or the older sku-details path by feature
 * support; the matching callback caches each detail object in a static map and sends the new
 * prices to Payment. launchBillingFlow reads the same map, so prices must be queried before a
 * purchase can start. Purchased items are reported through Payment.callPaySuccess and held in
 * m_toBeConsumed by order id until handlePurchase or consumeV2PayLostOrder consumes them.
 */
package com.obsatix.sdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obsatix.base.Payment;
import com.obsatix.base.PurchasePriceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object is the listener for every billing callback, so each kind of response reaches the same
 * method whichever call started it.
 */
public class BillingClientLifecycle implements
        PurchasesUpdatedListener,
        PurchasesResponseListener,
        BillingClientStateListener,
        SkuDetailsResponseListener,
        ProductDetailsResponseListener
{
    /**
     * A compile-time true constant read by debugPayLog, so every debug message is written to the
     * log.
     */
    public static final boolean OpenDebugLog         = true;
    private static final String TAG                  = "BillingClientLifecycle";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile BillingClientLifecycle INSTANCE;
    /**
     * Context given to the billing client builder in Create; set once from the first getInstance
     * call.
     */
    private              Application app;
    /**
     * Null until Create runs, and the public methods return early or do nothing while it is null.
     * Destroy ends the connection but keeps the reference, so after that only isReady checks and
     * the library's result codes show the closed state.
     */
    private              BillingClient billingClient;
    /**
     * Set by an OK setup and cleared only when reconnect attempts run out; read by IapIsReady.
     */
    private boolean          IsInitSuccess;
    /**
     * Reset to 0 by each OK setup and raised by onBillingServiceDisconnected after each retry it
     * starts.
     */
    private int              TryConnectCount;  //重连计数
    /**
     * Purchases reported as successful but not yet consumed, keyed by order id.
     * CallPaySuccessToUnity fills it, and handlePurchase and consumeV2PayLostOrder remove one
     * entry per consume. A second report of the same order id replaces the stored purchase. Being
     * static, it is not tied to any one instance.
     */
    static  Map<String, Purchase> m_toBeConsumed        = new HashMap<>();
    /**
     * Filled only by onProductDetailsResponse and read by launchBillingFlowV6. Entries are never
     * replaced or removed, so the first details received for an id are kept for the life of the
     * process.
     */
    private static final Hashtable<String, ProductDetails> sIapProductIdDetailsMap = new Hashtable<>(64);  // 2.0 pay new interface version 6
    /**
     * Filled by onSkuDetailsResponse and read by launchBillingFlowV5Low, under the same rule that
     * the first entry for an id is kept.
     */
    private static final Hashtable<String, SkuDetails> sIapSkuDetailsMap = new Hashtable<>(64);  // 1.0 pay

    /**
     * Code sent with failures and track messages that have no billing response code of their own;
     * the constructor sets it to -999.
     */
    private int UnDefineErrorCode;
    /**
     * The unsynchronized first check keeps later calls lock-free, and the second check inside the
     * lock stops two threads that both saw null from each creating an object. The application
     * argument is used only on the first call; later calls get the existing object whatever they
     * pass.
     */
    public static BillingClientLifecycle getInstance(Application application)
    {
        if (null == INSTANCE) {
            synchronized (BillingClientLifecycle.class) {
                if (null == INSTANCE) {
                    INSTANCE = new BillingClientLifecycle(application);
                }
            }
        }
        return INSTANCE;
    }
    /**
     * Private, so getInstance is the only way to build one. No billing client exists yet; Create
     * must run before any query or purchase.
     */
    private BillingClientLifecycle(Application application)
    {
        IsInitSuccess = false;
        TryConnectCount = 0;
        UnDefineErrorCode = -999;
        app = application;
    }

    public void Create()
    {
        try {
            debugPayLog("ON_CREATE");
            // This object receives purchase updates. Enabling pending purchases lets the library
            // deliver purchases in the PENDING state, which processPurchases passes over. Each
            // call builds a new client and replaces the field.
            billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
            if (!billingClient.isReady()) {
                debugPayLog("BillingClient: Start connection...");
                // The connection result arrives later in onBillingSetupFinished or
                // onBillingServiceDisconnected; until then IsInitSuccess stays false.
                billingClient.startConnection(this);
            }
        } catch(Exception ex) {
            // Errors from building or connecting are printed and swallowed, and later calls then
            // see whatever the field holds.
            ex.printStackTrace();
        }
    }
    public void Destroy()
    {
        try {
            debugPayLog("ON_DESTROY");
            // Returns when Create never ran. A client that is already closed is left alone;
            // otherwise endConnection releases the service binding.
            if (billingClient == null) return;
            if (billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
                debugPayLog("BillingClient can only be used once -- closing connection");
                billingClient.endConnection();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean IapIsReady()
    {
        // True once onBillingSetupFinished reported OK, until reconnecting gives up.
        return IsInitSuccess;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        try {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            debugPayLog("onBillingSetupFinished: " + responseCode + " " + debugMessage);
            // Only an OK setup marks the client ready. Any other code leaves IsInitSuccess
            // unchanged and starts no retry here, because retries come only from
            // onBillingServiceDisconnected.
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                IsInitSuccess = true;
                // Clearing the count gives each fresh connection its own full set of reconnect
                // attempts.
                TryConnectCount = 0;
                debugPayLog("onBillingSetupFinished: check lost Order");
                // Querying owned in-app purchases right after connecting reports again any
                // purchase that was paid but not consumed, for example when the app closed before
                // handlePurchase ran.
                queryPurchases();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public  void onBillingServiceDisconnected()
    {
        try {
            debugPayLog("onBillingServiceDisconnected");
            // A disconnect reported before Create, or while the client still reports ready, is
            // ignored.
            if (billingClient == null) return;
            if (!billingClient.isReady())
            {
                // Retries run while the count is 0 to 3, so at most four reconnect attempts follow
                // the last successful setup, which resets the count.
                if ( TryConnectCount > 3 )
                {
                    debugPayLog("onBillingServiceDisconnected :Retry connection max");
                    // Once the attempts are used up, the client is marked not ready and this
                    // method makes no further attempt.
                    IsInitSuccess = false;
                    return;
                }

                debugPayLog("onBillingServiceDisconnected :Retry To Start connection...");
                billingClient.startConnection(this);
                TryConnectCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //仅查1.0的数据
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        try {
            // Callback of querySkuDetails, used when product details are not supported
            debugPayLog("querySkuDetailsAsync  onSkuDetailsResponse callBack");

            // With no result there is no code to act on, so nothing is sent to Payment or tracked.
            if (billingResult == null) {
                debugPayLog("onSkuDetailsResponse: null BillingResult");
                return;
            }

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            debugPayLog("onSkuDetailsResponse: " + responseCode + " " + debugMessage);

            try {

                // Only OK is handled inside the switch; every other code falls through to the
                // tracking call below.
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        // Holds only the ids this response adds to the cache, so Payment receives
                        // only prices it has not seen. Example: querying "a,b" and later "b,c"
                        // reports a and b the first time and only c the second time.
                        List<PurchasePriceInfo> iapList = new ArrayList<>();
                        if (skuDetailsList == null) {
                            debugPayLog("onSkuDetailsResponse: null SkuDetails list");
                        } else {
                            debugPayLog("onSkuDetailsResponse: skuDetailsList list :"+ skuDetailsList.size());

                            for (SkuDetails details : skuDetailsList)
                            {
                                String ProductId = details.getSku();
                                // An id already in the cache is skipped, so a repeated query
                                // neither updates the stored details nor sends its price again.
                                if (!sIapSkuDetailsMap.containsKey(ProductId))
                                {
                                    PurchasePriceInfo purchasePriceInfo = new PurchasePriceInfo();
                                    purchasePriceInfo.ProductId = ProductId;
                                    purchasePriceInfo.DisplayPrice = details.getPrice();
                                    purchasePriceInfo.CurrencyCode = details.getPriceCurrencyCode();
                                    // SUBS sets the subscription flag; INAPP and any other type
                                    // count as one-time products.
                                    if ( BillingClient.SkuType.SUBS.equals(details.getType()))
                                    {
                                        purchasePriceInfo.IsSubscription = true;
                                    }
                                    else
                                    {
                                        purchasePriceInfo.IsSubscription = false;
                                    }
                                    iapList.add(purchasePriceInfo);
                                    // Caching the details here is what lets launchBillingFlowV5Low
                                    // find this id later.
                                    sIapSkuDetailsMap.put(ProductId,details);
                                }
                                else
                                {
                                    debugPayLog("onSkuDetailsResponse: sku["+ProductId+"] exist, should not add to cache map;");
                                }
                            }
                            debugPayLog("onSkuDetailsResponse: iapList count " + iapList.size());
                            debugPayLog("onSkuDetailsResponse: sIapSkuDetailsMap count " + sIapSkuDetailsMap.size());
                        }
                        debugPayLog( "payInfo：" + iapList.size());
                        // An empty list, whether from a null result list or because every id was
                        // already cached, is not sent to Payment.
                        if (iapList.size() > 0) {
                            Payment.nativeOnQueryedIapList(iapList);
                        }
                        // Returning here keeps the OK case away from the failure tracking below.
                        return;
                }
                // A non-OK query code is only tracked; it is not reported as a pay failure.
                LogTrackToUnity(responseCode, "onSkuDetailsResponse = debugMessage: " + debugMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //2.0 pay process
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        try {
            debugPayLog("queryProductDetailsAsync  onProductDetailsResponse callBack");

            if (billingResult == null) {
                debugPayLog("onProductDetailsResponse: null BillingResult");
                return;
            }

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            debugPayLog("onProductDetailsResponse: " + responseCode + " " + debugMessage);

            try {
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.OK:
                        // Follows the same rules as the sku callback: the first details for an id
                        // are kept and only newly added ids are reported.
                        List<PurchasePriceInfo> iapList = new ArrayList<>();
                        if (productDetailsList == null) {
                            debugPayLog("onProductDetailsResponse: null productDetailsList list");
                        } else {
                            debugPayLog("onProductDetailsResponse: null productDetailsList list :"+productDetailsList.size());
                            for (ProductDetails productDetail : productDetailsList) {
                                String productId = productDetail.getProductId();
                                // Keyed by the id from the details, which launchBillingFlowV6
                                // later looks up with the productId passed to launchBillingFlow.
                                if (!sIapProductIdDetailsMap.containsKey(productId))
                                {
                                    PurchasePriceInfo purchasePriceInfo = new PurchasePriceInfo();
                                    purchasePriceInfo.ProductId = productDetail.getProductId();
                                    // Subscription prices sit in the pricing phases of an offer,
                                    // while one-time prices sit in a single offer object, so the
                                    // two types read price and currency from different places.
                                    if ( BillingClient.ProductType.SUBS.equals(productDetail.getProductType())) {
                                        debugPayLog("onProductDetailsResponse: productDetail :" + productDetail.toString());

                                        purchasePriceInfo.IsSubscription = true;
                                        List<ProductDetails.SubscriptionOfferDetails> subDetails = productDetail.getSubscriptionOfferDetails();
                                        // The shown price and currency come from the first pricing
                                        // phase of the first offer. A subscription with no offer is
                                        // skipped: neither cached nor sent.
                                        if (subDetails == null || subDetails.isEmpty()) continue;
                                        // Only index 0 of both lists is read, so later offers and
                                        // later phases of the first offer do not affect the shown
                                        // price. launchBillingFlowV6 buys with that same first
                                        // offer.
                                        ProductDetails.PricingPhase pricePhase = subDetails.get(0).getPricingPhases().getPricingPhaseList().get(0);

                                        //通过FormattedPrice接口获取展示价格
                                        purchasePriceInfo.DisplayPrice= pricePhase.getFormattedPrice();
                                        //通过PriceCurrencyCode获取货币代码
                                        purchasePriceInfo.CurrencyCode = pricePhase.getPriceCurrencyCode();
                                    }
                                    else {
                                        purchasePriceInfo.IsSubscription = false;
                                        ProductDetails.OneTimePurchaseOfferDetails oneOfferDetail = productDetail.getOneTimePurchaseOfferDetails();
                                        //通过FormattedPrice接口获取展示价格
                                        purchasePriceInfo.DisplayPrice= oneOfferDetail.getFormattedPrice();
                                        //通过PriceCurrencyCode获取货币代码
                                        purchasePriceInfo.CurrencyCode = oneOfferDetail.getPriceCurrencyCode();
                                    }
                                    iapList.add(purchasePriceInfo);
                                    // launchBillingFlowV6 depends on this entry to start a
                                    // purchase for the id.
                                    sIapProductIdDetailsMap.put(productId,productDetail);
                                }
                                else
                                {
                                    debugPayLog("onProductDetailsResponse: sku["+productId+"] exist, should not add to cache map;");
                                }
                            }
                            debugPayLog("onProductDetailsResponse: iapList count " + iapList.size());
                            debugPayLog("onProductDetailsResponse: sIapProductIdDetailsMap count " + sIapProductIdDetailsMap.size());
                        }
                        debugPayLog( "payInfo：" + iapList.size());
                        if (iapList.size() > 0) {
                            Payment.nativeOnQueryedIapList(iapList);
                        }
                        return;
                }

                // As in the sku callback, other codes are tracked only.
                LogTrackToUnity(responseCode, "onProductDetailsResponse = debugMessage: " + debugMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Queries in-app products only, not subscriptions. Skipped silently when the client is missing
     * or not ready, which is why onBillingSetupFinished calls it only after an OK setup. The
     * result arrives in onQueryPurchasesResponse.
     */
    public void queryPurchases() {
        try
        {
            debugPayLog("queryPurchases: INAPP");
            if (null == billingClient) return;
            if (!billingClient.isReady()) {
                debugPayLog("queryPurchases: BillingClient is not ready");
                return;
            }

            QueryPurchasesParams  param= QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            billingClient.queryPurchasesAsync(param,BillingClientLifecycle.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //这里补单接口通用 queryPurchases  processPurchases
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult,
                                         List<Purchase> purchases) {
        // A non-null list is processed whatever the response code. With a null list: a null result
        // goes to processPurchases, which only logs; a non-OK code is tracked; an OK code does
        // nothing.
        if (purchases != null)
        {
            processPurchases(purchases);
        }
        else if (billingResult == null) {
                debugPayLog("queryPurchases:result.purchase result is null");
                processPurchases(null);
        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            debugPayLog("onQueryPurchasesResponse DebugMessage:" + billingResult.getDebugMessage());
            LogTrackToUnity(billingResult.getResponseCode(), "onQueryPurchasesResponse DebugMessage:" + billingResult.getDebugMessage());

        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list)
    {
        try {
            if (billingResult == null) {
                debugPayLog("onPurchasesUpdated: null BillingResult");
                return;
            }

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            // Stays empty for codes without their own message below, so their failure report
            // carries only the code and the library's debug message.
            String failedMsg = "";
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK: //pay success
                    if (list == null) {
                        debugPayLog("onPurchasesUpdated: null purchase list");
                        processPurchases(null);
                    } else {
                        // processPurchases checks each purchase's state, and only purchased ones
                        // reach Payment.
                        processPurchases(list);
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED://cancel pay
                    failedMsg = "onPurchasesUpdated: User canceled the purchase";
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    failedMsg = "onPurchasesUpdated: The user already owns this item";
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    failedMsg = "onPurchasesUpdated: Developer error means that Google Play " +
                                "does not recognize the configuration. If you are just getting started, " +
                                "make sure you have configured the application correctly in the " +
                                "Google Play Console. The SKU product ID must match and the APK you " +
                                "are using must be signed with release keys."  ;

                    break;
                default:
                    break;
            }
            // Every non-OK code, including a cancel or an item already owned, goes to Payment as a
            // pay failure. Example: a cancel gives a message holding the code, the cancel text and
            // the debug message.
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                debugPayLog("responseCode: " + responseCode + "  failedMsg: " + failedMsg + "  debugMessage: " + debugMessage);
                CallPayFailedToUnity(responseCode, "onPurchasesUpdated  failedMsg: " + failedMsg + "   debugMessage: " + debugMessage);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void processPurchases(List<Purchase> purchases)
    {
        try {
            // Null is a normal input from three callers and only produces a log line.
            if ( purchases == null )
            {
                debugPayLog("processPurchases: with no purchases");
                return;
            }

            debugPayLog("processPurchases: " + purchases.size() + " purchase(s)");
            // Nothing here acknowledges or consumes a purchase; that happens only when
            // handlePurchase or consumeV2PayLostOrder is called with the order.
            for ( Purchase purchase : purchases )
            {
                int state = purchase.getPurchaseState();
                debugPayLog("processPurchases: getPurchaseState = " + state);
                // Only the PURCHASED state goes on to Payment; PENDING and any other state are not
                // reported.
                if ( state == Purchase.PurchaseState.PURCHASED) //主动购买/恢复购买
                {
                    //将购买信息发给unity进行校验 ，client不进行校验
                    CallPaySuccessToUnity(purchase);

                }
                else if ( state == Purchase.PurchaseState.PENDING)//current total pending  purchase
                {
                    //挂单 但是还没付款完成 购买方式需要一段时间；
                }

                //当前只支持framework消耗 不做acknow确认
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON object with PayChannel 1, the code and the message, and passes its text to
     * Payment.LogTrackToUnity. Example: code -999 with message m gives the keys PayChannel 1, code
     * -999 and msg m. Only JSON errors are caught here.
     */
    private void LogTrackToUnity(int ErrorCode ,String ErrorMessage)
    {
        try {
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("PayChannel", 1);  // Google Pay Channel always is 1 not channelCode
            jsonInfo.put("code", ErrorCode);
            jsonInfo.put("msg", ErrorMessage);
            debugPayLog("LogTrackToUnity json = " + jsonInfo.toString());

            Payment.LogTrackToUnity(jsonInfo.toString());
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Puts the code in front of the message, so code 1 with message x becomes "responseCode : 1
     * x", then passes the code and the text to Payment.callPayFailed.
     */
    private void CallPayFailedToUnity(int ResponseCode , String FailMessage)
    {
        Payment.callPayFailed(ResponseCode, "responseCode : " + ResponseCode + "  " + FailMessage);
    }
    private void CallPaySuccessToUnity(Purchase purchase)
    {
        if(purchase == null) return;
        try {
            String orderId = purchase.getOrderId();
            // Only the first product id is read, so a purchase holding several products is
            // reported under its first one.
            String productId =  purchase.getProducts().get(0);
            String token = purchase.getPurchaseToken();
            String signature = purchase.getSignature();
            Long purchaseTime = purchase.getPurchaseTime();
            String payload =purchase.getDeveloperPayload() ;
            // The boxed purchase time goes to Payment as its decimal string.
            String purchaseOrderTime = purchaseTime.toString();
            // Cached before Payment is called, so a consume request made in response to that call
            // already finds the order.
            m_toBeConsumed.put(orderId,purchase);
            String uuid = "";
            // A non-empty developer payload marks the order with the fixed uuid V2PayUser and
            // sends a track message saying it needs consuming.
            if(!TextUtils.isEmpty(payload)) //payload 用于判定V2版本的Pay订单
            {
                uuid = "V2PayUser";
                LogTrackToUnity(UnDefineErrorCode,
                        "exist v2 paied order, need to consume , purchase = " + purchase);
            }
            String itemId =  payload;
            if ( purchase.getAccountIdentifiers() != null)
            {
                AccountIdentifiers acc = purchase.getAccountIdentifiers();
                if (!TextUtils.isEmpty(acc.getObfuscatedProfileId()))
                {
                    itemId = acc.getObfuscatedProfileId();
                }
                if (!TextUtils.isEmpty(acc.getObfuscatedAccountId()))
                {
                    uuid   = acc.getObfuscatedAccountId();
                }
                LogTrackToUnity(UnDefineErrorCode,
                  "CallPaySuccessToUnity : purchase.getAccountIdentifiers() itemId = " + itemId
                        +  " uuid = "+  uuid
                        +  "  orderId= " + orderId
                        +  "  token="+token
                        +  "  productId+"+productId);
            }
            else{
                LogTrackToUnity(UnDefineErrorCode,
                        "CallPaySuccessToUnity : purchase.getAccountIdentifiers() == null orderId=" + orderId +  "  token="+token
                                +  "  productId+"+productId);
            }

            DebugLogPurchase(purchase);

            // Passes the order id, the time text, the product id, itemId, the raw purchase JSON,
            // the signature and uuid, in that order.
            Payment.callPaySuccess(orderId, purchaseOrderTime, productId,
                                    itemId,
                                    purchase.getOriginalJson(),
                                    signature,
                                    uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes a purchase that the caller passes in, but only if a purchase with the same order id
     * is still in the cache.
     */
    public void consumeV2PayLostOrder(Purchase purchase)
    {
        try
        {
            if ( null == billingClient )
            {
                debugPayLog("consumeV2PayLostOrder: billingClient = null orderId: " + purchase.getOrderId());
                return;
            }
            // Orders are cached by CallPaySuccessToUnity and removed here before consuming
            if (m_toBeConsumed.isEmpty() || m_toBeConsumed.get(purchase.getOrderId()) == null) {
                debugPayLog("consumeV2PayLostOrder callback error : cache purchase not match! purchase: " + purchase);
                LogTrackToUnity(UnDefineErrorCode,
                        "consumeV2PayLostOrder error : cache purchase not match! purchase: " +  purchase );
                return;
            }

            DebugLogPurchase(purchase);
            // Removed before the consume starts, so a second call for the same order is rejected
            // as not matching, whether this consume is still pending or has failed.
            m_toBeConsumed.remove(purchase.getOrderId());

            // The consume uses the purchase token; the order id serves only for the cache lookup
            // and the logs.
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            debugPayLog("consumeV2PayLostOrder orderId: " + purchase.getOrderId());
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken)
                {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    // The result is only logged and tracked; a failure leads to no retry and does
                    // not put the order back in the cache.
                    if ( responseCode == BillingClient.BillingResponseCode.OK )
                    {
                        debugPayLog("consumeV2PayLostOrder success: " + responseCode + " " + debugMessage);
                        LogTrackToUnity(responseCode,
                                "consumeV2PayLostOrder Order success ! purchase: " + purchase );

                    }
                    else
                    {
                        debugPayLog("consumeV2PayLostOrder failed: " + responseCode + " " + debugMessage);
                        LogTrackToUnity(responseCode,
                                "consumeV2PayLostOrder Order failed : debugMessage :" + debugMessage + "purchase: " + purchase );

                    }
                }
            };
            // Asynchronous: the method returns before the listener runs.
            billingClient.consumeAsync(consumeParams, listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void DebugLogPurchase(Purchase purchase)
    {
        if(purchase == null) return;
        try {
            String orderId = purchase.getOrderId();
            String packageName = purchase.getPackageName();
            String productId =  purchase.getProducts().get(0);
            String token = purchase.getPurchaseToken();
            String signature = purchase.getSignature();
            Long purchaseTime = purchase.getPurchaseTime();
            String payload =purchase.getDeveloperPayload() ;
            String purchaseOrderTime = purchaseTime.toString();
            AccountIdentifiers acc = purchase.getAccountIdentifiers();
            debugPayLog("DebugLogPurchase: \n" +
                        " orderId: " + orderId
                    + "\n packageName: " + packageName
                    + "\n productId: " + productId
                    + "\n token: " + token
                    + "\n signature: " + signature
                    + "\n payload: " + payload
                    + "\n purchaseTime: " + purchaseOrderTime
                    + "\n itemId: " + acc.getObfuscatedProfileId()
                    + "\n uuid: " + acc.getObfuscatedAccountId() );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes a purchase reported earlier through CallPaySuccessToUnity, found by its order id.
     * isConsume appears only in logs and track messages, and every value, including ones outside 1
     * to 3, leads to the same consume.
     */
    public void handlePurchase(String OrderId , int isConsume)
    {
        try
        {

            if ( null == billingClient )
            {
                debugPayLog("handlePurchase: billingClient = null orderId: " + OrderId);
                return;
            }
            // Orders are cached by CallPaySuccessToUnity and removed here before consuming
            if (m_toBeConsumed.isEmpty() || m_toBeConsumed.get(OrderId) == null) {
                debugPayLog("Consume callback error : cache purchase not match! orderId: " + OrderId);
                LogTrackToUnity(UnDefineErrorCode,
                        "Consume Order error : cache purchase not match! orderId: " +  OrderId + " consumeState: " + isConsume);
                return;
            }

            switch (isConsume)
            {
                case 1:
                    debugPayLog("Consume callback : consume state:" +  isConsume);
                    break;
                case 2:
                    debugPayLog("Consume callback : consume state:" +  isConsume);
                    break;
                case 3:
                    debugPayLog("Consume callback : consume state:" +  isConsume);
                    break;
                default:
                    debugPayLog("Consume callback : consume state:" + isConsume);
                    break;
            }

            // Taken from the cache rather than passed in, so the token consumed is the one stored
            // for this order id.
            Purchase purchase = m_toBeConsumed.get(OrderId);

            DebugLogPurchase(purchase);
            // Removed before the consume result is known, so after a failed consume the order
            // stays out of the cache until a later owned-purchase query reports it again.
            m_toBeConsumed.remove(purchase.getOrderId());

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            debugPayLog("handlePurchase orderId: " + OrderId);
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken)
                {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    // As in the lost-order path, the outcome is only logged and tracked.
                    if ( responseCode == BillingClient.BillingResponseCode.OK )
                    {
                        debugPayLog("handlePurchase success: " + responseCode + " " + debugMessage);
                        LogTrackToUnity(responseCode,
                                "Consume Order success ! orderId: " + OrderId + " consumeState: " + isConsume + "  purchase" + purchase );

                    }
                    else
                    {
                        debugPayLog("handlePurchase failed: " + responseCode + " " + debugMessage);
                        LogTrackToUnity(responseCode,
                                "Consume Order failed : debugMessage :" + debugMessage + "orderId: " + OrderId + " consumeState: " + isConsume + "  purchase" + purchase );

                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no client. Any code other than OK from the feature check counts
     * as unsupported and selects the sku path.
     */
    public boolean GetProductDetailsSupported()
    {
        if (billingClient == null)
            return false;
        boolean showProductDetails = false;
//        建议开发者使用新接口
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            showProductDetails = true;
        }

        debugPayLog("queryProductDetailsAsync  GetProductDetailsSupported =  " + showProductDetails + "  "+ billingResult.getResponseCode() );
        return showProductDetails;
    }
    /**
     * Chooses the query path on each call from the feature check. The cache it fills matches the
     * one launchBillingFlow reads only if the check gives the same answer both times.
     */
    public void queryProductList(String productID, boolean isSubscription)
    {
        try {
            if (billingClient == null) return;

            debugPayLog("queryProductDetailsAsync  productIDContext = "+ productID);

            boolean showProductDetails = GetProductDetailsSupported();

            if(!showProductDetails ){
                querySkuDetails(productID, isSubscription);
            }
            else
            {
                queryProductDetailsAsync(productID, isSubscription);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void querySkuDetails(String productIDContext, boolean isSubscription)
    {
        try {
            if (billingClient == null) return;


            debugPayLog("querySkuDetails  productIDContext = "+ productIDContext);
            List<String> productIDList = new ArrayList<>();
            if (!TextUtils.isEmpty(productIDContext))
            {
                // Ids are split on commas without trimming, so "a, b" asks for "a" and " b". An
                // empty or null string leaves the list empty, and unlike the product-details path
                // the query is still sent.
                String productIDs[] = productIDContext.split(",");
                for (String id : productIDs)
                {
                    productIDList.add(id);
                }
            }

            // One type applies to every id in a request, so subscriptions and one-time products
            // need separate calls.
            String productType = isSubscription ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
            // Build a new SkuDetailsParams instance and set the skusList and type.
            SkuDetailsParams.Builder params =
                    SkuDetailsParams.newBuilder()
                            .setType(productType)
                            .setSkusList(productIDList);

            // Query the purchase async, the callBack is SkuDetailsResponseListener.onSkuDetailsResponse.
            debugPayLog("querySkuDetailsAsync");
            billingClient.querySkuDetailsAsync(params.build(),BillingClientLifecycle.this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void queryProductDetailsAsync(String productIDContext, boolean isSubscription)
    {
        try {
            if (billingClient == null) return;

            debugPayLog("queryProductDetailsAsync  productIDContext = "+ productIDContext);
            List<QueryProductDetailsParams.Product> productIDList = new ArrayList<>();
            // As in the sku path, every id in one call gets this single type.
            String productType = isSubscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
            if (!TextUtils.isEmpty(productIDContext) )
            {
                String productIDs[] = productIDContext.split(",");
                for (String id : productIDs)
                {
                    productIDList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
                }
            }
            debugPayLog("queryProductDetailsAsync : " + productIDList.size() );

            // An empty id list is not sent, so no callback follows.
            if (productIDList.size() > 0)
            {
                // Create the query parameters.
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productIDList)
                                .build();

                // Query the product details, the callBack is onProductDetailsResponse.
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, BillingClientLifecycle.this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void launchBillingFlow(final Activity activity, final String productId, final String playerId,final String uuid)
    {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                try
                {
                    // The choice must match the path used for the price query, because each
                    // variant reads only its own cache.
                    if (false == GetProductDetailsSupported())
                    {
                        launchBillingFlowV5Low(activity,productId,playerId,uuid);
                    }
                    else
                    {
                        launchBillingFlowV6(activity,productId,playerId,uuid);
                    }

                } catch (Exception ex) {
                   ex.printStackTrace();
                }
            }
        });
    }

    private void launchBillingFlowV5Low(final Activity activity, final String productId, final String playerId, final String uuid)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    debugPayLog("launchBillingFlowV5Low : productId:" + productId + " itemId:" + playerId + "uuid:" + uuid);

                    if (null == billingClient) {
                        return;
                    }

                    // A client that is not ready is only logged. The launch is still tried, and
                    // its result code decides the outcome.
                    if (!billingClient.isReady()) {
                        debugPayLog("launchBillingFlowV5Low: BillingClient is not ready");
                    }

                    // An empty cache means no sku price query has succeeded, and this is reported
                    // as a failure with -999.
                    if (null == sIapSkuDetailsMap || sIapSkuDetailsMap.size() <= 0) {
                        debugPayLog("launchBillingFlowV5Low: sIapSkuDetailsMap is empty");
                        CallPayFailedToUnity(UnDefineErrorCode, "launchBillingFlow failed :Sku sIapSkuDetailsMap is empty");
                        return;
                    }

                    SkuDetails skuDetail = null;
                    debugPayLog("launchBillingFlowV5Low: sIapSkuDetailsMap count " + sIapSkuDetailsMap.size());

                    // An id missing from a non-empty cache is reported as not existing, with the
                    // same -999 code.
                    if (sIapSkuDetailsMap.containsKey(productId)) {
                        debugPayLog("launchBillingFlowV5Low: skuDetail.getProductId() " + productId);
                        skuDetail = sIapSkuDetailsMap.get(productId);
                    }

                    debugPayLog("launchBillingFlowV5Low: pay ing");


                    if (null != skuDetail) {
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetail)
                                .setObfuscatedProfileId(playerId)
                                .setObfuscatedAccountId(uuid)
                                .build();
                        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                        int responseCode = billingResult.getResponseCode();
                        debugPayLog("launchBillingFlowV5Low: onSkuDetailsResponse3:" + responseCode + " " + billingResult.getDebugMessage());
                        // Any code but OK from opening the flow goes to Unity as a pay failure;
                        // the purchase result itself arrives later in onPurchasesUpdated.
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            CallPayFailedToUnity(responseCode, "launchBillingFlowV5Low failed : launch google pay failed ! productId: " + productId + " itemId :" + playerId + " uuid :" + uuid);
                        }
                    } else {
                        debugPayLog("launchBillingFlowV5Low: pay skuDetail is null");
                        CallPayFailedToUnity(UnDefineErrorCode, "launchBillingFlowV5Low failed : current buy productId is not exist ! productId: " + productId + " itemId :" + playerId + " uuid :" + uuid);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void launchBillingFlowV6(final Activity activity, final String productId, final String playerId, final String uuid)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    debugPayLog("launchBillingFlowV6 : productId:"+productId + " itemId:" + playerId + "uuid:" + uuid);

                    if (null == billingClient)
                    {
                        return;
                    }

                    // As in the sku path, a client that is not ready is only logged here.
                    if (!billingClient.isReady()) {
                        debugPayLog("launchBillingFlowV6: BillingClient is not ready");
                    }

                    if (null == sIapProductIdDetailsMap || sIapProductIdDetailsMap.size() <= 0) {
                        debugPayLog("launchBillingFlowV6: sIapProductIdDetailsMap is empty");
                        CallPayFailedToUnity(UnDefineErrorCode, "launchBillingFlow failed : sIapProductIdDetailsMap is empty");
                        return;
                    }

                    ProductDetails productDetails = null;
                    debugPayLog("launchBillingFlowV6: sIapProductIdDetailsMap count " + sIapProductIdDetailsMap.size());

                    // A missing id leaves productDetails null, which leads to the not-existing
                    // failure below.
                    if (sIapProductIdDetailsMap.containsKey(productId)) {
                        debugPayLog("launchBillingFlowV6: productDetails.getProductId() " + productId);
                        productDetails = sIapProductIdDetailsMap.get(productId);
                    }

                    debugPayLog("launchBillingFlowV6: pay ing");

                    if (null != productDetails)
                    {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                new ArrayList<>();

                        BillingFlowParams.ProductDetailsParams productDetailsParams;
                        // A subscription needs an offer token, and the first offer is used, the
                        // same one whose price onProductDetailsResponse showed. A cached
                        // subscription always has at least one offer, because that callback
                        // skipped subscriptions without any.
                        if( BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
                            productDetailsParams =
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                            .build();
                        }
                        else
                        {
                            // One-time products are bought without an offer token.
                            productDetailsParams =
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build();
                        }

                        productDetailsParamsList.add(productDetailsParams);

                        // Each flow buys a single product; playerId and uuid are attached as in
                        // the sku path.
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setObfuscatedProfileId(playerId)
                                .setObfuscatedAccountId(uuid)
                                .build();
                        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                        int responseCode = billingResult.getResponseCode();
                        debugPayLog("launchBillingFlowV6: onproductDetailsResponse3:" + responseCode + " " + billingResult.getDebugMessage());
                        // As in the sku path, a code other than OK from opening the flow is a pay
                        // failure. Success is reported later through onPurchasesUpdated.
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            CallPayFailedToUnity(responseCode, "launchBillingFlowV6 failed : launch google pay failed ! productId: " + productId + " itemId :" + playerId + " uuid :" + uuid);
                        }
                    }
                    else
                    {
                        debugPayLog("launchBillingFlowV6: pay productDetails is null" );
                        CallPayFailedToUnity(UnDefineErrorCode , "launchBillingFlowV6 failed : current buy productId is not exist ! productId: " + productId + " itemId :" + playerId + " uuid :" + uuid);
                    }
                }
                catch (Exception ex) {
                   ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes at error level under TAG with a fixed prefix, but only while OpenDebugLog is true.
     */
    private static void debugPayLog(String  payMsg)
    {
        if (OpenDebugLog)
        {
            Log.e(TAG, "================handleLog => payMsg:" + payMsg);
        }
    }



}
