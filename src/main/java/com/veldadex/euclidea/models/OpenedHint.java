/*
 * Record that pairs a level id with a hint id. Getters and setters go through the
 * realmGet$/realmSet$ accessor pairs, and the no-argument constructor calls a() only when the
 * instance is also a p_2.
 */
package com.veldadex.euclidea.models;

import io.realm.internal.p_2;
import io.realm.u2_2;
import io.realm.y3_2;

public class OpenedHint extends u2_2 implements y3_2 {
    private String levelId;
    private String hintId;

    public OpenedHint() {
        if (this instanceof p_2) {
            ((p_2) this).a();
        }
    }

    public String getHintId() {
        return realmGet$hintId();
    }

    public String getLevelId() {
        return realmGet$levelId();
    }

    @Override
    public String realmGet$hintId() {
        return hintId;
    }

    @Override
    public String realmGet$levelId() {
        return levelId;
    }

    @Override
    public void realmSet$hintId(String hintId) {
        this.hintId = hintId;
    }

    @Override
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
