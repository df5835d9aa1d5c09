/*
 * Checks the rules the purchase flows rest on, mostly by calling the rule classes directly.
 * PurchaseCatalog decides when the bundle may be bought, shown or counted as owned;
 * PurchaseCatalogPolicy decides when the catalogue is due; PurchaseCatalogRows picks each row's
 * action and the overall status; ProductOffers tracks the store's answers across queries.
 * PurchaseService turns Play's purchase updates into broadcasts, PurchaseSettlement picks consume
 * or acknowledge, and BillingBuildAdapter decides when the donation prompt shows. Tests that buy
 * install PaidPurchaseService so each purchase completes at once.
 */
package com.veldadex.euclidea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.veldadex.euclidea.activities.PacksActivity;
import com.veldadex.euclidea.builds.BillingBuildAdapter;
import com.veldadex.euclidea.dialogs.DonateDialog;
import com.veldadex.euclidea.managers.ProductManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.PurchaseCatalog;
import com.veldadex.euclidea.managers.PurchaseCatalogPolicy;
import com.veldadex.euclidea.managers.PurchaseCatalogRows;
import com.veldadex.euclidea.services.ProductOffers;
import com.veldadex.euclidea.services.ProductOffers.State;
import com.veldadex.euclidea.services.PurchaseService;
import com.veldadex.euclidea.services.PurchaseSettlement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The rules the purchase jobs rest on: bundle, catalogue, offers, Play's answers, settlement, donation prompts. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Product ids are kept as string resources, so each test resolves them here instead of
     * spelling them out.
     */
    private static String id(int resId) {
        return context().getString(resId);
    }

    @Test
    public void bundleIsRefusedAndHiddenOnceABenefitIsOwnedAndOwnedOnlyWithAllThree() {
        TestApp.init();
        // With this store installed, buyProduct ends bought straight away and sends
        // ProductDidPurchase.
        PaidPurchaseService store = PaidPurchaseService.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String bundle = id(R.string.purchase_bundle);
        // With nothing owned and nothing held in the store, the bundle may be bought, and it is
        // offered only while its offer is available.
        assertTrue(PurchaseCatalog.mayStartPurchase(context(), bundle, Set.of()));
        assertTrue(PurchaseCatalog.isBundleOffered(context(), State.AVAILABLE));
        assertFalse(PurchaseCatalog.isBundleOffered(context(), State.UNAVAILABLE));

        ProductManager.getManager().buyProduct(activity, id(R.string.purchase_night_mode));
        // LocalBroadcastManager delivers through the main looper, so idling lets the purchase
        // broadcast take effect before the checks.
        TestApp.idle(0);
        // Owning a single benefit is enough to refuse and hide the bundle.
        assertFalse(PurchaseCatalog.mayStartPurchase(context(), bundle, Set.of()));
        assertFalse(PurchaseCatalog.isBundleOffered(context(), State.AVAILABLE));
        // A refused purchase returns null from buyProduct and never reaches the store, as the
        // final check on bought confirms.
        assertNull(ProductManager.getManager().buyProduct(activity, bundle));
        assertTrue(PurchaseCatalog.mayStartPurchase(context(), id(R.string.purchase_unlock_hints), Set.of()));
        assertFalse(PurchaseCatalog.isOwned(context(), bundle));

        ProductManager.getManager().buyProduct(activity, id(R.string.purchase_unlock_hints));
        ProductManager.getManager().buyProduct(activity, id(R.string.purchase_unlock_all));
        TestApp.idle(0);
        // Owning all three benefits one by one counts as owning the bundle, even though the bundle
        // itself was never bought.
        assertTrue(PurchaseCatalog.isOwned(context(), bundle));
        assertTrue(PurchaseCatalog.isEverythingOwned(context()));
        assertFalse(store.bought.contains(bundle));
    }

    @Test
    public void bundleIsRefusedWhileTheStoreHoldsACatalogueProduct() {
        TestApp.init();
        String bundle = id(R.string.purchase_bundle);
        // The set stands for what the store already holds: any catalogue product in it, the bundle
        // included, refuses the bundle, while a donation product does not.
        assertFalse(PurchaseCatalog.mayStartPurchase(context(), bundle, Set.of(id(R.string.purchase_night_mode))));
        assertFalse(PurchaseCatalog.mayStartPurchase(context(), bundle, Set.of(bundle)));
        assertTrue(PurchaseCatalog.mayStartPurchase(context(), bundle, Set.of(id(R.string.donate_thanks_1))));
    }

    @Test
    public void catalogueIsDueOnceAfterTheWholeFirstPackWhileSomethingIsUnowned() {
        List<String> pack = List.of("A", "B");
        // A level state that reports every level as solved.
        PurchaseCatalogPolicy.LevelState allSolved = levelId -> true;
        // Due only when the whole pack is solved and both flags are false; either flag set turns
        // it off.
        assertTrue(PurchaseCatalogPolicy.isDue(pack, allSolved, false, false));
        assertFalse(PurchaseCatalogPolicy.isDue(pack, allSolved, true, false));
        assertFalse(PurchaseCatalogPolicy.isDue(pack, allSolved, false, true));
        // One unsolved level, B, is enough to keep the catalogue from being due.
        assertFalse(PurchaseCatalogPolicy.isDue(pack, levelId -> !levelId.equals("B"), false, false));
        assertFalse(PurchaseCatalogPolicy.isDue(Collections.emptyList(), allSolved, false, false));
        // An empty pack and a null pack are never due.
        assertFalse(PurchaseCatalogPolicy.isDue(null, allSolved, false, false));
    }

    @Test
    public void catalogueRowsPreferOwnedAndTheStatusPrefersLoading() {
        // Ownership wins over any offer state; an unowned row shows its price, the unavailable
        // text, or a plain Buy when the query failed.
        assertEquals(PurchaseCatalogRows.Action.OWNED, PurchaseCatalogRows.action(true, State.UNAVAILABLE));
        assertEquals(PurchaseCatalogRows.Action.PRICE, PurchaseCatalogRows.action(false, State.AVAILABLE));
        assertEquals(PurchaseCatalogRows.Action.UNAVAILABLE, PurchaseCatalogRows.action(false, State.UNAVAILABLE));
        assertEquals(PurchaseCatalogRows.Action.BUY, PurchaseCatalogRows.action(false, State.FAILED));
        // Any loading offer makes the status LOADING, even beside a failure; a failure among
        // answered offers gives FAILED; an empty list gives NONE.
        assertEquals(PurchaseCatalogRows.Status.LOADING, PurchaseCatalogRows.status(List.of(State.FAILED, State.LOADING)));
        assertEquals(PurchaseCatalogRows.Status.FAILED, PurchaseCatalogRows.status(List.of(State.AVAILABLE, State.FAILED)));
        assertEquals(PurchaseCatalogRows.Status.NONE, PurchaseCatalogRows.status(List.of()));
    }

    @Test
    public void offersKeepTheStoresAnswersAndLoadOnlyWhatIsUnanswered() {
        ProductOffers offers = new ProductOffers();
        // Once a query starts, every id reads as LOADING, including ones never asked for before.
        offers.queryStarted();
        assertEquals(State.LOADING, offers.offer("a").state);
        // Both ids were asked for but only one came back priced, so the other is marked
        // UNAVAILABLE rather than left loading.
        offers.queryAnswered(List.of("a", "b"), Map.of("a", "$1"));
        assertEquals("$1", offers.offer("a").price);
        assertEquals(State.UNAVAILABLE, offers.offer("b").state);

        offers.queryStarted();
        // A new query does not reset an answered product to LOADING; only unanswered ones load
        // again.
        assertEquals(State.AVAILABLE, offers.offer("a").state);
        offers.queryFailed(List.of("a", "b"));
        // A failed query marks the ids FAILED with no price, while knownProducts still holds the
        // last price seen.
        assertEquals(State.FAILED, offers.offer("a").state);
        assertNull(offers.offer("a").price);
        assertEquals("$1", offers.knownProducts().get("a").price);
    }

    @Test
    public void playsAnswersAnnounceAPurchaseOnceAndAPendingOneNot() throws Exception {
        TestApp.init();
        List<String> purchased = new ArrayList<>();
        // Collects every ProductDidPurchase broadcast as its action plus the product id.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                purchased.add(intent.getAction() + " " + intent.getStringExtra("productId"));
            }
        }, new IntentFilter("ProductDidPurchase"));
        PurchaseService service = new PurchaseService(context());
        // Response code 0 is the billing library's OK.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        String hints = id(R.string.purchase_unlock_hints);
        String night = id(R.string.purchase_night_mode);
        // The billing library reads a raw purchaseState of 4 as pending and 0 as purchased; the
        // empty second argument is the signature.
        Purchase bought = new Purchase("{\"productId\":\"" + hints + "\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}", "");
        Purchase pending = new Purchase("{\"productId\":\"" + night + "\",\"purchaseState\":4,\"purchaseToken\":\"t2\"}", "");

        service.onPurchasesUpdated(ok, List.of(bought, pending));
        // The same purchase arrives a second time, which must not announce it again.
        service.onPurchasesUpdated(ok, List.of(bought));
        TestApp.idle(0);

        // A single broadcast for the hints purchase: the repeat is not announced, and the pending
        // night-mode purchase is not announced at all.
        assertEquals(List.of("ProductDidPurchase " + hints), purchased);
        // Only the completed purchase counts as owned; the pending one is left out.
        assertEquals(Set.of(hints), service.getOwnedProducts().keySet());
        service.destroy();
    }

    @Test
    public void donationsAreConsumedAndOtherPurchasesAcknowledgedOnce() {
        List<String> donations = List.of(id(R.string.donate_thanks_1));
        // The last argument decides nothing for a donation, which is consumed either way; another
        // product is acknowledged only while that argument is false.
        assertEquals(PurchaseSettlement.CONSUME, PurchaseSettlement.of(donations, donations, true));
        assertEquals(PurchaseSettlement.ACKNOWLEDGE, PurchaseSettlement.of(List.of("packs"), donations, false));
        assertEquals(PurchaseSettlement.NONE, PurchaseSettlement.of(List.of("packs"), donations, true));
    }

    @Test
    public void donationPromptFollowsOnlyTheNamedPacksAndNeverAfterASkip() {
        TestApp.init();
        PacksActivity packs = TestApp.start(PacksActivity.class, null);
        BillingBuildAdapter billing = new BillingBuildAdapter();
        // Beta is not a named pack, and lowercase "lambda" does not match "Lambda", so neither
        // call shows the prompt.
        billing.showDonateDialogIfNeeded(packs, "Beta");
        billing.showDonateDialogIfNeeded(packs, "lambda");
        TestApp.idle(0);
        assertNull(packs.getFragmentManager().findFragmentByTag(DonateDialog.class.getName()));
        // The exact pack id shows the prompt; it is dismissed so the skip check below starts with
        // no prompt on screen.
        billing.showDonateDialogIfNeeded(packs, "Lambda");
        TestApp.idle(0);
        ((DonateDialog) packs.getFragmentManager().findFragmentByTag(DonateDialog.class.getName())).dismiss();
        TestApp.idle(0);

        // Once any level has been skipped, the prompt stays away even after a named pack.
        ProgressManager.getManager().skipLevel("T1_Line");
        billing.showDonateDialogIfNeeded(packs, "Lambda");
        TestApp.idle(0);
        assertNull(packs.getFragmentManager().findFragmentByTag(DonateDialog.class.getName()));
    }
}
