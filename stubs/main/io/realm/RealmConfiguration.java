// Stand-in for Realm (io.realm), whose native engine cannot load on a JVM: the configuration of a store.
package io.realm;

/**
 * Equality is identity here, so two configurations built alike key two separate stores; Realm's
 * compare their settings.
 */
public class RealmConfiguration {
    private final long schemaVersion;

    private RealmConfiguration(Builder builder) {
        schemaVersion = builder.schemaVersion;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public static class Builder {
        private long schemaVersion;

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** A new store has no older schema, so the migration is never run here. */
        public Builder migration(RealmMigration migration) {
            return this;
        }

        /** Every store of this stand-in lives in memory. */
        public Builder inMemory() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
