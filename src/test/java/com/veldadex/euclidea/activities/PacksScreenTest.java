/*
 * Robolectric tests of the packs gallery, the lock and purchase dialogs it opens, and what follows
 * an unlock: animations, the purchase catalogue and donation offers. The static helpers row, text,
 * image and dialog are shared with the other screen tests. They read a RecyclerView row by adapter
 * position, a TextView's text, the drawable resource an ImageView was created from, and a
 * DialogFragment found by a tag equal to its class name. Pack positions 0, 1 and 2 are Alpha, Beta
 * and Gamma.
 */
package com.veldadex.euclidea.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.PaidPurchaseService;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.TestApp;
import com.veldadex.euclidea.dialogs.BillingMessageDialog;
import com.veldadex.euclidea.dialogs.DonateDialog;
import com.veldadex.euclidea.dialogs.LockedPackMessageDialog;
import com.veldadex.euclidea.dialogs.PaymentDialog;
import com.veldadex.euclidea.dialogs.PurchaseCatalogDialog;
import com.veldadex.euclidea.dialogs.UnlockThroughDialog;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.utils.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacksScreenTest {
    /**
     * Returns the view the layout manager has laid out at that adapter position, or null when that
     * position is not laid out.
     */
    static View row(Activity screen, int grid, int position) {
        return ((RecyclerView) screen.findViewById(grid)).getLayoutManager().findViewByPosition(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Uses Robolectric's drawable shadow to get the resource id the drawable came from, so tests
     * can compare it with R.drawable constants.
     */
    static int image(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The dialog the screen shows as that class, after clicking the view with the given id in it. */
    static DialogFragment dialog(Activity screen, Class<?> type, int clickId) {
        // The screen must add each dialog under its class's full name, or the lookup fails the
        // assertion below.
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag(type.getName());
        assertNotNull(type.getSimpleName() + " shown", dialog);
        // A clickId of 0 only finds the dialog and clicks nothing.
        if (clickId != 0) TestApp.click(dialog.getDialog().findViewById(clickId));
        return dialog;
    }

    @Test
    public void galleryShowsStarsAndLocksAndOpensAnUnlockedPack() {
        TestApp.init();
        TestApp.solve("T1_Line");
        PacksActivity packs = TestApp.start(PacksActivity.class, null);

        // One solve of T1_Line counts 3 stars, both against the overall 71 and against Alpha's 23,
        // while Beta stays locked and hides its star counts.
        assertEquals("3", text(packs.getWindow().getDecorView(), R.id.starsCount));
        assertEquals(" / 71", text(packs.getWindow().getDecorView(), R.id.starsTotal));
        View alpha = row(packs, R.id.packsGrid, 0), beta = row(packs, R.id.packsGrid, 1);
        assertEquals("1. Alpha", text(alpha, R.id.packName));
        assertEquals("3", text(alpha, R.id.starsCount));
        assertEquals(" / 23", text(alpha, R.id.starsTotal));
        assertEquals(View.INVISIBLE, alpha.findViewById(R.id.lockedLayout).getVisibility());
        assertEquals(View.VISIBLE, beta.findViewById(R.id.lockedLayout).getVisibility());
        assertEquals(View.INVISIBLE, beta.findViewById(R.id.starsCountLayout).getVisibility());

        // Tapping an open pack starts its level list and finishes the gallery.
        TestApp.tap(alpha);
        Intent next = TestApp.nextStarted();
        assertEquals(LevelsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Alpha", next.getStringExtra("packId"));
        assertTrue(packs.isFinishing());
    }

    @Test
    public void lockedPacksShowTheLockedMessageOrThePaymentWhoseBuyEndsUnpaid() {
        TestApp.init();
        PacksActivity packs = TestApp.start(PacksActivity.class, null);

        // In this state Beta shows the locked-pack message, while Gamma offers payment.
        TestApp.tap(row(packs, R.id.packsGrid, 1));
        dialog(packs, LockedPackMessageDialog.class, R.id.tDialogButtonTwo);
        TestApp.tap(row(packs, R.id.packsGrid, 2));
        dialog(packs, PaymentDialog.class, R.id.buyNow);
        // The billing client tries to reach the store four times before it gives up.
        for (int i = 0; i < 60 && packs.getFragmentManager().findFragmentByTag(BillingMessageDialog.class.getName()) == null; i++) {
            TestApp.idle(500);
        }

        dialog(packs, BillingMessageDialog.class, 0);
        // The purchase never completed, so the packs stay locked.
        assertFalse(ProgressManager.getManager().arePacksUnlocked());
        assertTrue(ProgressManager.getManager().isPackLocked("Gamma"));
    }

    @Test
    public void boughtPacksOfferToUnlockThroughALockedPackAndOpenIt() {
        TestApp.init();
        // With PaidPurchaseService installed, buyNow completes the purchase at once and unlocks
        // the packs.
        PaidPurchaseService.install();
        PacksActivity packs = TestApp.start(PacksActivity.class, null);
        TestApp.tap(row(packs, R.id.packsGrid, 2));
        dialog(packs, PaymentDialog.class, R.id.buyNow);
        assertTrue(ProgressManager.getManager().arePacksUnlocked());

        // Once packs are bought, tapping locked Beta offers UnlockThroughDialog. Confirming it and
        // idling one second unlocks Beta, hides its lock and opens its levels.
        TestApp.tap(row(packs, R.id.packsGrid, 1));
        dialog(packs, UnlockThroughDialog.class, R.id.tDialogButtonTwo);
        TestApp.idle(1000);

        assertFalse(ProgressManager.getManager().isPackLocked("Beta"));
        assertEquals(View.INVISIBLE, row(packs, R.id.packsGrid, 1).findViewById(R.id.lockedLayout).getVisibility());
        Intent next = TestApp.nextStarted();
        assertEquals(LevelsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Beta", next.getStringExtra("packId"));
    }

    @Test
    public void afterASolveThePacksScreenPlaysTheCompletedAndUnlockedAnimations() {
        EuclideaApplication app = TestApp.init();
        // The packs intent names Alpha as just completed and Beta as just unlocked, which drives
        // the medal and unlock animations checked below.
        for (String levelId : LevelManager.getManager().packWithId("Alpha").levelIds) TestApp.solve(levelId);
        PacksActivity packs = TestApp.start(PacksActivity.class, IntentUtils.toPacksIntent(app, "Alpha", "Beta", false));
        View alpha = row(packs, R.id.packsGrid, 0), beta = row(packs, R.id.packsGrid, 1);
        // The medal animation swaps in the gold letter; the unlock animation hides the lock it kept.
        assertEquals(R.drawable.pack_gold_alpha, image(alpha, R.id.packLetter));
        assertEquals(View.INVISIBLE, beta.findViewById(R.id.lockedLayout).getVisibility());

        // With the last argument true, the gallery opens with the PaymentDialog shown.
        packs = TestApp.start(PacksActivity.class, IntentUtils.toPacksIntent(app, null, null, true));
        dialog(packs, PaymentDialog.class, 0);
    }

    @Test
    public void unlockingEtaThenLambdaOffersTheBigThenTheVeryBigThanksButNotToASkipper() {
        EuclideaApplication app = TestApp.init();
        PaidPurchaseService.install();
        // Solves every level, in the app's global order, before TrapezoidCut.
        for (String levelId : LevelManager.getManager().levelIds) {
            if (levelId.equals("TrapezoidCut")) break;
            TestApp.solve(levelId);
        }
        // Delta's last level opened, not solved: Eta stays locked until the packs are bought.
        ProgressManager.getManager().setLastPlayedLevelId("TrapezoidCut");
        PacksActivity packs = TestApp.start(PacksActivity.class, null);
        assertTrue(ProgressManager.getManager().isPackLocked("Eta"));

        // Alpha is solved, so the catalogue opens by itself; buying the packs there unlocks Eta,
        // whose donation offer waits for the catalogue to close.
        ViewGroup items = (ViewGroup) dialog(packs, PurchaseCatalogDialog.class, 0).getDialog().findViewById(R.id.catalogItems);
        TestApp.click(items.getChildAt(0).findViewById(R.id.catalogItemAction));
        // Two seconds of looper time let the purchase finish. Eta unlocks, but no donation dialog
        // appears while the catalogue is still open.
        TestApp.idle(2000);
        assertFalse(ProgressManager.getManager().isPackLocked("Eta"));
        assertNull(packs.getFragmentManager().findFragmentByTag(DonateDialog.class.getName()));
        // Closing the catalogue lets the waiting donation dialog show, with only the big thanks
        // button.
        dialog(packs, PurchaseCatalogDialog.class, R.id.catalogClose);
        View eta = dialog(packs, DonateDialog.class, 0).getDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, eta.findViewById(R.id.bigThanksBtn).getVisibility());
        assertEquals(View.GONE, eta.findViewById(R.id.veryBigThanksBtn).getVisibility());

        // Solving Eta's level unlocks Lambda; the level screen hands that on to the packs screen.
        TestApp.solve("Angle45");
        assertFalse(ProgressManager.getManager().isPackLocked("Lambda"));
        // For Lambda the dialog shows only the very big thanks button, together with the advanced
        // thanks text, after three seconds of idling.
        packs = TestApp.start(PacksActivity.class, IntentUtils.toPacksIntent(app, "Eta", "Lambda", false));
        TestApp.idle(3000);
        View lambda = dialog(packs, DonateDialog.class, 0).getDialog().getWindow().getDecorView();
        assertEquals(View.GONE, lambda.findViewById(R.id.bigThanksBtn).getVisibility());
        assertEquals(View.VISIBLE, lambda.findViewById(R.id.veryBigThanksBtn).getVisibility());
        assertEquals(app.getString(R.string.buy_thanks_advanced_message), text(lambda, R.id.donateText));

        // Progress reset, then the levels up to Lambda skipped one by one: no offer.
        ProgressManager.getManager().resetProgress(true, false, false);
        // After the reset, each level before Lozenge is skipped rather than solved, which still
        // unlocks Lambda.
        for (String levelId : LevelManager.getManager().levelIds) {
            if (levelId.equals("Lozenge")) break;
            ProgressManager.getManager().skipLevel(levelId);
        }
        assertFalse(ProgressManager.getManager().isPackLocked("Lambda"));
        // The same unlock intent now shows no donation dialog, because the progress came from
        // skipping.
        packs = TestApp.start(PacksActivity.class, IntentUtils.toPacksIntent(app, null, "Lambda", false));
        TestApp.idle(3000);
        assertNull(packs.getFragmentManager().findFragmentByTag(DonateDialog.class.getName()));
    }
}
