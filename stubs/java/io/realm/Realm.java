/*
 * Stand-in for Realm written for this project: Realm's native core can't load on a desktop JVM.
 * Managed objects live in memory, one table per class, shared by every thread and instance. Write
 * transactions are serialized by one lock; beginTransaction snapshots the tables and the field
 * values of managed objects, and cancelTransaction puts them back. Fields are read by reflection.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class Realm implements Closeable {

    private static final Object STORE = new Object();
    /**
     * One store for every configuration: Realm keeps each RealmConfiguration's data in its own
     * file, but all Realm instances here read and write these same tables.
     */
    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static final Set<Object> MANAGED = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * A single write lock for all configurations, where Realm locks each file on its own, so a
     * write transaction on any instance here blocks writes on every other.
     */
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    /** State at beginTransaction; only the thread holding WRITE_LOCK touches it. */
    private static Snapshot snapshot;
    private static RealmConfiguration defaultConfiguration;

    private volatile boolean closed;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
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

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // A new instance on every call, where Realm hands back the same cached instance per thread
        // and counts references, so here closing one instance leaves the others open.
        return new Realm();
    }

    /** Nothing is kept on disk, so there is no free space to give back. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return true;
    }

    /** Empties the store, as deleting the file does; the tests start each case from it. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // The configuration is ignored and every table is cleared, with no check for open
        // instances; Realm deletes only that configuration's file and throws IllegalStateException
        // while an instance of it is open.
        synchronized (STORE) {
            TABLES.clear();
            MANAGED.clear();
        }
        return true;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only this instance is marked closed, from any thread; Realm throws IllegalStateException
        // when close is called from a thread other than the one that opened the instance.
        closed = true;
    }

    public boolean isInTransaction() {
        return WRITE_LOCK.isHeldByCurrentThread();
    }

    public void beginTransaction() {
        checkOpen();
        if (WRITE_LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        WRITE_LOCK.lock();
        synchronized (STORE) {
            snapshot = new Snapshot();
        }
    }

    public void commitTransaction() {
        checkOpen();
        checkInTransaction();
        snapshot = null;
        WRITE_LOCK.unlock();
    }

    public void cancelTransaction() {
        checkOpen();
        checkInTransaction();
        synchronized (STORE) {
            snapshot.restore();
        }
        snapshot = null;
        WRITE_LOCK.unlock();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, () -> table(clazz));
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkWrite(object);
        // The object passed in becomes the managed one, where Realm leaves it unmanaged and
        // returns a separate managed copy, so later changes to the argument here also change
        // stored data.
        return manage(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWrite(object);
        if (primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + object.getClass());
        }
        return manage(object, true);
    }

    /** Runs the class's no-argument constructor and manages the object and all it holds. */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        checkInTransaction();
        if (primaryKey(clazz) != null) {
            throw new RealmException("'" + clazz.getSimpleName()
                    + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        E object;
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + clazz.getName(), e);
        }
        return manage(object, false);
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkWrite(Object object) {
        checkOpen();
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    static void checkInTransaction() {
        if (!WRITE_LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    static boolean isManaged(Object object) {
        synchronized (STORE) {
            return MANAGED.contains(object);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> List<E> table(Class<E> clazz) {
        synchronized (STORE) {
            List<Object> table = TABLES.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
        }
    }

    /**
     * Adds the object to its class table, then manages the objects and lists it holds. An object
     * whose primary key is already stored is copied onto the stored one when update is set, and
     * the stored one comes back; without update that is an error.
     */
    @SuppressWarnings("unchecked")
    static <E> E manage(E object, boolean update) {
        if (object == null) {
            return null;
        }
        synchronized (STORE) {
            if (MANAGED.contains(object)) {
                return object;
            }
            Class<?> clazz = object.getClass();
            Field key = primaryKey(clazz);
            if (key != null) {
                Object value = read(key, object);
                for (Object stored : TABLES.getOrDefault(clazz, Collections.emptyList())) {
                    if (Objects.equals(read(key, stored), value)) {
                        if (!update) {
                            throw new IllegalArgumentException("Primary key value already exists: " + value);
                        }
                        copyFields(object, stored);
                        return (E) stored;
                    }
                }
            }
            TABLES.computeIfAbsent(clazz, c -> new ArrayList<>()).add(object);
            MANAGED.add(object);
            for (Field field : fields(clazz)) {
                manageField(field, object, update);
            }
            return object;
        }
    }

    @SuppressWarnings("unchecked")
    private static void copyFields(Object from, Object to) {
        for (Field field : fields(from.getClass())) {
            Object value = read(field, from);
            Object current = read(field, to);
            if (value instanceof RealmList && current instanceof RealmList && value != current) {
                List<Object> items = new ArrayList<>(((RealmList<Object>) value).items);
                ((RealmList<Object>) current).items.clear();
                ((RealmList<Object>) current).items.addAll(items);
            } else {
                write(field, to, value);
            }
            manageField(field, to, true);
        }
    }

    @SuppressWarnings("unchecked")
    private static void manageField(Field field, Object owner, boolean update) {
        Object value = read(field, owner);
        if (value instanceof RealmList) {
            RealmList<Object> list = (RealmList<Object>) value;
            list.owner = owner;
            for (int i = 0; i < list.items.size(); i++) {
                list.items.set(i, manage(list.items.get(i), update));
            }
        } else if (value instanceof RealmModel) {
            write(field, owner, manage(value, update));
        }
    }

    /** Removes the objects from their tables and from every managed list. */
    static void delete(Collection<?> objects) {
        synchronized (STORE) {
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object object : objects) {
                if (MANAGED.remove(object)) {
                    gone.add(object);
                }
            }
            if (gone.isEmpty()) {
                return;
            }
            for (List<Object> table : TABLES.values()) {
                table.removeIf(gone::contains);
            }
            for (Object object : MANAGED) {
                for (Field field : fields(object.getClass())) {
                    Object value = read(field, object);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).items.removeIf(gone::contains);
                    }
                }
            }
        }
    }

    static Object value(Object object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                return read(field, object);
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in '"
                + object.getClass().getSimpleName() + "'.");
    }

    /** The stored fields: declared ones of the class and its superclasses, less static, transient and @Ignore. */
    private static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> result = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    result.add(field);
                }
            }
            return result;
        });
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read " + field, e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot write " + field, e);
        }
    }

    private static final class Snapshot {
        private final Map<Class<?>, List<Object>> tables = new HashMap<>();
        private final Map<Object, Object[]> values = new IdentityHashMap<>();
        private final Map<RealmList<?>, List<?>> lists = new IdentityHashMap<>();

        Snapshot() {
            TABLES.forEach((clazz, table) -> tables.put(clazz, new ArrayList<>(table)));
            for (Object object : MANAGED) {
                List<Field> fields = fields(object.getClass());
                Object[] fieldValues = new Object[fields.size()];
                for (int i = 0; i < fieldValues.length; i++) {
                    fieldValues[i] = read(fields.get(i), object);
                    if (fieldValues[i] instanceof RealmList) {
                        RealmList<?> list = (RealmList<?>) fieldValues[i];
                        lists.put(list, new ArrayList<>(list.items));
                    }
                }
                values.put(object, fieldValues);
            }
        }

        @SuppressWarnings("unchecked")
        void restore() {
            TABLES.clear();
            MANAGED.clear();
            tables.forEach((clazz, table) -> {
                TABLES.put(clazz, table);
                MANAGED.addAll(table);
            });
            values.forEach((object, fieldValues) -> {
                List<Field> fields = fields(object.getClass());
                for (int i = 0; i < fieldValues.length; i++) {
                    write(fields.get(i), object, fieldValues[i]);
                }
            });
            lists.forEach((list, items) -> {
                ((RealmList<Object>) list).items.clear();
                ((RealmList<Object>) list).items.addAll(items);
            });
        }
    }
}
