/*
 * Stand-in for Realm written for this project: the classes of a DynamicRealm by name.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    /** The class with that name, or null. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }

    /** Renames a class; its fields and rows go with it. */
    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        RealmObjectSchema schema = classes.get(oldClassName);
        if (schema == null) {
            throw new IllegalArgumentException(oldClassName + " cannot be renamed because it does not exist.");
        }
        if (classes.containsKey(newClassName)) {
            throw new IllegalArgumentException(oldClassName + " cannot be renamed because the new class already exists: "
                    + newClassName);
        }
        classes.remove(oldClassName);
        schema.className = newClassName;
        classes.put(newClassName, schema);
        return schema;
    }
}
