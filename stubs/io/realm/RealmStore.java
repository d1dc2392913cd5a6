// Stand-in for Realm Java (io.realm): its runtime is a native library (librealm-jni) that does not run on the JVM
// or under Robolectric. See Realm.java for how this in-memory stand-in works.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/** The objects of one database (one configuration name), by class, in the order they were stored. */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    final List<Realm> openRealms = new ArrayList<>();
    /** Goes up with each change and commit; results read again when it moved. */
    long version;
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    static synchronized RealmStore named(String name) {
        RealmStore store = STORES.get(name);
        if (store == null) {
            STORES.put(name, store = new RealmStore());
        }
        return store;
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            tables.put(clazz, table = new ArrayList<>());
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmModel> List<E> select(RealmQuery<E> query) {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : table(query.clazz)) {
            if (query.matches(row)) {
                rows.add((E) row);
            }
        }
        if (query.sortField != null) {
            Collections.sort(rows, (a, b) -> {
                Comparable x = (Comparable) value(a, query.sortField), y = (Comparable) value(b, query.sortField);
                int order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                return query.sortOrder == Sort.DESCENDING ? -order : order;
            });
        }
        return rows;
    }

    synchronized void add(RealmObject object) {
        object.store = this;
        table(object.getClass()).add(object);
        version++;
    }

    synchronized void remove(RealmObject object) {
        table(object.getClass()).removeIf(row -> row == object);
        // The removed object keeps its field values and stays readable as an unmanaged object
        // here, while Realm throws IllegalStateException on reading a deleted object.
        object.store = null;
        version++;
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject row : table) {
                for (Field field : fields(row.getClass())) {
                    if (read(field, row) == object) {
                        write(field, row, null);
                    }
                }
            }
        }
    }

    /** The stored object with the source's primary key (a new one if none), given the source's values. */
    synchronized RealmObject upsert(RealmObject source) {
        if (source.store == this) {
            return source;
        }
        Class<?> clazz = source.getClass();
        Field key = primaryKey(clazz);
        RealmObject target = null;
        // A model class without @PrimaryKey gets a new stored object on each call here, while
        // Realm's copyToRealmOrUpdate throws IllegalArgumentException for such a class.
        if (key != null) {
            for (RealmObject row : table(clazz)) {
                if (Objects.equals(read(key, row), read(key, source))) {
                    target = row;
                    break;
                }
            }
        }
        if (target == null) {
            add(target = (RealmObject) newInstance(clazz));
        }
        for (Field field : fields(clazz)) {
            Object value = read(field, source);
            write(field, target, value instanceof RealmObject ? upsert((RealmObject) value) : value);
        }
        version++;
        return target;
    }

    static RealmObject detach(RealmObject source) {
        RealmObject copy = (RealmObject) newInstance(source.getClass());
        for (Field field : fields(source.getClass())) {
            Object value = read(field, source);
            write(field, copy, value instanceof RealmObject ? detach((RealmObject) value) : value);
        }
        return copy;
    }

    /** The stored fields of a model class: neither static, transient nor @Ignore. */
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object value(Object row, String fieldName) {
        for (Field field : fields(row.getClass())) {
            if (field.getName().equals(fieldName)) {
                return read(field, row);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + row.getClass().getSimpleName());
    }

    static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field field, Object row, Object value) {
        try {
            field.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
