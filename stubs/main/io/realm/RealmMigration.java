// Stand-in for Realm (io.realm), whose native engine cannot load on a JVM: a schema migration step.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
