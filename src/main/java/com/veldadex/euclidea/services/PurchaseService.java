/*
 * Wraps the Play billing client behind IPurchaseService: it connects on demand, fetches prices
 * into offers, runs buy flows and settles reported purchases by consuming or acknowledging them.
 * Every piece of Play work passes through executeServiceRequest. On the main thread, that method
 * either runs the work at once or parks it in pendingRequests while startServiceConnection retries
 * with doubling delays. Billing callbacks are re-posted to the main thread through
 * runOnMainThread, so ownedProducts, productsBeingPurchased, pendingRequests and connectionPending
 * are updated there. Results leave the service as intents handed to LocalBroadcastManager:
 * ProductsDidUpdate, ProductDidPurchase and ProductDidRestore.
 */
package com.veldadex.euclidea.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.veldadex.euclidea.constants.PurchaseConstants;
import com.veldadex.euclidea.models.OwnedProduct;
import com.veldadex.euclidea.models.Product;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The constructor passes this instance to the client builder's setListener(), and
 * onPurchasesUpdated is the override through which buy-flow results come back.
 */
public class PurchaseService implements IPurchaseService, PurchasesUpdatedListener {
    private static final String TAG = "PurchaseService";
    // Connection/acknowledge retries are capped so a persistent issue can't retry forever.
    private static final int CONNECTION_MAX_ATTEMPTS = 4;
    /**
     * Connection retry delays start here and double per attempt: 500, 1000 and 2000 ms before
     * attempts 2, 3 and 4.
     */
    private static final long CONNECTION_INITIAL_RETRY_DELAY_MS = 500L;
    /**
     * Three acknowledge attempts in total, with waits of 2000 ms and then 4000 ms between them.
     */
    private static final int ACKNOWLEDGE_MAX_ATTEMPTS = 3;
    private static final long ACKNOWLEDGE_INITIAL_RETRY_DELAY_MS = 2000L;
    /**
     * Carries both the runOnMainThread hops and the delayed retries, so destroy() can cancel all
     * of them with one removeCallbacksAndMessages(null).
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Purchase tokens whose acknowledgement is currently in progress.
    private final Set<String> acknowledgementInProgress =
            Collections.synchronizedSet(new HashSet<>());
    // Serial queue of Play requests waiting for the billing connection (see executeServiceRequest()).
    private final List<PendingRequest> pendingRequests = new ArrayList<>();
    /**
     * True from ensureConnection() until the setup result is final (success, stale client or no
     * retry left), so concurrent requests share one connection attempt.
     */
    boolean connectionPending = false;
    /**
     * Set to null by destroy(); every later path checks for null and fails or stops instead of
     * touching the client.
     */
    BillingClient billingClient;
    private final Context applicationContext;
    /**
     * Filled once in the constructor; queryProductsFromMarketAsync asks Play for the prices of
     * exactly these ids.
     */
    private final ArrayList<String> skuList = new ArrayList<>();
    /**
     * Any purchase containing one of these ids is consumed rather than acknowledged (see
     * PurchaseSettlement.of).
     */
    private final ArrayList<String> consumableList = new ArrayList<>();

    // Product IDs currently moving through the purchase flow (from the moment the buy button is
    // pressed until the purchase is settled or fails).
    private final Set<String> productsBeingPurchased = new HashSet<>();

    /**
     * Product id to OwnedProduct holding the purchase token. getOwnedProducts hands out this live
     * map itself.
     */
    private final HashMap<String, OwnedProduct> ownedProducts = new HashMap<>();
    private final ProductOffers offers = new ProductOffers();
    /**
     * While false, logIfEnabled drops every info message; logError always writes.
     */
    private static final boolean IS_LOGGER_ENABLED = false;

    public PurchaseService(Context context) {
        // Only the application context is kept; it is used solely to send the update intents.
        this.applicationContext = context.getApplicationContext();
        // The client is only built here, not connected; the first request reaching
        // ensureConnection() starts the connection.
        this.billingClient = BillingClient.newBuilder(context)
                .setListener(PurchaseService.this)
                .enableAutoServiceReconnection()
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        PurchaseConstants.initListWithResources(skuList, PurchaseConstants.ADDITIONAL_SKU_LIST, context);
        PurchaseConstants.initListWithResources(consumableList, PurchaseConstants.ADDITIONAL_CONSUMABLE_LIST, context);
    }

