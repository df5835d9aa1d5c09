/*
 * Stand-in for Realm written for this project: the interface of Realm's generated model proxies.
 * The stand-in stores model objects themselves, so nothing implements it.
 */
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
