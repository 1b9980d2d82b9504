// Stand-in for Realm (io.realm), whose native engine cannot load on a JVM: an in-memory object store.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One store per default configuration, kept for the life of the process. Objects that a query or
 * createObject returns are the stored ones; insertOrUpdate copies an unmanaged object's fields, and
 * those of the objects it links to, into the stored object with the same primary key. Writes need
 * a transaction, and one thread at a time holds it.
 */
public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private static final Map<RealmConfiguration, Realm> stores = new HashMap<>();

    private final RealmConfiguration configuration;
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Does nothing here, while Realm's init loads its native library and must run before any other
     * Realm call.
     */
    public static void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        // This throws until setDefaultConfiguration is called, whereas Realm.init already sets a
        // default configuration.
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        // Every thread gets this one instance and its objects, unlike Realm, which confines an
        // instance and its objects to the thread that opened it.
        return stores.computeIfAbsent(defaultConfiguration, Realm::new);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        writeLock.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        writeLock.unlock();
    }

    /** The store outlives its instances, so closing one keeps the data. */
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public synchronized <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field key = primaryKey(clazz);
        if (key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
        }
        if (find(clazz, key, primaryKeyValue) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        RealmObject object = newObject(clazz);
        write(key, object, primaryKeyValue);
        // The object is a plain instance, so its fields can be set outside a transaction, where
        // Realm throws IllegalStateException.
        return clazz.cast(object);
    }

    public synchronized void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        upsert((RealmObject) object);
    }

    public synchronized void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        for (RealmObject object : table(clazz)) {
            object.realm = null;
        }
        table(clazz).clear();
    }

    synchronized void remove(RealmObject object) {
        checkInTransaction();
        table(object.getClass()).remove(object);
        object.realm = null;
    }

    synchronized List<RealmObject> objects(Class<?> clazz) {
        return new ArrayList<>(table(clazz));
    }

    synchronized void deleteAll(String className) {
        for (Class<?> clazz : new ArrayList<>(tables.keySet())) {
            if (clazz.getSimpleName().equals(className)) {
                delete(clazz.asSubclass(RealmModel.class));
            }
        }
    }

    private RealmObject upsert(RealmObject source) {
        if (source == null || source.realm == this) {
            return source;
        }
        Class<?> clazz = source.getClass();
        Field key = primaryKey(clazz);
        RealmObject target = key == null ? null : find(clazz, key, read(key, source));
        if (target == null) {
            target = newObject(clazz);
        }
        for (Field field : fields(clazz)) {
            Object value = read(field, source);
            // Only single links are copied into the store; a list of objects is written as the
            // same list, its elements not stored, unlike Realm, which copies them.
            write(field, target, value instanceof RealmObject ? upsert((RealmObject) value) : value);
        }
        return target;
    }

    private RealmObject newObject(Class<?> clazz) {
        try {
            RealmObject object = (RealmObject) clazz.getDeclaredConstructor().newInstance();
            object.realm = this;
            table(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " needs a public no-argument constructor", e);
        }
    }

    private RealmObject find(Class<?> clazz, Field key, Object value) {
        for (RealmObject object : table(clazz)) {
            // A null key never matches, so objects with a null primary key are added again each
            // time, while Realm keeps one such object and updates it.
            if (value != null && value.equals(read(key, object))) {
                return object;
            }
        }
        return null;
    }

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Object object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                return read(field, object);
            }
        }
        throw new IllegalArgumentException("Field not found: " + fieldName);
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
