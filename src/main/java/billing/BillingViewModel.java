/*
 * Wraps the Play Billing client as a process-wide singleton and exposes its results as LiveData.
 * proState says whether a paid pro product is owned, purchaseState reports the outcome of each
 * purchase flow, and skuDetailsState signals that skuDetails gained entries. The lifecycle
 * ON_CREATE event and checkDiscount start the connection. A successful setup queries purchases and
 * SKU details, whose callbacks post values through postValue. Purchases reach handlePurchases both
 * from the queries and from the purchase listener, and handlePurchases acknowledges new paid ones.
 */
package billing;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.brarilor.mobile.mindmathtricks.ui.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.ProSale;

/**
 * The app's side of Play Billing: the pro state, which follows only the purchases the billing
 * client reports as paid, and the SKU details the pricing page shows. While the client cannot
 * connect nothing is posted, so the app stays unpaid.
 */
public class BillingViewModel implements LifecycleObserver, BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * Created lazily by getInstance and never replaced, so the App passed on the first call builds
     * the client.
     */
    private static BillingViewModel instance;

    public final MutableLiveData<Boolean> proState = new MutableLiveData<>();
    /**
     * Posted true or false after every purchase flow, whether it was paid or not.
     */
    public final MutableLiveData<Boolean> purchaseState = new MutableLiveData<>();
    /**
     * Only ever posted true, once for each successful store answer.
     */
    public final MutableLiveData<Boolean> skuDetailsState = new MutableLiveData<>();
    /**
     * SKU details by SKU id, filled as the store answers.
     */
    public final Map<String, SkuDetails> skuDetails = new HashMap<>();

    private final BillingClient billingClient;

    private BillingViewModel(App app) {
        // Pending purchases are enabled, but handlePurchases counts only PURCHASED ones, so a
        // pending payment grants pro only once it is reported as purchased.
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
    }

    public static BillingViewModel getInstance(App app) {
        // Later calls ignore their App argument and return the instance built first.
        if (instance == null) {
            instance = new BillingViewModel(app);
        }
        return instance;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void connect() {
        // Avoids starting a second connection when the observer fires again while already
        // connected.
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // On any other response code nothing is queried, so proState keeps its last value.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryPurchases();
            querySkuDetails();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Once the app is up: connects again if needed, reloads the purchases and, while a sale runs,
     * the SKU details with the sale prices.
     */
    public void checkDiscount(Activity activity) {
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
            // Setup runs the purchase and SKU queries itself in onBillingSetupFinished, so they
            // are not issued here as well.
            return;
        }
        queryPurchases();
        // Outside a sale, the SKU details already loaded at setup are kept.
        if (ProSale.isSaleRunning(activity)) {
            querySkuDetails();
        }
    }

    public void querySkuDetails() {
        querySkuDetails(BillingClient.SkuType.SUBS, ProSale.monthlyProductIds);
        querySkuDetails(BillingClient.SkuType.INAPP, ProSale.lifetimeProductIds);
    }

    private void querySkuDetails(String skuType, List<String> skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        // The callback replaces entries per SKU, so the monthly and lifetime answers add up in the
        // one map.
        billingClient.querySkuDetailsAsync(params, (billingResult, details) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null) {
                for (SkuDetails detail : details) {
                    skuDetails.put(detail.getSku(), detail);
                }
                skuDetailsState.postValue(true);
            }
        });
    }

    /**
     * Answers with the client's result; a purchase made there arrives in onPurchasesUpdated.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancelled or failed flows, and a null purchase list, all count as unpaid.
        boolean paid = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && handlePurchases(purchases);
        // Only a paid result sets pro here; an unpaid one leaves proState as it was, so a
        // cancelled flow never removes pro.
        if (paid) {
            proState.postValue(true);
        }
        purchaseState.postValue(paid);
    }

    /**
     * Pro follows the purchases both product types report; a failed query leaves it as it is.
     */
    private void queryPurchases() {
        // The subscription query starts only after the in-app query succeeds, so both lists are at
        // hand together and pro is posted once from their union.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inappResult, inappPurchases) -> {
            if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subsPurchases) -> {
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                List<Purchase> purchases = new ArrayList<>(inappPurchases);
                purchases.addAll(subsPurchases);
                // Unlike onPurchasesUpdated, this also posts false, so pro is removed when neither
                // product type reports a paid pro product.
                proState.postValue(handlePurchases(purchases));
            });
        });
    }

    /**
     * True when one of the purchases is a paid pro product; paid ones not yet acknowledged are
     * acknowledged, as the store requires.
     */
    private boolean handlePurchases(List<Purchase> purchases) {
        boolean paid = false;
        for (Purchase purchase : purchases) {
            // containsAll requires every SKU of the purchase to be a pro product; for example, a
            // purchase holding one pro SKU and one other SKU does not count.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && ProSale.allProductIds.containsAll(purchase.getSkus())) {
                paid = true;
                if (!purchase.isAcknowledged()) {
                    // The acknowledge result is ignored; a purchase still unacknowledged is
                    // acknowledged again at the next query that reports it.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> {
                    });
                }
            }
        }
        return paid;
    }
}