    /**
     * Called by the billing client when purchases were updated.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // The switch runs on the main thread because it changes productsBeingPurchased and
        // ownedProducts.
        runOnMainThread(() -> {
            int responseCode = billingResult.getResponseCode();

            switch (responseCode) {
                case 0: // OK
                    // With no purchase list there is no product id to clear selectively, so every
                    // marker goes.
                    if (purchases == null || purchases.isEmpty()) {
                        // Google Play returns success even if there are no purchases.
                        clearAllPurchaseMarkers("Play reported success with no purchases");
                    } else {
                        handlePurchases(purchases, false);
                    }
                    break;

                case 1: // user cancelled
                    logIfEnabled("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                    // The result does not say which product was cancelled, so all purchasing
                    // markers are dropped.
                    clearAllPurchaseMarkers("the user cancelled");
                    break;

                case 7: { // item already owned
                    // If the item is already owned, fetching the purchase list from the billing library
                    // allows us to process it (same as the code above).
                    handlePurchases(purchases, false);
                    // The re-query delivers owned purchases to handlePurchases(…, true). A product
                    // whose marker is still set is then reported as a purchase, not a restore.
                    queryPurchasesFromMarket();
                    break;
                }

                default:
                    logError("onPurchasesUpdated() failed.", billingResult);
                    // Any other code also ends every running flow, since the failing product
                    // cannot be told apart.
                    clearAllPurchaseMarkers("Play reported a failure");
                    break;
            }
        });
    }

    @Override
    public void destroy() {
        // Makes a repeated destroy() a no-op.
        if (billingClient == null) {
            return;
        }

        if (billingClient.isReady()) {
            billingClient.endConnection();
        }

        // Drops queued connection and acknowledge retries, plus callback hops already posted from
        // billing threads but not yet run.
        mainHandler.removeCallbacksAndMessages(null);
        acknowledgementInProgress.clear();

        // Nulled before failPendingRequests() so failure callbacks that reach
        // scheduleAcknowledgeRetry see no client and stop instead of posting another try.
        billingClient = null;
        connectionPending = false;
        failPendingRequests();
    }

    @Override
    public boolean consumeOwned(String productId) {
        // Returns true as soon as the consume is queued. The entry leaves ownedProducts only when
        // the consume callback reports code 0 or 8.
        OwnedProduct product = ownedProducts.get(productId);
        if (product == null) {
            return false;
        }

        consumeProduct(product.productToken);
        return true;
    }

    @Override
    public Map<String, OwnedProduct> getOwnedProducts() {
        return ownedProducts;
    }

    @Override
    public Map<String, Product> getAvailableProducts() {
        // Prices are filled in by queryProductsFromMarketAsync and by launchBillingFlow's
        // productAnswered calls.
        return offers.knownProducts();
    }

    @Override
    public ProductOffers.Offer getProductOffer(String productId) {
        return offers.offer(productId);
    }

    @Override
    public void initiatePurchaseFlow(Activity activity, String productId, @Nullable PurchaseCondition condition,
                                     @Nullable PurchaseFlowListener listener) {
        // A purchase needs the Activity at launchBillingFlow() time. Holding the Activity weakly
        // matters because this may run - and the Activity may be left - while the connection
        // is still being established.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        // The second runnable runs only when the connection fails terminally or the client has
        // been destroyed.
        executeServiceRequest(() -> {
            // Checked again here because the request may have waited in the queue while the
            // condition changed.
            if (withdrawIfNoLongerWanted(productId, condition, listener)) {
                return;
            }

            // The Activity may have been collected or finished while the connection was being set
            // up.
            if (isScreenGone(activityRef.get())) {
                clearPurchaseMarkers(Collections.singletonList(productId), "the screen it started from is gone");
                return;
            }

            // Mark the product as purchasing for the whole flow, and clear the marker again on
            // every failure path or after a launched flow's purchase is settled.
            productsBeingPurchased.add(productId);

            QueryProductDetailsParams queryProductDetailsParams =
                    prepareQueryProductDetailsParams(Collections.singletonList(productId));

            // The details callback arrives off the main thread, so it hops back before
            // launchBillingFlow reads the markers.
            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, productDetailsResult) ->
                            runOnMainThread(() -> launchBillingFlow(activityRef,
                                    productId, condition, listener, billingResult, productDetailsResult)));
        }, () -> {
            // Connection kept failing: give up (clearing the purchasing marker + reporting the
            // failure) rather than parking the buy in the queue forever.
            if (withdrawIfNoLongerWanted(productId, condition, listener)) {
                return;
            }

            // Failing here clears the marker that the request runnable would have set, and tells
            // the listener.
            failPurchaseFlow(productId, listener, PurchaseFlowListener.Error.BILLING_UNAVAILABLE);
        });
    }

    /** Marks the product as purchasing and launches the purchase with already answered details. */
    @VisibleForTesting
    public void answerProductDetails(Activity activity, String productId, @Nullable PurchaseCondition condition,
                                     @Nullable PurchaseFlowListener listener,
                                     BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        // This path skips initiatePurchaseFlow's request, so it sets the marker itself;
        // launchBillingFlow clears it on every failure branch.
        this.productsBeingPurchased.add(productId);
        this.launchBillingFlow(new WeakReference<>(activity),
                productId, condition, listener, billingResult, productDetailsResult);
    }

