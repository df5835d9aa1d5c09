/*
 * A yes/no check, passed as stillValid when starting a purchase flow.
 */
package com.veldadex.euclidea.services;

public interface PurchaseCondition {
	boolean holds();
}
