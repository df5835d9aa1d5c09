/*
 * Record that pairs a level id with a hint id. Getters and setters go through the
 * realmGet$/realmSet$ accessor pairs, and the no-argument constructor calls
 * realm$injectObjectContext() only when the instance is also a RealmObjectProxy.
 */
package com.veldadex.euclidea.models;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class OpenedHint extends RealmObject {
    private String levelId;
    private String hintId;

    public OpenedHint() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getHintId() {
        return realmGet$hintId();
    }

    public String getLevelId() {
        return realmGet$levelId();
    }

    public String realmGet$hintId() {
        return hintId;
    }

    public String realmGet$levelId() {
        return levelId;
    }

    public void realmSet$hintId(String hintId) {
        this.hintId = hintId;
    }

    public void realmSet$levelId(String levelId) {
        this.levelId = levelId;
    }

    public void setHintId(String hintId) {
        realmSet$hintId(hintId);
    }

    public void setLevelId(String levelId) {
        realmSet$levelId(levelId);
    }
}
