// Stand-in for Realm (io.realm), whose native engine cannot load on a JVM: the type of stored objects.
package io.realm;

public interface RealmModel {
}
