/*
 * Stand-in for Realm written for this project: one row of a DynamicRealm, read and written by
 * field name.
 */
package io.realm;

import java.util.Date;
import java.util.Map;

public class DynamicRealmObject {

    private final RealmObjectSchema schema;
    private final Map<String, Object> row;

    DynamicRealmObject(RealmObjectSchema schema, Map<String, Object> row) {
        this.schema = schema;
        this.row = row;
    }

    public String getString(String fieldName) {
        if (schema.checkField(fieldName) != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String.");
        }
        return (String) row.get(fieldName);
    }

    public int getInt(String fieldName) {
        // Unlike Realm, which checks the field's type, this stub only casts, so a missing field or
        // null value throws NullPointerException and a non-number throws ClassCastException.
        return ((Number) row.get(fieldName)).intValue();
    }

    public Date getDate(String fieldName) {
        if (schema.checkField(fieldName) != Date.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a Date.");
        }
        return (Date) row.get(fieldName);
    }

    public void set(String fieldName, Object value) {
        if (fieldName.equals(schema.primaryKey)) {
            throw new IllegalArgumentException("Primary key field '" + fieldName
                    + "' cannot be changed after object was created.");
        }
        row.put(fieldName, schema.value(fieldName, value));
    }

    public void setDate(String fieldName, Date value) {
        if (schema.checkField(fieldName) != Date.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a Date.");
        }
        set(fieldName, value);
    }
}
