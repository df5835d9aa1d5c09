/*
 * Wraps a single string as a stored object so that the lists in Progress can hold level ids.
 * Lookups go through getRealmStringsForStrings, which finds entries by stringValue and inserts new
 * ones when fewer are found than were asked for.
 */
package com.veldadex.euclidea.models;

import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.utils.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.HashSet;
import java.util.List;

public class RealmString extends RealmObject {

	@Index
	@PrimaryKey
	private String stringValue;

	public RealmString() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	public RealmString(String string) {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		set(string);
	}

	private static RealmResults<RealmString> findRealmStrings(Realm realm, String[] str) {
		return realm.where(RealmString.class)
				.in("stringValue", str)
				.findAll();
	}

	/**
	 * Passes one string to the batch lookup and throws RuntimeException when nothing comes back,
	 * so callers get either an entry or an exception.
	 */
	public static RealmString getRealmStringForString(Realm realm, String string) {
		List<RealmString> realmStrings = getRealmStringsForStrings(realm, new String[]{string});
		if (realmStrings.size() == 0) {
			throw new RuntimeException("Can't find/create RealmString for string: " + string);
		} else {
			return realmStrings.get(0);
		}
	}

	public static RealmResults<RealmString> getRealmStringsForStrings(final Realm realm, final String[] strings) {
		RealmResults<RealmString> realmStrings = findRealmStrings(realm, strings);

		// A count mismatch inserts a RealmString for every requested string, not only the missing
		// ones, using a realm opened inside the transaction, and then repeats the lookup. Example:
		// asking for a and b with only a stored gives 1 against 2, so both are inserted.
		if (strings.length != realmStrings.size()) {
			DatabaseManager.updateWithinTransaction(new Runnable() {
				@Override
				public void run() {
					Realm realmInTransaction = DatabaseManager.getManager().openRealm();
					for (String string : strings) {
						realmInTransaction.copyToRealmOrUpdate(new RealmString(string));
					}
				}
			});
			return findRealmStrings(realm, strings);
		} else {
			return realmStrings;
		}
	}

	public static RealmResults<RealmString> getRealmStringsForStrings(Realm realm, List<String> strings) {
		return getRealmStringsForStrings(realm, Utils.toArray(strings));
	}

	/**
	 * Collects the raw strings into a set, so repeated values appear once.
	 */
	public static HashSet<String> getValues(RealmList<RealmString> collection) {
		HashSet<String> values = new HashSet<>();
		for (RealmString string : collection) {
			values.add(string.realmGet$stringValue());
		}
		return values;
	}

	public String realmGet$stringValue() {
		return stringValue;
	}

	public void realmSet$stringValue(String value) {
		stringValue = value;
	}

	public void set(String string) {
		realmSet$stringValue(string);
	}

	@Override
	public String toString() {
		return realmGet$stringValue();
	}

}
