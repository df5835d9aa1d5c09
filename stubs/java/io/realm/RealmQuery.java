/*
 * Stand-in for Realm written for this project: a query over a class table or a RealmList.
 * Conditions are joined by AND and compare the named field, read by reflection; distinct and sort
 * apply in the order they were called, and sort is stable.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class RealmQuery<E> {

    private final Realm realm;
    private final Supplier<List<E>> source;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private final List<UnaryOperator<List<E>>> orderings = new ArrayList<>();

    RealmQuery(Realm realm, Supplier<List<E>> source) {
        this.realm = realm;
        this.source = source;
    }

    private RealmQuery<E> where(Predicate<Object> condition) {
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(object -> Objects.equals(Realm.value(object, fieldName), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return where(object -> !Objects.equals(Realm.value(object, fieldName), value));
    }

    /** No values match nothing. */
    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> accepted = values == null ? Collections.emptyList() : Arrays.asList(values);
        return where(object -> accepted.contains(Realm.value(object, fieldName)));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return where(object -> Realm.value(object, fieldName) == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return where(object -> Realm.value(object, fieldName) != null);
    }

    /** Keeps the first object for each value of the field. */
    public RealmQuery<E> distinct(String fieldName) {
        orderings.add(objects -> {
            Set<Object> seen = new HashSet<>();
            List<E> result = new ArrayList<>();
            for (E object : objects) {
                if (seen.add(Realm.value(object, fieldName))) {
                    result.add(object);
                }
            }
            return result;
        });
        return this;
    }

    /** Nulls come first in ascending order and last in descending order. */
    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> ascending = (a, b) -> {
            Object x = Realm.value(a, fieldName);
            Object y = Realm.value(b, fieldName);
            if (x == null || y == null) {
                return x == y ? 0 : (x == null ? -1 : 1);
            }
            return ((Comparable<Object>) x).compareTo(y);
        };
        Comparator<E> order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        orderings.add(objects -> {
            List<E> result = new ArrayList<>(objects);
            result.sort(order);
            return result;
        });
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> result = new ArrayList<>();
        for (E object : source.get()) {
            if (conditions.stream().allMatch(condition -> condition.test(object))) {
                result.add(object);
            }
        }
        for (UnaryOperator<List<E>> ordering : orderings) {
            result = ordering.apply(result);
        }
        return new RealmResults<>(realm, result);
    }

    /** The first match, or null when nothing matches. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
