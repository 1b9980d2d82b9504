// Stand-in for Realm (io.realm), whose native engine cannot load on a JVM: a store seen by class names during a migration.
package io.realm;

public class DynamicRealm {
    private final Realm realm;
    /**
     * This starts empty, unlike Realm's schema, which lists the store's classes.
     */
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm(Realm realm) {
        this.realm = realm;
    }

    public RealmSchema getSchema() {
        return schema;
    }

    /** Deletes every stored object of the class, keeping the class. */
    public void delete(String className) {
        realm.deleteAll(className);
    }
}
