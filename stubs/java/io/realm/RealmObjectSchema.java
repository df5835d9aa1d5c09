/*
 * Stand-in for Realm written for this project: one class of a DynamicRealm, with its fields (name
 * and Java type), index and primary key, and the rows stored under it, one map of field values a
 * row. Every change to the fields is made on the rows as well.
 */
package io.realm;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    String className;
    final Map<String, Class<?>> fields = new LinkedHashMap<>();
    final Set<String> indexed = new HashSet<>();
    String primaryKey;
    final List<Map<String, Object>> rows = new ArrayList<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /** Adds the field to every row, set to 0 or false for a primitive type and null otherwise. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, fieldType);
        Object initial = fieldType.isPrimitive() ? Array.get(Array.newInstance(fieldType, 1), 0) : null;
        for (Map<String, Object> row : rows) {
            row.put(fieldName, initial);
        }
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) {
                addPrimaryKey(fieldName);
            } else {
                // Any attribute other than PRIMARY_KEY, including REQUIRED, only adds an index in
                // this stub. In Realm, REQUIRED makes a boxed field non-nullable and does not
                // index it.
                indexed.add(fieldName);
            }
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        checkField(fieldName);
        fields.remove(fieldName);
        indexed.remove(fieldName);
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        for (Map<String, Object> row : rows) {
            row.remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        checkField(currentFieldName);
        if (fields.containsKey(newFieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + newFieldName);
        }
        fields.put(newFieldName, fields.remove(currentFieldName));
        if (indexed.remove(currentFieldName)) {
            indexed.add(newFieldName);
        }
        if (currentFieldName.equals(primaryKey)) {
            primaryKey = newFieldName;
        }
        for (Map<String, Object> row : rows) {
            row.put(newFieldName, row.remove(currentFieldName));
        }
        return this;
    }

    public RealmObjectSchema addIndex(String fieldName) {
        checkField(fieldName);
        if (!indexed.add(fieldName)) {
            throw new IllegalStateException(fieldName + " already has an index.");
        }
        return this;
    }

    /** The field must hold a different value in every row; it is indexed as well. */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        checkField(fieldName);
        if (primaryKey != null) {
            throw new IllegalStateException(className + " already has a primary key: " + primaryKey);
        }
        // Only duplicate values are checked here; the field's type is not. Realm also rejects a
        // primary key on a field whose type cannot be a primary key, such as a float or double
        // field.
        Set<Object> seen = new HashSet<>();
        for (Map<String, Object> row : rows) {
            if (!seen.add(row.get(fieldName))) {
                throw new IllegalArgumentException("Field '" + fieldName + "' of '" + className
                        + "' holds duplicate values, so it cannot be the primary key.");
            }
        }
        primaryKey = fieldName;
        indexed.add(fieldName);
        return this;
    }

    /** Its index goes with it. */
    public RealmObjectSchema removePrimaryKey() {
        if (primaryKey == null) {
            throw new IllegalStateException(className + " doesn't have a primary key.");
        }
        indexed.remove(primaryKey);
        primaryKey = null;
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : new ArrayList<>(rows)) {
            function.apply(new DynamicRealmObject(this, row));
        }
        return this;
    }

    DynamicRealmObject newRow(Map<String, Object> values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> field : fields.entrySet()) {
            Class<?> type = field.getValue();
            row.put(field.getKey(), type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null);
        }
        row.putAll(values);
        rows.add(row);
        return new DynamicRealmObject(this, row);
    }

    Class<?> checkField(String fieldName) {
        Class<?> type = fields.get(fieldName);
        if (type == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in '" + className + "'.");
        }
        return type;
    }

    /** The value as the field stores it: whole numbers are converted to the field's type. */
    Object value(String fieldName, Object value) {
        Class<?> type = checkField(fieldName);
        if (value == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("Field '" + fieldName + "' is not nullable.");
            }
            return null;
        }
        Class<?> boxed = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
        if (boxed.isInstance(value)) {
            return value;
        }
        if (isWhole(value.getClass()) && isWhole(boxed)) {
            long number = ((Number) value).longValue();
            return boxed == Long.class ? (Object) number : boxed == Integer.class ? (Object) (int) number
                    : boxed == Short.class ? (Object) (short) number : (Object) (byte) number;
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' of type " + type.getSimpleName()
                + " cannot hold " + value.getClass().getSimpleName());
    }

    private static boolean isWhole(Class<?> type) {
        return type == Long.class || type == Integer.class || type == Short.class || type == Byte.class;
    }
}
