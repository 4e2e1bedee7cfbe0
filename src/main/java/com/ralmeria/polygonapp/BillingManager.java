/*
 * Tracks which of four in-app products the user owns by checking Google Play Billing purchases and
 * setting static flags that any code can read through the static getters. The constructor builds
 * the BillingClient with this object as its purchase listener and prepares the consume and
 * acknowledge listeners. connect() then starts the connection, and once setup returns OK,
 * queryPurchases() fetches the owned in-app purchases and passes each one to handlePurchase.
 * handlePurchase checks the signature through verifySignature before it sets any flag and
 * acknowledges the purchase. consumeAllPurchases works on the list stored by the last successful
 * queryPurchases, consuming each purchase and clearing its flag.
 */
package com.ralmeria.polygonapp;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import security.Security;

/**
 * The ownership flags below are static, so every instance shares them. A value set by one screen's
 * manager stays visible to the others until the process ends or consumeAllPurchases clears it.
 */
public class BillingManager implements PurchasesUpdatedListener {

    //flags telling which items the user owns
    private static boolean vertices=false;
    private static boolean lines =false;
    private static boolean bigRadius =false;
    private static boolean tiles =false;
    /**
     * Built in the constructor and set to null by destroy(). PurchaseActivity reaches this field
     * directly to start connections and to query SKU details, so it is package-visible rather than
     * private.
     */
    BillingClient billingClient;
    /**
     * Holds the result of the latest queryPurchases() call. It is public so callers can read its
     * response code and purchase list after a query.
     */
    public Purchase.PurchasesResult queryResult;
    AcknowledgePurchaseResponseListener acknowledgeListener;
    private ConsumeResponseListener consumeListener;
    /**
     * Holds the owned purchases from the last queryPurchases() that returned OK. It stays null
     * until one succeeds, and that null is how consumeAllPurchases tells that there is nothing to
     * consume.
     */
    private List<Purchase> purchasesList;
    /**
     * Assigned only here, so every toast guarded by it stays hidden. Error toasts and
     * purchase-state toasts are shown without this check.
     */
    private boolean showToasts=false;
    /**
     * Used as the context for the BillingClient builder and for toasts. handlePurchase also
     * compares its class with PurchaseActivity before showing the success toast.
     */
    private final Activity activity;

    //holds the obfuscated public key while it is assembled
    private static String keyBuffer ="";

