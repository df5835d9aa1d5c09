/*
 * Stand-in for Realm written for this project: a Realm read by class and field names, as a
 * migration sees it. Its rows are a store of their own, kept in memory with their schema (see
 * RealmObjectSchema) and shared by the DynamicRealms opened with the same RealmConfiguration.
 */
package io.realm;

import io.realm.exceptions.RealmException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DynamicRealm {

    private final RealmSchema schema;

    private DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new DynamicRealm(configuration.dynamicSchema);
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public DynamicRealmObject createObject(String className) {
        RealmObjectSchema objectSchema = schema(className);
        if (objectSchema.primaryKey != null) {
            throw new RealmException("'" + className + "' has a primary key field '" + objectSchema.primaryKey
                    + "', use 'createObject(String, Object)' instead.");
        }
        return objectSchema.newRow(new HashMap<>());
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        RealmObjectSchema objectSchema = schema(className);
        if (objectSchema.primaryKey == null) {
            throw new RealmException("'" + className + "' has no primary key defined, use 'createObject(String)' instead.");
        }
        Object key = objectSchema.value(objectSchema.primaryKey, primaryKeyValue);
        for (Map<String, Object> row : objectSchema.rows) {
            if (Objects.equals(row.get(objectSchema.primaryKey), key)) {
                throw new IllegalArgumentException("Primary key value already exists: " + key);
            }
        }
        Map<String, Object> values = new HashMap<>();
        values.put(objectSchema.primaryKey, key);
        return objectSchema.newRow(values);
    }

    private RealmObjectSchema schema(String className) {
        RealmObjectSchema objectSchema = schema.get(className);
        if (objectSchema == null) {
            throw new IllegalArgumentException("Class '" + className + "' does not exist in the schema.");
        }
        return objectSchema;
    }
}
