/*
 * Action names for broadcasts about product updates, purchases, restores, withdrawals,
 * entitlements, sync start and finish, progress deletion requests and the app returning to the
 * foreground. It also holds the extra keys for a product id, an unlocked pack id and a restored
 * flag. Senders and receivers must use identical strings, so changing one value breaks the match.
 */
package com.veldadex.euclidea.constants;

public class BroadcastNotificationConstants {
    public static final String PRODUCTS_DID_UPDATE = "ProductsDidUpdate";
    public static final String PRODUCT_DID_PURCHASE = "ProductDidPurchase";
    public static final String PRODUCT_DID_RESTORE = "ProductDidRestore";
    public static final String PURCHASE_DID_WITHDRAW = "PurchaseDidWithdraw";
    public static final String ENTITLEMENT_DID_APPLY = "EntitlementDidApply";
    public static final String SYNC_MANAGER_DID_START_SYNC = "SyncManagerDidStartSync";
    public static final String SYNC_MANAGER_DID_FINISH_SYNC = "SyncManagerDidFinishSync";
    public static final String SYNC_MANAGER_REQUEST_DELETE_PROGRESS = "SyncManagerRequestDeleteProgress";
    public static final String APPLICATION_DID_COME_FOREGROUND = "ApplicationDidComeForeground";

    public static final String PRODUCT_ID_EXTRA = "productId";
    public static final String UNLOCKED_PACK_ID_EXTRA = "unlockedPackId";
    public static final String IS_RESTORED_EXTRA = "isRestored";
}
