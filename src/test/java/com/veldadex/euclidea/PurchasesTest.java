/*
 * Runs the purchase flows through real screens. Tests without PaidPurchaseService use the app's
 * own billing, which fails here, so they check Retry and the billing messages; the others install
 * PaidPurchaseService to set prices and owned products and to record purchases and consumptions.
 * Helpers poll the looper until a dialog or a Retry button shows, because the billing client
 * answers from threads of its own, and collect product ids from local broadcasts. The flows
 * covered are the catalogue's rows and retry, the catalogue opening after the first pack, the
 * bundle, restoring at start and on return to the foreground, donations, and the rate-us prompt.
 */
package com.veldadex.euclidea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.activities.MainActivity;
import com.veldadex.euclidea.activities.PacksActivity;
import com.veldadex.euclidea.builds.BillingBuildAdapter;
import com.veldadex.euclidea.builds.RateUsBuildAdapter;
import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProductManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.ResourceManager;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.utils.RateUsUtils;
import com.veldadex.euclidea.utils.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** The purchase jobs: catalogue, buying, restore, donations and the rate-us prompt. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static String id(int resId) {
        return context().getString(resId);
    }

    /**
     * The dialog shown most recently, as Robolectric records it.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    /** Runs the looper until the billing message shows, for as long as the billing client's own threads take. */
    private static void billingMessage(int messageId) {
        String message = context().getString(messageId);
        // At most 100 rounds of 100 ms; it stops once a showing dialog has a message view, then
        // checks the message text.
        for (int i = 0; i < 100 && !(dialog() != null && dialog().findViewById(R.id.tDialogText) != null && dialog().isShowing()); i++) {
            TestApp.idle(100);
        }
        assertEquals(message, text(dialog(), R.id.tDialogText));
    }

    /** The product ids of the broadcasts with that action, from now on. */
    private static List<String> received(String action) {
        // Filled as broadcasts arrive; only broadcasts sent after this call are counted.
        List<String> applied = new ArrayList<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                applied.add(intent.getStringExtra("productId"));
            }
        }, new IntentFilter(action));
        return applied;
    }

    /** The level menu's night mode button, which has no id. */
    private static View nightModeButton(LevelActivity level) {
        TestApp.click(level.findViewById(R.id.menuButton));
        ArrayList<View> found = new ArrayList<>();
        // The button is found by the content description it shares with the night-mode label, and
        // the first match is taken.
        level.getWindow().getDecorView().findViewsWithText(found, context().getString(R.string.level_view_night), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    @Test
    public void settingsCatalogueShowsRowsAndRetriesWhenBillingIsUnavailable() {
        TestApp.init();
        MainActivity main = TestApp.start(MainActivity.class, null);
        TestApp.click(main.findViewById(R.id.settingsBtn));
        TestApp.click(main.findViewById(R.id.purchasesBtn));
        Dialog catalog = dialog();
        // With no test store installed, the app's own billing fails to load prices, so the
        // catalogue ends up offering Retry.
        failedPrices(catalog);

        ViewGroup rows = catalog.findViewById(R.id.catalogItems);
        // Four rows, each showing Buy, which is the action a row takes when its price query
        // failed.
        assertEquals(4, rows.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("Buy", ((TextView) rows.getChildAt(i).findViewById(R.id.catalogItemAction)).getText().toString());
        }
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.catalogStatus).getVisibility());

        // Registered before the click so that the updates caused by the retry are counted.
        List<String> priceUpdates = received("ProductsDidUpdate");
        TestApp.click(catalog.findViewById(R.id.catalogRetry));
        failedPrices(catalog);
        assertTrue(priceUpdates.size() >= 2);
    }

    /** Runs the looper until the catalogue offers Retry, for as long as the billing client's own threads take. */
    private static void failedPrices(Dialog catalog) {
        for (int i = 0; i < 100 && catalog.findViewById(R.id.catalogRetry).getVisibility() != View.VISIBLE; i++) TestApp.idle(100);
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.catalogRetry).getVisibility());
        // Once the query has failed, the progress indicator is gone while Retry shows.
        assertEquals(View.GONE, catalog.findViewById(R.id.catalogProgress).getVisibility());
    }

    @Test
    public void catalogueRowsShowPriceOwnedAndUnavailableAndHideTheBundleOnceABenefitIsOwned() {
        TestApp.init();
        PaidPurchaseService store = PaidPurchaseService.install();
        // Hints get a set price, night mode is marked unavailable with a null price, and the
        // unlock of all packs is already owned.
        store.prices.put(id(R.string.purchase_unlock_hints), "$1.99");
        store.prices.put(id(R.string.purchase_night_mode), null);
        store.own(id(R.string.purchase_unlock_all));
        MainActivity main = TestApp.start(MainActivity.class, null);
        TestApp.click(main.findViewById(R.id.settingsBtn));
        TestApp.click(main.findViewById(R.id.purchasesBtn));

        ViewGroup rows = dialog().findViewById(R.id.catalogItems);
        // The rows follow in this order: all packs, hints, night mode, and then the bundle.
        assertEquals("Owned", ((TextView) rows.getChildAt(0).findViewById(R.id.catalogItemAction)).getText().toString());
        assertEquals("$1.99", ((TextView) rows.getChildAt(1).findViewById(R.id.catalogItemAction)).getText().toString());
        assertEquals(context().getString(R.string.product_is_not_available),
                ((TextView) rows.getChildAt(2).findViewById(R.id.catalogItemAction)).getText().toString());
        // The bundle row is hidden because one benefit is already owned.
        assertEquals(View.GONE, rows.getChildAt(3).getVisibility());
        // The owned product was restored when the catalogue loaded, so the packs are unlocked.
        assertTrue(ProgressManager.getManager().arePacksUnlocked());
    }

    @Test
    public void catalogueOpensOnItsOwnOnceTheFirstPackIsSolved() {
        TestApp.init();
        // Recording a one-star result for each level of the first pack makes that pack fully
        // solved.
        for (String levelId : LevelManager.getManager().packWithId("Alpha").levelIds) {
            LevelResult result = new LevelResult();
            result.setLevelId(levelId);
            result.setDate(new Date());
            result.setStars(new HashSet<>(List.of("L")));
            ProgressManager.getManager().registerResultForLevel(result, levelId);
        }
        TestApp.start(PacksActivity.class, null);
        // Gives the catalogue time to open on its own, without any tap.
        TestApp.idle(3000);
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.catalogItems) != null);
        // The shown flag is recorded, which is what keeps the catalogue from being due again.
        assertTrue(ProgressManager.getManager().wasPurchaseCatalogShown());
    }

    @Test
    public void unpaidBundleFromTheNightModePanelEndsInTheBillingMessage() {
        TestApp.init();
        LevelActivity level = TestApp.start(LevelActivity.class, new Intent(context(), LevelActivity.class).putExtra("levelId", "T1_Line"));
        TestApp.click(nightModeButton(level));
        TestApp.click(level.findViewById(R.id.buyBundle));
        // The app's own billing cannot reach the market here, so the bundle ends in the
        // no-connection message.
        billingMessage(R.string.no_market_connection);

        // A failed purchase leaves all three benefits unapplied.
        assertFalse(ProgressManager.getManager().arePacksUnlocked());
        assertFalse(HintManager.getManager().areHintsUnlimited());
        assertFalse(ThemeUtils.isNightModePurchased(ResourceManager.getManager().getSharedPreferences()));
    }

    @Test
    public void paidBundleAppliesAllThreeBenefits() {
        TestApp.init();
        PaidPurchaseService store = PaidPurchaseService.install();
        // Registered before the purchase so that every benefit applied by it is counted.
        List<String> applied = received("EntitlementDidApply");
        PacksActivity packs = TestApp.start(PacksActivity.class, null);
        TestApp.tap(((RecyclerView) packs.findViewById(R.id.packsGrid)).getChildAt(3));

        TestApp.click(dialog().findViewById(R.id.buyBundle));

        // The store saw exactly one purchase, the bundle, and one EntitlementDidApply broadcast
        // followed for each of the three benefits.
        assertEquals(List.of(id(R.string.purchase_bundle)), store.bought);
        assertEquals(3, applied.size());
        assertTrue(ProgressManager.getManager().arePacksUnlocked());
        assertTrue(HintManager.getManager().areHintsUnlimited());
        assertTrue(ThemeUtils.isNightModePurchased(ResourceManager.getManager().getSharedPreferences()));
    }

    @Test
    public void purchasesAreRestoredAtStartAndOnReturnToTheForeground() {
        EuclideaApplication app = (EuclideaApplication) RuntimeEnvironment.getApplication();
        // A fresh start: the default Realm is deleted and the managers are cleared before the test
        // store replaces the app's.
        Realm.deleteRealm(new RealmConfiguration.Builder().build());
        TestApp.clearManagers();
        ProductManager.initManager(app);
        // The store must be in place before initApp so that the update made at start reaches it.
        PaidPurchaseService store = PaidPurchaseService.install();
        store.own(id(R.string.purchase_unlock_hints));
        app.initApp();
        TestApp.idle(0);
        // Exactly one update ran at start, and it restored the owned hints.
        assertEquals(1, store.updates);
        assertTrue(HintManager.getManager().areHintsUnlimited());

        TestApp.start(MainActivity.class, null);
        store.own(id(R.string.purchase_night_mode));
        // Hiding the UI marks the app as gone to the background; opening the next screen brings it
        // back and triggers a further update.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        TestApp.start(PacksActivity.class, null);
        assertTrue(store.updates > 1);
        // The night mode, owned only after the start, comes back through that further update.
        assertTrue(ThemeUtils.isNightModePurchased(ResourceManager.getManager().getSharedPreferences()));
    }

    @Test
    public void donationsComeFromSettingsAndAfterTheNamedPacksAndAnOwnedOneIsConsumed() {
        TestApp.init();
        MainActivity main = TestApp.start(MainActivity.class, null);
        TestApp.click(main.findViewById(R.id.settingsBtn));
        TestApp.click(main.findViewById(R.id.donateBtn));
        // From settings, all three donation tiers show.
        for (int tier : new int[] {R.id.thanksBtn, R.id.bigThanksBtn, R.id.veryBigThanksBtn}) {
            assertEquals(View.VISIBLE, dialog().findViewById(tier).getVisibility());
        }
        TestApp.click(dialog().findViewById(R.id.cancelBtn));

        PaidPurchaseService store = PaidPurchaseService.install();
        // The middle tier is already owned, so taking it again should consume it rather than buy
        // it.
        store.own(id(R.string.donate_thanks_2));
        PacksActivity packs = TestApp.start(PacksActivity.class, null);
        new BillingBuildAdapter().showDonateDialogIfNeeded(packs, "Eta");
        TestApp.idle(500);
        Dialog donate = dialog();
        assertEquals(View.GONE, donate.findViewById(R.id.thanksBtn).getVisibility());
        TestApp.click(donate.findViewById(R.id.bigThanksBtn));
        // Clicking the owned tier consumes it once, buys nothing, and ends in the being-processed
        // message.
        assertEquals(List.of(id(R.string.donate_thanks_2)), store.consumed);
        assertTrue(store.bought.isEmpty());
        billingMessage(R.string.purchase_is_being_processed);
    }

    @Test
    public void rateUsPromptTakesItsThreeAnswers() {
        TestApp.init();
        PacksActivity packs = TestApp.start(PacksActivity.class, null);
        RateUsBuildAdapter.showRateUsDialogIfNeeded(packs);
        TestApp.idle(500);
        // After the third button, the prompt can still come back.
        TestApp.click(dialog().findViewById(R.id.tDialogButtonThree));
        RateUsBuildAdapter.showRateUsDialogIfNeeded(packs);
        TestApp.idle(500);
        assertTrue(dialog().isShowing());
        TestApp.click(dialog().findViewById(R.id.tDialogButtonOne));
        // The first button opens the app's market page, and afterwards the prompt stays away.
        assertEquals("market://details?id=" + context().getPackageName(), TestApp.nextStarted().getDataString());
        RateUsBuildAdapter.showRateUsDialogIfNeeded(packs);
        TestApp.idle(500);
        assertFalse(dialog().isShowing());

        // Re-enables the prompt so the second button can be checked on its own.
        RateUsUtils.doNotShowAgain(packs, false);
        RateUsBuildAdapter.showRateUsDialogIfNeeded(packs);
        TestApp.idle(500);
        TestApp.click(dialog().findViewById(R.id.tDialogButtonTwo));
        RateUsBuildAdapter.showRateUsDialogIfNeeded(packs);
        TestApp.idle(500);
        // The second button also keeps the prompt from showing again.
        assertFalse(dialog().isShowing());
    }
}
