// Stand-in for Realm (io.realm), whose native engine cannot load on a JVM: the objects a query found.
package io.realm;

import java.util.ArrayList;

/**
 * Being an ArrayList, these results accept add and remove, which Realm's results reject with
 * UnsupportedOperationException.
 */
public class RealmResults<E> extends ArrayList<E> {
}