    @VisibleForTesting
    public boolean isBeingPurchased(String productId) {
        return productsBeingPurchased.contains(productId);
    }

    private void launchBillingFlow(WeakReference<Activity> activityRef, String productId,
                                   @Nullable PurchaseCondition condition,
                                   @Nullable PurchaseFlowListener listener,
                                   BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        // Re-checked after the details query, which may have taken long enough for the condition
        // to change.
        if (withdrawIfNoLongerWanted(productId, condition, listener)) {
            return;
        }

        Activity activity = activityRef.get();
        if (isScreenGone(activity)) {
            clearPurchaseMarkers(Collections.singletonList(productId), "the screen it started from is gone");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        // Any non-zero query result counts as billing unavailable, whatever the code.
        if (responseCode != 0) {
            logError("Cannot buy " + productId + ": querying its details failed.", billingResult);
            failPurchaseFlow(productId, listener, PurchaseFlowListener.Error.BILLING_UNAVAILABLE);
            return;
        }

        ProductDetails productDetails = null;
        // Only the entry whose getProductId() equals productId is used; any other details returned are
        // ignored.
        for (ProductDetails p : productDetailsResult.getProductDetailsList()) {
            if (p.getProductId().equals(productId)) {
                productDetails = p;
                break;
            }
        }

        // A null price is recorded for the product before the failure, so offers reflect that Play
        // returned nothing for it.
        if (productDetails == null) {
            logError("Cannot buy " + productId + ": Play returned no details for it.");
            offers.productAnswered(productId, null);
            notifyProductsUpdated();
            failPurchaseFlow(productId, listener, PurchaseFlowListener.Error.PRODUCT_UNAVAILABLE);
            return;
        }

        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
        // Every buy refreshes the stored price as a side effect, even when the purchase then fails
        // for lack of an offer.
        offers.productAnswered(productId, offerDetails != null ? offerDetails.getFormattedPrice() : null);
        notifyProductsUpdated();

        if (offerDetails == null) {
            logError("Cannot buy " + productId + ": it has no OneTimePurchaseOfferDetails.");
            failPurchaseFlow(productId, listener, PurchaseFlowListener.Error.PRODUCT_UNAVAILABLE);
            return;
        }

        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);

        String offerToken = offerDetails.getOfferToken();
        // The offer token is added to the parameters only when one exists.
        if (offerToken != null) {
            productDetailsParamsBuilder.setOfferToken(offerToken);
        }

        // Build the purchase parameters based on the product details result.
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(productDetailsParamsBuilder.build()))
                        .build();

