// Stand-in for Realm (io.realm), whose native engine cannot load on a JVM: base class of stored objects.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The store that holds this object, or null while it is unmanaged. */
    transient Realm realm;

    public boolean isManaged() {
        return realm != null;
    }

    public void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object is not managed by Realm");
        }
        realm.remove(this);
    }
}
