/*
 * Upgrades the app's Realm database schema one version at a time, up to version 5. migrate takes
 * the schema from the DynamicRealm and runs the per-version steps in ascending order. Each step
 * raises oldVersion, so the next check also matches: a file at version 2 runs steps 2, 3 and 4 in
 * turn. The steps add an index, rewrite values, rebuild a field, rename classes and fields, and
 * add a field filled with data.
 */
package com.veldadex.euclidea;

import com.veldadex.euclidea.models.LevelResultWithDeviceInfo;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.models.UserData;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

class CustomRealmMigration implements RealmMigration {

    private void migrateFromVersion0(RealmSchema realmSchema) {
        realmSchema.get("LevelResult").addIndex("levelId");
    }

    /**
     * Only UserDefaults rows whose key is exactly "HintManagerLastTimerFireStart" get type set to
     * 0; all other rows keep their type.
     */
    private void migrateFromVersion1(RealmSchema realmSchema) {
        realmSchema.get("UserDefaults").transform(new RealmObjectSchema.Function() {
            @Override
            public void apply(DynamicRealmObject obj) {
                if(obj.getString("key").equals("HintManagerLastTimerFireStart")) {
                    obj.set("type", Integer.valueOf(0));
                }
            }
        });
    }

    private void migrateFromVersion2(RealmSchema realmSchema) {
        // Rebuilds hintId through a temporary field. The copy must run before the old field is
        // removed, or the values are lost. Afterwards OpenedHint has a hintId holding the same
        // strings but no primary key.
        realmSchema.get("OpenedHint").addField("tempHintId", String.class, new FieldAttribute[0]).transform(new RealmObjectSchema.Function() {
            @Override
            public void apply(DynamicRealmObject obj) {
                obj.set("tempHintId", obj.getString("hintId"));
            }
        }).removePrimaryKey().removeField("hintId").renameField("tempHintId", "hintId");
    }


    private void migrateFromVersion3(RealmSchema realmSchema) {

        // The new class names come from getSimpleName of the model classes, so renaming those
        // classes changes what this step targets.
        realmSchema.rename("Attempt", SavedSolution.class.getSimpleName());
        realmSchema.rename("Solution", LevelResultWithDeviceInfo.class.getSimpleName());

        realmSchema.get(UserData.class.getSimpleName()).renameField("deletedAttempts", "deletedSavedSolutions");
        realmSchema.get(UserData.class.getSimpleName()).renameField("attempts", "savedSolutions");

    }

    private void migrateFromVersion4(RealmSchema realmSchema) {
        realmSchema.get("User").addField("creationDate", Date.class).transform(new RealmObjectSchema.Function() {
            @Override
            public void apply(DynamicRealmObject realmObject) {
                // Every existing User row gets the moment of migration as its creationDate, not
                // its real creation time.
                realmObject.setDate("creationDate", new Date());
            }
        });
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema realmSchema = realm.getSchema();

        // The checks must stay in this order and must not be else-if, so that one call applies
        // every step after the stored version.
        if(oldVersion == 0) {
            migrateFromVersion0(realmSchema);
            oldVersion++;
        }

        if(oldVersion == 1) {
            migrateFromVersion1(realmSchema);
            oldVersion++;
        }

        if(oldVersion == 2) {
            migrateFromVersion2(realmSchema);
            oldVersion++;
        }

        if(oldVersion == 3){
            migrateFromVersion3(realmSchema);
            oldVersion++;
        }

        if (oldVersion == 4){
            migrateFromVersion4(realmSchema);
        }
    }

    /**
     * Every instance equals every other, so two Realm configurations built with separate instances
     * of this migration still compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o!=null && o instanceof CustomRealmMigration;
    }

    /**
     * A constant hash keeps hashCode consistent with equals, which treats all instances as equal.
     */
    public int hashCode() {
        return 0x25;
    }

}
