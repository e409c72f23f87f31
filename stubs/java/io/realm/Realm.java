// Stand-in for Realm Java's io.realm.Realm (the library's Android build ships only native code,
// which does not load on the JVM). Objects are kept in memory, one store per Realm file path.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

/**
 * A handle on one store of objects. Objects returned by queries are the kept objects themselves,
 * so changing one inside a transaction changes what later queries see. Writes are allowed only
 * inside {@link #executeTransaction}; a transaction that throws puts back the set of kept
 * objects it started with.
 */
public class Realm implements Closeable {

    /** Work done inside one write transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    /** The kept objects of one Realm file. */
    static class Store {
        final byte[] key;
        long schemaVersion;
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();

        Store(byte[] key, long schemaVersion) {
            this.key = key;
            this.schemaVersion = schemaVersion;
        }
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Store store;
    private boolean closed;
    private int transactionDepth;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context appContext = context.getApplicationContext();
        applicationContext = appContext != null ? appContext : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    /**
     * Opens the store at the configuration's path. A store opened before with another key cannot
     * be read; one with another schema version is emptied when the configuration allows it.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (STORES) {
            Store store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new Store(configuration.getEncryptionKey(), configuration.getSchemaVersion());
                STORES.put(configuration.getPath(), store);
            } else {
                if (!Arrays.equals(store.key, configuration.getEncryptionKey())) {
                    throw new IllegalStateException("Realm file decryption failed: " + configuration.getPath());
                }
                if (store.schemaVersion != configuration.getSchemaVersion()) {
                    if (!configuration.shouldDeleteRealmIfMigrationNeeded()) {
                        // Realm throws RealmMigrationNeededException in this case; the stub throws
                        // IllegalStateException.
                        throw new IllegalStateException("Migration is required due to schema version change: "
                                + store.schemaVersion + " -> " + configuration.getSchemaVersion());
                    }
                    store.tables.clear();
                    store.schemaVersion = configuration.getSchemaVersion();
                }
            }
            // A new handle on every call; Realm returns one cached instance per thread and
            // configuration and closes it only after as many close() calls.
            return new Realm(configuration, store);
        }
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isInTransaction() {
        return transactionDepth > 0;
    }

    @Override
    public void close() {
        closed = true;
    }

    /**
     * Runs the transaction while holding the store's write lock. If it throws, the store gets
     * back the objects it held before, and the exception goes on to the caller.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        // The lock is reentrant, so a nested executeTransaction on the same thread runs; Realm
        // throws IllegalStateException when a write transaction is already open.
        store.writeLock.lock();
        Map<Class<?>, List<RealmObject>> before = snapshot();
        transactionDepth++;
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            // Only which objects are kept comes back; field changes made to kept objects stay,
            // whereas Realm's cancelled transaction undoes them too.
            store.tables.clear();
            store.tables.putAll(before);
            throw e;
        } finally {
            transactionDepth--;
            store.writeLock.unlock();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Saves the object: the kept object with the same primary key takes its field values, or a
     * copy of it is kept when there is none. Returns the kept object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkWrite();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) object.getClass();
        Field primaryKey = primaryKeyField(clazz);
        if (primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.toString());
        }
        List<RealmObject> table = table(clazz);
        Object keyValue = readField(primaryKey, object);
        for (RealmObject kept : table) {
            if (kept == object) {
                return object;
            }
            Object keptKey = readField(primaryKey, kept);
            if (keyValue == null ? keptKey == null : keyValue.equals(keptKey)) {
                copyFields(object, kept);
                @SuppressWarnings("unchecked")
                E result = (E) kept;
                return result;
            }
        }
        E copy = newInstance(clazz);
        copyFields(object, copy);
        table.add(copy);
        return copy;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkWrite();
        store.tables.remove(clazz);
    }

    public void deleteAll() {
        checkWrite();
        store.tables.clear();
    }

    // ---- used by RealmQuery and RealmResults ----

    List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = store.tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            store.tables.put(clazz, table);
        }
        return table;
    }

    void remove(RealmObject object) {
        checkWrite();
        List<RealmObject> table = store.tables.get(object.getClass());
        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Only the closed flag is checked; Realm also throws when an instance is used on a thread
     * other than the one that opened it.
     */
    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkWrite() {
        checkOpen();
        if (transactionDepth == 0) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Object readField(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<Class<?>, List<RealmObject>> snapshot() {
        Map<Class<?>, List<RealmObject>> copy = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : store.tables.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    private static void copyFields(Object from, Object to) {
        for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // Values are copied by reference, so linked objects are not stored in their
                    // own tables; Realm's copyToRealmOrUpdate copies the whole linked object
                    // graph.
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmObject needs a public constructor with no arguments: " + clazz.getName(), e);
        }
    }
}
