/*
 * Answers ownership, offer and eligibility questions for four in-app products: unlocking all
 * packs, unlimited hints, night mode, and a bundle. Product ids are read from string resources on
 * every call, so each method needs a Context. isOwned maps each single product to the state kept
 * by ProgressManager, HintManager or the theme preferences. ownedBenefits turns those answers into
 * an EnumSet that PurchaseBundle uses to judge the bundle. isDueAutomatically combines first-pack
 * progress with ownership and hands them to PurchaseCatalogPolicy.
 */
package com.veldadex.euclidea.managers;

import android.content.Context;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.models.Pack;
import com.veldadex.euclidea.services.ProductOffers;
import com.veldadex.euclidea.utils.ThemeUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/** In-app purchase catalog. */
public final class PurchaseCatalog {
    /**
     * One catalogue row: the product id resolved from resources, plus the string resource ids used
     * for its title and description.
     */
    public static final class Item {
        public final String productId;

        public final int titleResId;

        public final int descriptionResId;

        public Item(String productId, int titleResId, int descriptionResId) {
            this.productId = productId;
            this.titleResId = titleResId;
            this.descriptionResId = descriptionResId;
        }
    }

    /**
     * A null or unknown id compares unequal and yields false.
     */
    public static boolean isBundle(Context context, String productId) {
        return context.getString(R.string.purchase_bundle).equals(productId);
    }

    public static boolean isBundleOffered(Context context, ProductOffers.State bundleState) {
        return PurchaseBundle.isOffered(ownedBenefits(context), bundleState);
    }

    /**
     * An empty pack list returns false at once. If the first pack cannot be found, null level ids
     * reach the policy, which also reports false.
     */
    public static boolean isDueAutomatically(Context context) {
        List<String> packIds = LevelManager.getManager().packIds;
        if (packIds.isEmpty())
            return false;
        Pack firstPack = LevelManager.getManager().packWithId(packIds.get(0));
        ProgressManager progress = ProgressManager.getManager();
        return PurchaseCatalogPolicy.isDue(firstPack != null ? firstPack.levelIds : null, new PurchaseCatalogPolicy.LevelState() {
            @Override
            public boolean isSolved(String levelId) {
                return progress.hasResultForLevel(levelId);
            }
        }, progress.wasPurchaseCatalogShown(), isEverythingOwned(context));
    }

    /**
     * The bundle is one of the items, so this is true only when all three single products are
     * owned and PurchaseBundle also treats those benefits as a full entitlement.
     */
    public static boolean isEverythingOwned(Context context) {
        for (Item item : items(context)) {
            if (!isOwned(context, item.productId))
                return false;
        }
        return true;
    }

    /**
     * The bundle has no stored flag of its own; its ownership is derived from the single products.
     * Ids outside the catalogue are never owned.
     */
    public static boolean isOwned(Context context, String productId) {
        if (context.getString(R.string.purchase_unlock_all).equals(productId))
            return ProgressManager.getManager().arePacksUnlocked();
        if (context.getString(R.string.purchase_unlock_hints).equals(productId))
            return HintManager.getManager().areHintsUnlimited();
        if (context.getString(R.string.purchase_night_mode).equals(productId))
            return ThemeUtils.isNightModePurchased(ResourceManager.getManager().getSharedPreferences());
        if (isBundle(context, productId))
            return PurchaseBundle.isFullyEntitled(ownedBenefits(context));
        return false;
    }

    /**
     * A new fixed-size list is built on each call, in the order packs, hints, night mode, bundle.
     */
    public static List<Item> items(Context context) {
        return Arrays.asList(new Item(context.getString(R.string.purchase_unlock_all),
                R.string.buy_packs_message_confirm,
                R.string.buy_packs_text), new Item(context.getString(R.string.purchase_unlock_hints),
                R.string.buy_unlocked_hints_button,
                R.string.buy_unlocked_hints_text), new Item(context.getString(R.string.purchase_night_mode),
                R.string.buy_night_mode_title,
                R.string.buy_night_mode_text), new Item(context.getString(R.string.purchase_bundle),
                R.string.purchase_bundle_title,
                R.string.purchase_bundle_text));
    }

    /**
     * Single products may always be started. The bundle is refused once any single benefit is
     * owned, or while any catalogue product, the bundle included, is in activeProductIds. For
     * example, owning nothing while night mode is active still returns false.
     */
    public static boolean mayStartPurchase(Context context, String productId, Collection<String> activeProductIds) {
        if (!isBundle(context, productId))
            return true;
        if (PurchaseBundle.ownsAny(ownedBenefits(context)))
            return false;
        for (Item item : items(context)) {
            if (activeProductIds.contains(item.productId))
                return false;
        }
        return true;
    }

    /**
     * Only the three single products are checked here, because asking isOwned about the bundle
     * would call back into this method without end.
     */
    public static EnumSet<PurchaseBundle.Benefit> ownedBenefits(Context context) {
        EnumSet<PurchaseBundle.Benefit> benefits = EnumSet.noneOf(PurchaseBundle.Benefit.class);
        if (isOwned(context, context.getString(R.string.purchase_unlock_all)))
            benefits.add(PurchaseBundle.Benefit.LEVELS);
        if (isOwned(context, context.getString(R.string.purchase_unlock_hints)))
            benefits.add(PurchaseBundle.Benefit.HINTS);
        if (isOwned(context, context.getString(R.string.purchase_night_mode)))
            benefits.add(PurchaseBundle.Benefit.NIGHT_MODE);
        return benefits;
    }

    private PurchaseCatalog() {
    }
}
