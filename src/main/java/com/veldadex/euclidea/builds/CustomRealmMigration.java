/*
 * Upgrades a stored Realm schema one step at a time from whatever version the file was written
 * with. migrate runs the steps in order, and each step bumps the local version so the next step's
 * check passes; an old file can therefore pass through every intermediate step in one call.
 * Several steps pass RealmObjectSchema.Function callbacks that read or set named fields on a
 * DynamicRealmObject. Some steps name classes through getSimpleName of the model classes rather
 * than through literals.
 */
package com.veldadex.euclidea.builds;

import com.veldadex.euclidea.models.LevelResultWithDeviceInfo;
import com.veldadex.euclidea.models.SavedSolution;
import com.veldadex.euclidea.models.UserData;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class CustomRealmMigration implements RealmMigration {

    public static final int CURRENT_REALM_SCHEMA_VERSION = 4;

    /**
     * Every instance compares equal to every other and all share one fixed hash, so separate
     * instances of this migration are interchangeable wherever equality or hashing is used.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof CustomRealmMigration;
    }

    @Override
    public int hashCode() {
        return 37;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // These are sequential ifs, not else-ifs. Starting at oldVersion 2, step 3 runs and the
        // version becomes 3, then step 4 runs and it becomes 4, then step 5 runs. Reordering the
        // checks or dropping an increment would skip a step or repeat one.
        if (oldVersion == 0) {
            migrateToVersion1(schema);
            ++oldVersion;
        }
        if (oldVersion == 1) {
            migrateToVersion2(schema);
            ++oldVersion;
        }
        if (oldVersion == 2) {
            migrateToVersion3(schema);
            ++oldVersion;
        }
        if (oldVersion == 3) {
            migrateToVersion4(schema);
            ++oldVersion;
        }
        // The last step does not increment, because no check follows it. Adding a step means
        // adding the increment here as well as a new check below.
        if (oldVersion == 4) {
            migrateToVersion5(schema);
        }
    }

    private void migrateToVersion1(RealmSchema schema) {
        schema.get("LevelResult")
                .addIndex("levelId");
    }

    private void migrateToVersion2(RealmSchema schema) {
        schema.get("UserDefaults")
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        // Only objects matched by the HintManagerLastTimerFireStart comparison get
                        // 0 for type; every other object is left unchanged.
                        if (obj.getString("key").equals("HintManagerLastTimerFireStart")) {
                            obj.set("type", 0);
                        }
                    }
                });
    }

    private void migrateToVersion3(RealmSchema schema) {
        schema.get("OpenedHint")
                .addField("tempHintId", String.class)
                .transform(new RealmObjectSchema.Function() {

                    @Override
                    public void apply(DynamicRealmObject obj) {
                        // Puts the hintId value of the same object into tempHintId. This callback
                        // sits before the later calls in the chain that name hintId and
                        // tempHintId, so the data is captured before those calls run.
                        obj.set("tempHintId", obj.getString("hintId"));
                    }

                })
                .removePrimaryKey()
                .removeField("hintId")
                .renameField("tempHintId", "hintId");
    }

    private void migrateToVersion4(RealmSchema schema) {
        // The target names come from getSimpleName of the model classes, so renaming those Java
        // classes changes the names this step produces.
        schema.rename("Attempt", SavedSolution.class.getSimpleName());
        schema.rename("Solution", LevelResultWithDeviceInfo.class.getSimpleName());
        schema.get(UserData.class.getSimpleName())
                .renameField("deletedAttempts", "deletedSavedSolutions");
        schema.get(UserData.class.getSimpleName())
                .renameField("attempts", "savedSolutions");
    }

    private void migrateToVersion5(RealmSchema schema) {
        schema.get("User")
                .addField("creationDate", Date.class)
                .transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        // Each object passed in receives the current time at migration, so all
                        // existing users share roughly the upgrade moment as their creationDate.
                        obj.setDate("creationDate", new Date());
                    }
                });
    }

}
