/*
 * Notified when a purchase flow is withdrawn or fails, with the reason.
 */
package com.veldadex.euclidea.services;

public interface PurchaseFlowListener {
	enum Error {BILLING_UNAVAILABLE, PRODUCT_UNAVAILABLE, LAUNCH_FAILED }
	void onPurchaseFlowWithdrawn();
	void onPurchaseFlowFailed(Error why);
}
