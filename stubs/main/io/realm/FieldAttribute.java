// Stand-in for Realm (io.realm), whose native engine cannot load on a JVM: attributes of a schema field.
package io.realm;

public enum FieldAttribute {
    /**
     * Realm also defines INDEXED and REQUIRED.
     */
    PRIMARY_KEY
}