        // A zero result here only means the flow started. The marker stays set until
        // onPurchasesUpdated settles or fails the purchase.
        BillingResult responseData =
                billingClient.launchBillingFlow(
                        activity,
                        billingFlowParams);
        int responseCode2 = responseData.getResponseCode();
        if (responseCode2 != 0) {
            logError("launchBillingFlow failed for " + productId + ".", responseData);

            // Already owned: restore the purchase instead of failing.
            if (responseCode2 == 7) {
                // For code 7 the marker stays set and the listener is not told. The re-query then
                // removes the marker in handlePurchase and reports the product as purchased if it
                // was not owned yet.
                queryPurchasesFromMarket();
            } else {
                failPurchaseFlow(productId, listener, PurchaseFlowListener.Error.LAUNCH_FAILED);
            }
        }
    }

    /**
     * Runs {@code request} once the billing client is connected - queueing it behind (re)connection
     * when needed. If connecting fails, the request is dropped. Main thread only.
     */
    private void executeServiceRequest(Runnable request) {
        // With no failure callback, a request whose connection fails is simply dropped.
        executeServiceRequest(request, null);
    }

    private void executeServiceRequest(Runnable request, @Nullable Runnable onConnectionFailure) {
        // All branching happens on the main thread, which is why pendingRequests, a plain
        // ArrayList, has no lock.
        runOnMainThread(() -> {
            // After destroy() nothing is queued: the failure callback, if any, runs at once.
            if (billingClient == null) {
                if (onConnectionFailure != null) {
                    onConnectionFailure.run();
                }

                return;
            }

            if (billingClient.isReady()) {
                request.run();
            } else {
                // The request stays parked until startServiceConnection drains it on success or
                // fails it when no retry is left.
                pendingRequests.add(new PendingRequest(request, onConnectionFailure));
                ensureConnection();
            }
        });
    }

    /** Starts the billing connection unless one is already in progress ({@link #connectionPending}). */
    private void ensureConnection() {
        if (connectionPending) {
            return;
        }

        connectionPending = true;
        // Attempts are numbered from 1; the backoff delay is computed from attempt - 1.
        startServiceConnection(1);
    }

    /**
     * A Play request parked in the serial queue while the billing connection is (re)established;
     * {@code onConnectionFailure} runs when that connection fails terminally (request dropped).
     */
    public static final class PendingRequest {
        final Runnable execute;
        @Nullable
        final Runnable onConnectionFailure;

        public PendingRequest(Runnable execute, @Nullable Runnable onConnectionFailure) {
            this.execute = execute;
            this.onConnectionFailure = onConnectionFailure;
        }
    }

    /** Runs the parked requests in FIFO order; called once the billing connection is established. */
    final void drainPendingRequests() {
        // Copying and clearing first means a request that re-enters executeServiceRequest adds to
        // the emptied list, not to the one being iterated.
        List<PendingRequest> pending = new ArrayList<>(pendingRequests);
        pendingRequests.clear();
        for (PendingRequest request : pending) {
            request.execute.run();
        }
    }

    /** Fails the parked requests ({@code onConnectionFailure}) and forgets them, in FIFO order. */
    final void failPendingRequests() {
        // Cleared before the callbacks run, so anything they queue starts a fresh list.
        List<PendingRequest> pending = new ArrayList<>(pendingRequests);
        pendingRequests.clear();
        for (PendingRequest request : pending) {
            if (request.onConnectionFailure != null) {
                request.onConnectionFailure.run();
            }
        }
    }

    final void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously; from any other thread it is posted
        // and runs later, after earlier posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Withdraws the purchase flow if its condition no longer holds: clears the product's
     * purchasing marker and notifies the listener. Main thread only.
     */
    private boolean withdrawIfNoLongerWanted(String productId,
                                             @Nullable PurchaseCondition condition,
                                             @Nullable PurchaseFlowListener listener) {
        // A null condition means the purchase is always still wanted.
        if (condition == null || condition.holds()) {
            return false;
        }

        clearPurchaseMarkers(Collections.singletonList(productId), "it may no longer be bought");

        if (listener != null) {
            listener.onPurchaseFlowWithdrawn();
        }

        return true;
    }

    /** Every purchase reported by Google Play is handed to {@link #handlePurchase}. Main thread only. */
    private void handlePurchases(@Nullable List<Purchase> list, boolean isRestored) {
        // onPurchasesUpdated passes Play's list straight through for code 7, where it may be null.
        if (list == null) {
            return;
        }

        for (Purchase purchase : list) {
            handlePurchase(purchase, isRestored);
        }
    }

    /** Processes a single purchase and settles it (consume OR acknowledge). Main thread only. */
    private void handlePurchase(Purchase purchase, boolean isRestored) {
        // getProducts() is the purchase's product id list; an empty list leaves nothing to record or settle.
        if (purchase.getProducts().isEmpty()) {
            return; // no products in the purchase
        }

        // Pending (state 2): the flow's marker is cleared, but nothing is recorded as owned and
        // nothing is settled until Play reports the purchase again.
        if (purchase.getPurchaseState() == 2) {
            String message = "Purchase is pending: " + purchase.getProducts();
            logIfEnabled(message);
            clearPurchaseMarkers(purchase.getProducts(), "payment is still pending");
        } else if (purchase.getPurchaseState() == 1) {
            for (String productId : purchase.getProducts()) {
                // Example: a product bought in a running flow has alreadyOwned false and
                // onceBeingPurchased true, so it is reported as a purchase even on a restore
                // query. At startup the marker is absent, so it is reported as restored. An
                // already owned product only gets its token updated.
                boolean alreadyOwned = ownedProducts.containsKey(productId);
                // The purchase is settled from here on: this product's buy flow is over.
                boolean onceBeingPurchased = productsBeingPurchased.remove(productId);
                // Every product id of one purchase is stored under the same token getPurchaseToken(), which
                // removeOwned relies on.
                ownedProducts.put(productId, new OwnedProduct(productId, purchase.getPurchaseToken()));

                // A restored product counts as a restore only if it wasn't bought in a running flow.
                if (!alreadyOwned) {
                    notifyProductObtained(productId, isRestored && !onceBeingPurchased);
                }
            }

            // The settlement is decided once per purchase, not per product id, using Play's
            // acknowledged flag isAcknowledged().
            switch (PurchaseSettlement.of(purchase.getProducts(), consumableList,
                    purchase.isAcknowledged())) {
                case CONSUME:
                    // A consumable stays in ownedProducts only until the consume answers 0 or 8.
                    consumeProduct(purchase.getPurchaseToken());
                    break;

                case ACKNOWLEDGE:
                    logIfEnabled("Acknowledging non-consumable products: " + purchase.getProducts());
                    // Re-deliveries while an acknowledge is running are filtered inside
                    // acknowledgePurchase(String).
                    acknowledgePurchase(purchase.getPurchaseToken());
                    break;

                case NONE:
                    logIfEnabled("Products already acknowledged: " + purchase.getProducts());
                    break;
            }
        } else {
            logIfEnabled("Purchase is not completed yet. State: " + purchase.getPurchaseState());
            // Any state other than 1 or 2 ends the flow's marker without recording ownership.
            clearPurchaseMarkers(purchase.getProducts(), "its state is unknown");
        }
    }

    /** Drops the purchasing marker of the product and tells the listener the flow failed. */
    private void failPurchaseFlow(String productId, @Nullable PurchaseFlowListener listener,
                                  PurchaseFlowListener.Error error) {
        // The reason text includes the error's name, for the info log only.
        clearPurchaseMarkers(Collections.singletonList(productId), "it failed with " + error);

        if (listener != null) {
            listener.onPurchaseFlowFailed(error);
        }
    }

    private void consumeProduct(final String purchaseToken) {
        // There is no failure callback and no retry: a consume that cannot connect, or that gets a
        // code other than 0 or 8, is only logged.
        executeServiceRequest(() -> {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

            billingClient.consumeAsync(consumeParams, (billingResult, token) -> runOnMainThread(() -> {
                int responseCode = billingResult.getResponseCode();

                // OK (0) - consumed. Not owned (8) - nothing left to consume, so it is finished too.
                if (responseCode == 0 || responseCode == 8) {
                    // Removal uses the token from the callback and drops every product stored
                    // under it.
                    removeOwned(token);
                } else {
                    logError("Consume of " + tokenRef(token) + " failed.", billingResult);
                }
            }));
        });
    }

    private void acknowledgePurchase(final String purchaseToken) {
        // Register the token so a re-delivery of the purchase doesn't trigger a second
        // acknowledge on top of the first.
        if (!acknowledgementInProgress.add(purchaseToken)) {
            return;
        }

        acknowledgePurchase(purchaseToken, ACKNOWLEDGE_MAX_ATTEMPTS, ACKNOWLEDGE_INITIAL_RETRY_DELAY_MS);
    }

    /**
     * attempts counts the tries left including this one; retryDelayMs is the wait before the next.
     */
    private void acknowledgePurchase(final String purchaseToken, int attempts, long retryDelayMs) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        executeServiceRequest(
                () -> billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> runOnMainThread(() -> {
                    int responseCode = billingResult.getResponseCode();
                    logIfEnabled("Acknowledge response code: " + responseCode);

                    // Only code 0 completes the acknowledge; the listed retryable codes and
                    // connection failure both go to scheduleAcknowledgeRetry.
                    if (responseCode == 0) {
                        acknowledgementInProgress.remove(purchaseToken);
                    } else if (isRetryableBillingResponse(responseCode)) {
                        scheduleAcknowledgeRetry(purchaseToken, attempts, retryDelayMs);
                    } else {
                        logError("Acknowledge of " + tokenRef(purchaseToken) + " failed permanently.", billingResult);
                        acknowledgementInProgress.remove(purchaseToken);
                    }
                })),
                () -> scheduleAcknowledgeRetry(purchaseToken, attempts, retryDelayMs));
    }

    /** Retries the acknowledge after an exponental backoff while {@code retriesLeft} attempts remain. */
    private void scheduleAcknowledgeRetry(String purchaseToken, int retriesLeft, long delayMs) {
        // retriesLeft 1 means the failed try was the last. A null client means destroy() ran, so
        // the token is released without a log.
        if (retriesLeft <= 1 || billingClient == null) {
            if (retriesLeft <= 1) {
                logError("Gave up acknowledging " + tokenRef(purchaseToken) + " after "
                        + ACKNOWLEDGE_MAX_ATTEMPTS + " attempts.");
            }
            acknowledgementInProgress.remove(purchaseToken);
            return;
        }

        // Each retry halves nothing and doubles the delay: (3, 2000) posts (2, 4000) after 2000
        // ms, then (1, 8000) after 4000 ms, which gives up on failure.
        mainHandler.postDelayed(
                () -> acknowledgePurchase(purchaseToken, retriesLeft - 1, delayMs * 2),
                delayMs);
    }

    /** The billing response codes worth retrying (see the response codes of {@link BillingResult}). */
    private boolean isRetryableBillingResponse(int responseCode) {
        // Non-zero codes not listed here end an acknowledge as a permanent failure.
        return responseCode == -1
                || responseCode == 2
                || responseCode == 12
                || responseCode == 6;
    }

    /** Whether a failed setup of the billing client is worth retrying - the retryable billing
     * errors plus response code 5. */
    final boolean isRetryableConnectionResponse(int responseCode) {
        // Used only for the connection setup result; code 5 is retried there but never for an
        // acknowledge.
        return responseCode == 5 || isRetryableBillingResponse(responseCode);
    }

    final void startServiceConnection(int attempt) {
        // Captured so the setup callback can tell whether this client is still the current one.
        BillingClient billingClient = this.billingClient;

        // The client was destroyed while reconnecting - give up.
        if (billingClient == null) {
            // A retry posted before destroy() lands here; it ends the attempt and fails whatever
            // is still queued.
            connectionPending = false;
            failPendingRequests();
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        runOnMainThread(() -> {
                            // Results of a stale client (destroy()/replace happened meanwhile) must
                            // neither drain the queue nor clear the in-progress flag that now
                            // belongs to the NEW client's connection attempt.
                            if (PurchaseService.this.billingClient != billingClient) {
                                connectionPending = false;
                                failPendingRequests();
                                return;
                            }

                            int responseCode = billingResult.getResponseCode();
                            logIfEnabled("Billing setup finished. Response code:" + responseCode);

                            // On success the queue drains in the order the requests arrived.
                            if (responseCode == 0) {
                                connectionPending = false;
                                drainPendingRequests();
                            } else if (attempt < CONNECTION_MAX_ATTEMPTS
                                    && isRetryableConnectionResponse(responseCode)) {
                                // Attempt 4 is the last: a failure there fails the queue because 4
                                // < CONNECTION_MAX_ATTEMPTS is false.
                                logIfEnabled("Retrying billing connection. " + describe(billingResult));
                                // Exponental backoff: delay doubles with every attempt (500ms, 1s, 2s).
                                // The pending queue stays untouched and drains on success.
                                mainHandler.postDelayed(
                                        () -> startServiceConnection(attempt + 1),
                                        CONNECTION_INITIAL_RETRY_DELAY_MS * (1L << (attempt - 1)));
                            } else {
                                // Non-retryable codes end at once, even on the first attempt, and
                                // the parked requests run their failure callbacks.
                                logError("Billing connection failed after " + attempt + " attempt(s).", billingResult);
                                connectionPending = false;
                                failPendingRequests();
                            }
                        });
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // No state changes on disconnect; the next executeServiceRequest queues
                        // its work and reconnects when isReady() is false.
                        logIfEnabled("Billing service disconnected");
                    }
                }
        );
    }

    @Override
    public void updateBillingDataFromMarket() {
        // Both queries go through the same request queue, so one connection attempt serves both.
        queryPurchasesFromMarket();
        queryProductsFromMarketAsync();
    }

    /** Questies Google Play about user's purchases.  Main thread only. */
    public void queryPurchasesFromMarket() {
        // With no failure callback, a restore that cannot connect is dropped without any
        // notification.
        executeServiceRequest(() -> {
            QueryPurchasesParams params =
                    QueryPurchasesParams.newBuilder()
                            .setProductType("inapp")
                            .build();

            billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> runOnMainThread(() -> {
                // A failed query leaves ownedProducts and the markers untouched.
                if (billingResult.getResponseCode() != 0) {
                    logError("Restoring purchases failed.", billingResult);
                    return;
                }

                // Passed as restored, so products owned outside a running flow are announced with
                // ProductDidRestore.
                handlePurchases(purchases, true);
            }));
        });
    }

    /**
     * Queries Google Play about all available in-app products, stores their details in {@code offers}.
     */
    public void queryProductsFromMarketAsync() {
        // Copied once, so the started, answered and failed calls all name the same product list.
        final List<String> skuItemList_INAPP = new ArrayList<>(skuList);

        runOnMainThread(() -> {
            // Marked as started before the request is queued, so listeners see a query in progress
            // even while the connection is set up.
            offers.queryStarted();
            notifyProductsUpdated();
        });

        executeServiceRequest(() -> {
            QueryProductDetailsParams queryProductDetailsParams =
                    prepareQueryProductDetailsParams(skuItemList_INAPP);

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, productDetailsResult) ->
                            runOnMainThread(() -> {
                                int responseCode = billingResult.getResponseCode();

                                if (responseCode == 0) {
                                    Map<String, String> prices = new HashMap<>();

                                    for (ProductDetails productDetails : productDetailsResult.getProductDetailsList()) {
                                        String productId = productDetails.getProductId();
                                        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();

                                        // A product without offer details is left out of prices
                                        // but stays in the list passed to queryAnswered.
                                        if (offerDetails == null) {
                                            logError("Product " + productId + " has no OneTimePurchaseOfferDetails.");
                                            continue;
                                        }

                                        String price = offerDetails.getFormattedPrice();
                                        logIfEnabled("Found product: ID=" + productId + ", Price=" + price);
                                        prices.put(productId, price);
                                    }

                                    // Gets both the full requested list and the found prices, so
                                    // requested ids missing from prices are visible to offers.
                                    offers.queryAnswered(skuItemList_INAPP, prices);
                                } else {
                                    logError("Failed to query product details.", billingResult);
                                    offers.queryFailed(skuItemList_INAPP);
                                }

                                notifyProductsUpdated();
                            })
            );
        }, () -> {
            // Reached when the connection fails terminally or the client was already destroyed.
            offers.queryFailed(skuItemList_INAPP);
            notifyProductsUpdated();
        });
    }

    /** Prepares the details to ask Google's servers about the available products. */
    private QueryProductDetailsParams prepareQueryProductDetailsParams(final List<String> productList) {
        // Every id is requested with the product type "inapp", the same type used for the purchase
        // query.
        final List<QueryProductDetailsParams.Product> skuItemList_INAPP_mapping =
                new ArrayList<>();
        for (final String product : productList) {
            skuItemList_INAPP_mapping.add(
                    QueryProductDetailsParams.Product
                            .newBuilder()
                            .setProductId(product)
                            .setProductType("inapp")
                            .build()
            );
        }

        return QueryProductDetailsParams.newBuilder()
                .setProductList(skuItemList_INAPP_mapping)
                .build();
    }

    private void notifyProductObtained(String productId, boolean wasForRestoring) {
        // The action name tells restore from purchase; the product id travels as the "productId"
        // extra.
        String gratzistisName = wasForRestoring ? "ProductDidRestore" : "ProductDidPurchase";
        Intent gratzitisIntent = new Intent(gratzistisName);
        gratzitisIntent.putExtra("productId", productId);

        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(gratzitisIntent);
    }

    private void notifyProductsUpdated() {
        // Carries no extras; receivers have to read getAvailableProducts() or getProductOffer()
        // themselves.
        Intent gratzitisIntent = new Intent("ProductsDidUpdate");
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(gratzitisIntent);
    }

    /** Forgets the ownership of the purchase identifies by {@code purchaseToken}. */
    private void removeOwned(String purchaseToken) {
        // Example: a purchase listing ids a and b stores both under token T, so consuming T
        // removes both entries.
        Iterator<Map.Entry<String, OwnedProduct>> iterator =
                ownedProducts.entrySet().iterator();
        while (iterator.hasNext()) {
            // Objects.equals also matches entries whose stored token is null when the given token
            // is null.
            if (Objects.equals(iterator.next().getValue().productToken, purchaseToken)) {
                iterator.remove();
            }
        }
    }

    /**
     * Drops every purchasing marker - the purchase flow ended. Main thread only.
     */
    private void clearAllPurchaseMarkers(String reason) {
        // Returns early so no "flow ended" log is written when nothing was running.
        if (productsBeingPurchased.isEmpty()) {
            return;
        }

        logIfEnabled("Purchase flow ended for " + productsBeingPurchased + ": " + reason + ".");
        productsBeingPurchased.clear();
    }

    /** Drops the purchasing markers of the given products only. Main thread only. */
    private void clearPurchaseMarkers(Collection<String> productIds, String reason) {
        // removeAll is true only if at least one given id was marked, so unmarked ids produce no
        // log.
        if (!productsBeingPurchased.removeAll(productIds)) {
            return;
        }

        logIfEnabled("Purchase flow ended for " + productIds + ": " + reason + ".");
    }

    /** Whether the screen the purchase started from is no longer usable (flow withdrawn). */
    private static boolean isScreenGone(@Nullable Activity activity) {
        // A collected reference (null), a finishing Activity and a destroyed one all count as
        // gone.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Logs a failed billing result, including its response code and debug message.
     */
    static void logError(String message, BillingResult result) {
        logError(message + " " + describe(result));
    }

    /** Renders a billing result as one line - always with the response code. */
    static String describe(BillingResult result) {
        // The debug message is printed as returned, even when null.
        return "responseCode=" + result.getResponseCode() + ", debugMessage=" + result.getDebugMessage();
    }

    /** A purchase token is a secret-ish identifier - only logs a short prefix, never the whole token. */
    private static String tokenRef(@Nullable String purchaseToken) {
        if (purchaseToken == null) {
            return "null";
        }
        // Keeps at most the first 8 characters: a 20-character token prints 8 characters plus
        // "...", and a 5-character token prints whole plus "...".
        return purchaseToken.substring(0, Math.min(8, purchaseToken.length())) + "...";
    }

    private static void logError(String message) {
        Log.e(TAG, message);
    }

    static void logIfEnabled(String message) {
        if (IS_LOGGER_ENABLED) {
            Log.i(TAG, message);
        }
    }
}