    /**
     * Only prepares the client and its listeners; no connection is made here. Purchases are
     * unknown until connect() or a caller's own startConnection finishes setup and a query runs.
     */
    public BillingManager(Activity currentActivity) {
        Log.d("BillingManager", "Creating Billing client.");
        activity=currentActivity;

        // Passing this registers the class's onPurchasesUpdated for purchase flows launched on
        // this client. enablePendingPurchases lets Play deliver PENDING purchases, which
        // handlePurchase reports with a toast without unlocking anything.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        Log.d("BillingManager", "Starting setup.");

        //what to do when the google Play API responds to a purchase or purchase retrieval request
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                switch (billingResult.getResponseCode()) {
                    case BillingResponseCode.OK:
                        Log.v("BillingManager", "we got a ok purchase");
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                        break;
                    case BillingResponseCode.SERVICE_DISCONNECTED:
                        Log.v("BillingManager", "Play Store service is not connected now - potentially transient state.");
                        break;
                    case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        Log.v("BillingManager", "Requested feature is not supported by Play Store on the current device.");
                        break;
                    case BillingResponseCode.USER_CANCELED:
                        Log.d("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                        break;
                    case BillingResponseCode.SERVICE_UNAVAILABLE:
                        Log.v("BillingManager", " Network connection is down");
                        break;
                    case BillingResponseCode.BILLING_UNAVAILABLE:
                        Log.v("BillingManager", "Billing API version is not supported for the type requested");
                        break;
                    case BillingResponseCode.ITEM_UNAVAILABLE:
                        Log.v("BillingManager", "Requested product is not available for purchase");
                        break;
                    case BillingResponseCode.DEVELOPER_ERROR:
                        Log.v("BillingManager", "Invalid arguments provided to the API.");
                        Toast.makeText(activity, R.string.error_occured, Toast.LENGTH_SHORT).show();
                        break;
                    case BillingResponseCode.ERROR:
                        Log.v("BillingManager", "Fatal error during the API action");
                        break;
                    case BillingResponseCode.ITEM_ALREADY_OWNED:
                        Log.v("BillingManager", "Failure to purchase since item is already owned");
                        for (Purchase purchase : purchases) {
                            if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                                Log.i("BillingManager", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                                continue;
                            }
                            if(purchase.getSkus().contains("vertices_100")){
                                vertices=true;
                            }
                            if(purchase.getSkus().contains("test_tiles_product")){
                                tiles=true;
                            }
                            if(purchase.getSkus().contains("test_lines_product")){
                                lines=true;
                            }
                            if(purchase.getSkus().contains("big_radius")){
                                bigRadius =true;
                            }
                        }
                        break;
                    case BillingResponseCode.ITEM_NOT_OWNED:
                        Log.v("BillingManager", "Failure to consume since item is not owned");
                        break;
                    default:
                        Log.d("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
                }
            }
        };

        // Only logs or toasts the outcome of each consumeAsync request. consumeAllPurchases clears
        // the owned flag when it sends the request, before this answer arrives, so a failed
        // consume still leaves the flag false until the next query sets it again.
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,
                                          String purchaseToken) {
                switch (billingResult.getResponseCode()) {
                    case BillingResponseCode.OK:
                        Log.v("BillingManager", "Product successfuly consumed");
                        if(showToasts){
                            Toast.makeText(activity,"Product successfuly consumed",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case BillingResponseCode.SERVICE_DISCONNECTED:
                        Log.v("BillingManager", "Play Store service is not connected now - potentially transient state.");
                        break;
                    case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        Log.v("BillingManager", "Requested feature is not supported by Play Store on the current device.");
                        break;
                    case BillingResponseCode.USER_CANCELED:
                        Log.d("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                        break;
                    case BillingResponseCode.SERVICE_UNAVAILABLE:
                        Log.v("BillingManager", " Network connection is down");
                        break;
                    case BillingResponseCode.BILLING_UNAVAILABLE:
                        Log.v("BillingManager", "Billing API version is not supported for the type requested");
                        break;
                    case BillingResponseCode.ITEM_UNAVAILABLE:
                        Log.v("BillingManager", "Requested product is not available");
                        break;
                    case BillingResponseCode.DEVELOPER_ERROR:
                        Log.v("BillingManager", "Invalid arguments provided to the API.");
                        // Only a developer error shows a toast to the user here; every other
                        // outcome is logged.
                        Toast.makeText(activity, R.string.error_occured, Toast.LENGTH_SHORT).show();
                        break;
                    case BillingResponseCode.ERROR:
                        Log.v("BillingManager", "Fatal error during the API action");
                        break;
                    case BillingResponseCode.ITEM_ALREADY_OWNED:
                        Log.v("BillingManager", "Failure to purchase since item is already owned");
                        break;
                    case BillingResponseCode.ITEM_NOT_OWNED:
                        Log.v("BillingManager", "Failure to consume since item is not owned");
                        break;
                    default:
                        Log.d("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
                }
            }
        };

        //what to do when a purchase is consumed
        consumeListener =consumeResponseListener;

        // The acknowledgement outcome is only logged and never retried here. A purchase still
        // unacknowledged is sent again the next time handlePurchase sees isAcknowledged() return
        // false, for example on the next queryPurchases.
        acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d("BillingManager", "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
        };
    }

    /**
     * Called for each purchase from onPurchasesUpdated and queryPurchases. A purchase whose
     * signature fails is dropped silently, apart from a log line. For a PURCHASED one, each of the
     * four SKU ids it contains sets its own flag, so a purchase listing two SKUs unlocks both. The
     * purchase is then acknowledged if it was not already. PENDING and any other state only show a
     * toast and set no flag.
     */
    private void handlePurchase(Purchase purchase) {
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.i("BillingManager", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        Log.d("BillingManager", "Got a verified purchase: " + purchase);
        Log.d("BillingManager", "order id:" + purchase.getOrderId());
        Log.d("BillingManager", " sku:" + purchase.getSkus().toString());
        Log.d("BillingManager", "purchase time:" + purchase.getPurchaseTime());
        // If item is purchased
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(purchase.getSkus().contains("vertices_100")){
                vertices=true;
                Log.v("BillingManager","We just activated the vertices item");
                purchase.getPurchaseToken();
            }
            if(purchase.getSkus().contains("test_tiles_product")){
                tiles=true;
                Log.v("BillingManager","We just activated the tiles item");
                purchase.getPurchaseToken();
            }
            if(purchase.getSkus().contains("test_lines_product")){
                lines=true;
                Log.v("BillingManager","We just activated the lines item");
                purchase.getPurchaseToken();
            }
            if(purchase.getSkus().contains("big_radius")) {
                bigRadius =true;
                Log.v("BillingManager","We just activated the lines item");
                purchase.getPurchaseToken();
            }

            // The isAcknowledged check keeps a second acknowledgement from being sent when
            // queryPurchases returns a purchase that was already handled.
            if (!purchase.isAcknowledged()) {
                // Acknowledge the purchase
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }
            // Compares simple class names, so the success toast appears only when this manager
            // belongs to PurchaseActivity. Even then it needs showToasts to be on.
            if(activity.getClass().getSimpleName().equals(PurchaseActivity.class.getSimpleName())&&showToasts){
                Toast.makeText(activity.getApplicationContext(), "Successfully Purchased!", Toast.LENGTH_LONG).show();
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // A pending purchase sets no flag; the item unlocks only when a later update or query
            // reports it as PURCHASED.
            Toast.makeText(activity.getApplicationContext(), R.string.pending_purchase_msg, Toast.LENGTH_LONG).show();
        } else {
            //something wrong happened
            Toast.makeText(activity.getApplicationContext(), R.string.purchase_error_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * These getters are static so that any screen can check ownership without holding a manager.
     * Each returns false until some instance in this process has verified a matching purchase.
     */
    public static boolean isVertices() {
        return vertices;
    }

    public static boolean isLines() {
        return lines;
    }

    public static boolean isBigRadius() {
        return bigRadius;
    }

    public static boolean isTiles() {
        return tiles;
    }

    /**
     * Returns the literal in lower case. The case swap in verifySignature turns it back to upper
     * case, so the assembled key ends with the literal as written here.
     */
    private String getKeySuffix(){
        return "IDAQAB".toLowerCase();
    }
    /**
     * Rebuilds keyBuffer from its two literals and the suffix on every call, so repeated checks
     * never append to an earlier key. It then swaps the case of every ASCII letter and passes the
     * result to Security.verifyPurchase together with the purchase JSON and its signature. An
     * IOException from that check counts as a failed signature and returns false.
     */
    private boolean verifySignature(String purchaseData, String signature) {
        keyBuffer="miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaNoWA/vd0h/8v7H3qmIiQ6k2d++";
        keyBuffer+="Kjs7v89PkhB9Cbzcva+TwuNy/0oneBKkpCE8VHLFs5O0ER0tCC2FFv6/CYwIbOKhyJUq2dShVP6w8IKv6RWAJf9m4Ud1VCe0/k80UDQXjvhmd/1iLB93V/KQuED/WlXcTZZT6KEjAKv9rdVgMcmfhbbyswX9UTg8ZHtdR+cAsFojq2NPxygDQoQz/2gMhv4+sG/T4oaLNiyZD/gh5PzaZtLca5CZV8wommk9vy/DYUJAf0YDJ0f9gEZV+t8J1iR+MvHN9X6R2xhs+vmI/HCGhwoZmJw6E4j4rTZVzjHvHb6EPHz8u+TE4GzeLOGW";
        keyBuffer+=getKeySuffix();
        // getBytes uses the default charset. The key text here is plain ASCII, so each character
        // maps to one byte and the indexes line up.
        byte[] someBuffer = keyBuffer.getBytes();
        //swap upper and lower case letters to get the key used for verification
        for (int i=0;i<someBuffer.length;i++) {
            // Upper-case A..Z (65..90) moves up by 32 to lower case. For example, 'Q' is 81 and
            // becomes 81-65+97=113, which is 'q'. Digits, '+' and '/' fail both range tests and
            // stay unchanged.
            if (someBuffer[i]>=65&&someBuffer[i]<=90){
                someBuffer[i] = (byte) (someBuffer[i] - 65 + 97);
            } else if(someBuffer[i]>=97&&someBuffer[i]<=122){
                // Lower-case a..z (97..122) moves down by 32. For example, 'q' is 113 and becomes
                // 113-97+65=81, which is 'Q'.
                someBuffer[i] = (byte) (someBuffer[i] - 97 + 65);
            }
        }
        try {
            // The byte array is rebuilt into a String with the same default charset, so the
            // swapped ASCII text comes back unchanged in length.
            return Security.verifyPurchase(new String(someBuffer), purchaseData, signature);
        } catch (IOException e) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Play calls this for purchase flows launched on this client. Only OK leads to unlocking,
     * through handlePurchase. The purchases list can be null, which the check below guards. The
     * disconnected, cancelled, network, developer-error and already-owned results show a toast;
     * the others only log.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.OK:
                Log.v("BillingManager", "we got a ok purchase");
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                Log.v("BillingManager", "Play Store service is not connected now - potentially transient state.");
                Toast.makeText(activity, R.string.google_play_unavailable, Toast.LENGTH_SHORT).show();
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Log.v("BillingManager", "Requested feature is not supported by Play Store on the current device.");
                break;
            case BillingResponseCode.USER_CANCELED:
                Log.d("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                Toast.makeText(activity, R.string.purchase_canceled, Toast.LENGTH_SHORT).show();
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                Log.v("BillingManager", " Network connection is down");
                Toast.makeText(activity, R.string.network_service_unavailable, Toast.LENGTH_SHORT).show();
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                Log.v("BillingManager", "Billing API version is not supported for the type requested");
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                Log.v("BillingManager", "Requested product is not available for purchase");
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                Log.v("BillingManager", "Invalid arguments provided to the API.");
                Toast.makeText(activity, R.string.error_occured, Toast.LENGTH_SHORT).show();
                break;
            case BillingResponseCode.ERROR:
                Log.v("BillingManager", "Fatal error during the API action");
                break;
            // Already-owned only shows a toast here. The matching flag is set only when a later
            // queryPurchases returns the verified purchase.
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.v("BillingManager", "Failure to purchase since item is already owned");
                Toast.makeText(activity, R.string.already_purchased, Toast.LENGTH_SHORT).show();
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                Log.v("BillingManager", "Failure to consume since item is not owned");
                break;
            default:
                Log.d("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
        }
    }

    /**
     * On an OK setup it runs queryPurchases, so the flags match the owned items right after
     * connecting. SERVICE_DISCONNECTED calls connect() again with a new listener. A lost
     * connection restarts with the same listener. Neither path waits between attempts.
     */
    public void connect() {
        BillingClientStateListener billingClientListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                switch (billingResult.getResponseCode()) {
                    case BillingResponseCode.OK:
                        if (showToasts) {
                            Toast.makeText(activity, "Successfully connected to Billing. ", Toast.LENGTH_SHORT).show();
                        }
                        // This runs only after setup is OK, because queryPurchases needs a ready
                        // client to get a valid answer.
                        queryPurchases();
                        break;
                    case BillingResponseCode.SERVICE_DISCONNECTED:
                        Log.v("BillingManager", "Play Store service is not connected now - potentially transient state.");
                        connect();
                        break;
                    case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        Log.v("BillingManager", "Requested feature is not supported by Play Store on the current device.");
                        break;
                    case BillingResponseCode.USER_CANCELED:
                        Log.d("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                        break;
                    case BillingResponseCode.SERVICE_UNAVAILABLE:
                        Log.v("BillingManager", " Network connection is down");
                        break;
                    case BillingResponseCode.BILLING_UNAVAILABLE:
                        Log.v("BillingManager", "Billing API version is not supported for the type requested");
                        break;
                    case BillingResponseCode.ITEM_UNAVAILABLE:
                        Log.v("BillingManager", "Requested product is not available for purchase");
                        break;
                    case BillingResponseCode.DEVELOPER_ERROR:
                        Log.v("BillingManager", "Invalid arguments provided to the API.");
                        Toast.makeText(activity, R.string.error_occured, Toast.LENGTH_SHORT).show();
                        break;
                    case BillingResponseCode.ERROR:
                        Log.v("BillingManager", "Fatal error during the API action");
                        break;
                    case BillingResponseCode.ITEM_ALREADY_OWNED:
                        Log.v("BillingManager", "Failure to purchase since item is already owned");
                        break;
                    case BillingResponseCode.ITEM_NOT_OWNED:
                        Log.v("BillingManager", "Failure to consume since item is not owned");
                        break;
                    default:
                        Log.d("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //try to connect indefinitely
                billingClient.startConnection(this);
            }
        };
        billingClient.startConnection( billingClientListener);
    }

    /**
     * Sends one consumeAsync request per SKU of each stored purchase, using that purchase's token.
     * It clears the matching flag as soon as the request is sent, without waiting for
     * consumeListener. The stored list is only replaced by the next successful queryPurchases.
     */
    public void consumeAllPurchases(){
        if(purchasesList!=null){
            Log.v("BillingManager","mPurchasesList was NOT Null");
            for(final Purchase purchase: purchasesList){
                for(String sku: purchase.getSkus()) {
                    Log.v("BillingManager","consuming "+sku);
                    billingClient.consumeAsync(
                            ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),consumeListener);
                    // The else-if chain means each SKU string clears at most one flag; unknown
                    // SKUs are consumed but change no flag.
                    if(sku.equals("test_tiles_product")){
                        tiles=false;
                    }else if(sku.equals("vertices_100")){
                        vertices=false;
                    }else if(sku.equals("test_lines_product")){
                        lines=false;
                    }else if(sku.equals("big_radius")){
                        bigRadius =false;
                    }
                }
            }
        }else {
            Log.v("BillingManager","mPurchasesList was Null, nothing to consume");
            if(showToasts){
                Toast.makeText(activity,"No product available to consume.",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ends the connection and drops the client only when it reports ready. The static flags keep
     * their values, so other screens still see ownership after this runs.
     */
    public void destroy() {
        Log.d("BillingManager", "Destroying the billing manager.");
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Gathers every field of the purchase into one verbose log entry, with each SKU on its own
     * line. The purchase time is epoch milliseconds wrapped in a Date so that the log shows a
     * readable time.
     */
    public void logPurchase(Purchase purchase){
        String skuString="";
        for(String sku:purchase.getSkus()){
            skuString+="\n"+sku;
        }
        AccountIdentifiers accountIdentifier=purchase.getAccountIdentifiers();
        String developerPayload=purchase.getDeveloperPayload();
        String orderId=purchase.getOrderId();
        String packageName=purchase.getPackageName();
        int purchaseState=purchase.getPurchaseState();
        // For example, a value of 0 would print as the start of 1970 in the device time zone.
        Date purchaseTime=new Date(purchase.getPurchaseTime());
        String purchaseToken=purchase.getPurchaseToken();
        String signature=purchase.getSignature();
        boolean isAcknowledged=purchase.isAcknowledged();

        Log.v("BillingManager","Purchase Printout" +
                "\n-----------------------------" +
                "\nSKUs                ="+skuString+
                "\nAccountIdentifiers ="+accountIdentifier+
                "\nDeveloperPayload   ="+developerPayload+
                "\nOrderId            ="+orderId+
                "\nPackageName        ="+packageName+
                "\nPurchaseState      ="+purchaseState+
                "\nPurchaseTime       ="+purchaseTime+
                "\nPurchaseToken      ="+purchaseToken+
                "\nSignature          ="+signature+
                "\nisAcknowledged     ="+isAcknowledged+
                "\n-----------END OF PURCHASE PRINTOUT------------------\n");
    }

    /**
     * Writes every SkuDetails field in one verbose log entry. Amounts in micros are millionths of
     * the currency unit, so 990000 means 0.99 in the listed currency.
     */
    public void logSkuDetails(SkuDetails skuDetails){
        String sku=skuDetails.getSku();
        String price=skuDetails.getPrice();
        String description=skuDetails.getDescription();
        String freeTrialPeriod=skuDetails.getFreeTrialPeriod();
        String iconUrl=skuDetails.getIconUrl();
        String introductoryPrice=skuDetails.getIntroductoryPrice();
        long introductoryPriceAmountMicros=skuDetails.getIntroductoryPriceAmountMicros();
        int introductoryPriceCycles=skuDetails.getIntroductoryPriceCycles();
        String introductoryPricePeriod=skuDetails.getIntroductoryPricePeriod();
        String originalJson=skuDetails.getOriginalJson();
        String originalPrice=skuDetails.getOriginalPrice();
        long originalPriceAmountMicros=skuDetails.getOriginalPriceAmountMicros();
        String subscriptionPeriod=skuDetails.getSubscriptionPeriod();
        String title=skuDetails.getTitle();
        String type=skuDetails.getType();

        Log.v("BillingManager","\nSkuDetails Printout"+
        "\n-----------------------------"+
        "\nSKU                          ="+sku+
        "\nPrice                         ="+price+
        "\nDescription                   ="+description+
        "\nFreeTrialPeriod               ="+freeTrialPeriod+
        "\nIconUrl                       ="+iconUrl+
        "\nIntroductoryPrice             ="+introductoryPrice+
        "\nIntroductoryPriceAmountMicros ="+introductoryPriceAmountMicros+
        "\nIntroductoryPriceCycles       ="+introductoryPriceCycles+
        "\nIntroductoryPricePeriod       ="+introductoryPricePeriod+
        "\nOriginalJson                  ="+originalJson+
        "\nOriginalPrice                 ="+originalPrice+
        "\nOriginalPriceAmountMicros     ="+originalPriceAmountMicros+
        "\nSubscriptionPeriod            ="+subscriptionPeriod+
        "\nTitle                         ="+title+
        "\nType                          ="+type+
        "\n-----------END OF SkuDetails Printout------------------\n");
    }

    /**
     * Synchronously reads the in-app purchases that Play holds for the user. Only an OK result
     * replaces purchasesList and runs each purchase through handlePurchase and logPurchase. Any
     * other code leaves the previous list and the flags as they were. It expects a connected
     * client.
     */
    public void queryPurchases() {
        // The literal equals BillingClient.SkuType.INAPP, which PurchaseActivity uses, so
        // subscriptions are never part of this list.
        queryResult= billingClient.queryPurchases("inapp");
        Log.d("billing","begin listing purchased skus");
        if(queryResult.getResponseCode()==BillingResponseCode.OK){
            Log.d("BillingManager","queryPurchases got a OK response code");
            Log.d("BillingManager","purchasesList has size "+queryResult.getPurchasesList().size());
            purchasesList=queryResult.getPurchasesList();
            for(Purchase purchase:queryResult.getPurchasesList()){
                handlePurchase(purchase);
                logPurchase(purchase);
            }

        }else{
            Log.d("BillingManager","queryPurchases got this response code: "+queryResult.getResponseCode());
        }
        Log.d("billing","finished listing purchased skus");
    }
}
