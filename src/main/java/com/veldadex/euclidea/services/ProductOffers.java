/*
 * Keeps, per product id, the latest store answer (state plus last price) and a count of detail
 * queries in flight, and turns them into Offer snapshots and Product maps. Each queryStarted is
 * meant to be paired with one queryAnswered or queryFailed, while productAnswered updates a single
 * entry without touching the count. Offers report AVAILABLE or UNAVAILABLE from the stored entry,
 * and otherwise LOADING while any query runs.
 */
package com.veldadex.euclidea.services;

import androidx.annotation.Nullable;

import com.veldadex.euclidea.models.Product;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

// Tracks per-product store-offer state (price + availability): pure state, no Play Billing
// types. No synchronization.
public final class ProductOffers {

	// Availability states surfaced to the UI. The billing-result states stay distinct so
	// callers can branch on the reason rather than inferring it from a null price.
	public enum State { UNKNOWN, LOADING, AVAILABLE, UNAVAILABLE, FAILED }

	public static final class Offer {
		public final State state;
		@Nullable public final String price;

		public Offer(State state, @Nullable String price) {
			this.state = state;
			this.price = price;
		}
	}

	public static final class Entry {
		final State state;
		// Last known price, kept across failed states: it backs offer(id).price.
		@Nullable final String lastPrice;
		public Entry(State state, @Nullable String lastPrice) {
			this.state = state;
			this.lastPrice = lastPrice;
		}
	}

	/**
	 * Keyed by product id; an id missing from the map reads as UNKNOWN.
	 */
	private final Map<String, Entry> entries = new HashMap<>();
	// Number of detail queries still in flight. Drives the UNKNOWN -> LOADING projection for ids
	// that have not yet been answered.
	private int queriesInFlight = 0;

	// A detail query for a batch of product ids has started.
	public void queryStarted() {
		queriesInFlight += 1;
	}

	// The detail query for `productId` answered: a price means the product is available,
	// no price means the store does not offer it (UNAVAILABLE, clearing any lingering price).
	public void productAnswered(String productId, @Nullable String price) {
		entries.put(productId, price != null
				? new Entry(State.AVAILABLE, price)
				: new Entry(State.UNAVAILABLE, null));
	}

	// The in-flight detail query for a batch answered with `prices` (id -> price, missing = the
	// store does not offer that id).
	public void queryAnswered(Collection<String> productIds, Map<String, String> prices) {
		// Decrements once per batch, not per id, so the count tracks queryStarted calls rather
		// than ids.
		queryFinished();
		for (String productId : productIds) {
			productAnswered(productId, prices.get(productId));
		}
	}

	// The in-flight detail query for a batch failed: every id in the batch
	// becomes FAILED, keeping any previously recorded price.
	public void queryFailed(Collection<String> productIds) {
		queryFinished();
		for (String productId : productIds) {
			Entry previous = entries.get(productId);
			// An id that was priced earlier and then fails keeps that price in knownProducts,
			// though offer() returns no price for it.
			entries.put(productId, new Entry(State.FAILED, previous != null ? previous.lastPrice : null));
		}
	}

	// The offer snapshot for an id: AVAILABLE first (it carries a price), then UNAVAILABLE
	// (not masked by LOADING), then LOADING/the stored state by whether a detail query is in flight.
	public Offer offer(String productId) {
		Entry entry = entries.get(productId);
		State state = entry != null ? entry.state : State.UNKNOWN;
		if (state == State.AVAILABLE) {
			// entry is non-null here, because AVAILABLE can only come from a stored entry.
			return new Offer(State.AVAILABLE, entry.lastPrice);
		}
		if (state == State.UNAVAILABLE) {
			return new Offer(State.UNAVAILABLE, null);
		}
		// A query in flight, even for other ids, turns UNKNOWN or FAILED into LOADING; with none
		// in flight the stored FAILED or UNKNOWN is returned, always without a price.
		return new Offer(queriesInFlight > 0 ? State.LOADING : state, null);
	}

	// Snapshot of every id with a known price.
	public Map<String, Product> knownProducts() {
		Map<String, Product> snapshot = new HashMap<>();
		for (Map.Entry<String, Entry> entry : entries.entrySet()) {
			// FAILED entries that kept an earlier price are included; UNAVAILABLE entries never
			// are, since their price is cleared.
			if (entry.getValue().lastPrice != null) {
				snapshot.put(entry.getKey(), new Product(entry.getKey(), entry.getValue().lastPrice));
			}
		}
		return snapshot;
	}

	private void queryFinished() {
		// Clamps at zero so an unmatched answer or failure cannot push the count negative and
		// suppress LOADING after the next queryStarted.
		if (queriesInFlight > 0) {
			queriesInFlight -= 1;
		}
	}
}
