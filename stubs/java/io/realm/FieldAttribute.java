/*
 * Stand-in for Realm written for this project: attributes for RealmObjectSchema.addField.
 */
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY
}
