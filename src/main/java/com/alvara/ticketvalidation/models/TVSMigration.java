/*
 * Upgrades the on-device Realm schema step by step, from the version a database was written with
 * to the newest layout. It works through Realm's dynamic API, so no model classes are needed. The
 * single migrate method is a ladder of version checks. Each block applies one version's changes
 * and increments oldVersion, so the next block's check then matches and the steps run in order.
 * For example, a database at version 6 passes through blocks 6, 7, 8 and 9, gaining
 * keepAliveTimeout, then nothing, then disabledButtonTitleColor and finally flagBorderColor.
 */
package com.alvara.ticketvalidation.models;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.Objects;

public class TVSMigration implements RealmMigration {
    /**
     * Realm calls this when the stored schema version is below the configured one. newVersion only
     * appears in the log line, so which steps run depends on oldVersion alone.
     */
    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, final long newVersion) {
        // Each Objects.requireNonNull around schema.get below turns a missing class into a
        // NullPointerException at the step that needs it, which aborts the migration.
        RealmSchema schema = realm.getSchema();

        Log.d("TVSMigration", "migrate: " + oldVersion + " --> " + newVersion);

        // Version 0 builds all four classes from scratch. AppColor must be created first because
        // every AppStyle link field looks it up by name, and a null lookup would throw.
        if (oldVersion == 0) {
            // Create AppColor table
            schema.create("AppColor")
                    .addField("appCode", String.class)
                    .addField("name", String.class)
                    .addField("lightColor", String.class)
                    .addField("darkColor", String.class)
                    .addField("compoundKey", String.class, FieldAttribute.PRIMARY_KEY);

            // Create AppStyle table
            schema.create("AppStyle")
                    .addField("appCode", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("logo", String.class)
                    .addRealmObjectField("appTitleColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("backgroundColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("buttonTitleColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("disabledBackgroundColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("disabledButtonColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("disabledTextColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("gradientEnd", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("gradientStart", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("greenColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("alvaraGrey", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("alvaraRed", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("mainColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("placeholderColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("textColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("validationButtonBorderColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("validationButtonColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("validationButtonTitleColor", Objects.requireNonNull(schema.get("AppColor")))
                    .addRealmObjectField("versionColor", Objects.requireNonNull(schema.get("AppColor")));


            // Create ActiveSettings table
            schema.create("ActiveSettings")
                    .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                    .addField("accountId", String.class)
                    .addField("appCode", String.class)
                    .addField("languageCode", String.class)
                    .addField("apiUrl", String.class)
                    .addField("identityUrl", String.class)
                    .addField("hostAddress", String.class);

            // Create Account table
            schema.create("Account")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String.class)
                    .addField("email", String.class)
                    .addField("password", String.class);

            // Incrementing here instead of returning lets a fresh version-0 database fall through
            // every later block and reach the current layout.
            oldVersion++;
        }

        // Each later colour is a single optional link to an AppColor object, added the same way as
        // the original colour fields.
        if (oldVersion == 1) {
            Objects.requireNonNull(schema.get("AppStyle")).addRealmObjectField("dialogBackgroundColor", Objects.requireNonNull(schema.get("AppColor")));
            oldVersion++;
        }

        if (oldVersion == 2) {
            Objects.requireNonNull(schema.get("AppStyle")).addRealmObjectField("arrowColor", Objects.requireNonNull(schema.get("AppColor")));
            oldVersion++;
        }

        if (oldVersion == 3) {
            // Deletes every stored AppStyle object but keeps the class and its fields, so styles
            // must be stored again after this step.
            realm.delete("AppStyle");
            oldVersion++;
        }

        if (oldVersion == 4) {
            // The long and int fields added here are primitives, which Realm treats as
            // non-nullable.
            Objects.requireNonNull(schema.get("ActiveSettings")).addField("cashierId", String.class);
            Objects.requireNonNull(schema.get("ActiveSettings")).addField("lastActionTimeMillis", long.class);
            Objects.requireNonNull(schema.get("ActiveSettings")).addField("automaticLogout", int.class);
            oldVersion++;
        }

        // One step may touch several classes. Here AppStyle gains two colour links and
        // ActiveSettings gains a string field before the single version bump.
        if (oldVersion == 5) {
            Objects.requireNonNull(schema.get("AppStyle")).addRealmObjectField("progressBackgroundColor", Objects.requireNonNull(schema.get("AppColor")));
            Objects.requireNonNull(schema.get("AppStyle")).addRealmObjectField("dialogBorderColor", Objects.requireNonNull(schema.get("AppColor")));

            Objects.requireNonNull(schema.get("ActiveSettings")).addField("clientSecret", String.class);

            oldVersion++;
        }

        if (oldVersion == 6) {
            Objects.requireNonNull(schema.get("ActiveSettings")).addField("keepAliveTimeout", int.class);
            oldVersion++;
        }

        // The step changes nothing but still increments, so version-7 databases move on to the
        // version-8 changes.
        if (oldVersion == 7) {
            // no schema changes in this version
            oldVersion++;
        }

        if (oldVersion == 8) {
            // adds disabledButtonTitleColor to AppStyle
            Objects.requireNonNull(schema.get("AppStyle")).addRealmObjectField("disabledButtonTitleColor", Objects.requireNonNull(schema.get("AppColor")));

            oldVersion++;
        }

        // As the last step, nothing after it reads oldVersion, so it does not increment.
        if (oldVersion == 9) {
            // adds flagBorderColor to AppStyle
            Objects.requireNonNull(schema.get("AppStyle")).addRealmObjectField("flagBorderColor", Objects.requireNonNull(schema.get("AppColor")));
        }

    }


}
