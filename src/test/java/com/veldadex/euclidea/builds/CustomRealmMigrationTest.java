/*
 * Runs the app's Realm migration from schema version 0 over a store built by hand in the first
 * schema's shape. It then checks the row objects made before the migration: which UserDefaults
 * types change, OpenedHint losing its primary key, Attempt rows outliving their class, UserData's
 * attempts field renamed, and User rows gaining a creationDate.
 */
package com.veldadex.euclidea.builds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.veldadex.euclidea.TestApp;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomRealmMigrationTest {

    @Test
    public void theMigrationInitAppSetsUpgradesRowsOfTheFirstSchema() {
        TestApp.init();
        RealmConfiguration config = Realm.getDefaultConfiguration();
        // A DynamicRealm addresses classes by name, so it can create classes the current model
        // lacks, such as Attempt.
        DynamicRealm realm = DynamicRealm.getInstance(config);
        RealmSchema schema = realm.getSchema();
        schema.create("LevelResult").addField("levelId", String.class);
        schema.create("UserDefaults").addField("key", String.class).addField("type", int.class);
        schema.create("OpenedHint").addField("hintId", String.class, FieldAttribute.PRIMARY_KEY);
        schema.create("Attempt").addField("levelId", String.class);
        schema.create("Solution").addField("levelId", String.class);
        schema.create("UserData").addField("attempts", String.class).addField("deletedAttempts", String.class);
        schema.create("User").addField("name", String.class);
        // Both rows start with type 3; after the migration the timer key reads 0 and
        // LastPlayedLevel keeps 3.
        DynamicRealmObject timer = defaults(realm, "HintManagerLastTimerFireStart");
        DynamicRealmObject lastPlayed = defaults(realm, "LastPlayedLevel");
        DynamicRealmObject hint = realm.createObject("OpenedHint", "Fact_Angle60");
        DynamicRealmObject attempt = realm.createObject("Attempt");
        attempt.set("levelId", "Angle60");
        DynamicRealmObject userData = realm.createObject("UserData");
        userData.set("attempts", "attempt list");
        DynamicRealmObject user = realm.createObject("User");

        config.getMigration().migrate(realm, 0, config.getSchemaVersion());
        assertEquals(0, timer.getInt("type"));
        assertEquals(3, lastPlayed.getInt("type"));
        assertEquals("Fact_Angle60", hint.getString("hintId"));
        // Realm refuses createObject without a key value on a class that has a primary key, so
        // this line passing shows the migration removed the key from OpenedHint.
        realm.createObject("OpenedHint").set("hintId", "Fact_Angle60");
        assertNull(schema.get("Attempt"));
        // The attempt handle still reads its level after the Attempt class is gone, so the row
        // outlived the class change.
        assertEquals("Angle60", attempt.getString("levelId"));
        assertNotNull(schema.get("SavedSolution"));
        assertNotNull(schema.get("LevelResultWithDeviceInfo"));
        assertEquals("attempt list", userData.getString("savedSolutions"));
        assertNotNull(user.getDate("creationDate"));
    }

    /**
     * Every row gets type 3, so any other value seen after the migration was written by it.
     */
    private static DynamicRealmObject defaults(DynamicRealm realm, String key) {
        DynamicRealmObject defaults = realm.createObject("UserDefaults");
        defaults.set("key", key);
        defaults.set("type", 3);
        return defaults;
    }
}
