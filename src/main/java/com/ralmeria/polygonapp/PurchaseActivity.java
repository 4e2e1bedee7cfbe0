/*
 * Shows the store screen. It creates a BillingManager, connects its client and, once connected,
 * asks Play for the details of the vertices_100 product and lists them in a RecyclerView through
 * ProductDetailsAdapter. The same details query also runs in onCreate when the client is already
 * ready, from the load button and in onResume. Each successful run replaces the adapter. Before
 * each details query, owned purchases are refreshed so that BillingManager's static flags are
 * current.
 */
package com.ralmeria.polygonapp;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import adapter.ProductDetailsAdapter;

/**
 * Silences lint about fields that could be locals and about conditions the analyser treats as
 * constant.
 */
@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions"})
public class PurchaseActivity extends AppCompatActivity {

    // Assigned only here, so the debug toasts guarded by it stay hidden.
    private boolean showToasts=false;
    private String logTag = "Billing";
    RecyclerView productsRecyclerView;
    Button loadProductsButton;
    // Created in onCreate. Every handler reaches its billingClient field directly rather than
    // going through BillingManager methods.
    BillingManager billingManager;

    // The setup listener is declared before super.onCreate but only used after billingManager
    // exists, because its callbacks read that field.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            //the listener we add to the billing client onCreate. Once connected it queries the products.
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                switch (billingResult.getResponseCode()) {
                    case BillingResponseCode.OK:
                        if (showToasts) {
                            Toast.makeText(PurchaseActivity.this, "Successfully connected to Billing. ", Toast.LENGTH_SHORT).show();
                        }
                        // Only vertices_100 is requested, so the list shows that single product
                        // even though BillingManager tracks four.
                        List<String> skuList = new ArrayList<>();
                        skuList.add("vertices_100");
                        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                .setSkusList(skuList)
                                .setType(BillingClient.SkuType.INAPP)
                                .build();
                        billingManager.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        billingManager.billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                    // Each call builds a fresh adapter from the returned list, so
                                    // rows always match the latest answer from Play.
                                    showProducts(skuDetailsList);
                                    Toast.makeText(PurchaseActivity.this, "List refreshed !", Toast.LENGTH_SHORT).show();
                                    for (SkuDetails skuDetails:skuDetailsList) {
                                        billingManager.logSkuDetails(skuDetails);
                                    }
                                } else {
                                    Toast.makeText(PurchaseActivity.this, "Cannot query products ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;
                    case BillingResponseCode.SERVICE_DISCONNECTED:
                        Log.v(logTag, "Play Store service is not connected now - potentially transient state.");
                        // Retries at once with this same listener, with no delay and no limit on
                        // attempts.
                        billingManager.billingClient.startConnection(this);
                        break;
                    case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        Log.v(logTag, "Requested feature is not supported by Play Store on the current device.");
                        break;
                    case BillingResponseCode.USER_CANCELED:
                        Log.d(logTag, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                        break;
                    case BillingResponseCode.SERVICE_UNAVAILABLE:
                        Log.v(logTag, " Network connection is down");
                        break;
                    case BillingResponseCode.BILLING_UNAVAILABLE:
                        Log.v(logTag, "Billing API version is not supported for the type requested");
                        break;
                    case BillingResponseCode.ITEM_UNAVAILABLE:
                        Log.v(logTag, "Requested product is not available for purchase");
                        break;
                    case BillingResponseCode.DEVELOPER_ERROR:
                        Log.v(logTag, "Invalid arguments provided to the API.");
                        Toast.makeText(PurchaseActivity.this, R.string.error_occured, Toast.LENGTH_SHORT).show();
                        break;
                    case BillingResponseCode.ERROR:
                        Log.v(logTag, "Fatal error during the API action");
                        break;
                    case BillingResponseCode.ITEM_ALREADY_OWNED:
                        Log.v(logTag, "Failure to purchase since item is already owned");
                        break;
                    case BillingResponseCode.ITEM_NOT_OWNED:
                        Log.v(logTag, "Failure to consume since item is not owned");
                        break;
                    default:
                        Log.d(logTag, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection restarts with this same listener, so a reconnect that
                // succeeds reloads the product list through the OK branch.
                billingManager.billingClient.startConnection(this);
            }
        };

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        billingManager=new BillingManager(PurchaseActivity.this);
        // startConnection is asynchronous, so isReady() below may still be false. In that case the
        // listener's OK branch loads the products once setup finishes.
        billingManager.billingClient.startConnection(billingClientStateListener);
        loadProductsButton=findViewById(R.id.load_products_button);
        productsRecyclerView =findViewById(R.id.products_recyclerview);
        productsRecyclerView.setHasFixedSize(true);
        productsRecyclerView.setLayoutManager(new LinearLayoutManager(PurchaseActivity.this));
        //query available products
        if(billingManager.billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add("vertices_100");
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            // Refreshes the owned flags before the product details come back, so the rows are
            // built after ownership is known.
            billingManager.queryPurchases();
            billingManager.billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        showProducts(skuDetailsList);
                        for (SkuDetails skuDetails:skuDetailsList) {
                            billingManager.logSkuDetails(skuDetails);
                        }
                    } else {
                        Toast.makeText(PurchaseActivity.this, "Cannot query products. ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else{
            if(showToasts){
                Toast.makeText(this,"Billing manager not ready!",Toast.LENGTH_SHORT).show();
            }
        }
        // Lets the user reload the list. When the client is not ready, a tap does nothing and
        // shows no message.
        loadProductsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(billingManager.billingClient.isReady()){
                    List<String> skuList = new ArrayList<>();
                    skuList.add("vertices_100");
                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(skuList)
                            .setType(BillingClient.SkuType.INAPP)
                            .build();
                    billingManager.queryPurchases();
                    billingManager.billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                showProducts(skuDetailsList);
                                Toast.makeText(PurchaseActivity.this, "List refreshed !", Toast.LENGTH_SHORT).show();
                                for (SkuDetails skuDetails:skuDetailsList) {
                                    billingManager.logSkuDetails(skuDetails);
                                }
                            } else {
                                Toast.makeText(PurchaseActivity.this, "Cannot query products ", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        billingManager.queryPurchases();
        List<String> skuList = new ArrayList<>();
        skuList.add("vertices_100");
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        if(billingManager.billingClient.isReady()) {
            billingManager.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            billingManager.billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        showProducts(skuDetailsList);
                        Toast.makeText(PurchaseActivity.this, "List refreshed !", Toast.LENGTH_SHORT).show();
                        for (SkuDetails skuDetails:skuDetailsList) {
                            billingManager.logSkuDetails(skuDetails);
                        }
                    } else {
                        Toast.makeText(PurchaseActivity.this, "Cannot query products ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    // Hands the adapter the manager's billing client so that it works with the same connection
    // this screen opened.
    private void showProducts(List<SkuDetails> productsList){
        ProductDetailsAdapter arrayAdapter = new ProductDetailsAdapter(PurchaseActivity.this,
                productsList,billingManager.billingClient);
        productsRecyclerView.setAdapter(arrayAdapter);
    }
    // Consumes through BillingManager, which uses the purchases from its last successful query.
    // The list is then redrawn so that its rows are rebound after the flags change. Nothing
    // happens while the client is not ready.
    public void consumeAllPurchasesTest(View view) {
        if(billingManager.billingClient.isReady()){
            Log.v("consume","will consume all purchases now");
            if (billingManager != null) {
                Log.v("consume","mBillingManager was NOT null, proceeding for consume");
                billingManager.consumeAllPurchases();
                if(productsRecyclerView!=null && productsRecyclerView.getAdapter()!=null){
                    productsRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }
}
