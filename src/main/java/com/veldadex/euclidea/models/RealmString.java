/*
 * Wraps a single string as a stored object so that the lists in Progress can hold level ids.
 * Lookups go through getRealmStringsForStrings, which finds entries by stringValue and inserts new
 * ones when fewer are found than were asked for.
 */
package com.veldadex.euclidea.models;

import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.utils.Utils;

import io.realm.c4_2;
import io.realm.internal.p_2;
import io.realm.l2_2;
import io.realm.u2_2;
import io.realm.y1_2;
import io.realm.y2_2;

import java.util.HashSet;
import java.util.List;

import lb.c_2;
import lb.e_2;

public class RealmString extends u2_2
		implements c4_2 {

	@c_2
	@e_2
	private String stringValue;

	public RealmString() {
		if (this instanceof p_2) {
			((p_2) this).a();
		}
	}

	public RealmString(String string) {
		if (this instanceof p_2) {
			((p_2) this).a();
		}
		set(string);
	}

	private static y2_2<RealmString> findRealmStrings(y1_2 realm, String[] str) {
		return realm.F2(RealmString.class)
				.Y0("stringValue", str)
				.p0();
	}

	/**
	 * Passes one string to the batch lookup and throws RuntimeException when nothing comes back,
	 * so callers get either an entry or an exception.
	 */
	public static RealmString getRealmStringForString(y1_2 realm, String string) {
		List<RealmString> realmStrings = getRealmStringsForStrings(realm, new String[]{string});
		if (realmStrings.size() == 0) {
			throw new RuntimeException("Can't find/create RealmString for string: " + string);
		} else {
			return realmStrings.get(0);
		}
	}

	public static y2_2<RealmString> getRealmStringsForStrings(final y1_2 realm, final String[] strings) {
		y2_2<RealmString> realmStrings = findRealmStrings(realm, strings);

		// A count mismatch inserts a RealmString for every requested string, not only the missing
		// ones, using a realm opened inside the transaction, and then repeats the lookup. Example:
		// asking for a and b with only a stored gives 1 against 2, so both are inserted.
		if (strings.length != realmStrings.size()) {
			DatabaseManager.updateWithinTransaction(new Runnable() {
				@Override
				public void run() {
					y1_2 realmInTransaction = DatabaseManager.getManager().openRealm();
					for (String string : strings) {
						realmInTransaction.E1(new RealmString(string));
					}
				}
			});
			return findRealmStrings(realm, strings);
		} else {
			return realmStrings;
		}
	}

	public static y2_2<RealmString> getRealmStringsForStrings(y1_2 realm, List<String> strings) {
		return getRealmStringsForStrings(realm, Utils.toArray(strings));
	}

	/**
	 * Collects the raw strings into a set, so repeated values appear once.
	 */
	public static HashSet<String> getValues(l2_2<RealmString> collection) {
		HashSet<String> values = new HashSet<>();
		for (RealmString string : collection) {
			values.add(string.realmGet$stringValue());
		}
		return values;
	}

	@Override
	public String realmGet$stringValue() {
		return stringValue;
	}

	@Override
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
